/*
 * Plays level 0 to the end twice. A first game scoring 1 must reach congratulations (state 4),
 * show the mark, and store "1" in the first of three High Score records only. A second game
 * scoring 0 must reach Oops (state 5), and fire returns to the menu after each. HighScoreStore is
 * then used directly to check that saving the third slot leaves the others.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class GameOverTest {

    private Emulator game;

    private void loseThreeLives() throws Exception {
        for (int life = 0; life < 3; life++) {
            // Each call catches the column opposite the right answer, costing one life; three
            // calls use up the three lives a game starts with.
            game.catchColumn(game.intField("answerIndex") == 0 ? 4 : 0);
        }
    }

    private static String[] storedMarks() throws Exception {
        RecordStore store = RecordStore.openRecordStore("High Score", false);
        String[] marks = new String[3];
        for (int i = 0; i < 3; i++) {
            // Records 1 to 3 each hold one UTF string, the mark of levels 0 to 2 in turn.
            marks[i] = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1))).readUTF();
        }
        store.closeRecordStore();
        return marks;
    }

    @Test
    public void newHighMarkIsSavedAndShownLowerScoreIsOops() throws Exception {
        game = Emulator.startWithAdServer();
        game.toMainMenu();
        game.startLevel(0);
        game.catchColumn(game.intField("answerIndex"));
        loseThreeLives();

        assertEquals("congratulations", 4, game.state());
        assertTrue(game.painted().contains("Highest Marks=1"));
        assertEquals("only the level's own record", Arrays.asList("1", "0", "0"), Arrays.asList(storedMarks()));

        game.fire();
        assertEquals(2, game.state());
        game.fire();
        // The level list paints only the three stored marks, so a score of 1 on level 0 shows as
        // "1".
        assertEquals("level list", Arrays.asList("1", "0", "0"), game.painted());
        assertEquals("a fresh game", 0, game.intField("score"));
        assertEquals(3, game.intField("lives"));

        game.press(Emulator.RIGHT_SOFT);
        game.startLevel(0);
        loseThreeLives();
        assertEquals("oops", 5, game.state());
        assertTrue(game.painted().contains("Oops !!!"));
        game.fire();
        assertEquals(2, game.state());

        HighScoreStore store = new HighScoreStore();
        // The second argument is the record id, 3 being level 2's slot.
        store.saveRecord("2", 3);
        store.loadRecords();
        assertEquals("a later mark keeps the first", "1", store.firstRecord);
        assertEquals("0", store.secondRecord);
        assertEquals("2", store.thirdRecord);
    }
}
