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
        // The save after the first test: the menu's first item offers the daily series.
        Emulator.startAtMenu(true);
        Emulator.startDailySeries();
        for(int world = 0; world < 5; world++)
        {
            Emulator.waitFor(15 + 4 * world);
            if(world == 3)
            {
                assertEquals(4, GameCanvas.quizStage);
            }
            Emulator.key(Emulator.FIRE);
            Emulator.waitForPage(2);
            GameCanvas.timeElapsed = 59900;
            if(world == 2)
            {
                // The question waits for its answer, then the game's text, then world 3.
                Emulator.waitFor(7);
                Emulator.frames(20);
                assertEquals(7, Emulator.state());
                assertEquals(0, GameCanvas.quizStage);
                Emulator.key(Emulator.FIRE);
                assertEquals(1, GameCanvas.quizStage);
                Emulator.key(Emulator.FIRE);
                assertEquals(4, GameCanvas.quizStage);
                Emulator.key(Emulator.FIRE);
            }
        }
        Emulator.waitFor(14);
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
            Emulator.key(Emulator.FIRE);
        }
        assertEquals(10, GameCanvas.pageNumber);
        assertFalse(GameCanvas.menuBack);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(8);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitFor(14);
        Emulator.frames(3);
        assertEquals(10, GameCanvas.pageNumber);
        assertEquals(1, GameCanvas.saveData[1243]);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(6);
    }
}
