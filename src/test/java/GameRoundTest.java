import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 9: one game state (15, the daily series' first game) through its intro page, countdown and
 * questions. A wrong answer (a tap) and a right answer (keys) change points, heart score, grade
 * and gauge as recordTurn says; the clock running out ends the timed game, saveStats stores the
 * round and the time-out counter is written to the record store.
 */
public class GameRoundTest
{
    @Test
    public void answersScoreAndTheTimeOutSavesTheRound() throws Exception
    {
        // The save after the first test: the menu's first item offers the daily series.
        Emulator.startAtMenu(true);
        Emulator.startDailySeries();
        assertEquals(0, GameCanvas.pageNumber);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(1);
        Emulator.waitForPage(2);
        assertEquals(60, GameCanvas.timeLimit);

        // A tap on a wrong box: the placeholder level table gives 10 points a turn, and the heart
        // score (50 a miss, 40 a hit) never drops below 0; the gauge steps down, but not below 0.
        int points = Emulator.intField(GameCanvas.class, "scoreDelta");
        int answer = Emulator.intField(LevelScreen.class, "answerIndex");
        int wrong = (answer + 1) % 3;
        Emulator.tap(12 + 76 * wrong + 32, 228);
        assertEquals(4, GameCanvas.pageNumber);
        assertEquals(points - 10, Emulator.intField(GameCanvas.class, "scoreDelta"));
        assertEquals(0, GameCanvas.heartScore);
        assertEquals(0, GameCanvas.intensity);
        assertEquals(1, GameCanvas.missCount);

        // The next question, answered right with left/right and fire.
        Emulator.waitForPage(2);
        Emulator.answerByKeys();
        assertEquals(3, GameCanvas.pageNumber);
        assertEquals(points, Emulator.intField(GameCanvas.class, "scoreDelta"));
        assertEquals(40, GameCanvas.heartScore);
        assertEquals(5, GameCanvas.heartLevel);
        assertEquals(1, GameCanvas.intensity);
        assertEquals(1, GameCanvas.hitCount);

        // The clock runs out: the round is stored and the series goes on to world 1's game.
        Emulator.waitForPage(2);
        GameCanvas.timeElapsed = 59900;
        Emulator.waitFor(19);
        assertEquals(40, GameCanvas.levelScores[0]);
        assertEquals(2, GameCanvas.readInt(1373));
        assertEquals(1, GameCanvas.readInt(1377));
        assertEquals(1, Emulator.storedSave()[1291]);
    }
}
