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
        Emulator.start();
        Emulator.waitFor(43);
        tap(120, 130);
        Emulator.waitFor(55);
        while(Emulator.state() == 55)
        {
            key(Emulator.FIRE);
        }
        Emulator.waitFor(5);
        while(Emulator.state() == 5)
        {
            key(Emulator.FIRE);
        }
        Emulator.waitFor(6);
        // A new save shows a notice first.
        while(GameCanvas.pageNumber != 1)
        {
            tap(120, 30);
        }
        tap(180, 225);
        Emulator.waitFor(12);
        // The sound prompt left sound off.
        tap(120, 55);
        assertTrue(GameCanvas.soundEnabled);
        tap(120, 96);
        assertFalse(GameCanvas.vibrateEnabled);
        tap(120, 137);
        assertEquals(1, GameCanvas.saveData[1290]);
        // Reset and profile take taps only once the first test has been played (byte 1367).
        tap(120, 260);
        assertEquals(12, Emulator.state());
        GameCanvas.saveData[1367] = 1;
        tap(120, 260);
        Emulator.waitFor(41);
        assertEquals(311, dialogText());
        // No keeps the save.
        tap(120, 272);
        Emulator.waitFor(12);
        frames(3);
        assertEquals(1, GameCanvas.saveData[1290]);
        tap(120, 260);
        Emulator.waitFor(41);
        tap(120, 219);
        Emulator.waitFor(12);
        frames(3);
        assertEquals(0, GameCanvas.saveData[1290]);
        assertEquals(0, Emulator.storedSave()[1367]);
        assertEquals(0, Emulator.storedSave()[1290]);
        // The profile row opens the info page; a row of it opens the profile.
        GameCanvas.saveData[1367] = 1;
        tap(120, 178);
        assertEquals(5, GameCanvas.pageNumber);
        tap(120, 55);
        Emulator.waitFor(44);
        assertEquals(44, Emulator.state());
    }

    /** The text id the confirm dialog shows. */
    private static int dialogText() throws Exception
    {
        java.lang.reflect.Field field = MenuScreen.class.getDeclaredField("messageIndex");
        field.setAccessible(true);
        return field.getInt(null);
    }

    // The canvas resets frameCount on every key press (the blink of its buttons), so these helpers
    // count frames with frameCounter, which only grows.
    private static void frames(int n) throws InterruptedException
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
}
