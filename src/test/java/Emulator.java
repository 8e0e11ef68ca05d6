import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/** Starts FunSchool in MicroEmulator's headless host, in this JVM, and plays it as a player would. */
final class Emulator {

    /**
     * These soft key codes go straight to keyPressed, without getKeyCode.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    /** URLs that the MIDlet asked the platform to open. */
    static final List<String> requests = new ArrayList<String>();

    final MIDlet midlet;
    final SchoolGameCanvas canvas;

    private Emulator(MIDlet midlet, SchoolGameCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /**
     * Starts the ad server stand-in from stubs/ on a free loopback port, points
     * the emulator's HTTP at it, as the README's start command does, then the
     * MIDlet. The stand-in stops with this JVM.
     */
    static Emulator startWithAdServer() throws Exception {
        // Port 0 gives a free port. The socket is closed so the server process can bind that port.
        ServerSocket free = new ServerSocket(0);
        String port = String.valueOf(free.getLocalPort());
        free.close();
        final Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/InnerActiveAdServer.java", port).redirectErrorStream(true).start();
        // This blocks until the server prints its first line. A null means the process ended
        // before it listened.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        if (line == null || !line.startsWith("ad server on")) {
            throw new IllegalStateException("ad server did not start: " + line);
        }
        // The proxy sends all of the MIDlet's HTTP to the local server, whatever host a URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                server.destroy();
            }
        });
        return start();
    }

    static Emulator start() throws Exception {
        // Headless MicroEmulator reports a platform request as a message with this prefix,
        // followed by the URL.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                String prefix = "MIDlet requests that the device handle the following URL: ";
                if (text != null && text.startsWith(prefix)) {
                    synchronized (requests) {
                        requests.add(text.substring(prefix.length()));
                    }
                }
            }
        });
        // The system class loader makes FunSchool.class here the class the MIDlet runs, so
        // reflection reads its fields. In-memory RMS starts with no stored marks in each JVM. 240
        // by 320 is the only screen size the game supports.
        Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
                "--resizableDevice", "240", "320", "FunSchool"});
        // gameCanvas is static and set only once the MIDlet is up. Wait for it up to about five
        // seconds.
        for (int i = 0; i < 100 && get(FunSchool.class, null, "gameCanvas") == null; i++) {
            Thread.sleep(50);
        }
        SchoolGameCanvas canvas = (SchoolGameCanvas) get(FunSchool.class, null, "gameCanvas");
        return new Emulator(MIDletBridge.getCurrentMIDlet(), canvas);
    }

    int state() throws Exception {
        return ((Integer) get(SchoolGameCanvas.class, canvas, "state")).intValue();
    }

    Object field(String name) throws Exception {
        return get(SchoolGameCanvas.class, canvas, name);
    }

    int intField(String name) throws Exception {
        return ((Number) field(name)).intValue();
    }

    /** Waits until the canvas reaches the state, failing after the timeout. */
    void awaitState(int expected, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (state() != expected) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + ", expected " + expected);
            }
            Thread.sleep(20);
        }
    }

    /** The start: logo, then the sound prompt. */
    void awaitSoundPrompt() throws Exception {
        awaitState(1, 20000);
    }

    /** Answers the sound prompt with no sound and opens the main menu. */
    void toMainMenu() throws Exception {
        awaitSoundPrompt();
        // Down, then fire, picks the prompt's second answer: no sound.
        press(action(Canvas.DOWN));
        fire();
    }

    /** From the main menu: chooses the level (0 to 2), skips the ad and starts the test. */
    void startLevel(int level) throws Exception {
        // This opens the level list from Start.
        fire();
        for (int i = 0; i < level; i++) {
            press(action(Canvas.DOWN));
        }
        fire();
        awaitState(401, 10000);
        // The right soft key skips the ad and begins state 3.
        press(RIGHT_SOFT);
        awaitState(3, 1000);
        // Fire is sent only after idleFrames passes 10. roundActive then tells that the round has
        // begun.
        while (intField("idleFrames") <= 10) {
            Thread.sleep(20);
        }
        fire();
        while (!((Boolean) field("roundActive")).booleanValue()) {
            Thread.sleep(20);
        }
    }

    /**
     * Walks the student under the answer that falls in the column (0 to 4), and
     * only that one, lets the answers drop fast and waits until the round is
     * over. The student must stand on his first frame: MicroEmulator 2.0.4's
     * pixel-level collision throws for the other frames of a sprite.
     */
    void catchColumn(int column) throws Exception {
        Sprite student = (Sprite) field("student");
        // Column c spans x from 60 + 42c to 92 + 42c; column 1 is 102 to 134. Column 4 is narrowed
        // to 224 to 226.
        int low = column == 4 ? 224 : 60 + 42 * column;
        int high = Math.min(92 + 42 * column, 226);
        long end = System.currentTimeMillis() + 5000;
        while (!standsIn(student, low, high)) {
            // Head toward the middle of the range.
            int direction = student.getRefPixelX() < (low + high) / 2 ? Canvas.RIGHT : Canvas.LEFT;
            hold(direction);
            // The student moves while the key is held, so poll every 2 ms to stop close to the
            // range.
            while (!standsIn(student, low, high)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the student did not reach column " + column);
                }
                Thread.sleep(2);
            }
            release(direction);
            // After release the student may drift or stay on a walking frame. Wait, then check
            // again and turn back if needed.
            Thread.sleep(60);
        }
        awaitRoundOver();
    }

    private static boolean standsIn(Sprite student, int low, int high) {
        int x = student.getRefPixelX();
        return x >= low && x <= high && student.getFrame() == 0;
    }

    /** Drops the answers fast and waits until the round is over. */
    void awaitRoundOver() throws Exception {
        // The round is over when roundCount changes, or when the state leaves 3 at game over.
        int rounds = intField("roundCount");
        hold(Canvas.DOWN);
        long end = System.currentTimeMillis() + 10000;
        while (intField("roundCount") == rounds && state() == 3) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the round did not end");
            }
            Thread.sleep(10);
        }
        release(Canvas.DOWN);
        // Then wait for the next round to begin, unless the game has left state 3.
        while (state() == 3 && !((Boolean) field("roundActive")).booleanValue()) {
            Thread.sleep(10);
        }
    }

    int action(int gameAction) {
        // The canvas maps the game action to its key code. press and hold use the same code.
        return canvas.getKeyCode(gameAction);
    }

    void press(int keyCode) throws Exception {
        // The key reaches the canvas directly on the test thread. The 30 ms sleep gives the game
        // thread time to act on it.
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
        Thread.sleep(30);
    }

    void fire() throws Exception {
        press(action(Canvas.FIRE));
    }

    void hold(int gameAction) {
        canvas.keyPressed(action(gameAction));
    }

    void release(int gameAction) {
        canvas.keyReleased(action(gameAction));
    }

    /**
     * Resizes the device's screen as MicroEmulator's window does on Resize: the
     * dialog tells the canvas, then the window's resize listener tells it again.
     */
    void resize(int width, int height) {
        ((DeviceDisplayImpl) DeviceFactory.getDevice().getDeviceDisplay()).setDisplayRectangle(new Rectangle(0, 0, width, height));
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().sizeChanged();
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().sizeChanged();
    }

    /** The texts that one paint of the canvas draws. */
    List<String> painted() {
        final List<String> texts = new ArrayList<String>();
        // Only drawString is recorded. Images and shapes add nothing to the list.
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        canvas.paint(new J2SEDisplayGraphics((Graphics2D) image.getImage().getGraphics(), image) {
            public void drawString(String text, int x, int y, int anchor) {
                texts.add(text);
                super.drawString(text, x, y, anchor);
            }
        });
        return texts;
    }

    static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // This reads private fields; a null target reads a static one.
        field.setAccessible(true);
        return field.get(target);
    }
}
