import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Job 18: the first run writes the record "/brain.sav" (1,499 bytes) with the chosen language,
 * and the record is read back into saveData as a later start reads it.
 */
public class SaveTest
{
    @Test
    public void recordIsWrittenAndReadBack() throws Exception
    {
        Emulator.start();
        Emulator.waitFor(43);
        // Language items are 30 apart from y 120: the second one.
        GloftMBRC.game.pointerPressed(120, 160);
        frames(2);
        GloftMBRC.game.pointerReleased(120, 160);
        Emulator.waitFor(55);
        byte[] stored = Emulator.storedSave();
        assertEquals(1499, stored.length);
        assertEquals(1, stored[38]);
        assertEquals(1, stored[37]);
        assertArrayEquals(GameCanvas.saveData, stored);
        // A start reads the record with persistSave(false); an empty store would answer false.
        Arrays.fill(GameCanvas.saveData, (byte)0);
        assertTrue(GameCanvas.persistSave(false));
        assertArrayEquals(stored, GameCanvas.saveData);
        assertEquals(1, GameCanvas.getByte(38));
    }

    // The canvas resets frameCount on every key press (the blink of its buttons), so this counts
    // frames with frameCounter, which only grows.
    private static void frames(int n) throws InterruptedException
    {
        int target = GameCanvas.frameCounter + n;
        long end = System.currentTimeMillis() + 10000;
        while(GameCanvas.frameCounter < target && System.currentTimeMillis() < end)
        {
            Thread.sleep(5);
        }
    }
}
