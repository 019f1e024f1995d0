import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Starts the real MIDlet in MicroEmulator (headless, 240 x 432) inside the test JVM and drives it
 * as a user would: key codes and pointer events sent to the canvas on the emulator's event thread.
 * What the program did is read from GameCanvas: the state at the head of its queue, saveData and
 * the record store. Frames are counted on frameCounter, which only grows (a key resets frameCount).
 */
final class Emulator
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = 8;

    private static final int KEY_PRESSED = 0, KEY_RELEASED = 1, POINTER_PRESSED = 2, POINTER_RELEASED = 3;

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
        startAtMenu(false);
    }

    /**
     * As startAtMenu; with firstTestDone, save byte 1367 is set at the sound prompt, as a finished
     * first test leaves it: the menu then offers the series, free play and the statistics.
     */
    static void startAtMenu(boolean firstTestDone) throws Exception
    {
        start();
        waitFor(43);
        leaveWith(FIRE, 43);
        waitFor(55);
        if(firstTestDone)
        {
            GameCanvas.saveData[1367] = 1;
        }
        toMenu();
    }

    /** startAtMenu, then past the greeting notice (two keys on a new save) to the menu's list, page 1. */
    static void startAtMenuList() throws Exception
    {
        startAtMenu();
        for(int i = 0; i < 4 && GameCanvas.pageNumber != 1; i++)
        {
            key(DOWN);
        }
        assertPage(1);
    }

    /** Starts on a new save and taps language item lang; the sound prompt (55) follows. */
    static void startAtSoundPrompt(int lang) throws Exception
    {
        start();
        waitFor(43);
        tapRegion(lang);
        waitFor(55);
    }

    /** Picks language item lang by a tap on a new save and goes on to the main menu. */
    static void startInLanguage(int lang) throws Exception
    {
        startAtSoundPrompt(lang);
        toMenu();
    }

    /** From the sound prompt (55): fire takes its preselected choice (off), then the splash (5), to the main menu (6). */
    static void toMenu() throws InterruptedException
    {
        leaveWith(FIRE, 55);
        waitFor(5);
        leaveWith(FIRE, 5);
        waitFor(6);
    }

    /** From the menu's list with the cursor on its first entry: the first test (101) and its first game (27). */
    static void startFirstTest() throws InterruptedException
    {
        key(FIRE);
        waitFor(101);
        leaveWith(FIRE, 101);
        waitFor(27);
    }

    /**
     * From the main menu with the first test done: fire on its first entry and on the first item
     * of the series page starts the daily series, whose first game is 15. Keys stop as soon as the
     * menu is left, so none reaches the game's text page.
     */
    static void startDailySeries() throws InterruptedException
    {
        leaveWith(FIRE, 6);
        waitFor(15);
    }

    /** From a game's text page (page 0), fire and the countdown lead to the question (page 2). */
    static void toQuestion() throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        while(GameCanvas.pageNumber != 2 && System.currentTimeMillis() < end)
        {
            if(GameCanvas.pageNumber == 0)
            {
                key(FIRE);
            }
            frames(2);
        }
        assertPage(2);
    }

    /** Answers the question right by keys: left or right onto the answer, then fire. */
    static void answerByKeys() throws Exception
    {
        int answer = intField(LevelScreen.class, "answerIndex");
        if(answer == 0)
        {
            key(LEFT);
        } else
        if(answer == 2)
        {
            key(RIGHT);
        }
        key(FIRE);
    }

    /** Moves the menu cursor (optionCursor) to an item by the up and down keys. */
    static void cursorTo(int item) throws InterruptedException
    {
        for(int i = 0; i < 10 && GameCanvas.optionCursor != item; i++)
        {
            key(GameCanvas.optionCursor > item ? UP : DOWN);
        }
        if(GameCanvas.optionCursor != item)
        {
            throw new AssertionError("cursor at " + GameCanvas.optionCursor + ", not " + item);
        }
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
        return GameCanvas.stateQueue[GameCanvas.queueHead];
    }

    static void frames(int n) throws InterruptedException
    {
        int target = GameCanvas.frameCounter + n;
        long end = System.currentTimeMillis() + 10000;
        while(GameCanvas.frameCounter < target && System.currentTimeMillis() < end)
        {
            Thread.sleep(2);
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

    /** Waits until pageNumber is page; fails after 20 s. */
    static void waitForPage(int page) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 20000;
        while(GameCanvas.pageNumber != page && System.currentTimeMillis() < end)
        {
            frames(1);
        }
        assertPage(page);
    }

    private static void assertPage(int page)
    {
        if(GameCanvas.pageNumber != page)
        {
            throw new AssertionError("page " + page + " not reached; at " + GameCanvas.pageNumber + " of state " + state());
        }
    }

    static void key(int code) throws InterruptedException
    {
        keys(new int[] { code });
    }

    /** Presses and releases each key in turn, one event a frame. */
    static void keys(int[] codes) throws InterruptedException
    {
        int[][] events = new int[2 * codes.length][];
        for(int i = 0; i < codes.length; i++)
        {
            events[2 * i] = new int[] { KEY_PRESSED, codes[i] };
            events[2 * i + 1] = new int[] { KEY_RELEASED, codes[i] };
        }
        send(events);
        frames(2);
    }

    static void tap(int x, int y) throws InterruptedException
    {
        touch(x, y);
        frames(3);
    }

    /** A pointer press and its release, one frame apart, with no wait after (for a tap that ends the MIDlet). */
    static void touch(int x, int y) throws InterruptedException
    {
        send(new int[][] { { POINTER_PRESSED, x, y }, { POINTER_RELEASED, x, y } });
    }

    /** Taps the middle of the canvas's touch region with this id. */
    static void tapRegion(int id) throws Exception
    {
        Vector regions = (Vector)field(GameCanvas.class, "touchRegions").get(null);
        for(int i = regions.size() - 1; i >= 0; i--)
        {
            ListItem item = (ListItem)regions.elementAt(i);
            if(item.id == id)
            {
                tap(item.x + item.width / 2, item.y + item.height / 2);
                return;
            }
        }
        throw new AssertionError("no touch region " + id + " in state " + state());
    }

    /**
     * Sends the events as the emulator sends a user's input: on its event thread, which also
     * paints, one event in each frame. So no event races the paint, and two presses of one key are
     * 2 frames apart (within the 27-frame multi-tap timeout) however late the test thread runs.
     */
    private static void send(final int[][] events) throws InterruptedException
    {
        // the events sent, the frame of the last one, and 1 once the test has given up
        final int[] sent = { 0, GameCanvas.frameCounter, 0 };
        GloftMBRC.display.callSerially(new Runnable()
        {
            public void run()
            {
                if(GameCanvas.frameCounter != sent[1] && sent[2] == 0)
                {
                    int[] e = events[sent[0]];
                    if(e[0] == KEY_PRESSED)
                    {
                        GloftMBRC.game.keyPressed(e[1]);
                    } else
                    if(e[0] == KEY_RELEASED)
                    {
                        GloftMBRC.game.keyReleased(e[1]);
                    } else
                    if(e[0] == POINTER_PRESSED)
                    {
                        GloftMBRC.game.pointerPressed(e[1], e[2]);
                    } else
                    {
                        GloftMBRC.game.pointerReleased(e[1], e[2]);
                    }
                    sent[0]++;
                    sent[1] = GameCanvas.frameCounter;
                } else
                {
                    try
                    {
                        Thread.sleep(1);
                    }
                    catch(InterruptedException ex) { }
                }
                if(sent[0] < events.length && sent[2] == 0)
                {
                    GloftMBRC.display.callSerially(this);
                }
            }
        });
        long end = System.currentTimeMillis() + 20000;
        while(sent[0] < events.length)
        {
            if(System.currentTimeMillis() > end)
            {
                sent[2] = 1;
                throw new AssertionError("the canvas paints no frames to send input in; at state " + state());
            }
            Thread.sleep(2);
        }
    }

    /** A static field of c, private or not. */
    static Field field(Class c, String name) throws Exception
    {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static int intField(Class c, String name) throws Exception
    {
        return field(c, name).getInt(null);
    }

    /** The 4-byte little-endian int at this offset of a save record. */
    static int readInt(byte[] data, int at)
    {
        return data[at] & 0xff | (data[at + 1] & 0xff) << 8 | (data[at + 2] & 0xff) << 16 | (data[at + 3] & 0xff) << 24;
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
