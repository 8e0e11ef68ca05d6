/*
 * Checks the start sequence: the logo (state 0), then the sound prompt (state 1) with volume
 * preset to 10. One DOWN and FIRE then chooses no sound and opens the main menu (state 2,
 * menuState 0, volume 0).
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoThenSoundPromptThenMainMenu() throws Exception {
        Emulator game = Emulator.start();
        assertEquals("logo", 0, game.state());

        game.awaitSoundPrompt();
        assertEquals(10, game.intField("volumeLevel"));
        game.press(game.action(Canvas.DOWN));
        game.fire();

        assertEquals("main menu", 2, game.state());
        assertEquals(0, game.intField("menuState"));
        assertEquals("no sound", 0, game.intField("volumeLevel"));
    }
}
