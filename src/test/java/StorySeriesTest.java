import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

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
        Emulator.startAtMenu();
        // The save after the first test: the menu's first item offers the two series.
        GameCanvas.saveData[1367] = 1;
        while(GameCanvas.pageNumber != 5)
        {
            press(Emulator.FIRE);
        }
        press(Emulator.DOWN);
        press(Emulator.FIRE);
        for(int i = 0; i < GAMES.length; i++)
        {
            waitFor(GAMES[i]);
            assertEquals(i, MenuScreen.levelIndex);
            press(Emulator.FIRE);
            waitForPage(2);
            if(i == 0)
            {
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
                assertEquals(1, GameCanvas.intensity);
            }
            GameCanvas.timeElapsed = 59900;
        }
        waitFor(140);
        // The first game (play mode 1) added its heart score and gauge to the story totals.
        assertEquals(40, GameCanvas.readInt(1275));
        assertEquals(1, GameCanvas.saveData[1274]);
        assertEquals(1, GameCanvas.saveData[1284]);
        assertEquals(1, GameCanvas.saveData[1273]);
        for(int i = 0; i < 40 && GameCanvas.pageNumber != 3; i++)
        {
            press(Emulator.FIRE);
        }
        assertEquals(3, GameCanvas.pageNumber);
        press(Emulator.FIRE);
        waitFor(8);
        press(Emulator.SOFT_RIGHT);
        waitFor(140);
        frames(3);
        assertEquals(3, GameCanvas.pageNumber);
        assertEquals(1, GameCanvas.saveData[1273]);
        press(Emulator.DOWN);
        press(Emulator.FIRE);
        waitFor(6);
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
