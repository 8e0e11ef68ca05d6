/*
 * Plays level 1 (plus and minus) and level 2 (times and divide), reading the canvas's private
 * fields each round. It checks that the result follows from the operands and operator, and that
 * the asked value is the hidden part. It checks that exactly one of five column values equals it
 * and that the board shows the operator's symbol. Catching the right column must add one to the
 * score. The helper repeats rounds until both of the level's operators have come up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ArithmeticGameTest {

    private Emulator game;

    /** Plays rounds of the level, catching the right answer, until both of its operators were asked. */
    private void playBothOperators(int level, String[] symbols) throws Exception {
        Set<Integer> operators = new HashSet<Integer>();
        // The cap of 30 rounds makes a level that never asks one of its operators fail the final
        // assertion instead of looping forever.
        for (int round = 0; round < 30 && operators.size() < 2; round++) {
            int a = game.intField("operandA");
            int b = game.intField("operandB");
            int result = game.intField("resultValue");
            int operator = game.intField("operatorIndex");
            int question = game.intField("questionType");
            int answer = game.intField("answerValue");
            int index = game.intField("answerIndex");
            int[] values = (int[]) game.field("answerValues");

            if (level == 1) {
                assertEquals(operator == 0 ? a + b : a - b, result);
            } else {
                assertEquals(operator == 0 ? a * b : a / b, result);
                // Level 2 division must come out even, for example 12 ÷ 4 = 3 with 12 % 4 = 0; for
                // operator 0 this compares 0 with 0.
                assertEquals(operator == 0 ? 0 : a % b, 0);
            }
            // questionType picks the hidden value: 0 is operand a, 1 operand b, anything else the
            // result.
            assertEquals(question == 0 ? a : question == 1 ? b : result, answer);
            assertEquals(answer, values[index]);
            for (int i = 0; i < 5; i++) {
                assertTrue("one right answer", i == index || values[i] != answer);
            }
            boolean shown = false;
            // One paint into an off-screen image collects every drawn string, and any that starts
            // with the operator's symbol counts.
            for (String text : game.painted()) {
                shown |= text.startsWith(symbols[operator]);
            }
            assertTrue("the question on the board", shown);

            int score = game.intField("score");
            game.catchColumn(index);
            assertEquals(score + 1, game.intField("score"));
            operators.add(operator);
        }
        assertEquals(2, operators.size());
    }

    @Test
    public void rightAnswerFallsAndScoresForEachOperator() throws Exception {
        game = Emulator.startWithAdServer();
        game.toMainMenu();
        game.startLevel(1);
        playBothOperators(1, new String[] {"+", "-"});

        // The right soft key pauses into the main menu, whose first item is then Resume (see
        // PauseTest), so one DOWN moves the cursor on before startLevel fires.
        game.press(Emulator.RIGHT_SOFT);
        game.press(game.action(Canvas.DOWN));
        game.startLevel(2);
        playBothOperators(2, new String[] {"*", "÷"});
    }
}
