import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 15: the profile (44) in a day-first language (1). The first test ends in it: a name by
 * multi-tap (at most 6 letters), the gender and a birth date are saved. Then, from the options,
 * a 31 February is refused. The two tests run in this order in one MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProfileTest
{
    @Test
    public void a_firstTestEndsInTheProfile() throws Exception
    {
        startInLanguage(1);
        // the five games of the first test and its result, answered with fire
        long end = System.currentTimeMillis() + 240000;
        while(Emulator.state() != 44 && System.currentTimeMillis() < end)
        {
            press(Emulator.FIRE);
            ticks(3);
        }
        Emulator.waitFor(44);
        assertEquals(1, GameCanvas.pageNumber);
        // h e l, a pause commits the letter, l o w, and a 7th letter is not taken
        keys(new int[] { '4', '4', '3', '3', '5', '5', '5' });
        ticks(30);
        keys(new int[] { '5', '5', '5', '6', '6', '6', '9', '2' });
        press(Emulator.SOFT_LEFT);
        ticks(3);
        assertEquals(3, GameCanvas.pageNumber);
        press(Emulator.RIGHT);
        press(Emulator.FIRE);
        ticks(3);
        assertEquals(5, GameCanvas.pageNumber);
        // day 25, month 12, year 1985
        keys(new int[] { '2', '5', '1', '2', '1', '9', '8', '5' });
        press(Emulator.FIRE);
        Emulator.waitFor(6);
        byte[] save = Emulator.storedSave();
        assertEquals("hellow", name(save));
        assertEquals(1, save[31]);
        assertEquals(1985, (save[32] & 0xff) + ((save[33] & 0xff) << 8));
        assertEquals(12, save[34]);
        assertEquals(25, save[35]);
    }

    @Test
    public void b_thirtyFirstFebruaryIsRefused() throws Exception
    {
        for(int i = 0; i < 100 && GameCanvas.pageNumber != 1; i++)
        {
            ticks(1);
        }
        tapRegion(5);
        Emulator.waitFor(12);
        tapRegion(3);
        ticks(3);
        tapRegion(2);
        Emulator.waitFor(44);
        assertEquals(5, GameCanvas.pageNumber);
        keys(new int[] { '3', '1', '0', '2' });
        press(Emulator.SOFT_LEFT);
        Emulator.waitFor(12);
        byte[] save = Emulator.storedSave();
        assertEquals(2, save[34]);
        assertEquals(28, save[35]);
    }

    private static void keys(int[] codes) throws InterruptedException
    {
        for(int i = 0; i < codes.length; i++)
        {
            press(codes[i]);
        }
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

    /** The name as writeString stores it at 16: each char minus 32, ended by 0. */
    private static String name(byte[] save)
    {
        StringBuffer name = new StringBuffer();
        for(int i = 16; i < 31 && save[i] != 0; i++)
        {
            name.append((char)(save[i] + 32));
        }
        return name.toString();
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
