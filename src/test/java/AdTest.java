/*
 * Walks the main menu to the level list's second entry and waits up to ten seconds for the ad
 * screen (state 401). It checks the ad image and click-through link served by the local ad server.
 * The left soft key must ask the platform to open that link and stay on the ad, and the right soft
 * key must start the game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class AdTest {

    @Test
    public void adBeforeTheLevelWithGoAndSkip() throws Exception {
        Emulator game = Emulator.startWithAdServer();
        game.toMainMenu();
        game.fire();
        game.press(game.action(Canvas.DOWN));
        game.fire();

        game.awaitState(401, 10000);
        assertNotNull("ad image", game.field("adImage"));
        String link = "http://m2m1.inner-active.com/simpleM2M/clientClick?ad=1";
        assertEquals(link, game.field("adUrl"));

        game.press(Emulator.LEFT_SOFT);
        // The URL request arrives through Emulator's message listener on another thread, so this
        // polls up to 100 times at 20 ms, about two seconds.
        for (int i = 0; i < 100 && Emulator.requests.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("Go", link, Emulator.requests.get(0));
        assertEquals(401, game.state());

        game.press(Emulator.RIGHT_SOFT);
        assertEquals("Skip starts the game", 3, game.state());
        // One DOWN press on the level list moved from the first entry to the second, hence
        // difficulty 1.
        assertEquals(1, game.intField("difficulty"));
    }
}
