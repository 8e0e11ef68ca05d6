/*
 * Ends the MIDlet through the host's destroyApp and checks that the canvas's game thread stops
 * within two seconds and that this MIDlet is no longer the current one.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class DestroyAppTest {

    @Test
    public void hostsDestroyAppStopsTheGameThread() throws Exception {
        Emulator game = Emulator.start();
        game.toMainMenu();
        Thread gameThread = (Thread) game.field("gameThread");

        MIDletBridge.getMIDletAccess(game.midlet).destroyApp(true);

        gameThread.join(2000);
        assertFalse(gameThread.isAlive());
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
