import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 16: statistics (1000) from the main menu with the average answer time, its graphs (8) and
 * records (9), each left with the back key, and back to the menu. The save starts with the first
 * test done (byte 1367), which opens the statistics entry in the menu.
 */
public class StatisticsTest
{
    @Test
    public void graphsAndRecordsOpenAndCloseFromTheStatistics() throws Exception
    {
        Emulator.startAtMenu(true);
        // past the menu's notice to its list
        for(int i = 0; i < 10 && GameCanvas.pageNumber != 1; i++)
        {
            Emulator.key(Emulator.FIRE);
            Emulator.frames(5);
        }
        // two answers over 24.1 s: the average, 12050 ms, reads 12,050 with its thousandths padded
        GameCanvas.writeInt(1373, 2);
        GameCanvas.writeInt(1381, 24100);
        Emulator.cursorTo(2);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(1000);
        assertEquals("12,050 " + GameCanvas.strings[636], GameCanvas.promptText);
        Emulator.cursorTo(2);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(8);
        // the first press shows the page selector, the next one turns the page
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.frames(3);
        assertEquals(6, GameCanvas.pageNumber);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitFor(1000);
        Emulator.cursorTo(3);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(9);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitFor(1000);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitFor(6);
        // Nothing is left queued behind the menu: a second 6 from the graph's back would come up
        // again in place of the next game chosen in the menu.
        assertEquals(-1, GameCanvas.peekState());
    }
}
