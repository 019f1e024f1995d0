import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: a new save goes through logo, language, text reload, sound prompt and splash to the main menu. */
public class StartTest
{
    @Test(timeout = 120000)
    public void newSaveReachesTheMainMenu() throws Exception
    {
        Emulator.start();
        Emulator.waitFor(43);
        Emulator.leaveWith(Emulator.FIRE, 43);
        Emulator.waitFor(55);
        Emulator.leaveWith(Emulator.FIRE, 55);
        Emulator.waitFor(5);
        Emulator.leaveWith(Emulator.FIRE, 5);
        Emulator.waitFor(6);
        assertEquals(6, Emulator.state());
    }
}
