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
        // Language item 1 by a tap.
        Emulator.startAtSoundPrompt(1);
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
}
