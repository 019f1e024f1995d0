import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 13: the options (12) turn sound, vibration and the quiz on and off, reset the save through
 * the confirm dialog (41) and open the profile (44). Rows are 41 apart from y 45.
 */
public class OptionsTest
{
    @Test(timeout = 120000)
    public void optionsToggleResetTheSaveAndOpenTheProfile() throws Exception
    {
        Emulator.startAtMenuList();
        Emulator.tap(180, 225);
        Emulator.waitFor(12);
        // Fire on the sound prompt took its preselected choice, off.
        assertFalse(GameCanvas.soundEnabled);
        Emulator.tap(120, 55);
        assertTrue(GameCanvas.soundEnabled);
        Emulator.tap(120, 96);
        assertFalse(GameCanvas.vibrateEnabled);
        Emulator.tap(120, 137);
        assertEquals(1, GameCanvas.saveData[1290]);
        // Reset and profile take taps only once the first test has been played (byte 1367).
        Emulator.tap(120, 260);
        assertEquals(12, Emulator.state());
        GameCanvas.saveData[1367] = 1;
        Emulator.tap(120, 260);
        Emulator.waitFor(41);
        assertEquals(311, Emulator.intField(MenuScreen.class, "messageIndex"));
        // No keeps the save.
        Emulator.tap(120, 272);
        Emulator.waitFor(12);
        Emulator.frames(3);
        assertEquals(1, GameCanvas.saveData[1290]);
        Emulator.tap(120, 260);
        Emulator.waitFor(41);
        Emulator.tap(120, 219);
        Emulator.waitFor(12);
        Emulator.frames(3);
        assertEquals(0, GameCanvas.saveData[1290]);
        assertEquals(0, Emulator.storedSave()[1367]);
        assertEquals(0, Emulator.storedSave()[1290]);
        // The profile row opens the info page; a row of it opens the profile.
        GameCanvas.saveData[1367] = 1;
        Emulator.tap(120, 178);
        assertEquals(5, GameCanvas.pageNumber);
        Emulator.tap(120, 55);
        Emulator.waitFor(44);
        assertEquals(44, Emulator.state());
    }
}
