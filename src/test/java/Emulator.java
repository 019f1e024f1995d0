import javax.microedition.rms.RecordStore;

/**
 * Starts the real MIDlet in MicroEmulator (headless, 240 x 432) inside the test JVM and drives it
 * as a user would: key codes and pointer events sent to the canvas. What the program did is read
 * from GameCanvas: the state at the head of its queue, saveData and the record store.
 */
final class Emulator
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = 8;

    private Emulator()
    {
    }

    static void start() throws Exception
    {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {
            "--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "432",
            "GloftMBRC", "--propertiesjad", System.getProperty("jad", "src/main/jad/GloftMBRC.jad")
        });
        long end = System.currentTimeMillis() + 20000;
        while(GloftMBRC.game == null || GameCanvas.frameCounter < 2)
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the MIDlet on a new save and goes through the first-run screens to the main menu. */
    static void startAtMenu() throws Exception
    {
        start();
        waitFor(43);
        leaveWith(FIRE, 43);
        waitFor(55);
        leaveWith(FIRE, 55);
        waitFor(5);
        leaveWith(FIRE, 5);
        waitFor(6);
    }

    /** Presses the key until the state at the queue head is no longer s (screens ignore keys at first). */
    static void leaveWith(int code, int s) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        while(state() == s)
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("state " + s + " did not take key " + code);
            }
            key(code);
            frames(3);
        }
    }

    static int state()
    {
        return GameCanvas.keyQueue[GameCanvas.queueHead];
    }

    static void frames(int n) throws InterruptedException
    {
        // frameCounter only grows; frameCount is reset by the button blink on each key.
        int target = GameCanvas.frameCounter + n;
        long end = System.currentTimeMillis() + 10000;
        while(GameCanvas.frameCounter < target && System.currentTimeMillis() < end)
        {
            Thread.sleep(5);
        }
    }

    /** Waits until the state at the queue head is s and has had a few frames; fails after 30 s. */
    static void waitFor(int s) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        while(state() != s)
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("state " + s + " not reached; at " + state());
            }
            Thread.sleep(5);
        }
        frames(3);
    }

    static void key(int code) throws InterruptedException
    {
        GloftMBRC.game.keyPressed(code);
        frames(2);
        GloftMBRC.game.keyReleased(code);
        frames(2);
    }

    static void tap(int x, int y) throws InterruptedException
    {
        GloftMBRC.game.pointerPressed(x, y);
        frames(2);
        GloftMBRC.game.pointerReleased(x, y);
        frames(3);
    }

    /** The save record as the record store holds it. */
    static byte[] storedSave() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("/brain.sav", false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return data;
    }
}
