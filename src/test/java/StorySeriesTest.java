import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 6: the story series (100) plays its six games from the story table, each ended here by its
 * clock after one right answer in the first; saveStats adds each game to the story totals, and
 * the story result (140) appends the pair to the story history. From it the graph (8) opens, and
 * back from the graph the result comes again at its choice without appending twice.
 */
public class StorySeriesTest
{
    private static final int[] GAMES = { 15, 27, 30, 33, 22, 18 };

    @Test
    public void sixGamesThenTheStoryResult() throws Exception
    {
        // The save after the first test: the menu's first item offers the two series.
        Emulator.startAtMenu(true);
        while(GameCanvas.pageNumber != 5)
        {
            Emulator.key(Emulator.FIRE);
        }
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        for(int i = 0; i < GAMES.length; i++)
        {
            Emulator.waitFor(GAMES[i]);
            assertEquals(i, MenuScreen.levelIndex);
            Emulator.key(Emulator.FIRE);
            Emulator.waitForPage(2);
            if(i == 0)
            {
                Emulator.answerByKeys();
                assertEquals(3, GameCanvas.pageNumber);
                assertEquals(1, GameCanvas.intensity);
            }
            GameCanvas.timeElapsed = 59900;
        }
        Emulator.waitFor(140);
        // The first game (play mode 1) added its heart score and gauge to the story totals.
        assertEquals(40, GameCanvas.readInt(1275));
        assertEquals(1, GameCanvas.saveData[1274]);
        assertEquals(1, GameCanvas.saveData[1284]);
        assertEquals(1, GameCanvas.saveData[1273]);
        for(int i = 0; i < 40 && GameCanvas.pageNumber != 3; i++)
        {
            Emulator.key(Emulator.FIRE);
        }
        assertEquals(3, GameCanvas.pageNumber);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(8);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitFor(140);
        Emulator.frames(3);
        assertEquals(3, GameCanvas.pageNumber);
        assertEquals(1, GameCanvas.saveData[1273]);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(6);
    }
}
