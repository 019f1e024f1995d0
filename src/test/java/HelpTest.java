import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 11: help (10) from the main menu returns to the menu; opened from the pause menu (40) of a
 * game (helpFromPause), it returns to the pause menu over that game. One MIDlet, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpTest
{
    @BeforeClass
    public static void toMenuList() throws Exception
    {
        Emulator.startAtMenuList();
    }

    @Test
    public void a_fromTheMenuAndBack() throws Exception
    {
        // entries 0, 3, 4, 5, 6: help is the fifth stop of the cursor on a new save
        for(int i = 0; i < 4; i++)
        {
            Emulator.key(Emulator.DOWN);
        }
        assertEquals(6, GameCanvas.optionCursor);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(10);
        assertFalse(MenuScreen.helpFromPause);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitFor(6);
    }

    @Test
    public void b_fromThePauseMenuBackToIt() throws Exception
    {
        // the first entry starts the first test (101), whose first game is 27
        Emulator.cursorTo(0);
        Emulator.startFirstTest();
        // the game's text page, then its countdown, where the left soft key pauses
        for(int i = 0; i < 20 && GameCanvas.pageNumber < 1; i++)
        {
            Emulator.key(Emulator.FIRE);
        }
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        for(int i = 0; i < 5; i++)
        {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(10);
        assertTrue(MenuScreen.helpFromPause);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitFor(40);
        assertFalse(MenuScreen.helpFromPause);
        assertTrue(MenuScreen.paused);
        assertEquals(27, GameCanvas.stateQueue[(GameCanvas.queueHead + 1) % 32]);
    }
}
