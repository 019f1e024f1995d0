import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 20: a tap on a main-menu entry or a sub-page item does what the keys do on it, a locked
 * entry refuses the tap, and a tap on a soft-key area does what the soft key does (right: back,
 * left in a game: pause). New save; one MIDlet, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TouchTest
{
    @BeforeClass
    public static void toMenuList() throws Exception
    {
        Emulator.startAtMenu();
        // the greeting notice covers the screen: a new save takes two taps
        for(int i = 0; i < 4 && GameCanvas.pageNumber != 1; i++)
        {
            Emulator.tap(120, 200);
        }
        assertEquals(1, GameCanvas.pageNumber);
    }

    @Test
    public void a_tapsOnEntriesOpenTheirScreens() throws Exception
    {
        // centre of the entry -> state: bonus, options, about, exit confirm
        int[][] entries = { { 60, 225, 56 }, { 180, 225, 12 }, { 60, 278, 11 }, { 120, 331, 41 } };
        for(int i = 0; i < entries.length; i++)
        {
            Emulator.tap(entries[i][0], entries[i][1]);
            Emulator.waitFor(entries[i][2]);
            Emulator.key(Emulator.SOFT_RIGHT);
            Emulator.waitFor(6);
            Emulator.frames(3);
        }
    }

    @Test
    public void b_lockedEntryRefusesTheTap() throws Exception
    {
        // free play (and the statistics) stay locked until the first test is done
        Emulator.tap(120, 119);
        Emulator.frames(5);
        assertEquals(6, Emulator.state());
        assertEquals(1, GameCanvas.pageNumber);
    }

    @Test
    public void c_rightSoftKeyAreaGoesBackFromHelpAndAbout() throws Exception
    {
        // About's scroll area, added after its soft keys, covers the right soft-key area
        int[][] entries = { { 180, 278, 10 }, { 60, 278, 11 } };
        for(int i = 0; i < entries.length; i++)
        {
            Emulator.tap(entries[i][0], entries[i][1]);
            Emulator.waitFor(entries[i][2]);
            Emulator.tap(218, 360);
            Emulator.waitFor(6);
            Emulator.frames(3);
        }
    }

    @Test
    public void d_tappedPackIsTheOneOpened() throws Exception
    {
        // as after the first test, which unlocks free play
        GameCanvas.saveData[1367] = 1;
        Emulator.frames(3);
        Emulator.tap(120, 119);
        Emulator.waitForPage(7);
        // the second mode, the packs; then the first pack, the hard one (play mode 1)
        Emulator.tap(120, 164);
        Emulator.waitForPage(3);
        Emulator.tap(120, 144);
        Emulator.waitForPage(9);
        assertEquals(1, GameCanvas.playMode);
        int[] back = { 3, 7, 1 };
        for(int i = 0; i < back.length; i++)
        {
            Emulator.tap(218, 360);
            Emulator.waitForPage(back[i]);
        }
    }

    @Test
    public void e_leftSoftKeyAreaPausesTheGame() throws Exception
    {
        // free play: first mode, world 1, its game 0 (state 19), difficulty 0
        Emulator.tap(120, 119);
        Emulator.waitForPage(7);
        Emulator.tap(120, 111);
        Emulator.waitForPage(3);
        Emulator.tap(120, 110);
        Emulator.waitForPage(11);
        Emulator.tap(120, 79);
        Emulator.waitForPage(13);
        Emulator.tap(120, 114);
        Emulator.waitFor(19);
        for(int i = 0; i < 20 && GameCanvas.pageNumber < 1; i++)
        {
            Emulator.key(Emulator.FIRE);
        }
        Emulator.tap(22, 360);
        Emulator.waitFor(40);
        assertEquals(19, GameCanvas.stateQueue[(GameCanvas.queueHead + 1) % 32]);
    }
}
