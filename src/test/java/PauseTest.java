import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 10: the pause menu (40) over a game round, opened by the left soft key or by hiding the
 * canvas: resume, restart and quit to the main menu. The steps run in order in one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest
{
    @Test
    public void a_softKeyPausesAndResumeReturnsToTheRound() throws Exception
    {
        toMenu();
        toQuestion();
        int turns = GameCanvas.turnsLeft;
        key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        assertTrue(MenuScreen.paused);
        assertEquals(27, GameCanvas.keyQueue[(GameCanvas.queueHead + 1) % 32]);
        // Entries 3 and 4 switch sound and vibration and stay in the menu.
        boolean sound = GameCanvas.soundEnabled;
        boolean vibrate = GameCanvas.vibrateEnabled;
        for(int i = 0; i < 3; i++)
        {
            key(Emulator.DOWN);
        }
        key(Emulator.FIRE);
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        assertEquals(!sound, GameCanvas.soundEnabled);
        assertEquals(!vibrate, GameCanvas.vibrateEnabled);
        assertEquals(40, Emulator.state());
        for(int i = 0; i < 4; i++)
        {
            key(Emulator.UP);
        }
        key(Emulator.FIRE);
        Emulator.waitFor(27);
        assertFalse(MenuScreen.paused);
        assertEquals(2, GameCanvas.pageNumber);
        // The round goes on where it stopped: a tap on a choice still answers it.
        tap(12 + 76 + 32, 228);
        frames(2);
        assertTrue(GameCanvas.pageNumber == 3 || GameCanvas.pageNumber == 4);
        assertEquals(turns - 1, GameCanvas.turnsLeft);
    }

    @Test
    public void b_restartAfterYesStartsTheRoundAgain() throws Exception
    {
        toQuestion();
        key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        Emulator.waitFor(41);
        tap(120, 215);
        Emulator.waitFor(27);
        assertEquals(0, GameCanvas.pageNumber);
        assertEquals(3, GameCanvas.turnsLeft);
    }

    @Test
    public void c_hiddenCanvasPausesUntilResumed() throws Exception
    {
        toQuestion();
        GloftMBRC.game.hideNotify();
        Thread.sleep(100);
        GloftMBRC.game.showNotify();
        Emulator.waitFor(40);
        assertTrue(MenuScreen.paused);
        key(Emulator.FIRE);
        Emulator.waitFor(27);
        assertEquals(2, GameCanvas.pageNumber);
    }

    @Test
    public void d_quitAfterYesGoesToTheMainMenu() throws Exception
    {
        key(Emulator.SOFT_LEFT);
        Emulator.waitFor(40);
        key(Emulator.DOWN);
        key(Emulator.DOWN);
        key(Emulator.FIRE);
        Emulator.waitFor(41);
        tap(120, 215);
        Emulator.waitFor(6);
        assertFalse(MenuScreen.paused);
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

    /** Starts on a new save and answers the first-run screens until the main menu. */
    private static void toMenu() throws Exception
    {
        Emulator.start();
        long end = System.currentTimeMillis() + 40000;
        while(Emulator.state() != 6 && System.currentTimeMillis() < end)
        {
            int s = Emulator.state();
            if(s == 43 || s == 55 || s == 5)
            {
                key(Emulator.FIRE);
            }
            frames(5);
        }
        Emulator.waitFor(6);
    }

    /** From the main menu, or from a round's first page, plays on to the first question. */
    private static void toQuestion() throws Exception
    {
        if(Emulator.state() == 6)
        {
            // A new save shows a notice that two keys take away.
            while(GameCanvas.pageNumber != 1)
            {
                key(Emulator.DOWN);
            }
            // The first entry then starts the first test (101), whose first game is 27.
            key(Emulator.FIRE);
            long end = System.currentTimeMillis() + 30000;
            while(Emulator.state() != 27 && System.currentTimeMillis() < end)
            {
                if(Emulator.state() == 101)
                {
                    key(Emulator.FIRE);
                }
                frames(2);
            }
            Emulator.waitFor(27);
        }
        long end = System.currentTimeMillis() + 20000;
        while(GameCanvas.pageNumber != 2 && System.currentTimeMillis() < end)
        {
            if(GameCanvas.pageNumber == 0)
            {
                key(Emulator.FIRE);
            }
            frames(2);
        }
        assertEquals(2, GameCanvas.pageNumber);
    }
}
