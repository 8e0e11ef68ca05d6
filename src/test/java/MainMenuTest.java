/*
 * Starts one MIDlet without the ad server and shares it across the tests, which expect the canvas
 * on the main menu (state 2, menuState 0). The tests visit Options, Tutorial, Credits and the
 * level list, each left with the right soft key. They check that another screen width switches to
 * the unsupported screen and back. They check that the right soft key on the main menu asks the
 * platform to open a Facebook like page.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each test starts and ends on the main menu of one running MIDlet. */
public class MainMenuTest {

    private static Emulator game;

    @BeforeClass
    public static void start() throws Exception {
        game = Emulator.start();
        game.toMainMenu();
    }

    /** Moves the cursor to the main menu's item (0 Start to 3 Credits) and fires. */
    private static void choose(int item) throws Exception {
        // Three UP presses bring the cursor from any of the four items back to Start before the
        // DOWN presses count to the chosen item.
        for (int i = 0; i < 3; i++) {
            game.press(game.action(Canvas.UP));
        }
        for (int i = 0; i < item; i++) {
            game.press(game.action(Canvas.DOWN));
        }
        game.fire();
    }

    private static void back() throws Exception {
        game.press(Emulator.RIGHT_SOFT);
        assertEquals(2, game.state());
        assertEquals(0, game.intField("menuState"));
    }

    @Test
    public void optionsTutorialCreditsAndLevelList() throws Exception {
        choose(1);
        assertEquals("options", 2, game.intField("menuState"));
        // Firing on Options' first entry turns sound on at volume 10 and returns to the main menu;
        // its second entry turns it off.
        game.fire();
        assertEquals("sound on", 10, game.intField("volumeLevel"));
        assertEquals(0, game.intField("menuState"));
        choose(1);
        game.press(game.action(Canvas.DOWN));
        game.fire();
        assertEquals("sound off", 0, game.intField("volumeLevel"));
        choose(1);
        back();

        choose(2);
        assertEquals("tutorial", 3, game.intField("menuState"));
        back();

        choose(3);
        assertEquals("credits", 7, game.intField("menuState"));
        back();

        choose(0);
        assertEquals("level list", 1, game.intField("menuState"));
        // All marks are still 0 because no game has been played in this MIDlet.
        assertEquals("stored marks", Arrays.asList("0", "0", "0"), game.painted());
        back();
    }

    @Test
    public void otherScreenWidthIsNotSupported() throws Exception {
        // At 320 by 240 the canvas enters state 6 and draws only one message; restoring 240 by 320
        // must return to the main menu it left.
        game.resize(320, 240);
        assertEquals(6, game.state());
        assertEquals(Arrays.asList("SCREEN MODE IS NOT SUPPORTED"), game.painted());

        game.resize(240, 320);
        assertEquals("back where it was", 2, game.state());
    }

    @Test
    public void rightSoftKeyOpensFacebook() throws Exception {
        game.press(Emulator.RIGHT_SOFT);
        // The URL request arrives through Emulator's message listener on another thread, so this
        // polls for up to about two seconds.
        for (int i = 0; i < 100 && Emulator.requests.isEmpty(); i++) {
            Thread.sleep(20);
        }
        List<String> requests = Emulator.requests;
        // Emulator.requests is one static list for the whole JVM, so this count of 1 holds only
        // while no earlier test has added a URL to it.
        assertEquals(1, requests.size());
        assertTrue(requests.get(0), requests.get(0).startsWith("http://www.facebook.com/plugins/like.php?"));
    }
}
