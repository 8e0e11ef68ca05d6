/*
 * Tests HttpTextFetcher without the emulator. extractBetween gives "xmlerror" when the start tag
 * is absent. fetchText is run against a loopback JDK HTTP server that sends its body in two parts.
 * It must return the whole body, with &amp; turned into &.
 */
import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class HttpTextFetcherTest {

    @Test
    public void missingTagGivesXmlError() {
        assertEquals("xmlerror", HttpTextFetcher.extractBetween("<tns:Image>i</tns:Image>", "<tns:URL>", "</tns:URL>"));
    }

    @Test
    public void readsTheWholeBodyThatArrivesInParts() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    // A length of 0 makes the JDK server send a chunked body, so the client learns
                    // the end only when the stream closes.
                    exchange.sendResponseHeaders(200, 0);
                    OutputStream out = exchange.getResponseBody();
                    out.write("<tns:URL>a?b=1&amp;".getBytes());
                    out.flush();
                    // The 300 ms pause sends the second half separately, so a reader that stops
                    // after its first read would miss "c=2</tns:URL>".
                    Thread.sleep(300);
                    out.write("c=2</tns:URL>".getBytes());
                    out.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            assertEquals("<tns:URL>a?b=1&c=2</tns:URL>", new HttpTextFetcher().fetchText(url));
        } finally {
            server.stop(0);
        }
    }
}
