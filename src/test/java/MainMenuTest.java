import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 4: the main menu (6) by keys. Its entries open their screens and the back key (code 8)
 * returns; its sub-pages (continue or new 4/5, mode 6/7, world 2/3, game 10/11, pack 8/9,
 * difficulty 12/13) choose with fire and step back one page each. The save starts with the first
 * test done (byte 1367), which opens the continue-or-new page and free play. One MIDlet, in order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest
{
    private static final int DOWN = Emulator.DOWN, RIGHT = Emulator.RIGHT, FIRE = Emulator.FIRE,
        BACK = Emulator.SOFT_RIGHT;

    @BeforeClass
    public static void startWithFirstTestDone() throws Exception
    {
        Emulator.startAtMenu(true);
        // the greeting notice: one key takes it away once the first test is done
        Emulator.key(DOWN);
        assertEquals(1, GameCanvas.pageNumber);
    }

    @Test
    public void a_entriesOpenTheirScreensAndBackReturns() throws Exception
    {
        // cursor -> state: statistics, bonus, options, about, help, exit confirm
        int[][] entries = { { 2, 1000 }, { 3, 56 }, { 4, 12 }, { 5, 11 }, { 6, 10 }, { 7, 41 } };
        for(int i = 0; i < entries.length; i++)
        {
            Emulator.cursorTo(entries[i][0]);
            Emulator.key(FIRE);
            Emulator.waitFor(entries[i][1]);
            Emulator.key(BACK);
            Emulator.waitFor(6);
            Emulator.frames(3);
            assertEquals(1, GameCanvas.pageNumber);
        }
    }

    @Test
    public void b_subPagesOpenAndStepBack() throws Exception
    {
        Emulator.cursorTo(0);
        Emulator.key(FIRE);
        Emulator.waitForPage(5);
        Emulator.key(BACK);
        Emulator.waitForPage(1);
        Emulator.cursorTo(1);
        Emulator.key(FIRE);
        Emulator.waitForPage(7);
        // mode 0: the world list; world 1, its game 0, difficulty list
        Emulator.key(FIRE);
        Emulator.waitForPage(3);
        Emulator.key(RIGHT);
        Emulator.key(FIRE);
        Emulator.waitForPage(11);
        assertEquals(1, GameCanvas.worldIndex);
        Emulator.key(FIRE);
        Emulator.waitForPage(13);
        assertEquals(0, GameCanvas.levelIndex);
        int[] back = { 11, 3, 7, 1 };
        for(int i = 0; i < back.length; i++)
        {
            Emulator.key(BACK);
            Emulator.waitForPage(back[i]);
        }
        assertEquals(6, Emulator.state());
    }

    @Test
    public void c_packAndDifficultyChosenByKeysStartTheGame() throws Exception
    {
        Emulator.cursorTo(1);
        Emulator.key(FIRE);
        Emulator.waitForPage(7);
        // mode 1: the packs, its first game (33), difficulty 1
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.waitForPage(3);
        Emulator.key(FIRE);
        Emulator.waitForPage(9);
        Emulator.key(FIRE);
        Emulator.waitForPage(13);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.waitFor(33);
        assertEquals(1, GameCanvas.difficultyLevel);
        // after the game, its result and then the menu
        assertEquals(13, GameCanvas.stateQueue[(GameCanvas.queueHead + 3) % 32]);
        assertEquals(6, GameCanvas.stateQueue[(GameCanvas.queueHead + 6) % 32]);
    }
}
