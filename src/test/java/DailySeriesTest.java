import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Job 5: the daily series (7) plays one game per world, each ended here by its clock; before
 * world 3 it asks the trivia question (levelStart, quiz state 0) that the daily result (14)
 * answers. The result stores the day's row and saves; from it the graph (8) opens, and back from
 * the graph the result comes again at its choice without storing the row twice.
 */
public class DailySeriesTest
{
    @Test
    public void fiveGamesThenTheResultAndTheGraph() throws Exception
    {
        Emulator.startAtMenu();
        // The save after the first test: the menu's first item offers the daily series.
        GameCanvas.saveData[1367] = 1;
        while(Emulator.state() != 15)
        {
            press(Emulator.FIRE);
        }
        for(int world = 0; world < 5; world++)
        {
            waitFor(15 + 4 * world);
            if(world == 3)
            {
                assertEquals(4, GameCanvas.menuState);
            }
            press(Emulator.FIRE);
            waitForPage(2);
            GameCanvas.timeElapsed = 59900;
            if(world == 2)
            {
                // The question waits for its answer, then the game's text, then world 3.
                waitFor(7);
                frames(20);
                assertEquals(7, Emulator.state());
                assertEquals(0, GameCanvas.menuState);
                press(Emulator.FIRE);
                assertEquals(1, GameCanvas.menuState);
                press(Emulator.FIRE);
                assertEquals(4, GameCanvas.menuState);
                press(Emulator.FIRE);
            }
        }
        waitFor(14);
        assertEquals(1, GameCanvas.saveData[1243]);
        byte[] save = Emulator.storedSave();
        assertEquals(1, save[1243]);
        for(int world = 0; world < 5; world++)
        {
            assertEquals(1, save[1291 + world]);
            assertEquals(1, save[1244 + world]);
        }
        // Through the result's pages and the quiz's answer to the choice.
        for(int i = 0; i < 40 && GameCanvas.pageNumber != 10; i++)
        {
            press(Emulator.FIRE);
        }
        assertEquals(10, GameCanvas.pageNumber);
        assertFalse(GameCanvas.menuBack);
        press(Emulator.FIRE);
        waitFor(8);
        press(Emulator.SOFT_RIGHT);
        waitFor(14);
        frames(3);
        assertEquals(10, GameCanvas.pageNumber);
        assertEquals(1, GameCanvas.saveData[1243]);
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
}
