/*
 * Presses the left soft key on the main menu and checks that this MIDlet is no longer the
 * emulator's current one.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class QuitTest {

    @Test
    public void leftSoftKeyOnMainMenuEndsTheMidlet() throws Exception {
        Emulator game = Emulator.start();
        game.toMainMenu();
        game.press(Emulator.LEFT_SOFT);
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
