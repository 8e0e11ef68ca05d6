/*
 * Plays level 0, where answers are letters: answerValue counts from 'A', so 2 is drawn as C. A
 * right catch scores without cost, a wrong column costs a life, and a round where nothing is
 * caught costs a life too.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.Test;

public class ElementaryGameTest {

    @Test
    public void rightLetterScoresWrongLetterOrMissCostsALife() throws Exception {
        Emulator game = Emulator.startWithAdServer();
        game.toMainMenu();
        game.startLevel(0);

        char asked = (char) ('A' + game.intField("answerValue"));
        assertTrue("the letter asked", game.painted().contains(String.valueOf(asked)));

        game.catchColumn(game.intField("answerIndex"));
        assertEquals(1, game.intField("score"));
        assertEquals(3, game.intField("lives"));

        // Takes column 4 when the right answer is in column 0, otherwise column 0, so the caught
        // answer is always a wrong one.
        game.catchColumn(game.intField("answerIndex") == 0 ? 4 : 0);
        assertEquals(1, game.intField("score"));
        assertEquals("wrong letter", 2, game.intField("lives"));

        // every column falls on the placeholder student: hide it to let them all pass
        ((Sprite) game.field("student")).setVisible(false);
        game.awaitRoundOver();
        assertEquals(1, game.intField("score"));
        assertEquals("missed", 1, game.intField("lives"));
    }
}
