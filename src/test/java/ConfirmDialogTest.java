import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 14: the confirm dialog (41) answers no by its lower button or the back key, and the screen
 * below it (the main menu, the pause menu) goes on where it was, its buttons back. The yes answers
 * are in PauseTest (restart, quit), ExitTest (exit) and OptionsTest (reset).
 */
public class ConfirmDialogTest
{
    @Test
    public void noKeepsTheScreenBelow() throws Exception
    {
        toMenu();
        // The last entry of the main menu asks to exit; the lower button says no.
        for(int i = 0; i < 9; i++)
        {
            key(Emulator.DOWN);
        }
        int cursor = GameCanvas.optionCursor;
        key(Emulator.FIRE);
        Emulator.waitFor(41);
        tap(120, 270);
        Emulator.waitFor(6);
        assertEquals(1, GameCanvas.pageNumber);
        assertEquals(cursor, GameCanvas.optionCursor);
        assertEquals(1, GameCanvas.runFlags & 1);
        // The menu's buttons are back: a tap on the first one starts the first test.
        tap(120, 66);
        Emulator.waitFor(101);
        while(Emulator.state() == 101)
        {
            key(Emulator.FIRE);
        }
        Emulator.waitFor(27);
        while(GameCanvas.pageNumber != 2)
        {
            if(GameCanvas.pageNumber == 0)
            {
                key(Emulator.FIRE);
            }
            frames(2);
        }
        // In the pause menu, restart asks; the back key says no.
        key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        Emulator.waitFor(41);
        key(Emulator.SOFT_RIGHT);
        Emulator.waitFor(40);
        assertEquals(1, GameCanvas.optionCursor);
        assertTrue(MenuScreen.paused);
        // The pause menu's buttons are back: a tap on resume returns to the same question.
        tap(120, 109);
        Emulator.waitFor(27);
        assertEquals(2, GameCanvas.pageNumber);
        assertEquals(3, GameCanvas.turnsLeft);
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
            frames(5);
        }
        assertEquals(1, GameCanvas.pageNumber);
    }
}
