import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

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
        startInLanguage(4);
        // the first visit's notice takes two keys
        for(int i = 0; i < 5 && GameCanvas.pageNumber != 1; i++)
        {
            press(Emulator.FIRE);
        }
        tapRegion(3);
        Emulator.waitFor(56);
        ticks(10);
        assertEquals(56, Emulator.state());
        assertEquals(0, Emulator.storedSave()[36]);
        press(Emulator.FIRE);
        Emulator.waitFor(6);

        tapRegion(4);
        Emulator.waitFor(57);
        ticks(10);
        assertEquals(57, Emulator.state());
        press(Emulator.FIRE);
        Emulator.waitFor(6);
    }

    /** Picks language item lang on a new save and goes on to the main menu. */
    private static void startInLanguage(int lang) throws Exception
    {
        Emulator.start();
        Emulator.waitFor(43);
        tapRegion(lang);
        Emulator.waitFor(55);
        for(int i = 0; i < 1000 && Emulator.state() != 6; i++)
        {
            if(Emulator.state() == 55 || Emulator.state() == 5)
            {
                press(Emulator.FIRE);
            }
            ticks(1);
        }
        Emulator.waitFor(6);
    }

    /** Emulator.key, counting frames on frameCounter: a key on a page with buttons zeroes frameCount. */
    private static void press(int code) throws InterruptedException
    {
        GloftMBRC.game.keyPressed(code);
        ticks(2);
        GloftMBRC.game.keyReleased(code);
        ticks(2);
    }

    private static void ticks(int n) throws InterruptedException
    {
        int target = GameCanvas.frameCounter + n;
        long end = System.currentTimeMillis() + 10000;
        while(GameCanvas.frameCounter < target && System.currentTimeMillis() < end)
        {
            Thread.sleep(1);
        }
    }

    /** Taps the middle of the canvas's touch region with this id. */
    private static void tapRegion(int id) throws Exception
    {
        Field field = GameCanvas.class.getDeclaredField("touchRegions");
        field.setAccessible(true);
        Vector regions = (Vector)field.get(null);
        for(int i = regions.size() - 1; i >= 0; i--)
        {
            ListItem item = (ListItem)regions.elementAt(i);
            if(item.id == id)
            {
                GloftMBRC.game.pointerPressed(item.x + item.width / 2, item.y + item.height / 2);
                ticks(2);
                GloftMBRC.game.pointerReleased(item.x + item.width / 2, item.y + item.height / 2);
                ticks(3);
                return;
            }
        }
        throw new AssertionError("no touch region " + id + " in state " + Emulator.state());
    }
}
