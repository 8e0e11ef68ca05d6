/*
 * Points the HTTP proxy at a port where nothing listens and then starts a level. The canvas must
 * show the no-connection screen (state 405) with its two lines, and the MIDlet must end by itself
 * within about eight seconds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class NoAdServerTest {

    @Test
    public void noConnectionScreenThenTheMidletEnds() throws Exception {
        // Binding port 0 finds a free port; closing it before the MIDlet starts leaves connections
        // to that proxy address refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        Emulator game = Emulator.start();
        game.toMainMenu();
        game.fire();
        game.fire();

        game.awaitState(405, 10000);
        assertEquals(Arrays.asList("No Internet Connection.", "Please try again."), game.painted());

        for (int i = 0; i < 400 && MIDletBridge.getCurrentMIDlet() == game.midlet; i++) {
            Thread.sleep(20);
        }
        assertNotSame("the MIDlet has ended", game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
