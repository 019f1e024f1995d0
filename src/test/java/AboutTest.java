import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 12: the about screen (11) shows MIDlet-Version in place of the "x.x.x" of its text; back returns to the menu. */
public class AboutTest
{
    @Test(timeout = 120000)
    public void aboutShowsTheMidletVersion() throws Exception
    {
        Emulator.startAtMenuList();
        // The about button of the main menu.
        Emulator.tap(60, 278);
        Emulator.waitFor(11);
        assertEquals("1.0.0|", GameCanvas.levelNames[0]);
        Emulator.key(Emulator.SOFT_RIGHT);
        while(Emulator.state() == 11)
        {
            Emulator.frames(1);
        }
        Emulator.waitFor(6);
        assertEquals(6, Emulator.state());
    }
}
