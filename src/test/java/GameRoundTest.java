import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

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
        Emulator.startAtMenu();
        // The save after the first test: the menu's first item offers the daily series.
        GameCanvas.saveData[1367] = 1;
        while(Emulator.state() != 15)
        {
            press(Emulator.FIRE);
        }
        waitFor(15);
        assertEquals(0, GameCanvas.pageNumber);
        press(Emulator.FIRE);
        waitForPage(1);
        waitForPage(2);
        assertEquals(60, GameCanvas.timeLimit);

        // A tap on a wrong box: the placeholder level table gives 10 points a turn, and the heart
        // score (50 a miss, 40 a hit) never drops below 0; the gauge steps down, but not below 0.
        int points = intStat("scoreDelta");
        int answer = intStat("answerIndex", LevelScreen.class);
        int wrong = (answer + 1) % 3;
        tap(12 + 76 * wrong + 32, 228);
        assertEquals(4, GameCanvas.pageNumber);
        assertEquals(points - 10, intStat("scoreDelta"));
        assertEquals(0, GameCanvas.heartScore);
        assertEquals(0, GameCanvas.intensity);
        assertEquals(1, GameCanvas.missCount);

        // The next question, answered right with left/right and fire.
        waitForPage(2);
        answer = intStat("answerIndex", LevelScreen.class);
        if(answer == 0)
        {
            press(Emulator.LEFT);
        } else
        if(answer == 2)
        {
            press(Emulator.RIGHT);
        }
        press(Emulator.FIRE);
        assertEquals(3, GameCanvas.pageNumber);
        assertEquals(points, intStat("scoreDelta"));
        assertEquals(40, GameCanvas.heartScore);
        assertEquals(5, GameCanvas.heartLevel);
        assertEquals(1, GameCanvas.intensity);
        assertEquals(1, GameCanvas.hitCount);

        // The clock runs out: the round is stored and the series goes on to world 1's game.
        waitForPage(2);
        GameCanvas.timeElapsed = 59900;
        waitFor(19);
        assertEquals(40, GameCanvas.levelScores[0]);
        assertEquals(2, GameCanvas.readInt(1373));
        assertEquals(1, GameCanvas.readInt(1377));
        assertEquals(1, Emulator.storedSave()[1291]);
    }

    // A key press resets frameCount on screens with title boxes, so Emulator.frames would wait
    // for its time limit there; these count frame changes instead.
    private static void frames(int n) throws InterruptedException
    {
        for(int i = 0; i < n; i++)
        {
            int count = GameCanvas.frameCount;
            long end = System.currentTimeMillis() + 2000;
            while(GameCanvas.frameCount == count && System.currentTimeMillis() < end)
            {
                Thread.sleep(2);
            }
        }
    }

    private static void press(int code) throws InterruptedException
    {
        GloftMBRC.game.keyPressed(code);
        frames(2);
        GloftMBRC.game.keyReleased(code);
        frames(2);
    }

    private static void tap(int x, int y) throws InterruptedException
    {
        GloftMBRC.game.pointerPressed(x, y);
        frames(2);
        GloftMBRC.game.pointerReleased(x, y);
        frames(3);
    }

    private static void waitFor(int state) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        while(Emulator.state() != state)
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("state " + state + " not reached; at " + Emulator.state());
            }
            Thread.sleep(5);
        }
        frames(3);
    }

    private static void waitForPage(int page) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        while(GameCanvas.pageNumber != page)
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("page " + page + " not reached; at " + GameCanvas.pageNumber);
            }
            frames(1);
        }
    }

    private static int intStat(String name) throws Exception
    {
        return intStat(name, GameCanvas.class);
    }

    private static int intStat(String name, Class c) throws Exception
    {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(null);
    }
}
