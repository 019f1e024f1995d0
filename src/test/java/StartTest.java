import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: a new save goes through logo, language, text reload, sound prompt and splash to the main menu. */
public class StartTest
{
    @Test
    public void newSaveReachesTheMainMenu() throws Exception
    {
        Emulator.start();
        Emulator.waitFor(43);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(55);
        Emulator.key(Emulator.FIRE);
        Emulator.frames(5);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(5);
        Emulator.key(Emulator.FIRE);
        Emulator.waitFor(6);
        assertEquals(6, Emulator.state());
    }
}
