import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 19: exit from the main menu, answered yes, ends the main loop; the MIDlet is destroyed and
 * writes the save on its way out (the time stamp at 1298 shows the new write).
 */
public class ExitTest
{
    @Test
    public void exitDestroysTheMidletAndWritesTheSave() throws Exception
    {
        toMenu();
        GameCanvas game = GloftMBRC.game;
        for(int i = 0; i < 9; i++)
        {
            key(Emulator.DOWN);
        }
        key(Emulator.FIRE);
        Emulator.waitFor(41);
        // The stamp is in seconds: one more second makes the write at exit tell apart.
        int before = stamp(Emulator.storedSave());
        Thread.sleep(1100);
        long now = System.currentTimeMillis() / 1000L;
        game.pointerPressed(120, 220);
        frames(game, 2);
        game.pointerReleased(120, 220);
        long end = System.currentTimeMillis() + 10000;
        while(GloftMBRC.game != null && System.currentTimeMillis() < end)
        {
            Thread.sleep(20);
        }
        assertNull(GloftMBRC.game);
        assertEquals(0, GameCanvas.runFlags & 1);
        byte[] stored = Emulator.storedSave();
        assertEquals(1499, stored.length);
        assertArrayEquals(GameCanvas.saveData, stored);
        assertTrue(stamp(stored) > before);
        assertTrue(stamp(stored) >= now);
    }

    private static int stamp(byte[] save)
    {
        return (save[1298] & 0xff) + ((save[1299] & 0xff) << 8) + ((save[1300] & 0xff) << 16) + ((save[1301] & 0xff) << 24);
    }

    // The canvas resets frameCount on every key press (the blink of its buttons), so these helpers
    // count frames with frameCounter, which only grows.
    private static void frames(GameCanvas game, int n) throws InterruptedException
    {
        int target = GameCanvas.frameCounter + n;
        long end = System.currentTimeMillis() + 10000;
        while(GameCanvas.frameCounter < target && System.currentTimeMillis() < end)
        {
            Thread.sleep(5);
        }
    }

    private static void key(int code) throws InterruptedException
    {
        GloftMBRC.game.keyPressed(code);
        frames(GloftMBRC.game, 2);
        GloftMBRC.game.keyReleased(code);
        frames(GloftMBRC.game, 2);
    }

    /** Starts on a new save and answers the first-run screens and the notice until the main menu. */
    private static void toMenu() throws Exception
    {
        Emulator.start();
        long end = System.currentTimeMillis() + 40000;
        while((Emulator.state() != 6 || GameCanvas.pageNumber != 1) && System.currentTimeMillis() < end)
        {
            int s = Emulator.state();
            if(s == 43 || s == 55 || s == 5 || s == 6 && GameCanvas.pageNumber == 14)
            {
                key(Emulator.FIRE);
            }
            frames(GloftMBRC.game, 5);
        }
        assertEquals(1, GameCanvas.pageNumber);
    }
}
