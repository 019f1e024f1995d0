import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: a language is picked from seven on the first run (43) and changed later from the options (12, then 42). */
public class LanguageTest
{
    @Test(timeout = 120000)
    public void languageIsPickedOnFirstRunAndChangedFromTheOptions() throws Exception
    {
        Emulator.startAtSoundPrompt(2);
        assertEquals(2, GameCanvas.dateFormat);
        assertEquals(2, Emulator.storedSave()[38]);
        Emulator.toMenu();
        // A new save shows a notice first; then the options button of the main menu.
        while(GameCanvas.pageNumber != 1)
        {
            Emulator.tap(120, 30);
        }
        Emulator.tap(180, 225);
        Emulator.waitFor(12);
        // Options rows are 41 apart from y 45: row 4 opens the language list, row 5 of it is language 5.
        Emulator.tap(120, 219);
        assertEquals(3, GameCanvas.pageNumber);
        Emulator.tap(120, 260);
        // 42 reloads the text, the main menu passes it straight back to the options.
        while(Emulator.state() == 12)
        {
            Emulator.frames(1);
        }
        Emulator.waitFor(12);
        Emulator.frames(3);
        assertEquals(5, GameCanvas.dateFormat);
        assertEquals(5, Emulator.storedSave()[38]);
        // The text is reloaded and the options come back on the language list.
        assertEquals(3, GameCanvas.pageNumber);
    }
}
