import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 4: on the main menu's list (page 1) the keys 1, 3, 6, 9 in that order toggle the cheat mode
 * (GameCanvas.cheatMode), which also unlocks every game; the same keys out of order do not.
 * One MIDlet, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CheatTest
{
    @BeforeClass
    public static void toMenuList() throws Exception
    {
        Emulator.startAtMenuList();
    }

    @Test
    public void a_sequenceTogglesCheatMode() throws Exception
    {
        assertFalse(GameCanvas.cheatMode);
        Emulator.keys(new int[] { '1', '3', '6', '9' });
        assertTrue(GameCanvas.cheatMode);
        assertEquals(-1, GameCanvas.readInt(1249));
        Emulator.keys(new int[] { '1', '3', '6', '9' });
        assertFalse(GameCanvas.cheatMode);
        assertEquals(6, Emulator.state());
    }

    @Test
    public void b_wrongOrderDoesNotToggle() throws Exception
    {
        Emulator.keys(new int[] { '3', '1', '6', '9' });
        assertFalse(GameCanvas.cheatMode);
    }
}
