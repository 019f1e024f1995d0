import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        Emulator.startAtMenuList();
        Emulator.startFirstTest();
        for(int i = 0; i < GAMES.length; i++)
        {
            Emulator.waitFor(GAMES[i]);
            assertTrue(GameCanvas.gameOver);
            Emulator.key(Emulator.FIRE);
            for(int turn = 0; turn < 3; turn++)
            {
                Emulator.waitForPage(2);
                if(turn == 0)
                {
                    // No clock in the first test.
                    GameCanvas.timeElapsed = 59900;
                }
                Emulator.answerByKeys();
                assertEquals(3, GameCanvas.pageNumber);
                assertEquals(2 - turn, GameCanvas.turnsLeft);
            }
        }
        Emulator.waitFor(141);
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
            Emulator.key(Emulator.FIRE);
        }
        Emulator.waitFor(44);
        assertEquals(1, GameCanvas.saveData[1367]);
        assertEquals(8, GameCanvas.saveData[1200]);

        // A name, the gender and a birth date (month, day, year) lead to the main menu.
        Emulator.key('2');
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.key(Emulator.FIRE);
        Emulator.keys(new int[] { '1', '2', '2', '5', '1', '9', '8', '5' });
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(6);
        assertEquals(8, Emulator.storedSave()[1200]);
        Emulator.startDailySeries();
        assertFalse(GameCanvas.gameOver);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForPage(2);
        int time = GameCanvas.timeElapsed;
        Emulator.frames(10);
        assertTrue(GameCanvas.timeElapsed > time);
    }
}
