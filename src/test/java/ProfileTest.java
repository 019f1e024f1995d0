import static org.junit.Assert.assertEquals;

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
        Emulator.startInLanguage(1);
        // the five games of the first test and its result, answered with fire
        long end = System.currentTimeMillis() + 240000;
        while(Emulator.state() != 44 && System.currentTimeMillis() < end)
        {
            Emulator.key(Emulator.FIRE);
            Emulator.frames(3);
        }
        Emulator.waitFor(44);
        assertEquals(1, GameCanvas.pageNumber);
        // h e l, a pause commits the letter, l o w, and a 7th letter is not taken
        Emulator.keys(new int[] { '4', '4', '3', '3', '5', '5', '5' });
        Emulator.frames(30);
        Emulator.keys(new int[] { '5', '5', '5', '6', '6', '6', '9', '2' });
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.frames(3);
        assertEquals(3, GameCanvas.pageNumber);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(3);
        assertEquals(5, GameCanvas.pageNumber);
        // day 25, month 12, year 1985
        Emulator.keys(new int[] { '2', '5', '1', '2', '1', '9', '8', '5' });
        Emulator.key(Emulator.FIRE);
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
            Emulator.frames(1);
        }
        Emulator.tapRegion(5);
        Emulator.waitFor(12);
        Emulator.tapRegion(3);
        Emulator.frames(3);
        Emulator.tapRegion(2);
        Emulator.waitFor(44);
        assertEquals(5, GameCanvas.pageNumber);
        Emulator.keys(new int[] { '3', '1', '0', '2' });
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitFor(12);
        byte[] save = Emulator.storedSave();
        assertEquals(2, save[34]);
        assertEquals(28, save[35]);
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
}
