/*
 * Downloads an HTTP response body as text, one byte per character, and drops the four bytes that
 * follow each ampersand. It also provides a helper that cuts out the text between two markers.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpTextFetcher {

    private String url = "";

    /**
     * Uses the first match of each tag. For example, "<a>hi</a>" with "<a>" and "</a>" gives start
     * 0 and end 5, so the result is substring(3,5), which is "hi". A missing tag, or an end tag
     * found before the start tag, makes substring throw and returns "xmlerror".
     */
    public static String extractBetween(String text, String startTag, String endTag) 
    {
        String part = "";
        try{
            int start = text.indexOf(startTag);
            int end = text.indexOf(endTag);
            part = text.substring(start + startTag.length(), end);
        }catch(Exception e)
        {
            part = "xmlerror";
            System.out.println("Exception is Here in xmlparser >>"+e);
        }

        return part;
    }

    public final String fetchText(String url) 
    {

        this.url = url;
        String text = "";
        String character = "";
        int c;
        HttpConnection hc = null;
        InputStream strm = null;

        try 
        {

            hc = (HttpConnection) Connector.open(this.url);
            strm = hc.openInputStream();

            // Each byte is cast straight to a char with no charset decoding.
            character = String.valueOf((char) (c = strm.read()));

            while (c != -1) 
            {
                // Appends the character read on the previous pass, so the -1 end marker is read
                // but never appended.
                text = text + character;
                character = String.valueOf((char) (c = strm.read()));

                // skip the four characters following an ampersand
                if (character.equals("&")) 
                {
                    strm.read();
                    strm.read();
                    strm.read();
                    strm.read();
                }

            }

        } catch (IOException e) {
            System.out.println(e);
        } finally {
            // Read errors are only printed, so the text gathered before the failure is still
            // returned.
            try {
                if (strm != null) strm.close();
                if (hc != null) hc.close();
            } catch (IOException e) {
                System.out.println(e);
            }
        }

        return text;
    }
}
