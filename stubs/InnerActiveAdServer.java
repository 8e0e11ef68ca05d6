/*
 * Stand-in for the inner-active ad server (an ad service, not rebuilt here).
 * It answers clientRequestAd with one ad: a click-through address and the
 * address of a blank placeholder image that it serves itself. It listens on
 * loopback only; the emulator reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 *
 * Run with the JDK alone: java stubs/InnerActiveAdServer.java PORT
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class InnerActiveAdServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);

        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, 0xF0A030);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] imageBytes = png.toByteArray();

        server.createContext("/simpleM2M/clientRequestAd", exchange -> {
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/simpleM2M/";
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<tns:Response xmlns:tns=\"http://www.inner-active.com/SimpleM2M/M2MResponse\">"
                    + "<tns:Ad><tns:URL>" + host + "clientClick?ad=1</tns:URL>"
                    + "<tns:Image>" + host + "adImage.png</tns:Image></tns:Ad></tns:Response>\n";
            send(exchange, "text/xml", xml.getBytes("UTF-8"));
        });
        server.createContext("/simpleM2M/adImage.png", exchange -> send(exchange, "image/png", imageBytes));
        server.start();
        System.out.println("ad server on 127.0.0.1:" + port);
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
