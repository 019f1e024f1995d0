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
        Emulator.startAtMenuList();
        for(int i = 0; i < 9; i++)
        {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(41);
        // The stamp is in seconds: one more second makes the write at exit tell apart.
        int before = Emulator.readInt(Emulator.storedSave(), 1298);
        Thread.sleep(1100);
        long now = System.currentTimeMillis() / 1000L;
        Emulator.touch(120, 220);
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
        assertTrue(Emulator.readInt(stored, 1298) > before);
        assertTrue(Emulator.readInt(stored, 1298) >= now);
    }
}
