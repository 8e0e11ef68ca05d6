import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Test;

public class ElementaryGameTest {

    private Process adServer;

    @After
    public void stopAdServer() {
        adServer.destroy();
    }

    @Test
    public void rightLetterScoresWrongLetterOrMissCostsALife() throws Exception {
        adServer = Emulator.startAdServer();
        Emulator game = Emulator.start();
        game.toMainMenu();
        game.startLevel(0);

        char asked = (char) ('A' + game.intField("answerValue"));
        assertTrue("the letter asked", game.painted().contains(String.valueOf(asked)));

        game.catchColumn(game.intField("answerIndex"));
        assertEquals(1, game.intField("score"));
        assertEquals(3, game.intField("lives"));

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
