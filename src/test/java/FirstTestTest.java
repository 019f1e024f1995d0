import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Job 7: the first test (101) on a new save plays its five untimed three-turn games, all answered
 * right; its result (141) turns the right answers into the starting rating of every world and the
 * first history row, then the profile (44) follows. After the profile, a daily game is timed
 * again: gameOver, set for the first test's games, does not reach the series.
 */
public class FirstTestTest
{
    private static final int[] GAMES = { 27, 20, 26, 17, 31 };

    @Test
    public void fiveGamesThenTheResultAndTheProfile() throws Exception
    {
        Emulator.startAtMenu();
        while(Emulator.state() != 101)
        {
            press(Emulator.FIRE);
        }
        waitFor(101);
        press(Emulator.FIRE);
        for(int i = 0; i < GAMES.length; i++)
        {
            waitFor(GAMES[i]);
            assertTrue(GameCanvas.gameOver);
            press(Emulator.FIRE);
            for(int turn = 0; turn < 3; turn++)
            {
                waitForPage(2);
                if(turn == 0)
                {
                    // No clock in the first test.
                    GameCanvas.timeElapsed = 59900;
                }
                int answer = intStat("answerIndex", LevelScreen.class);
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
                assertEquals(2 - turn, GameCanvas.turnsLeft);
            }
        }
        waitFor(141);
        assertEquals(15, GameCanvas.perfectCount);
        // 8 * 15 / 15: every world starts at 8, and so does the first history row.
        for(int world = 0; world < 5; world++)
        {
            assertEquals(8, GameCanvas.saveData[1189 + world]);
            assertEquals(8, GameCanvas.saveData[1195 + world]);
        }
        assertEquals(1, GameCanvas.saveData[1243]);
        while(Emulator.state() == 141)
        {
            press(Emulator.FIRE);
        }
        waitFor(44);
        assertEquals(1, GameCanvas.saveData[1367]);
        assertEquals(8, GameCanvas.saveData[1200]);

        // A name, the gender and a birth date (month, day, year) lead to the main menu.
        press('2');
        press(Emulator.SOFT_LEFT);
        press(Emulator.FIRE);
        int[] date = { '1', '2', '2', '5', '1', '9', '8', '5' };
        for(int i = 0; i < date.length; i++)
        {
            press(date[i]);
        }
        press(Emulator.FIRE);
        waitFor(6);
        assertEquals(8, Emulator.storedSave()[1200]);
        while(Emulator.state() != 15)
        {
            press(Emulator.FIRE);
        }
        waitFor(15);
        assertFalse(GameCanvas.gameOver);
        press(Emulator.FIRE);
        waitForPage(2);
        int time = GameCanvas.timeElapsed;
        frames(10);
        assertTrue(GameCanvas.timeElapsed > time);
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
