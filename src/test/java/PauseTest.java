/*
 * Catches one right answer on level 0 and pauses with the right soft key into the main menu, which
 * then offers Resume. Firing resumes play, and the score, lives and round count must carry on in
 * the same game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest {

    @Test
    public void rightSoftKeyPausesAndResumeGoesOn() throws Exception {
        Emulator game = Emulator.startWithAdServer();
        game.toMainMenu();
        game.startLevel(0);
        game.catchColumn(game.intField("answerIndex"));
        // Read after the first catch, so the second catch must add exactly one round.
        int rounds = game.intField("roundCount");

        game.press(Emulator.RIGHT_SOFT);
        assertEquals("menu", 2, game.state());
        assertTrue("with Resume", ((Boolean) game.field("pausedFromGame")).booleanValue());

        game.fire();
        assertEquals("resumed", 3, game.state());
        assertEquals(1, game.intField("score"));
        assertEquals(3, game.intField("lives"));
        game.catchColumn(game.intField("answerIndex"));
        assertEquals("the same game goes on", 2, game.intField("score"));
        assertEquals(rounds + 1, game.intField("roundCount"));
    }
}
