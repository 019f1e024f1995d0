import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: tapping "on" on the sound prompt (55) turns sound on when the splash starts. */
public class SoundPromptOnTest
{
    @Test(timeout = 120000)
    public void tappingOnTurnsSoundOn() throws Exception
    {
        Emulator.start();
        Emulator.waitFor(43);
        tap(120, 130);
        Emulator.waitFor(55);
        // The boxes take taps once the notice has given way to the choice; box 0 is "on".
        while(Emulator.state() == 55)
        {
            tap(120, 154);
        }
        Emulator.waitFor(5);
        assertTrue(GameCanvas.soundEnabled);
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
