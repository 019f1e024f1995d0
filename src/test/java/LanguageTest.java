import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: a language is picked from seven on the first run (43) and changed later from the options (12, then 42). */
public class LanguageTest
{
    @Test(timeout = 120000)
    public void languageIsPickedOnFirstRunAndChangedFromTheOptions() throws Exception
    {
        Emulator.start();
        Emulator.waitFor(43);
        // Items are 30 apart from y 120: item 2.
        tap(120, 190);
        Emulator.waitFor(55);
        assertEquals(2, GameCanvas.dateFormat);
        assertEquals(2, Emulator.storedSave()[38]);
        while(Emulator.state() == 55)
        {
            key(Emulator.FIRE);
        }
        Emulator.waitFor(5);
        // The splash takes keys after its first frames.
        while(Emulator.state() == 5)
        {
            key(Emulator.FIRE);
        }
        Emulator.waitFor(6);
        // A new save shows a notice first; then the options button of the main menu.
        while(GameCanvas.pageNumber != 1)
        {
            tap(120, 30);
        }
        tap(180, 225);
        Emulator.waitFor(12);
        // Options rows are 41 apart from y 45: row 4 opens the language list, row 5 of it is language 5.
        tap(120, 219);
        assertEquals(3, GameCanvas.pageNumber);
        tap(120, 260);
        // 42 reloads the text, the main menu passes it straight back to the options.
        while(Emulator.state() == 12)
        {
            frames(1);
        }
        Emulator.waitFor(12);
        frames(3);
        assertEquals(5, GameCanvas.dateFormat);
        assertEquals(5, Emulator.storedSave()[38]);
        // The text is reloaded and the options come back on the language list.
        assertEquals(3, GameCanvas.pageNumber);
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
