import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class HttpTextFetcher {

    private String url = "";

    public static String extractBetween(String ini, String pre, String post) 
    {
        String part = "";
        try{
            int prei = ini.indexOf(pre);
            int posti = ini.indexOf(post);
            part = ini.substring(prei + pre.length(), posti);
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
        String temp = "";
        String temp2 = "";
        char d;
        int c;
        HttpConnection hc = null;
        InputStream strm = null;

        try 
        {

            hc = (HttpConnection) (Connector.open(this.url));
            strm = hc.openInputStream();

            d = (char) (c = strm.read());

            temp2 = String.valueOf(d);

            while (c != -1) 
            {
                temp = temp + temp2;
                d = (char) (c = strm.read());

                temp2 = String.valueOf(d);

                // skip the four characters following an ampersand
                if (temp2.equals("&")) 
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
            try {
                if (strm != null) strm.close();
                if (hc != null) hc.close();
            } catch (IOException e) {
                System.out.println(e);
            }
        }

        return temp;
    }
}
