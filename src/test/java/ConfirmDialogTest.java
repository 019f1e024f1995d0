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
        Emulator.startAtMenuList();
        // The last entry of the main menu asks to exit; the lower button says no.
        for(int i = 0; i < 9; i++)
        {
            Emulator.key(Emulator.DOWN);
        }
        int cursor = GameCanvas.optionCursor;
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(41);
        Emulator.tap(120, 270);
        Emulator.waitFor(6);
        assertEquals(1, GameCanvas.pageNumber);
        assertEquals(cursor, GameCanvas.optionCursor);
        assertEquals(1, GameCanvas.runFlags & 1);
        // The menu's buttons are back: a tap on the first one starts the first test.
        Emulator.tap(120, 66);
        Emulator.waitFor(101);
        Emulator.leaveWith(Emulator.FIRE, 101);
        Emulator.waitFor(27);
        Emulator.toQuestion();
        // In the pause menu, restart asks; the back key says no.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(41);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitFor(40);
        assertEquals(1, GameCanvas.optionCursor);
        assertTrue(MenuScreen.paused);
        // The pause menu's buttons are back: a tap on resume returns to the same question.
        Emulator.tap(120, 109);
        Emulator.waitFor(27);
        assertEquals(2, GameCanvas.pageNumber);
        assertEquals(3, GameCanvas.turnsLeft);
    }
}
