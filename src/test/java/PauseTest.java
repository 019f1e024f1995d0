import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 10: the pause menu (40) over a game round, opened by the left soft key or by hiding the
 * canvas: resume, restart and quit to the main menu; then over a timed game (the daily series),
 * which loads fewer level cards. The steps run in order in one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest
{
    @Test
    public void a_softKeyPausesAndResumeReturnsToTheRound() throws Exception
    {
        Emulator.startAtMenuList();
        // The first entry starts the first test (101), whose first game is 27.
        Emulator.startFirstTest();
        Emulator.toQuestion();
        int turns = GameCanvas.turnsLeft;
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        assertTrue(MenuScreen.paused);
        assertEquals(27, GameCanvas.stateQueue[(GameCanvas.queueHead + 1) % 32]);
        // Entries 3 and 4 switch sound and vibration and stay in the menu.
        boolean sound = GameCanvas.soundEnabled;
        boolean vibrate = GameCanvas.vibrateEnabled;
        for(int i = 0; i < 3; i++)
        {
            Emulator.key(Emulator.DOWN);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        assertEquals(!sound, GameCanvas.soundEnabled);
        assertEquals(!vibrate, GameCanvas.vibrateEnabled);
        assertEquals(40, Emulator.state());
        for(int i = 0; i < 4; i++)
        {
            Emulator.key(Emulator.UP);
        }
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(27);
        assertFalse(MenuScreen.paused);
        assertEquals(2, GameCanvas.pageNumber);
        // The round goes on where it stopped: a tap on a choice still answers it.
        Emulator.tap(12 + 76 + 32, 228);
        Emulator.frames(2);
        assertTrue(GameCanvas.pageNumber == 3 || GameCanvas.pageNumber == 4);
        assertEquals(turns - 1, GameCanvas.turnsLeft);
    }

    @Test
    public void b_restartAfterYesStartsTheRoundAgain() throws Exception
    {
        Emulator.toQuestion();
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(41);
        Emulator.tap(120, 215);
        Emulator.waitFor(27);
        assertEquals(0, GameCanvas.pageNumber);
        assertEquals(3, GameCanvas.turnsLeft);
    }

    @Test
    public void c_hiddenCanvasPausesUntilResumed() throws Exception
    {
        Emulator.toQuestion();
        GloftMBRC.game.hideNotify();
        Thread.sleep(100);
        GloftMBRC.game.showNotify();
        Emulator.waitFor(40);
        assertTrue(MenuScreen.paused);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(27);
        assertEquals(2, GameCanvas.pageNumber);
    }

    @Test
    public void d_quitAfterYesGoesToTheMainMenu() throws Exception
    {
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(41);
        Emulator.tap(120, 215);
        Emulator.waitFor(6);
        assertFalse(MenuScreen.paused);
    }

    @Test
    public void e_pauseOverATimedGameWithFewLevelCards() throws Exception
    {
        // The first test done: the menu's first entry offers the daily series, whose first game is 15.
        GameCanvas.saveData[1367] = 1;
        Emulator.startDailySeries();
        Emulator.toQuestion();
        // The pause menu's title bar draws the third level card only where it is loaded.
        assertFalse(GameCanvas.gameOver);
        assertTrue(GameCanvas.levelCards.length < 3);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        assertTrue(MenuScreen.paused);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(15);
        assertFalse(MenuScreen.paused);
        assertEquals(2, GameCanvas.pageNumber);
    }

    @Test
    public void f_tapOnQuitAfterTheSoftKeyPauseGoesToTheMainMenu() throws Exception
    {
        // The round must not lay its choices over the pause menu's first entries in that frame.
        Emulator.toQuestion();
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        Emulator.tap(120, 215);
        Emulator.waitFor(41);
        Emulator.tap(120, 215);
        Emulator.waitFor(6);
    }
}
