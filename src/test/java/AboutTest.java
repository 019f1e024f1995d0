import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: the about screen (11) shows MIDlet-Version in place of the "x.x.x" of its text; back returns to the menu. */
public class AboutTest
{
    @Test(timeout = 120000)
    public void aboutShowsTheMidletVersion() throws Exception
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
        // The about button of the main menu.
        tap(60, 278);
        Emulator.waitFor(11);
        assertEquals("1.0.0|", GameCanvas.levelNames[0]);
        key(Emulator.SOFT_RIGHT);
        while(Emulator.state() == 11)
        {
            frames(1);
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
