import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 17: the bonus item (56) and the summary (57) open the DeviceUtil stand-in's page from the
 * main menu; the page stays until a key, which returns to the main menu. The summary item is shown
 * only in language 4.
 */
public class BonusTest
{
    @Test
    public void bonusAndSummaryPagesEndOnAKey() throws Exception
    {
        Emulator.startInLanguage(4);
        // the first visit's notice takes two keys
        for(int i = 0; i < 5 && GameCanvas.pageNumber != 1; i++)
        {
            Emulator.key(Emulator.FIRE);
        }
        Emulator.tapRegion(3);
        Emulator.waitFor(56);
        Emulator.frames(10);
        assertEquals(56, Emulator.state());
        assertEquals(0, Emulator.storedSave()[36]);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(6);

        Emulator.tapRegion(4);
        Emulator.waitFor(57);
        Emulator.frames(10);
        assertEquals(57, Emulator.state());
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(6);
    }
}
