import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: tapping "on" on the sound prompt (55) turns sound on when the splash starts. */
public class SoundPromptOnTest
{
    @Test(timeout = 120000)
    public void tappingOnTurnsSoundOn() throws Exception
    {
        Emulator.startAtSoundPrompt(0);
        // The boxes take taps once the notice has given way to the choice; box 0 is "on".
        while(Emulator.state() == 55)
        {
            Emulator.tap(120, 154);
        }
        Emulator.waitFor(5);
        assertTrue(GameCanvas.soundEnabled);
        // The splash takes keys after its first frames.
        Emulator.leaveWith(Emulator.FIRE, 5);
        Emulator.waitFor(6);
        assertEquals(6, Emulator.state());
    }
}
