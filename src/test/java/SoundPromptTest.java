import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 3: fire on the sound prompt (55) takes the preselected choice, off, and the splash turns sound off. */
public class SoundPromptTest
{
    @Test(timeout = 120000)
    public void fireTakesThePreselectedOffChoice() throws Exception
    {
        Emulator.start();
        Emulator.waitFor(43);
        tap(120, 130);
        Emulator.waitFor(55);
        // Fire is read once the notice has given way to the choice.
        while(Emulator.state() == 55)
        {
            key(Emulator.FIRE);
        }
        Emulator.waitFor(5);
        assertFalse(GameCanvas.soundEnabled);
        // The splash takes keys after its first frames.
        while(Emulator.state() == 5)
        {
            key(Emulator.FIRE);
        }
        Emulator.waitFor(6);
        assertEquals(6, Emulator.state());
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
