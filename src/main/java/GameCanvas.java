/*
 * Runs the game on a 240 by 378 canvas. A run loop repaints at most about once every 55 ms, and
 * each paint turns the keys held since the last frame into this frame's presses and repeats. It
 * then sends messages 0 to 3 to the screen handler of the state at the head of a 32-slot ring
 * queue; pushState, pushStateFront and advanceState only set requests that paint carries out
 * between frames. Assets come from packed resource files through loadResource, which loadStep
 * calls one item per step to fill the card, object and sound arrays. Round scoring in startRound,
 * recordTurn and saveStats reads a level table and keeps progress in a 1499-byte save buffer that
 * persistSave copies to and from a record store, while touches are matched against ListItem
 * regions with fixed ids.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Both paints and drives the game: one thread runs the frame loop in run, and paint does a frame's
 * input and state work. A second run call while the loop is active loads assets instead. Almost
 * all state is static, so the screen classes read and write these fields directly.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    private static MenuScreen menuScreen;
    private static LevelScreen levelScreen;
    /**
     * Index of the next item loadStep loads. Items are counted as menu cards first, then level
     * cards, world cards, objects and sounds; releaseResources sets it back to 0.
     */
    private static int loadIndex;
    /**
     * Sum of the five item counts, taken when loadStep runs at index 0. Loading is complete once
     * loadIndex reaches it, and both run's loader loop and paintLoading read it.
     */
    private static int loadTotal;
    public static int worldCardCount;
    /**
     * Two ints per world card: the resource id at 2n, skipped when negative, and at 2n+1 the
     * argument loadStep passes to loadImages or initCache.
     */
    public static int worldCardData[];
    public static BitmapFont worldCards[];
    public static int menuCardCount;
    /**
     * Same two-ints-per-card layout as worldCardData; menu cards are loaded before level and world
     * cards.
     */
    public static int menuCardData[];
    public static BitmapFont menuCards[];
    public static int levelCardCount;
    /**
     * Same layout as worldCardData, for the cards of the current level.
     */
    public static int levelCardData[];
    public static BitmapFont levelCards[];
    private static int listCursor;
    private static int listData[];
    private static Object listCache[];
    public static int objectCount;
    /**
     * Resource ids of the data objects: entry 0 is parsed into strings, entry 1 into levelTable,
     * and any later entry is kept as raw bytes in objectValues.
     */
    public static int objectIds[];
    public static Object objectValues[];
    /**
     * Text table read by fixed index throughout this class; filled by parseStringPack during
     * loading, and drawLoading checks it for null before use.
     */
    public static String strings[];
    /**
     * Big-endian 16-bit values from object 1. Entries 3 to 7, 9 and 10 are percentages used by
     * recordTurn; per-level rows start at 3 + levelTable[1], are levelTable[2] entries long, and
     * are picked by the head state minus 15.
     */
    private static int levelTable[];
    /**
     * Shared int buffer: clampDate reads date digits from slots 3 to 10, handleTextInput clears
     * slot 12 on a letter key, and hideNotify clears slot 0 while state 55 is at the head.
     */
    public static int scratch[];
    public static long bestTimes[];
    public static String levelNames[];
    /**
     * Set by releaseResources; while it is true, paintLoading draws progress instead of the
     * queue-based loading view.
     */
    public static boolean loading;
    public static int resourceCount;
    public static int resourceIds[];
    /**
     * Raw sound bytes during loading; the final loadStep moves them into soundData and drops this
     * array.
     */
    private static Object resourceBytes[];
    /**
     * Compared by playSound: a wave sound does not start while a wave with a larger entry here is
     * still playing.
     */
    public static int soundLengths[];
    public static int stringCount;
    public static int stringBase;
    /**
     * Axis ends from the latest drawChart: chartRight is the x of the horizontal axis' arrow, and
     * chartBottom the y of the vertical axis' arrow, above the baseline.
     */
    private static int chartRight;
    private static int chartBottom;
    static int timerMode;
    /**
     * timeLimit is in seconds and timeElapsed in milliseconds; updateTimer and drawTimer both
     * compute the seconds left as timeLimit - timeElapsed / 1000.
     */
    public static int timeLimit;
    public static int timeElapsed;
    /**
     * Set by startRound and cleared when tickCountdown finishes, so the round clock stands still
     * during the countdown.
     */
    private static boolean timerPaused;
    /**
     * How updateTimer runs: 0 never, 1 always at full speed, 2 only when its argument is true, 3
     * at half speed unless its argument is true.
     */
    private static int timerKind = 1;
    /**
     * Navigation mode for moveSelection: 0 skips entries whose optionMask bit is clear, the bit of
     * value 1 wraps past either end, and the bit of value 2 treats the options as two columns.
     * initMenuOptions resets it to 0.
     */
    private static int moveFlags;
    public static int optionCount;
    public static int optionCursor;
    private static int previousCursor;
    /**
     * Bit n set means option n can take the cursor while moveFlags is 0; for example 0b1011 makes
     * option 2 unreachable.
     */
    public static int optionMask;
    static boolean cheatMode = false;
    private static int scoreDelta;
    /**
     * gaugeValue is the intensity a round starts from; gaugeMin and gaugeMax are the bounds
     * setGauge keeps intensity within during the round.
     */
    private static byte gaugeValue;
    private static byte gaugeMin;
    private static byte gaugeMax;
    /**
     * Difficulty from 0 to 99 that sets the reaction window, the score rates and the number
     * drawHud shows, which is this value plus one.
     */
    public static byte intensity;
    /**
     * Reaction-time window in milliseconds, interpolated between the Min and Max values by
     * intensity. recordTurn rates a hit faster than rangeLow as fast and slower than rangeHigh as
     * slow.
     */
    private static int rangeLowMin;
    private static int rangeLowMax;
    private static int rangeHighMin;
    private static int rangeHighMax;
    private static int rangeLow;
    private static int rangeHigh;
    /**
     * Milliseconds since the current prompt, with -1 meaning not timing. updateTimers adds
     * frameDelta only while it is 0 or more, and recordTurn adds it to roundTime and sets it back
     * to -1.
     */
    public static int pendingDelta;
    private static int hitStreak;
    /**
     * 1 for a fast hit, 0 inside the window, -1 for a slow one; drawPopup shows an extra line for
     * the non-zero values.
     */
    private static int speedRating;
    private static int rateBase;
    private static int rateRange;
    /**
     * Score steps for gameType 1, indexed by intensity / 34: 0 to 33 uses entry 0, 34 to 67 entry
     * 1, and 68 to 99 entry 2.
     */
    private static int rateTable[] = new int[3];
    public static int dayOfMonth;
    private static int year;
    private static int month;
    /**
     * hour12 and isPm come from the Calendar HOUR and AM_PM fields; buildDateLabel picks its
     * string from both.
     */
    private static int hour12;
    private static int isPm;
    private static int numberEntry;
    /**
     * Soft key codes: -5 means none, a value above -5 registers the corner touch region, and -4 to
     * -1 also select the glyph drawSoftKeys shows.
     */
    private static int rightSoftKey;
    private static int leftSoftKey;
    /**
     * 1 after flag 0x1000 (the right corner region or its key), 2 after flag 0x2000 (the left
     * one), otherwise 0; set by updateInputState and cleared by setSoftKeys.
     */
    public static int inputState;
    private static boolean rightKeyPressed;
    private static boolean leftKeyPressed;
    /**
     * Save image written as one record by persistSave. Ints are little-endian: 1249 holds the
     * unlock bits, 1369 to 1381 the totals, 1387 the 20 level play counts, 1467 the 5 world
     * counts, 1487 and 1491 the best counts, and 1495 is read as the last-played day; the name
     * takes 15 bytes at 16.
     */
    public static byte saveData[] = new byte[1499];
    /**
     * RGB fills per world, indexed 0 to 4. drawPanel, drawButtonRow, drawTitle and
     * drawSelectionBand map negative indexes, 5 and 6 to 0 before indexing these tables.
     */
    static final int worldColors[] = {
        3692177, 8794430, 7689500, 2973241, 9253345
    };
    private static int headerTopColors[] = {
        3957247, 10892089, 14925343, 3397177, 10050038
    };
    /**
     * Bottom-edge colours matching headerTopColors; drawButtonRow blends each pair for its middle
     * band.
     */
    static final int headerBottomColors[] = {
        6210303, 16729689, 16765505, 9699169, 6098851
    };
    private static int boxTopColors[] = {
        435199, 14241374, 11824433, 1292120, 10050038
    };
    private static int boxBottomColors[] = {
        418553, 12331838, 8668439, 166461, 6098851
    };
    /**
     * Palette index per world for drawTitleBox, mapping each world to the palette of the same
     * number.
     */
    static final int levelIndexes[] = {
        0, 1, 2, 3, 4
    };
    /**
     * Gradient state from setGradient. Colour channels are kept in 8.8 fixed point (channel value
     * shifted left by 8), so a per-band change below one unit still adds up over many bands.
     */
    private static int gradRed;
    private static int gradGreen;
    private static int gradBlue;
    private static int gradEndRed;
    private static int gradEndGreen;
    private static int gradEndBlue;
    private static int gradStep;
    private static int gradLeft;
    private static int gradRight;
    private static int gradTop;
    private static int gradBottom;
    private static int gradSteps;
    private static int gradDeltaRed;
    private static int gradDeltaGreen;
    private static int gradDeltaBlue;
    /**
     * Milliseconds left before a round starts; startRound sets 3999 and tickCountdown subtracts
     * frameDelta.
     */
    public static int countdown;
    private static int shakeTimer;
    private static boolean shaking;
    private static int countdownStage;
    public static int selectionIndex;
    private static int questionIndex;
    /**
     * Page of multi-page text being shown; callers advance it while the layout reports more text,
     * and reset it to 0 at the end or when the cursor moves.
     */
    public static int textPage;
    /**
     * Set by recordTurn so that drawPopup restarts the result animation once, on its next call.
     */
    private static boolean resultAnimPending;
    private static boolean answerCorrect;
    /**
     * Command list for the animated sprite: seqFrames[n] is a sequence number and seqHolds[n] how
     * many times it plays before the next command. A hold of 0 keeps that command looping, and ten
     * commands fit.
     */
    private static int seqFrames[];
    private static int seqHolds[];
    private static int seqIndex;
    private static int seqHoldLeft;
    private static int seqLength;
    private static BitmapFont seqSprite;
    /**
     * Sprite position and where it is heading; stepCursor moves current toward target, and
     * setCursorPosition places both at once.
     */
    private static int currentX;
    private static int currentY;
    private static int targetX;
    private static int targetY;
    private static boolean animating = true;
    private static String titleText;
    private static String subtitleText;
    /**
     * Distance left to the target on each axis; stepCursor halves it every frame.
     */
    private static int deltaX;
    private static int deltaY;
    /**
     * Panel bounds for drawTitle: rangeSpan starts at the full height and halves every frame, so
     * the panel opens out from its middle.
     */
    private static int rangeSpan;
    private static int rangeStart;
    private static int rangeEnd;
    private static BitmapFont titleFont;
    private static int titleFontIndex;
    private static BitmapFont subtitleFont;
    private static int subtitleFontIndex;
    /**
     * Up to three lines queued by setStatusLine and shown one at a time by nextPage.
     */
    private static String statusLines[];
    private static int statusCount;
    private static int statusShown;
    static boolean buttonPressed;
    static int turnsLeft;
    static int perfectCount;
    static int hour;
    static String dateText;
    static int minute;
    static String lastPlayedText;
    static String remainingText;
    static String labelText;
    static String captionText;
    static String footerText;
    static String promptText;
    static String headerText;
    static String messageText;
    static int totalScore;
    static int totalPlays;
    private static int roundTurns;
    static int totalHits;
    private static int roundHits;
    static int totalTime;
    private static int roundTime;
    static int bestWorld;
    static int bestLevel;
    static int bestLevelCount;
    static int bestWorldCount;
    /**
     * Play counts per level (world * 4 + level) and per world; saveStats updates them and writes
     * them at 1387 and 1467.
     */
    private static int levelPlays[] = new int[20];
    private static int worldPlays[] = new int[5];
    /**
     * drawScore's blink animation: blinkFrame advances every 4 calls, and after blinkLoops full
     * passes the still frame 14 is drawn.
     */
    private static int blinkFrame;
    private static int blinkTicks;
    private static int blinkLoops = 2;
    static boolean highContrast;
    /**
     * BitmapFont reads flags[flagIndex] for a glyph that has no image yet: non-zero keeps the image
     * it makes, zero puts it in the sprite's ring cache.
     */
    static byte flags[] = {
        1
    };
    static int flagIndex;
    /**
     * Whether the current quiz stage has registered its touch regions; stages set it false when
     * they remove them, so the next stage adds its own.
     */
    private static boolean touchReady = false;
    /**
     * Frames spent in the current quiz stage; a tap counts only once this exceeds 10, and the
     * counted tap resets it.
     */
    private static int waitTicks = 0;
    /**
     * True while the first answer, region 0 in the upper box, is chosen.
     */
    private static boolean answerYes;
    private static boolean inputActive = false;
    static String textInput = "";
    /**
     * textInput is the committed name text; textPreview is that text plus the letter still cycling
     * under a key, which commitText copies back.
     */
    static String textPreview = "";
    /**
     * Multi-tap state: the key last pressed, the position in its letter cycle, and the frames left
     * before the letter is committed.
     */
    private static int lastKeyIndex;
    private static int keyCycle;
    static int keyTimeout;
    /**
     * Letter cycles for multi-tap entry; handleTextInput uses row n for digit key n, 1 to 9.
     */
    private static char keyLetters[][] = {
        {
            ' '
        }, {
            '.', ',', '-'
        }, {
            'a', 'b', 'c'
        }, {
            'd', 'e', 'f'
        }, {
            'g', 'h', 'i'
        }, {
            'j', 'k', 'l'
        }, {
            'm', 'n', 'o'
        }, {
            'p', 'q', 'r', 's'
        }, {
            't', 'u', 'v'
        }, {
            'w', 'x', 'y', 'z'
        }
    };
    private static String digitLabels[] = {
        "1", "2", "3", "4", "5", "6", "7", "8", "9", "0"
    };
    /**
     * Captions for the nine grid boxes drawKeypad draws, row by row.
     */
    private static String keyLabels[] = {
        ".,-", "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", "SPACE"
    };
    /**
     * Graphics of the paint call in progress, set by paint before any handler runs; all the static
     * draw helpers draw through it.
     */
    public static Graphics gfx;
    /**
     * Bit value 1 means the frame loop is running, and clearing it ends run. Bit value 2 means the
     * canvas is hidden, and paint does nothing while it is set.
     */
    public static int runFlags;
    private static long lastFrameTime;
    /**
     * frameTime is the start of the current frame in ms; frameDelta is the time since the previous
     * frame, forced to 100 when above 300 or negative.
     */
    public static long frameTime;
    public static long frameDelta;
    /**
     * Incremented once per paint; drawSpriteOffset masks it to alternate sprite positions.
     */
    public static int frameCounter;
    public static int queueHead;
    /**
     * Head, tail and count of the 32-slot state ring; the head entry is the active state, and head
     * equal to tail means the ring is empty.
     */
    public static int queueTail;
    private static int queueCount;
    /**
     * queueAdvance and enterPending are requests that paint carries out between frames: move the
     * head on, and send the head state message 0.
     */
    private static boolean queueAdvance;
    private static boolean enterPending;
    public static int stateQueue[];
    /**
     * Set by pushStateFront; paint then moves the head back onto the inserted state.
     */
    private static boolean queueRewind;
    /**
     * With queueAdvance, has paint set the finished state's slot to -1 and skip the enter message
     * for the next state.
     */
    public static boolean queueDiscard;
    public static int menuPhase;
    public static int quizStage;
    public static boolean menuBack;
    /**
     * keysHeld gathers the action flags pressed since the last paint; paint copies it to
     * keysPressed, so a press between frames is seen exactly once.
     */
    public static int keysHeld;
    public static int keysReleased;
    public static int pendingKey;
    /**
     * pendingKey is the last key flag pressed, or -1 after a release. keyHoldTicks counts the
     * paints it has been held, and past 4 paint sets keysRepeated to it.
     */
    public static int keyHoldTicks;
    public static int keysPressed;
    public static int keysRepeated;
    /**
     * Frames left of the page-change flash; paint sets 18 when pageNumber changes, and drawBlink
     * draws nothing until it reaches 0.
     */
    public static int flashTimer;
    /**
     * Format index 0 to 6 used by updateDate and for picking some strings and glyphs; -1 until
     * chosen, which hides drawLoading's caption.
     */
    public static int dateFormat = -1;
    public static int pageNumber;
    public static int nextAction;
    public static int gameType;
    public static boolean storyMode;
    public static int worldIndex;
    public static int levelIndex;
    public static int difficultyLevel;
    public static int playMode;
    public static boolean gameOver;
    public static int extraDelay;
    public static int levelScores[] = new int[5];
    public static int hitCount;
    public static int missCount;
    public static int heartScore;
    public static int heartLevel;
    public static boolean optionEnabled = true;
    /**
     * Unlocks found by checkUnlocks for drawHelp to list: the item indexes, their count and the
     * latest one.
     */
    private static int unlockedIndex;
    private static int unlockedItems[] = new int[5];
    private static int unlockedCount;
    /**
     * One Player per sound, created on first play and released by stopSound; soundIsRiff says
     * whether that sound's bytes are a wave sample.
     */
    private static Player players[];
    private static boolean soundIsRiff[];
    private static byte soundData[][];
    /**
     * currentSound is the last sound started and currentMidi the last MIDI track; -1 means none.
     */
    private static int currentSound = -1;
    private static int currentMidi = -1;
    static boolean warnPlayed = false;
    public static Random random = new Random();
    /**
     * Pack stream that loadResource reads from; loadResource leaves it null after each read.
     */
    private static InputStream resStream;
    private static int currentPack;
    private static int resOffset;
    /**
     * Counts paints; the title helpers reset it on any key, and drawTwoLines shows its text while
     * frameCount % 20 is below 10.
     */
    static int frameCount = 0;
    public static boolean soundEnabled = false;
    public static boolean vibrateEnabled = true;
    public static boolean introPlayed = false;
    private static boolean pausePending = false;
    /**
     * hideNotify stores the time the canvas was hidden; showNotify turns that into how long it
     * stayed hidden.
     */
    static long pausedDuration = 0L;
    /**
     * Touch regions as ListItem entries, checked newest first by pointerPressed; savedTouchRegions
     * keeps a copy while a pause screen replaces them.
     */
    private static Vector touchRegions = new Vector(10);
    private static Vector savedTouchRegions;
    private static ListItem pressedRegion = null;
    private static int pointerX;
    private static int pointerY;
    /**
     * Ids of the region under a held press and of a completed tap; -1 means none. takeReleased
     * consumes the tap so it is handled once.
     */
    private static int pressedIndex = -1;
    private static int releasedIndex = -1;
    /**
     * Answer box (0 or 1) under a held press, or -1; drawQuiz draws that box pressed.
     */
    static int pendingPick = -1;
    private static boolean pointerDragging = false;
    private static ListItem dragRegion = null;

    static
    {
        String timerStates[] = {
            "OFF", "NORMAL", "PAUSED", "BULLET TIME"
        };
        int highlightColors[] = {
            7328255, 15967151, 15969657, 6091920, 13280255
        };
        int paletteColors[] = {
            18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967
        };
        int channelMasks[] = {
            768, 1023, 960, 1023, 896, 1023, 1023, 1023
        };
    }

    /**
     * Full-width form of setGradient, spanning x 0 to 240.
     */
    private static void setBandGradient(int i1, int j1, int k1, int l1, int i2)
    {
        setGradient(i1, j1, 0, 240, k1, l1, i2);
    }

    /**
     * Prepares drawGradient to shade from colour i1 to j1 across y i2 to j2, in bands k2 high
     * between x k1 and l1. Equal y bounds return at once and leave the previous gradient in place,
     * which also keeps gradSteps from becoming a zero divisor.
     */
    static void setGradient(int i1, int j1, int k1, int l1, int i2, int j2, int k2)
    {
        if(i2 == j2)
        {
            return;
        } else
        {
            gradRed = (i1 & 0xff0000) >> 8;
            gradGreen = i1 & 0xff00;
            gradBlue = (i1 & 0xff) << 8;
            gradEndRed = (j1 & 0xff0000) >> 8;
            gradEndGreen = j1 & 0xff00;
            gradEndBlue = (j1 & 0xff) << 8;
            // A band height of 0 is taken as 1.
            gradStep = k2 != 0 ? k2 : 1;
            gradLeft = k1;
            gradRight = l1;
            gradTop = i2;
            gradBottom = j2;
            gradSteps = (j2 - gradTop) / gradStep;
            gradSteps = (gradBottom - gradTop) / gradStep;
            // Per-band change, start minus end, in 8.8 fixed point. Example: red 0 to 255 over 10
            // bands gives (0 - 65280) / 10 = -6528, so each band adds 6528, about 25.5 units.
            gradDeltaRed = (gradRed - gradEndRed) / gradSteps;
            gradDeltaGreen = (gradGreen - gradEndGreen) / gradSteps;
            gradDeltaBlue = (gradBlue - gradEndBlue) / gradSteps;
            return;
        }
    }

    /**
     * Fills one horizontal band per step and subtracts the per-band deltas from the running
     * colour; the shift by 8 drops the fraction only when the colour is set.
     */
    static void drawGradient()
    {
        int i1 = gradRed;
        int j1 = gradGreen;
        int k1 = gradBlue;
        for(int i2 = gradTop; i2 < gradBottom; i2 += gradStep)
        {
            gfx.setColor(i1 >> 8, j1 >> 8, k1 >> 8);
            gfx.fillRect(gradLeft, i2, gradRight - gradLeft, gradStep);
            i1 -= gradDeltaRed;
            j1 -= gradDeltaGreen;
            k1 -= gradDeltaBlue;
        }

    }

    private static void drawPanel(int i1, int j1, int k1)
    {
        // The colour tables have five entries; negative indexes and 5 or 6 (6 is the index set
        // before a world is chosen) fall back to 0.
        if(i1 < 0 || i1 == 5 || i1 == 6)
        {
            i1 = 0;
        }
        // White 6-pixel borders above and below, with the world colour blending into the header
        // colours.
        drawBandedBar(16777215, 6, worldColors[i1], headerTopColors[i1], headerBottomColors[i1], j1, k1, 1);
    }

    static void drawButtonRow(int i1, int j1, int k1)
    {
        if(i1 < 0 || i1 == 5 || i1 == 6)
        {
            i1 = 0;
        }
        // middle colour is the average of both ends
        drawBandedBar(16777215, 0, headerTopColors[i1], (int)((((headerTopColors[i1] ^ headerBottomColors[i1]) & 0xfffefefeL) >> 1) + (headerTopColors[i1] & headerBottomColors[i1])), headerBottomColors[i1], j1, k1, 2);
        // Two outline rows on each edge: coloured on the outside, black just inside.
        gfx.setColor(headerTopColors[i1]);
        gfx.drawLine(0, j1 - 2, 240, j1 - 2);
        gfx.setColor(headerBottomColors[i1]);
        gfx.drawLine(0, k1 + 1, 240, k1 + 1);
        gfx.setColor(0);
        gfx.drawLine(0, j1 - 1, 240, j1 - 1);
        gfx.drawLine(0, k1, 240, k1);
    }

    /**
     * Draws a full-width bar from y j2 to k2: a border of colour i1 and thickness j1 above and
     * below, and two gradients meeting at the midpoint, k1 to l1 and then l1 to i2, in bands l2
     * high. Example: 176 to 224 splits at 200.
     */
    private static void drawBandedBar(int i1, int j1, int k1, int l1, int i2, int j2, int k2, int l2)
    {
        int i3 = j2 + (k2 - j2 >> 1);
        gfx.setColor(i1);
        gfx.fillRect(0, j2 - j1, 240, j1);
        // Skips the gradients when the bar is under 2 pixels high or its bounds are reversed;
        // drawTitle's first opening frame passes reversed bounds and so draws only the borders.
        if(j2 < i3 && i3 < k2)
        {
            setBandGradient(k1, l1, j2, i3, l2);
            drawGradient();
            setBandGradient(l1, i2, i3, k2, l2);
            drawGradient();
        }
        gfx.setColor(i1);
        gfx.fillRect(0, k2, 240, j1);
    }

    /**
     * Drops the world cards, the loaded sound data and the list buffers, stops all sounds, then
     * zeroes all five load counts and sets loading. Callers fill the counts and card data
     * afterwards and call loadStep until it returns true. menuCards and levelCards are kept, and
     * loadStep replaces them only when their counts are positive.
     */
    public static void releaseResources()
    {
        for(int i1 = 0; worldCards != null && i1 < worldCards.length; i1++)
        {
            if(worldCards[i1] != null)
            {
                worldCards[i1].glyphImages = null;
            }
        }

        worldCards = null;
        worldCardData = null;
        listCache = null;
        listData = null;
        scratch = null;
        bestTimes = null;
        levelNames = null;
        // stopSounds has to run first: it goes through players, which stopAllSounds then sets to
        // null.
        stopSounds();
        stopAllSounds();
        resourceCount = 0;
        resourceBytes = null;
        soundLengths = null;
        BitmapFont.collectGarbage();
        loadIndex = 0;
        menuCardCount = 0;
        levelCardCount = 0;
        worldCardCount = 0;
        objectCount = 0;
        listCursor = 0;
        loading = true;
    }

    /**
     * Loads one item per call and returns true once all are loaded. At index 0 it sums the counts
     * and allocates the target arrays; after that it maps loadIndex onto menu, level or world
     * cards, objects, or sounds. The final step sorts the sounds into wave and MIDI.
     */
    public static boolean loadStep()
    {
        if(loadIndex >= 0)
        {
            if(loadIndex == 0)
            {
                loadTotal = menuCardCount + levelCardCount + worldCardCount + objectCount + resourceCount;
                if(menuCardCount > 0)
                {
                    menuCards = new BitmapFont[menuCardCount];
                }
                if(levelCardCount > 0)
                {
                    levelCards = new BitmapFont[levelCardCount];
                }
                if(worldCardCount > 0)
                {
                    worldCards = new BitmapFont[worldCardCount];
                }
                if(objectCount > 0)
                {
                    objectValues = new Object[objectCount];
                }
                if(resourceCount > 0)
                {
                    resourceBytes = new Object[resourceCount];
                }
            }
            // True only for the final item; it is passed to loadResource as its close flag.
            boolean flag = loadIndex == loadTotal - 1;
            if(loadIndex < menuCardCount + levelCardCount + worldCardCount)
            {
                int i1;
                int ai1[];
                BitmapFont abitmapfont[];
                // Example: 12 menu cards and 3 level cards put loadIndex 13 on level card 1.
                if(loadIndex < menuCardCount)
                {
                    i1 = loadIndex;
                    ai1 = menuCardData;
                    abitmapfont = menuCards;
                } else
                if(loadIndex < menuCardCount + levelCardCount)
                {
                    i1 = loadIndex - menuCardCount;
                    ai1 = levelCardData;
                    abitmapfont = levelCards;
                } else
                {
                    i1 = loadIndex - menuCardCount - levelCardCount;
                    ai1 = worldCardData;
                    abitmapfont = worldCards;
                }
                int j2;
                // Cards with a negative id, or already loaded, are skipped but still counted.
                if((j2 = ai1[i1 << 1]) >= 0 && abitmapfont[i1] == null)
                {
                    abitmapfont[i1] = new BitmapFont(loadResource(j2, flag), 0);
                    // These ids adjust fonts in fixed menuCards slots; the slot named must hold a
                    // font by the time the id is loaded.
                    if(j2 == 15)
                    {
                        setSeqSprite(menuCards[11]);
                    }
                    if(j2 == 6)
                    {
                        menuCards[0].addPalette(4);
                    }
                    if(j2 == 8)
                    {
                        menuCards[5].addPalette(6);
                    }
                    if(j2 == 10)
                    {
                        menuCards[3].addPalette(7);
                    }
                    if(j2 == 10)
                    {
                        abitmapfont[i1].animLoop[0] = true;
                    }
                    // Image preparation by id: the first list builds glyph images at once, the
                    // second sets up a cache of 5 entries, id 23 only picks the world's palette,
                    // and every other id builds images with flag false. The lists are tested in
                    // this order.
                    if(j2 == 4 || j2 == 5 || j2 == 6 || j2 == 7 || j2 == 38 || j2 == 45 || j2 == 66 || j2 == 49 || j2 == 40 || j2 == 9 || j2 == 10)
                    {
                        abitmapfont[i1].loadImages(ai1[(i1 << 1) + 1], true);
                    } else
                    if(j2 == 20 || j2 == 64 || j2 == 65 || j2 == 63 || j2 == 46 || j2 == 8 || j2 == 4)
                    {
                        abitmapfont[i1].initCache(ai1[(i1 << 1) + 1], true, 5);
                    } else
                    if(j2 == 23)
                    {
                        // worldIndex outside 0 to 4, such as the 6 set before a world is chosen,
                        // uses palette 0.
                        int k3 = worldIndex <= 4 && worldIndex >= 0 ? worldIndex : 0;
                        abitmapfont[i1].setPaletteIndex(k3);
                    } else
                    {
                        abitmapfont[i1].loadImages(ai1[(i1 << 1) + 1], false);
                    }
                }
                // BitmapFont.reset runs once, after the last card.
                if(loadIndex == menuCardCount + levelCardCount + worldCardCount - 1)
                {
                    BitmapFont.reset();
                }
            } else
            if(loadIndex < loadTotal)
            {
                int j1;
                int l1;
                int ai2[];
                Object aobj[];
                // Position past the cards, counting from 0 at the first object; values at or above
                // objectCount select sounds.
                if((j1 = loadIndex - menuCardCount - levelCardCount - worldCardCount) < objectCount)
                {
                    l1 = j1;
                    ai2 = objectIds;
                    aobj = objectValues;
                } else
                if(j1 < objectCount)
                {
                    l1 = j1 - objectCount;
                    ai2 = null;
                    aobj = listCache;
                } else
                {
                    l1 = j1 - objectCount;
                    ai2 = resourceIds;
                    aobj = resourceBytes;
                }
                int k2 = ai2[l1];
                // Object 0 becomes the string table and object 1 the level table; other objects
                // are stored as raw bytes.
                if(j1 < objectCount && l1 == 0)
                {
                    strings = parseStringPack(loadResource(k2, flag));
                } else
                if(j1 < objectCount && l1 == 1)
                {
                    byte abyte0[];
                    int l2 = (abyte0 = loadResource(k2, flag)).length;
                    levelTable = new int[l2 >> 1];
                    for(int j3 = 0; j3 < l2; j3 += 2)
                    {
                        // Two bytes per value, high byte first: 0x01 followed by 0x2C gives 300.
                        levelTable[j3 >> 1] = ((abyte0[j3] & 0xff) << 8) + (abyte0[j3 + 1] & 0xff);
                    }

                } else
                {
                    aobj[l1] = loadResource(k2, flag);
                }
            }
        }
        // On completion the sound arrays are rebuilt, sized to resourceCount; all old players are
        // released first because their arrays are replaced.
        if(++loadIndex >= loadTotal)
        {
            stopAllSounds();
            players = new Player[resourceCount];
            soundIsRiff = new boolean[resourceCount];
            soundData = new byte[resourceCount][];
            int i2 = 0;
            try
            {
                for(int k1 = 0; k1 < resourceCount; k1++)
                {
                    // A null buffer, or one shorter than 4 bytes, throws; the scan then stops, and
                    // later entries keep null data and false.
                    byte abyte1[] = (byte[])resourceBytes[k1];
                    soundData[k1] = abyte1;
                    // "RIFF" header marks a wave sample, anything else is midi
                    if(abyte1[0] == 82 && abyte1[1] == 73 && abyte1[2] == 70 && abyte1[3] == 70)
                    {
                        soundIsRiff[k1] = true;
                    } else
                    {
                        soundIsRiff[k1] = false;
                    }
                }

            }
            catch(Exception exception) { }
            // soundData now holds the same arrays, so only the list is dropped.
            resourceBytes = null;
            BitmapFont.collectGarbage();
            return true;
        } else
        {
            return false;
        }
    }

    private static void drawLoading(Graphics g1, int i1)
    {
        // Clears the full 240 by 378 screen and draws the progress band from y 176 to 224.
        g1.setClip(0, 0, 240, 378);
        g1.setColor(0);
        g1.fillRect(0, 0, 240, 378);
        drawButtonRow(worldIndex, 176, 224);
        if(menuCards != null)
        {
            if(menuCards[2] != null)
            {
                menuCards[2].drawGlyphs(g1, 0, 120, 186, 0, 0, 0);
                // Frame 16 plus up to 14 steps over 0 to 100 percent: 50 percent draws frame 23
                // over the frame-0 background.
                menuCards[2].drawGlyphs(g1, 16 + (i1 * 14) / 100, 120, 186, 0, 0, 0);
            }
            if(menuCards[0] != null)
            {
                menuCards[0].setPaletteIndex(6);
                menuCards[0].drawString(g1, new StringBuffer().append("").append(i1).append("%").toString(), 120, 186, Graphics.HCENTER | Graphics.TOP);
            }
            // The caption needs the strings loaded and a format chosen.
            if(menuCards[0] != null && strings != null && dateFormat != -1)
            {
                menuCards[0].setPaletteIndex(6);
                String s = "";
                switch(dateFormat)
                {
                case 0:
                    s = strings[221];
                    break;

                case 1:
                    s = strings[221];
                    break;

                case 2:
                    s = strings[221];
                    break;

                case 3:
                    s = strings[221];
                    break;

                case 4:
                    s = strings[221];
                    break;

                case 5:
                    s = strings[221];
                    break;

                case 6:
                    s = strings[221];
                    break;
                }
                menuCards[0].drawString(g1, s, 120, 219, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Draws load progress either while loading is set, or when the next queued state is 42 and the
     * last real state before the head is 12.
     */
    public static void paintLoading(Graphics g1)
    {
        if(loading)
        {
            int i1 = loadTotal;
            // Without a known total the divisor is loadIndex + 4, so the percentage stays under
            // 100 and nothing divides by zero: loadIndex 2 gives 200 / 6 = 33.
            if(i1 <= 0)
            {
                i1 = loadIndex + 4;
            }
            int k1 = (loadIndex * 100) / i1;
            drawLoading(g1, k1 > 100 ? 100 : k1);
            return;
        }
        if(peekState() == 42)
        {
            // search backwards through the state queue for the previous real state
            int j1 = queueHead + 32 - 1 & 0x1f;
            int l1 = 32;
            int i2;
            while(true)
            {
                // At most 32 slots are checked, so a ring holding only markers ends with -1.
                int j2 = l1;
                l1 = j2 - 1;
                if(j2 <= 0)
                {
                    i2 = -1;
                    break;
                }
                if(stateQueue[j1] != 0 && stateQueue[j1] != 1)
                {
                    i2 = stateQueue[j1];
                    break;
                }
                j1 = j1 + 32 - 1 & 0x1f;
            }
            if(i2 == 12)
            {
                int k2 = loadTotal;
                if(k2 <= 0)
                {
                    k2 = loadIndex + 4;
                }
                int l2 = (loadIndex * 100) / k2;
                // An index equal to the total, a finished load, shows 0 percent.
                if(loadIndex == k2)
                {
                    l2 = 0;
                }
                drawLoading(g1, l2 > 100 ? 100 : l2);
            }
        }
    }

    /**
     * Draws the background card and, except in state 8, the world's top bar and the label text.
     * The text centres at x 111, or at 120 for the states listed when state 40 is not next, plus 8
     * in states 10, 15 to 34 and 40: state 20 with 40 queued next gives 119.
     */
    public static void drawLabelBar(Graphics g1, String s)
    {
        levelCards[0].drawGlyphs(g1, 0, 120, 189, 0, 0, 0);
        if(stateQueue[queueHead] != 8)
        {
            drawTopBar(worldIndex);
            // Over a game (pause, help) the level cards are the game's, and most games load
            // fewer than three.
            if(stateQueue[queueHead] != 13 && stateQueue[queueHead] != 14 && stateQueue[queueHead] != 140 && !gameOver && levelCards.length > 2)
            {
                levelCards[2].drawGlyphs(g1, dateFormat, 2, 3, 0, 0, 0);
            }
        }
        int i1 = 111;
        if((stateQueue[queueHead] == 141 || stateQueue[queueHead] == 140 || stateQueue[queueHead] < 15) && stateQueue[(queueHead + 1) % 32] != 40)
        {
            i1 = 120;
        }
        int j1;
        if((j1 = stateQueue[queueHead]) != 8)
        {
            menuCards[0].setPaletteIndex(6);
            if(j1 >= 15 && j1 <= 34 || j1 == 40 || j1 == 10)
            {
                i1 += 8;
            }
            menuCards[0].drawString(g1, s, i1, 6, Graphics.HCENTER);
        }
    }

    /**
     * Draws sprite frame i1 at (j1, k1), moved by (l1, i2) on frames where frameCounter & j2 is
     * non-zero, unless a shake is running. With j2 = 4 the offset shows on frames 4 to 7, 12 to 15
     * and so on.
     */
    public static void drawSpriteOffset(BitmapFont sprite, int i1, int j1, int k1, int l1, int i2, int j2)
    {
        if((frameCounter & j2) != 0 && !shaking)
        {
            sprite.drawGlyphs(gfx, i1, j1 + l1, k1 + i2, 0, 0, 0);
            return;
        } else
        {
            sprite.drawGlyphs(gfx, i1, j1, k1, 0, 0, 0);
            return;
        }
    }

    public static void drawPopup(boolean flag)
    {
        int i1 = flag ? 1 : 0;
        if(resultAnimPending)
        {
            menuCards[9].setSequence(i1, false);
            resultAnimPending = false;
        }
        gfx.setClip(0, 0, 240, 378);
        int k1 = 189;
        if(worldIndex == 2 && levelIndex == 0)
        {
            k1 += 60;
        }
        if(flag)
        {
            menuCards[9].drawAnimated(gfx, 120, k1 - 21, 0, 0, 0);
            int i2 = speedRating;
            int j2;
            // Streak line for 5, 10, 15 and so on: a streak of 10 prints "10 " followed by string
            // 161.
            boolean flag1 = (j2 = hitStreak) > 0 && j2 % 5 == 0;
            int k2 = 0;
            if(i2 != 0)
            {
                k2++;
            }
            if(flag1)
            {
                k2++;
            }
            if(k2 > 0)
            {
                gfx.setColor(16777215);
                k1++;
                gfx.fillRect(55, k1 - 4, 130, k2 * 12 + 5);
                gfx.setColor(0);
                gfx.drawRect(55, k1 - 4, 129, k2 * 12 + 5);
                menuCards[0].setPaletteIndex(6);
                k1++;
                if(i2 == -1)
                {
                    menuCards[0].drawString(gfx, strings[160], 120, k1, Graphics.HCENTER | Graphics.TOP);
                    k1 += 12;
                } else
                if(i2 == 1)
                {
                    menuCards[0].drawString(gfx, strings[159], 120, k1, Graphics.HCENTER | Graphics.TOP);
                    k1 += 12;
                }
                if(flag1)
                {
                    String s = (new StringBuffer()).append("").append(j2).toString();
                    s = new StringBuffer().append(s).append(" ").toString();
                    s = new StringBuffer().append(s).append(strings[161]).toString();
                    menuCards[0].drawString(gfx, s, 120, k1, Graphics.HCENTER | Graphics.TOP);
                }
            }
        } else
        {
            menuCards[9].drawAnimated(gfx, 116, k1 - 21, 0, 0, 0);
        }
        if(menuCards[9].isLastFrame() && gameOver && turnsLeft == 0)
        {
            saveStats();
            advanceState();
        }
    }

    /**
     * Draws a box around string 94 centred at (120, 189), twice the measured text width and six
     * text lines high, filled by LevelScreen.paintRectColor with the world colour, then the text,
     * and removes both soft keys.
     */
    public static void drawHeader()
    {
        gfx.setClip(0, 0, 240, 378);
        menuCards[3].setPaletteIndex(4);
        menuCards[3].measureText(strings[94]);
        int i1 = BitmapFont.textWidth << 1;
        int j1 = BitmapFont.textHeight * 6;
        LevelScreen.paintRectColor(gfx, worldColors[worldIndex], 120 - BitmapFont.textWidth, 189 - j1 / 2, i1, j1, 50);
        gfx.setColor(0);
        gfx.drawRect(120 - BitmapFont.textWidth, 189 - j1 / 2, i1 - 1, j1 - 1);
        menuCards[3].layoutTextWidth(gfx, strings[94], 120, 189, 216, 189, -1, true);
        setSoftKeys(-5, -5);
    }

    /**
     * Draws chart axes with origin (i1, j1), k1 wide and l1 high, with j2 columns and k2 rows; l2
     * and i3 extend the axes past the plot. flag2 adds a grid, flag adds x ticks numbered from j3
     * (no numbers when j3 is negative) and caption s, and k3 picks the y labels.
     */
    public static void drawChart(int i1, int j1, int k1, int l1, boolean flag, boolean flag1, int j2, 
            int k2, int l2, int i3, boolean flag2, int j3, int k3, String s, String s1)
    {
        chartRight = i1 + k1 + l2;
        chartBottom = j1 - l1 - i3;
        if(flag2)
        {
            gfx.setColor(-1);
            gfx.fillRect(i1, (j1 - l1) - 2, k1 + 3, l1 + 2);
            gfx.setColor(11331071);
            for(int l3 = 0; l3 <= j2; l3++)
            {
                gfx.drawLine(i1 + 1 + (k1 / j2) * l3, j1 - 1, i1 + 1 + (k1 / j2) * l3, (j1 - l1) - 1);
            }

            for(int i4 = 0; i4 <= k2; i4++)
            {
                gfx.setColor(11331071);
                gfx.drawLine(i1 + 1, (j1 - 1) - (l1 / k2) * i4, i1 + k1, (j1 - 1) - (l1 / k2) * i4);
                gfx.setColor(0);
                // Black dots where grid lines cross.
                for(int l4 = 0; l4 <= j2; l4++)
                {
                    gfx.drawLine(i1 + 1 + (k1 / j2) * l4, (j1 - 1) - (l1 / k2) * i4, i1 + 1 + (k1 / j2) * l4, (j1 - 1) - (l1 / k2) * i4);
                }

            }

        }
        // Axes with small arrowheads, drawn as stacked short lines at both far ends.
        gfx.setColor(0);
        gfx.drawLine(i1 - 1, j1 + 1, i1 - 1, chartBottom);
        gfx.drawLine(i1 - 1, j1 + 1, chartRight, j1 + 1);
        gfx.drawLine(chartRight - 1, j1, chartRight - 1, j1 + 2);
        gfx.drawLine(chartRight - 2, j1 - 1, chartRight - 2, j1 + 3);
        gfx.drawLine(i1 - 2, chartBottom + 1, i1, chartBottom + 1);
        gfx.drawLine(i1 - 3, chartBottom + 2, i1 + 1, chartBottom + 2);
        gfx.setColor(9348032);
        if(flag)
        {
            menuCards[0].setPaletteIndex(6);
            for(int i5 = 0; i5 <= j2; i5++)
            {
                gfx.fillRect(i1 + 1 + i5 * (k1 / j2), j1 + 3, 1, 2);
                if(j3 >= 0)
                {
                    menuCards[0].drawNumber(gfx, j3 + i5, i1 + 1 + i5 * (k1 / j2), j1 + 6, Graphics.HCENTER | Graphics.TOP);
                }
            }

            menuCards[0].drawString(gfx, s, chartRight + 1, j1 + 1, Graphics.LEFT | Graphics.VCENTER);
        }
        menuCards[0].setPaletteIndex(6);
        int k4 = l1 / k2;
        for(int j5 = 0; j5 <= k2; j5++)
        {
            gfx.fillRect(i1 - 4, (j1 - 1) - j5 * k4, 2, 1);
            if(j5 <= 0)
            {
                continue;
            }
            // Label style 1 draws world card glyph 8 - row (7 for the first row up); style 2
            // prints 20, 40, 60 and so on; other values draw ticks only.
            if(k3 == 1)
            {
                worldCards[0].drawGlyphs(gfx, 8 - j5, (i1 - 4) - 1 - 7, (j1 - 1) - j5 * k4, 0, 0, 0);
            } else
            if(k3 == 2)
            {
                menuCards[0].drawNumber(gfx, 20 + (j5 - 1) * 20, (i1 - 4) - 1, j1 - j5 * k4, Graphics.RIGHT | Graphics.VCENTER);
            }
        }

        // Leaves s1's measured size in BitmapFont.textWidth and textHeight for the caller.
        menuCards[0].measureText(s1);
    }

    /**
     * Returns true while text pages remain; drawQuiz then advances textPage. The title string is
     * world * 4 + level, so world 2 level 3 is 11 and its description is 173.
     */
    private static boolean drawGameIntro(int i1)
    {
        gfx.setClip(0, 0, 240, 378);
        gfx.setColor(0);
        gfx.fillRect(0, 0, 240, 378);
        gfx.setColor(16750848);
        drawButtonRow(worldIndex, 86, 292);
        menuCards[0].setPaletteIndex(6);
        drawBlink(menuCards[0], 120, 335, 3);
        // String 220 replaces 219 for formats 5 and 7 in world 3.
        int j1 = 219;
        if((dateFormat == 5 || dateFormat == 7) && worldIndex == 3)
        {
            j1 = 220;
        }
        menuCards[0].drawString(gfx, new StringBuffer().append(strings[j1]).append(strings[62 + worldIndex]).toString(), 120, 95, Graphics.HCENTER | Graphics.TOP);
        menuCards[3].setPaletteIndex(4);
        menuCards[3].drawString(gfx, strings[(worldIndex << 2) + levelIndex], 120, 123, Graphics.HCENTER | Graphics.TOP);
        // In story mode or playMode 1, three levels show strings 702, 700 or 701 in place of the
        // usual description at 162 + world * 4 + level.
        if(storyMode || playMode == 1)
        {
            if((worldIndex == 0 && levelIndex == 0) || (worldIndex == 3 && levelIndex == 0) || (worldIndex == 3 && levelIndex == 3))
            {
                int k1 = -1;
                if(worldIndex == 0 && levelIndex == 0)
                {
                    k1 = 702;
                }
                if(worldIndex == 3 && levelIndex == 0)
                {
                    k1 = 700;
                }
                if(worldIndex == 3 && levelIndex == 3)
                {
                    k1 = 701;
                }
                if(menuCards[0].layoutTextWidth(gfx, strings[k1], 120, 219, 240, 130, i1, true) > 0)
                {
                    return true;
                } else
                {
                    return false;
                }
            }
        }
        if(menuCards[0].layoutTextWidth(gfx, strings[(worldIndex << 2) + levelIndex + 162], 120, 219, 240, 130, i1, true) > 0)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Draws a box at (i1, j1), k1 by l1: two nested rectangles of colour j2 and a grey outline
     * with cut corners.
     */
    public static void drawFrame(int i1, int j1, int k1, int l1, int i2, int j2)
    {
        gfx.setColor(j2);
        for(int k2 = 0; k2 < 2; k2++)
        {
            gfx.drawRect(i1 - k2, (j1 - 2) + k2, k1 + (k2 << 1), l1 + (2 - (k2 << 1)));
        }

        gfx.setColor(4473924);
        gfx.drawLine(i1 - 2, (j1 + l1) - 2, i1 - 2, j1);
        gfx.drawLine(i1 - 2, j1, i1 + 1, j1 - 2 - 1);
        gfx.drawLine(i1 + 1, j1 - 2 - 1, (i1 + k1) - 1, j1 - 2 - 1);
        gfx.drawLine((i1 + k1) - 1, j1 - 2 - 1, i1 + k1 + 2, j1);
        gfx.drawLine(i1 + k1 + 2, j1, i1 + k1 + 2, (j1 + l1) - 2);
        gfx.drawLine(i1 + k1 + 2, (j1 + l1) - 2, (i1 + k1) - 1, j1 + l1 + 1);
        gfx.drawLine((i1 + k1) - 1, j1 + l1 + 1, i1 + 1, j1 + l1 + 1);
        gfx.drawLine(i1 + 1, j1 + l1 + 1, i1 - 2, (j1 + l1) - 2);
    }

    public static void drawTitleBar(int i1, int j1, int k1, boolean flag)
    {
        // A pressed button moves down and right by one pixel and uses the palette 6 above k1.
        if(flag && buttonPressed)
        {
            i1++;
            j1++;
        }
        // Any key resets frameCount, so drawTwoLines text shows again at once.
        if((keysPressed | keysRepeated) != 0)
        {
            frameCount = 0;
        }
        menuCards[15].setPaletteIndex(flag && buttonPressed ? k1 + 6 : k1);
        menuCards[15].drawGlyphs(gfx, 1, i1, j1, 0, 0, 0);
        drawFrame(i1 - 110, j1, 220, 41, 2, 15658734);
    }

    /**
     * Like drawTitleBar but k1 wide: the clip crops glyph 1 to the box, and the full-screen clip
     * is restored afterwards.
     */
    public static void drawTitleBox(int i1, int j1, int k1, int l1, boolean flag)
    {
        if(flag && buttonPressed)
        {
            i1++;
            j1++;
        }
        if((keysPressed | keysRepeated) != 0)
        {
            frameCount = 0;
        }
        menuCards[15].setPaletteIndex(flag && buttonPressed ? l1 + 6 : l1);
        gfx.setClip(i1 - (k1 >> 1), j1, k1, 41);
        menuCards[15].drawGlyphs(gfx, 1, i1, j1, 0, 0, 0);
        gfx.setClip(0, 0, 240, 378);
        drawFrame(i1 - (k1 >> 1), j1, k1, 41, 2, 15658734);
    }

    /**
     * Like drawTitleBar with the shorter glyph 2 and a 20-pixel frame.
     */
    public static void drawTitleStrip(int i1, int j1, int k1, boolean flag)
    {
        if(flag && buttonPressed)
        {
            i1++;
            j1++;
        }
        if((keysPressed | keysRepeated) != 0)
        {
            frameCount = 0;
        }
        menuCards[15].setPaletteIndex(flag && buttonPressed ? k1 + 6 : k1);
        menuCards[15].drawGlyphs(gfx, 2, i1, j1, 0, 0, 0);
        drawFrame(i1 - 110, j1, 220, 20, 2, 15658734);
    }

    /**
     * Top bar glyph in the world's palette, or palette 0 when default colours are on, with white
     * lines above and below.
     */
    public static void drawTopBar(int i1)
    {
        if(MenuScreen.useDefaultColors)
        {
            i1 = 0;
        }
        menuCards[15].setPaletteIndex(i1 + 0);
        menuCards[15].drawGlyphs(gfx, 4, 120, 2, 0, 0, 0);
        gfx.setColor(16777215);
        gfx.fillRect(0, 0, 240, 2);
        gfx.fillRect(0, 22, 240, 3);
    }

    /**
     * Also resets the elapsed time, so a new mode starts from the full limit.
     */
    public static void setTimerMode(int i1, int j1)
    {
        timerMode = i1;
        timeLimit = j1;
        timeElapsed = 0;
    }

    /**
     * Advances the round clock by frameDelta and plays the warnings, sound 1 from 15 seconds left
     * and sound 0 from 5. Returns true once elapsed time passes the limit, after playing sound 2
     * and, in playMode 0, adding one to the world's play count and saving.
     */
    public static boolean updateTimer(boolean flag)
    {
        if(timerKind == 0 || timerKind == 2 && !flag)
        {
            return false;
        }
        // Seconds left, with elapsed time rounded down: limit 60 and 45500 ms elapsed leave 60 -
        // 45 = 15, which already plays sound 1.
        int k1 = timeLimit - timeElapsed / 1000;
        long l1 = frameDelta;
        if(timerKind == 3 && !flag)
        {
            l1 = frameDelta >> 1;
        }
        switch(timerMode)
        {
        case 1:
            if(k1 <= 5)
            {
                if(currentSound != 0)
                {
                    playSound(0);
                }
            } else
            if(k1 <= 15)
            {
                // introPlayed keeps paint from starting sound 14 for later game states.
                introPlayed = true;
                if(currentSound != 1)
                {
                    playSound(1);
                }
            }
            if(!timerPaused)
            {
                timeElapsed += l1;
            }
            if(timeElapsed > timeLimit * 1000)
            {
                playSound(2);
                if(playMode == 0)
                {
                    int i2;
                    // Per-world play counter at 1291 + world, which checkUnlocks reads.
                    byte b1 = saveData[i2 = playCountOffset(worldIndex)];
                    saveData[i2] = (byte)(b1 + 1);
                    persistSave(true);
                    BitmapFont.collectGarbage();
                }
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Draws the seconds left as two digit glyphs at the top left. From 15 seconds down the digits
     * blink: they are hidden while bit 0x200 of the elapsed time is clear, about half of every
     * second.
     */
    public static void drawTimer()
    {
        switch(timerMode)
        {
        case 0:
            return;

        case 1:
        case 2:
        case 3:
            int i1;
            if((i1 = timeLimit - timeElapsed / 1000) < 0)
            {
                i1 = 0;
            }
            boolean flag = false;
            if(i1 <= 15)
            {
                menuCards[7].setPaletteIndex(2);
                if((timeElapsed & 0x200) == 0)
                {
                    flag = true;
                }
            } else
            {
                menuCards[7].setPaletteIndex(3);
            }
            if(!flag)
            {
                menuCards[6].drawGlyphs(gfx, i1 / 10, 2, 11, 0, 0, 0);
                menuCards[6].drawGlyphs(gfx, i1 % 10, 17, 11, 0, 0, 0);
            }
            break;
        }
    }

    /**
     * Allocates the 10-entry command arrays and the 3 status lines on first use, then selects the
     * sprite to animate.
     */
    private static void setSeqSprite(BitmapFont sprite)
    {
        if(seqFrames == null)
        {
            seqFrames = new int[10];
            seqHolds = new int[10];
            statusLines = new String[3];
        }
        seqSprite = sprite;
    }

    /**
     * Resets the sprite sequence, cursor, fonts and status paging before a new message, loading
     * resource 15 first if menu card 11 is still empty. Call it before queueCommand.
     */
    public static void initSequence()
    {
        if(menuCards[11] == null)
        {
            menuCards[11] = new BitmapFont(loadResource(15, true), 0);
            setSeqSprite(menuCards[11]);
        }
        seqIndex = 0;
        seqLength = 0;
        seqHoldLeft = 0;
        currentX = 0;
        currentY = 0;
        targetX = 0;
        targetY = 0;
        animating = true;
        deltaX = 1;
        deltaY = 1;
        titleFont = menuCards[3];
        titleFontIndex = 4;
        subtitleFont = menuCards[0];
        subtitleFontIndex = 6;
        statusShown = 0;
        seqLength = 0;
    }

    /**
     * Appends a command; the arrays hold 10, so at most 10 fit between initSequence calls.
     */
    public static void queueCommand(int i1, int j1)
    {
        seqFrames[seqLength] = i1;
        seqHolds[seqLength] = j1;
        seqLength++;
    }

    /**
     * Starts the first command, so at least one must be queued.
     */
    public static void startSequence()
    {
        seqIndex = 0;
        seqHoldLeft = seqHolds[seqIndex] - 1;
        seqSprite.setSequence(seqFrames[seqIndex], false);
    }

    public static void setCursorPosition(int i1, int j1)
    {
        targetX = i1;
        currentX = i1;
        targetY = j1;
        currentY = j1;
    }

    /**
     * Keeps the current position and stores the distance on each axis for stepCursor.
     */
    public static void setCursorTarget(int i1, int j1)
    {
        targetX = i1;
        targetY = j1;
        if(currentX > targetX)
        {
            deltaX = currentX - targetX;
        } else
        {
            deltaX = targetX - currentX;
        }
        if(currentY > targetY)
        {
            deltaY = currentY - targetY;
        } else
        {
            deltaY = targetY - currentY;
        }
    }

    /**
     * Text for drawTitle; an empty title puts the subtitle at the top of the panel.
     */
    public static void setTitle(String s, String s1)
    {
        titleText = s;
        subtitleText = s1;
    }

    public static void setTitleFont(BitmapFont sprite, int i1)
    {
        titleFont = sprite;
        titleFontIndex = 10;
    }

    /**
     * Example: 25 to 160 gives span 135, and drawTitle's frames then use 160..25, 92..93, 58..127,
     * 41..144, 33..152, 29..156, 27..158 and finally 25..160.
     */
    public static void setBarTarget(int i1, int j1)
    {
        rangeStart = i1;
        rangeEnd = j1;
        rangeSpan = rangeEnd - rangeStart;
    }

    /**
     * Halves the remaining distance on each call: moving from 538 toward 322, y goes 430, 376,
     * 349, 335, 328, 325, 323, 322.
     */
    public static void stepCursor()
    {
        if(currentX < targetX)
        {
            deltaX >>= 1;
            currentX = targetX - deltaX;
        } else
        if(currentX > targetX)
        {
            deltaX >>= 1;
            currentX = targetX + deltaX;
        }
        if(currentY < targetY)
        {
            deltaY >>= 1;
            currentY = targetY - deltaY;
        } else
        if(currentY > targetY)
        {
            deltaY >>= 1;
            currentY = targetY + deltaY;
        }
    }

    /**
     * Draws the message panel for world i1 with text starting at x j1: the panel, the title, the
     * subtitle with paging, then the sprite at the cursor running its command list. Returns at
     * once when animation is off.
     */
    public static void drawTitle(Graphics g1, int i1, int j1)
    {
        if(i1 < 0 || i1 == 5 || i1 == 6)
        {
            i1 = 0;
        }
        if(!animating)
        {
            return;
        }
        int k1 = rangeStart;
        int l1 = rangeEnd;
        if(rangeSpan > 1)
        {
            k1 = rangeStart + rangeSpan;
            l1 = rangeEnd - rangeSpan;
            rangeSpan >>= 1;
        }
        if(!MenuScreen.useDefaultColors && !MenuScreen.altLayout)
        {
            drawPanel(i1, k1, l1);
        } else
        {
            drawPanel(0, k1, l1);
        }
        k1 += 4;
        titleFont.setPaletteIndex(titleFontIndex);
        // This compares references; the "" literal passed to setTitle is the same interned object,
        // so it counts as no title.
        if(titleText != "")
        {
            titleFont.layoutText(gfx, titleText, j1, k1, 229 - j1, l1 - k1 - ((titleFont.glyphHeights[0] & 0xff) + titleFont.lineSpacing), 0, true, Graphics.TOP | Graphics.LEFT);
        }
        subtitleFont.setPaletteIndex(subtitleFontIndex);
        // The subtitle starts below the title's laid-out lines plus one subtitle line, or at the
        // top when there is no title.
        int i2 = titleText == "" ? 0 : ((subtitleFont.glyphHeights[0] & 0xff) + subtitleFont.lineSpacing + BitmapFont.lineCount * ((titleFont.glyphHeights[0] & 0xff) + titleFont.lineSpacing)) - 1;
        BitmapFont.fullClip = false;
        if(subtitleFont.layoutText(gfx, subtitleText, j1, k1 + i2, 229 - j1, (l1 - k1 - ((subtitleFont.glyphHeights[0] & 0xff) + subtitleFont.lineSpacing >> 1)) - i2 + subtitleFont.getLineSpacing(), textPage, true, Graphics.TOP | Graphics.LEFT) > 0)
        {
            textPage++;
        } else
        {
            textPage = 0;
        }
        int k2 = currentY;
        int l2 = currentX;
        Graphics g2 = g1;
        if(animating)
        {
            // At the end of a play the hold decides: a hold above 0 replays until used up and then
            // moves to the next command, while a hold of 0 replays forever.
            if(seqSprite.isLastFrame())
            {
                if(seqHolds[seqIndex] > 0)
                {
                    if(seqHoldLeft == 0)
                    {
                        seqIndex++;
                        seqHoldLeft = seqHolds[seqIndex] - 1;
                    } else
                    {
                        seqHoldLeft--;
                    }
                }
                seqSprite.setSequence(seqFrames[seqIndex], false);
            }
            seqSprite.drawAnimated(g2, l2, k2, 0, 0, 0);
        }
    }

    static void setAnimating(boolean flag)
    {
        animating = flag;
    }

    static boolean isAnimating()
    {
        return animating;
    }

    /**
     * Empties the status list before new lines are queued.
     */
    public static void resetPaging()
    {
        statusShown = 0;
        statusCount = 0;
    }

    /**
     * Appends a line; three fit.
     */
    public static void setStatusLine(String s)
    {
        statusLines[statusCount] = s;
        statusCount++;
    }

    /**
     * Shows the next stored line as the subtitle and returns false, or returns true once all have
     * been shown.
     */
    public static boolean nextPage()
    {
        if(statusShown >= statusCount)
        {
            return true;
        } else
        {
            setTitle("", statusLines[statusShown++]);
            return false;
        }
    }

    /**
     * Sets the option count and mask for moveSelection, clears moveFlags and puts the cursor on
     * option 0.
     */
    public static void initMenuOptions(int i1, int j1, int k1, int l1)
    {
        moveFlags = 0;
        optionCount = j1;
        optionCursor = 0;
        optionMask = l1;
        buttonPressed = false;
    }

    /**
     * Moves optionCursor by the key pressed this frame and returns true on select. Each key mask
     * pairs an action flag with a digit key: 0x4004 (digit 2) and 0x8010 (digit 4) move back,
     * 0x20100 (digit 8) and 0x10040 (digit 6) move forward, and 0x40020 (digit 5) or inputState 2
     * selects.
     */
    public static boolean moveSelection()
    {
        if((keysPressed | keysRepeated) != 0)
        {
            int i1 = optionCursor;
            if((keysPressed & 0x4004) != 0)
            {
                textPage = 0;
                if(moveFlags == 0)
                {
                    // Skips options whose mask bit is clear; running off the start puts the cursor
                    // back where it was. Example: mask 0b1011, moving back from option 3, lands on
                    // 1.
                    do
                    {
                        if(--optionCursor < 0)
                        {
                            optionCursor = i1;
                            break;
                        }
                    } while((1 << optionCursor & optionMask) == 0);
                } else
                {
                    optionCursor--;
                }
                // In two-column mode a second step moves back a whole row, except when the cursor
                // started on the last option and has landed on previousCursor.
                if((moveFlags & 2) != 0 && (i1 != optionCount - 1 || previousCursor != optionCursor))
                {
                    optionCursor--;
                }
            } else
            if((keysPressed & 0x20100) != 0)
            {
                textPage = 0;
                if(moveFlags == 0)
                {
                    do
                    {
                        if(++optionCursor >= optionCount)
                        {
                            optionCursor = i1;
                            break;
                        }
                    } while((1 << optionCursor & optionMask) == 0);
                } else
                {
                    optionCursor++;
                }
                if((moveFlags & 2) != 0)
                {
                    optionCursor++;
                }
            } else
            if((keysPressed & 0x8010) != 0)
            {
                textPage = 0;
                if((moveFlags & 2) != 0 && (optionCursor & 1) == 0)
                {
                    if((moveFlags & 1) != 0)
                    {
                        optionCursor++;
                    }
                } else
                {
                    if(moveFlags == 0)
                    {
                        do
                        {
                            if(--optionCursor < 0)
                            {
                                optionCursor = i1;
                                break;
                            }
                        } while((1 << optionCursor & optionMask) == 0);
                    } else
                    {
                        optionCursor--;
                    }
                }
            } else
            if((keysPressed & 0x10040) != 0)
            {
                textPage = 0;
                if((moveFlags & 2) != 0)
                {
                    if((optionCursor & 1) != 0)
                    {
                        if((moveFlags & 1) != 0)
                        {
                            optionCursor--;
                        }
                    } else
                    if(optionCursor != 4)
                    {
                        optionCursor++;
                    }
                } else
                {
                    if(moveFlags == 0)
                    {
                        do
                        {
                            if(++optionCursor >= optionCount)
                            {
                                optionCursor = i1;
                                break;
                            }
                        } while((1 << optionCursor & optionMask) == 0);
                    } else
                    {
                        optionCursor++;
                    }
                }
            } else
            if((keysPressed & 0x40020) != 0 || inputState == 2)
            {
                return true;
            }
            // An out-of-range cursor wraps when the bit of value 1 is set and stops at the end
            // otherwise.
            if(optionCursor >= optionCount)
            {
                if((moveFlags & 1) == 0)
                {
                    optionCursor = optionCount - 1;
                } else
                {
                    optionCursor = 0;
                }
            } else
            if(optionCursor < 0)
            {
                if((moveFlags & 1) != 0)
                {
                    optionCursor = optionCount - 1;
                } else
                {
                    optionCursor = 0;
                }
            }
            // previousCursor remembers the option left, for the two-column rule above.
            if(i1 != optionCursor)
            {
                previousCursor = i1;
            }
        }
        return false;
    }

    /**
     * Picks string 369, 370 or 371 from the clock: before noon hours 0 to 5 use 371 and 6 to 11
     * use 369; after noon hours 0 to 10 use 370 and 11 uses 371. A saved name at byte 16 is
     * appended after a comma.
     */
    public static String buildDateLabel()
    {
        String s;
        if(isPm == 0)
        {
            s = strings[hour12 < 6 ? 371 : 369];
            if(readString(16).length() > 0)
            {
                s = new StringBuffer().append(s).append(", ").append(readString(16)).toString();
            }
        } else
        {
            s = strings[hour12 > 10 ? 371 : 370];
            if(readString(16).length() > 0)
            {
                s = new StringBuffer().append(s).append(", ").append(readString(16)).toString();
            }
        }
        return s;
    }

    /**
     * Sets up a round for the level state at the head of the queue: clears the round counters,
     * reads its table row, sets the starting intensity and its bounds, and resets the countdown,
     * hearts and turns.
     */
    public static void startRound()
    {
        roundTurns = 0;
        roundHits = 0;
        roundTime = 0;
        loadStats();
        timeElapsed = 0;
        timerPaused = true;
        // The row for state s starts at 3 + levelTable[1] + levelTable[2] * (s - 15). Offsets 8 to
        // 11 are the window bounds, 6 and 7 the heart rates, 3 to 5 the gameType 1 score steps,
        // and 0 to 2 the gameType 0 steps that recordTurn reads.
        rangeLowMin = levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 8];
        rangeLowMax = levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 9];
        rangeHighMin = levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 10];
        rangeHighMax = levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 11];
        rateBase = levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 6];
        rateRange = levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 7];
        rateTable[0] = levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 3];
        rateTable[1] = levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 4];
        rateTable[2] = levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 5];
        // The window bounds are interpolated by intensity in percent: Min 400, Max 200 and intensity
        // 50 give 300.
        rangeLow = rangeLowMin + (intensity * (rangeLowMax - rangeLowMin)) / 100;
        rangeHigh = rangeHighMin + (intensity * (rangeHighMax - rangeHighMin)) / 100;
        scoreDelta = 0;
        pendingDelta = -1;
        hitStreak = 0;
        hitCount = 0;
        missCount = 0;
        heartScore = 0;
        // gameType 0 starts from the saved value when byte 1243 is positive and allows 10 below to
        // 20 above it, so 40 gives 30 to 60. gameType 1 uses a third of the scale per difficulty,
        // so level 1 gives 33 to 65.
        if(gameType == 0)
        {
            gaugeValue = 0;
            if(saveData[1243] > 0)
            {
                gaugeValue = saveData[1189 + saveData[1243] * 6 + worldIndex];
            }
            gaugeMin = (byte)(gaugeValue - 10);
            gaugeMax = (byte)(gaugeValue + 20);
        } else
        {
            gaugeMin = gaugeValue = (byte)((difficultyLevel * 100) / 3);
            gaugeMax = (byte)(((difficultyLevel + 1) * 100) / 3 - 1);
        }
        // Clamp to 0..99 after the byte arithmetic above.
        if(gaugeValue < 0)
        {
            gaugeValue = 0;
        }
        if(gaugeValue > 99)
        {
            gaugeValue = 99;
        }
        if(gaugeMin < 0)
        {
            gaugeMin = 0;
        }
        if(gaugeMax >= 100)
        {
            gaugeMax = 99;
        }
        // Story mode restores the intensity saved for this level and lifts the bounds.
        if(storyMode)
        {
            intensity = saveData[1284 + MenuScreen.levelIndex];
            gaugeValue = saveData[1284 + MenuScreen.levelIndex];
            gaugeMin = 0;
            gaugeMax = 99;
        } else
        {
            intensity = gaugeValue;
        }
        heartLevel = 5;
        // 3999 is already under 4000, so the first tickCountdown call plays the first beep.
        countdown = 3999;
        shakeTimer = 0;
        countdownStage = 0;
        // gameType 0 begins at quiz stage 4, the page drawn by drawGameIntro; other types start
        // with the question at stage 0.
        if(gameType == 0)
        {
            quizStage = 4;
        } else
        {
            quizStage = 0;
        }
        // worldIndex follows the level state through MenuScreen.groupForCode.
        worldIndex = MenuScreen.groupForCode(stateQueue[queueHead]);
        turnsLeft = 3;
        selectionIndex = 0;
    }

    /**
     * Clamps to -127..100 so the value fits a byte, then into gaugeMin..gaugeMax.
     */
    private static void setGauge(int i1)
    {
        if(i1 > 100)
        {
            i1 = 100;
        }
        if(i1 < -127)
        {
            i1 = -127;
        }
        intensity = (byte)i1;
        if(intensity < gaugeMin)
        {
            intensity = gaugeMin;
        } else
        if(intensity > gaugeMax)
        {
            intensity = gaugeMax;
        }
    }

    /**
     * Scores one answer. A hit takes a base score from the level row or rateTable by intensity,
     * scales it by speed and streak, may play a sound, and adds heart points; a miss subtracts the
     * base, breaks the streak, takes heart points and vibrates. Then intensity moves by one, or in
     * gameOver mode a turn is used, and the window and heart level are recomputed.
     */
    public static void recordTurn(boolean flag)
    {
        roundTurns++;
        roundTime += pendingDelta;
        int i1 = 0;
        int i2 = 0;
        resultAnimPending = true;
        int j1;
        if(flag)
        {
            roundHits++;
            if(gameType == 0)
            {
                if(intensity <= 33)
                {
                    j1 = 0 + levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15)];
                } else
                if(intensity <= 66)
                {
                    j1 = 0 + levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 1];
                } else
                {
                    j1 = 0 + levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 2];
                }
            } else
            {
                j1 = 0 + rateTable[intensity / 34];
            }
            int l1 = -1;
            int j2;
            // Speed bands: faster than rangeLow scales by levelTable[3] percent with heart rate
            // levelTable[9] and sound 7; slower than rangeHigh scales by levelTable[4] with heart
            // rate levelTable[10] and no speed sound; inside the window 100 percent and sound 6.
            // Example: base 50 and levelTable[3] 150 give 75.
            if(pendingDelta < rangeLow)
            {
                speedRating = 1;
                j1 = (levelTable[3] * j1) / 100;
                j2 = levelTable[9];
                l1 = 7;
            } else
            if(pendingDelta > rangeHigh)
            {
                speedRating = -1;
                j1 = (levelTable[4] * j1) / 100;
                j2 = levelTable[10];
            } else
            {
                speedRating = 0;
                j2 = 100;
                l1 = 6;
            }
            // Streak bonus from the fifth hit in a row: levelTable[5] percent for streaks 5 to 9,
            // [6] for 10 to 14 and [7] from 15. Example: 75 at 120 percent gives 90.
            if(++hitStreak >= 5)
            {
                if(hitStreak < 10)
                {
                    j1 = (levelTable[5] * j1) / 100;
                } else
                if(hitStreak < 15)
                {
                    j1 = (levelTable[6] * j1) / 100;
                } else
                {
                    j1 = (levelTable[7] * j1) / 100;
                }
            }
            int i3;
            // Every fifth hit in a row replaces the speed sound with 8, 9 or 10 (streak 5, 10, or
            // 15 and above). Hit sounds play only with more than 15 seconds left, the point where
            // updateTimer starts its warnings.
            if((i3 = timeLimit - timeElapsed / 1000) > 15 && hitStreak % 5 == 0 && timeLimit - timeElapsed / 1000 > 15)
            {
                l1 = 8 + (hitStreak > 15 ? 2 : hitStreak / 5 - 1);
            }
            if(l1 >= 0 && i3 > 15)
            {
                playSound(l1);
            }
            hitCount++;
            // Heart gain is the rate interpolated by intensity, times the band percent, times 4/5:
            // rateBase 100, rateRange 200, intensity 50 and band 100 give ((150 * 100 / 100) << 2)
            // / 5 = 120.
            heartScore += ((rateBase + ((rateRange - rateBase) * intensity) / 100) * j2 / 100 << 2) / 5;
        } else
        {
            if(gameType == 0)
            {
                if(intensity <= 33)
                {
                    j1 = 0 - levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15)];
                } else
                if(intensity <= 66)
                {
                    j1 = 0 - levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 1];
                } else
                {
                    j1 = 0 - levelTable[3 + levelTable[1] + levelTable[2] * (stateQueue[queueHead] - 15) + 2];
                }
            } else
            {
                j1 = 0 - rateTable[intensity / 34];
            }
            missCount++;
            hitStreak = 0;
            // Heart loss is rateBase plus four fifths of the intensity share, floored at 0: the
            // same rates give 100 + (50 << 2) / 5 = 140.
            if((heartScore -= rateBase + (((rateRange - rateBase) * intensity) / 100 << 2) / 5) < 0)
            {
                heartScore = 0;
            }
            if(timeLimit - timeElapsed / 1000 > 15)
            {
                playSound(5);
            }
            vibrate();
        }
        scoreDelta += j1;
        if(flag)
        {
            // In gameOver mode each answer uses a turn, and a hit raises intensity by 10 up to 99
            // outside the gauge bounds; otherwise a hit or a miss moves it by one within them.
            if(gameOver)
            {
                turnsLeft--;
                perfectCount++;
                intensity = (byte)Math.min(intensity + 10, 99);
            } else
            if(intensity < 99)
            {
                setGauge(intensity + 1);
            }
        } else
        if(gameOver)
        {
            turnsLeft--;
        } else
        if(intensity > 0)
        {
            setGauge(intensity - 1);
        }
        rangeLow = rangeLowMin + (intensity * (rangeLowMax - rangeLowMin)) / 100;
        rangeHigh = rangeHighMin + (intensity * (rangeHighMax - rangeHighMin)) / 100;
        pendingDelta = -1;
        int k2;
        // Hearts from the score: 1000 or more is level 0, then one level per 200 down to 5 below
        // 200; 650 gives 2.
        heartLevel = (k2 = heartScore) >= 1000 ? 0 : k2 >= 800 ? 1 : k2 >= 600 ? 2 : k2 >= 400 ? 3 : k2 >= 200 ? 4 : 5;
    }

    /**
     * Per-frame work during a round: times the open prompt, lets the cheat key with flag 1 jump
     * the clock to 90 s, and on the left soft key in a paged screen stashes the touch regions and
     * puts pause state 40 in front.
     */
    public static void updateTimers()
    {
        if(pendingDelta >= 0)
        {
            pendingDelta = (int)(pendingDelta + frameDelta);
        }
        if(cheatMode && (keysRepeated & 1) != 0)
        {
            timeElapsed = 90000;
        }
        if(pageNumber > 0 && updateInputState() && inputState == 2)
        {
            takePressed();
            takeReleased();
            saveTouchRegions();
            clearTouchRegions();
            pushStateFront(40);
        }
    }

    public static void drawHud()
    {
        if(!gameOver)
        {
            gfx.setClip(0, 0, 240, 378);
            gfx.setClip(0, 0, 240, 378);
            menuCards[8].setPaletteIndex(4);
            menuCards[8].drawString(gfx, new StringBuffer().append("").append(intensity + 1).toString(), 238, 8, Graphics.RIGHT);
            menuCards[8].measureText(new StringBuffer().append("").append(intensity + 1).toString());
            int i1 = BitmapFont.textWidth;
            menuCards[8].setPaletteIndex(4);
            menuCards[8].drawGlyphs(gfx, 90 + dateFormat, 240 - i1 - 2, 8, 0, 0, 0);
        }
        if(!MenuScreen.paused)
        {
            drawSoftKeys();
        }
    }

    /**
     * Folds the round into saved progress. Story mode adds hearts and intensity to the play mode's
     * totals and stores the level's intensity; gameType 0 stores a new world value from the heart
     * score; gameType 1 counts plays. Outside gameOver mode it then adds the round's counts to the
     * totals and writes them all into saveData.
     */
    public static void saveStats()
    {
        if(storyMode)
        {
            if(playMode == 1)
            {
                writeInt(1275, heartScore + readInt(1275));
                saveData[1274] = (byte)(intensity + saveData[1274]);
            } else
            if(playMode == 2)
            {
                writeInt(1280, heartScore + readInt(1280));
                saveData[1279] = (byte)(intensity + saveData[1279]);
            }
            saveData[1284 + MenuScreen.levelIndex] = intensity;
            if(!gameOver)
            {
                totalScore += 60;
            }
        } else
        if(gameType == 0)
        {
            int i1;
            // The change is (hearts - 200) * 75 / 100 in hundredths, doubled when negative, then
            // rounded: 600 gives 300, so +3; 0 gives -150, doubled to -300, and (-300 + 50) / 100
            // = -2.
            if((i1 = ((heartScore - 200) * 75) / 100) < 0)
            {
                i1 <<= 1;
            }
            i1 = (i1 + 50) / 100;
            int k1;
            if((k1 = gaugeValue + i1) > 100)
            {
                k1 = 100;
            }
            if(k1 < 0)
            {
                k1 = 0;
            }
            saveData[1189 + worldIndex] = (byte)k1;
            levelScores[worldIndex] = heartScore;
            if(!gameOver)
            {
                totalScore += 60;
            }
        } else
        if(!gameOver)
        {
            totalScore += 90;
            levelPlays[(worldIndex << 2) + levelIndex]++;
            worldPlays[worldIndex]++;
            // The most played world and level are tracked by count; a tie keeps the current best.
            if(worldPlays[worldIndex] > bestWorldCount)
            {
                bestWorldCount = worldPlays[worldIndex];
                bestWorld = worldIndex;
            }
            if(levelPlays[(worldIndex << 2) + levelIndex] > bestLevelCount)
            {
                bestLevelCount = levelPlays[(worldIndex << 2) + levelIndex];
                bestLevel = (worldIndex << 2) + levelIndex;
            }
        }
        if(!gameOver)
        {
            // A total that wraps negative restarts at 0.
            if((totalPlays += roundTurns) < 0)
            {
                totalPlays = 0;
            }
            if((totalHits += roundHits) < 0)
            {
                totalHits = 0;
            }
            if((totalTime += roundTime) < 0)
            {
                totalTime = 0;
            }
            writeInt(1369, totalScore);
            writeInt(1373, totalPlays);
            writeInt(1377, totalHits);
            writeInt(1381, totalTime);
            saveData[1385] = (byte)bestWorld;
            saveData[1386] = (byte)bestLevel;
            writeInt(1491, bestWorldCount);
            writeInt(1487, bestLevelCount);
            for(int j2 = 0; j2 < levelPlays.length; j2++)
            {
                writeInt(1387 + (j2 << 2), levelPlays[j2]);
            }

            for(int l2 = 0; l2 < worldPlays.length; l2++)
            {
                writeInt(1467 + (l2 << 2), worldPlays[l2]);
            }

        }
    }

    /**
     * In cheat mode the key flags 0x400 and 0x800 (key codes 35 and 42) force a miss or a hit and
     * set nextAction to i1 + 1 or i1.
     */
    public static void setNextAction(int i1)
    {
        if(cheatMode)
        {
            if((keysPressed & 0x400) != 0)
            {
                recordTurn(false);
                nextAction = i1 + 1;
            }
            if((keysPressed & 0x800) != 0)
            {
                recordTurn(true);
                nextAction = i1;
            }
        }
    }

    /**
     * Reads the calendar (fields 5, 1, 2, 10, 11, 12 and 9 are day, year, month, 12-hour hour,
     * 24-hour hour, minute and AM/PM) and builds dateText from month name string 96 + month.
     * Format 0 gives month day, year; 1 gives day month year; 4 to 6 put "de" between day and
     * month.
     */
    public static void updateDate()
    {
        Calendar calendar;
        dayOfMonth = (calendar = Calendar.getInstance()).get(5);
        year = calendar.get(1);
        month = calendar.get(2);
        hour12 = calendar.get(10);
        hour = calendar.get(11);
        minute = calendar.get(12);
        String s = "";
        String s1 = strings[96 + month];
        switch(dateFormat)
        {
        case 0:
            s = new StringBuffer().append(s1).append(" ").toString();
            s = new StringBuffer().append(s).append(dayOfMonth).toString();
            s = new StringBuffer().append(s).append(",").toString();
            break;

        case 1:
            s = new StringBuffer().append(dayOfMonth).append(" ").append(s1).toString();
            break;

        case 2:
            s = new StringBuffer().append(dayOfMonth).append(". ").append(s1).toString();
            break;

        case 3:
            s = new StringBuffer().append(dayOfMonth).append(". ").append(s1).toString();
            break;

        case 4:
            s = new StringBuffer().append(dayOfMonth).append(" de ").append(s1).toString();
            break;

        case 5:
            s = new StringBuffer().append(dayOfMonth).append(" de ").append(s1).append(",").toString();
            break;

        case 6:
            s = new StringBuffer().append(dayOfMonth).append(" de ").append(s1).append(",").toString();
            break;
        }
        dateText = new StringBuffer().append(s).append(" ").append(year).toString();
        isPm = calendar.get(9);
    }

    /**
     * Loads the saved totals into the static counters and builds two texts: the days since the
     * last play, or string 637 when byte 1362 is 0, and how many of the 20 unlock bits are still
     * clear.
     */
    static void loadStats()
    {
        if(saveData[1362] == 0)
        {
            lastPlayedText = strings[637];
        } else
        {
            // Whole days since the epoch, minus the day number saved at 1495.
            int i1 = (int)((System.currentTimeMillis() / 1000L) / 60L / 60L) / 24;
            int k2 = i1 - readInt(1495);
            lastPlayedText = new StringBuffer().append(k2).append(" ").append(strings[635]).toString();
        }
        // count the unlocked bits among the 20 items
        int j1 = 0;
        int k1 = readInt(1249);
        for(int l2 = 0; l2 < 20; l2++)
        {
            j1 += k1 >> l2 & 1;
        }

        // Example: unlock bits 0b10111 count 4, so the text is 16.
        remainingText = new StringBuffer().append("").append(20 - j1).toString();
        totalScore = readInt(1369);
        totalPlays = readInt(1373);
        totalHits = readInt(1377);
        totalTime = readInt(1381);
        bestWorld = saveData[1385];
        bestLevel = saveData[1386];
        bestLevelCount = readInt(1487);
        bestWorldCount = readInt(1491);
        for(int l1 = 0; l1 < levelPlays.length; l1++)
        {
            levelPlays[l1] = readInt(1387 + (l1 << 2));
        }

        for(int i2 = 0; i2 < worldPlays.length; i2++)
        {
            worldPlays[i2] = readInt(1467 + (i2 << 2));
        }

    }

    public static void setNumberEntry(int i1)
    {
        numberEntry = i1;
    }

    /**
     * Returns the lowest digit key pressed this frame folded into numberEntry, or -1 when none. A
     * result of 9 or more restarts from that digit, so 0 then 5 gives 5, and 7 then 3 gives 3.
     */
    public static int countKeyDigit(int value)
    {
        int j1 = 1;
        for(int i1 = 0; i1 < 10; i1++)
        {
            if((keysPressed & j1) != 0)
            {
                if((numberEntry = numberEntry * 10 + i1) >= 9)
                {
                    numberEntry = i1;
                }
                return numberEntry;
            }
            j1 <<= 1;
        }

        return -1;
    }

    /**
     * scratch hold single digits: month at 3..4 and day at 5..6 with dateFormat 0, day at 3..4
     * and month at 5..6 otherwise, year at 7..10. i1 is the cursor slot: on the month it clamps
     * the month and then the day; on the day it clamps the day only; 4 and above clamp the year to
     * 1901..2020 and then the day.
     */
    public static void clampDate(int i1)
    {
        int j1 = scratch[7] * 1000 + scratch[8] * 100 + scratch[9] * 10 + scratch[10];
        int m1 = dateFormat == 0 ? 3 : 5;
        int k1 = scratch[m1] * 10 + scratch[m1 + 1];
        int l1 = scratch[8 - m1] * 10 + scratch[9 - m1];
        if(i1 >= m1 - 3 && i1 < m1 - 1)
        {
            if(k1 > 12)
            {
                scratch[m1] = 1;
                scratch[m1 + 1] = 2;
            } else
            if(k1 <= 0)
            {
                scratch[m1] = 0;
                scratch[m1 + 1] = 1;
            }
            // Re-checks the day against the new month: 5 - m1 is the day's slot, 2 or 0.
            clampDate(5 - m1);
            return;
        }
        if(i1 < 4)
        {
            if(k1 == 2)
            {
                // Gregorian leap rule: 2000 allows 29 days, 1900 only 28.
                int k2 = j1 % 4 == 0 && j1 % 100 != 0 || j1 % 400 == 0 ? 29 : 28;
                if(l1 > k2)
                {
                    l1 = k2;
                } else
                if(l1 <= 0)
                {
                    l1 = 1;
                }
            } else
            if(l1 > MenuScreen.daysInMonth[k1 - 1])
            {
                l1 = MenuScreen.daysInMonth[k1 - 1];
            } else
            if(l1 <= 0)
            {
                l1 = 1;
            }
            // Writes the day back as two digits: 31 becomes 3 and 1.
            scratch[8 - m1] = l1 / 10;
            scratch[9 - m1] = l1 % 10;
            return;
        }
        // The year is kept within 1901 to 2020, then the day is re-checked, which turns 29
        // February into 28 in a non-leap year.
        if(j1 > 2020)
        {
            scratch[7] = 2;
            scratch[8] = 0;
            scratch[9] = 2;
            scratch[10] = 0;
        } else
        if(j1 < 1901)
        {
            scratch[7] = 1;
            scratch[8] = 9;
            scratch[9] = 0;
            scratch[10] = 1;
        }
        clampDate(5 - m1);
    }

    /**
     * Draws the score gauge at (i1, j1) with the percentage k1 + 1, or 0 when k1 is 0 or less.
     * With flag set the background animates at one frame per 4 calls, and after blinkLoops passes
     * it shows the still frame 14.
     */
    public static void drawScore(int i1, int j1, int k1, boolean flag)
    {
        if(flag)
        {
            if(++blinkTicks % 4 == 0 && blinkFrame < menuCards[2].getSequenceLength(0) && (blinkFrame = (blinkFrame + 1) % menuCards[2].getSequenceLength(0)) == 0 && blinkLoops > 0)
            {
                blinkLoops--;
            }
            if(blinkLoops == 0)
            {
                menuCards[2].drawGlyphs(gfx, 14, i1, j1, 0, 0, 0);
            } else
            {
                menuCards[2].drawFlipped(gfx, 0, blinkFrame, i1, j1, 0, 0, 0);
            }
        } else
        {
            menuCards[2].drawGlyphs(gfx, 0, i1, j1, 0, 0, 0);
        }
        // Fill frame from the value: 3 + k1 / 10 normally, or 16 + k1 / 15 in state 0; k1 45 gives
        // 7 or 19.
        if(stateQueue[queueHead] != 0)
        {
            menuCards[2].drawGlyphs(gfx, 3 + k1 / 10, i1, j1, 0, 0, 0);
        } else
        {
            menuCards[2].drawGlyphs(gfx, 16 + k1 / 15, i1, j1, 0, 0, 0);
        }
        BitmapFont bitmapfont;
        int i2;
        // High contrast switches to the other font and palette.
        if(highContrast)
        {
            bitmapfont = menuCards[3];
            i2 = 5;
        } else
        {
            bitmapfont = menuCards[0];
            i2 = 6;
        }
        bitmapfont.setPaletteIndex(i2);
        bitmapfont.drawString(gfx, new StringBuffer().append("").append(k1 > 0 ? k1 + 1 : 0).append("%").toString(), i1, j1, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Stores the soft key codes and manages their 40 by 32 regions at the bottom corners, id 12345
     * on the right at x 198 and 54321 on the left at x 2; addTouchRegion ignores an id already
     * present. Clears inputState.
     */
    public static void setSoftKeys(int i1, int j1)
    {
        if(rightSoftKey == -5)
        {
            removeTouchRegion(12345);
        }
        if(i1 > -5)
        {
            addTouchRegion(198, 344, 40, 32, 12345);
        }
        if(leftSoftKey == -5)
        {
            removeTouchRegion(54321);
        }
        if(j1 > -5)
        {
            addTouchRegion(2, 344, 40, 32, 54321);
        }
        rightSoftKey = i1;
        leftSoftKey = j1;
        inputState = 0;
    }

    /**
     * Turns soft-key touches into key flags: a held press on a corner region lights its button,
     * and a tap sets keysPressed to 4096 or 8192. Returns true with inputState 1 or 2 when this
     * frame holds one of those flags.
     */
    public static boolean updateInputState()
    {
        int i1;
        if((i1 = getPressedRegion()) != -1)
        {
            if(i1 == 12345)
            {
                rightKeyPressed = true;
            } else
            if(i1 == 54321)
            {
                leftKeyPressed = true;
            }
        } else
        {
            rightKeyPressed = false;
            leftKeyPressed = false;
        }
        int j1;
        if((j1 = releasedIndex) != -1 && (j1 == 12345 || j1 == 54321))
        {
            if(j1 == 12345)
            {
                keysPressed = 4096;
            } else
            if(j1 == 54321)
            {
                keysPressed = 8192;
            }
        }
        if((keysPressed | keysRepeated) != 0)
        {
            if((keysPressed & 0x1000) != 0)
            {
                inputState = 1;
                return true;
            }
            if((keysPressed & 0x2000) != 0)
            {
                inputState = 2;
                return true;
            }
        }
        inputState = 0;
        return false;
    }

    /**
     * Draws soft keys whose code is -4 to -1: background glyph 8, or 9 shifted one pixel while
     * pressed, and label glyph -code - 1, so code -3 shows glyph 2. The left key with code -1 uses
     * glyph 12, or 13 while pressed.
     */
    public static void drawSoftKeys()
    {
        if(rightSoftKey < 0 && rightSoftKey > -5)
        {
            int i1 = 8;
            int j1 = 0;
            if(rightKeyPressed)
            {
                i1 = 9;
                j1 = 1;
            }
            menuCards[1].drawGlyphs(gfx, i1, j1 + 198, j1 + 344, 0, 0, 0);
            menuCards[1].drawGlyphs(gfx, -rightSoftKey - 1, 211, 354, 0, 0, 0);
        }
        if(leftSoftKey < 0 && leftSoftKey > -5)
        {
            int k1 = 8;
            int l1 = -13;
            int i2 = 0;
            if(leftKeyPressed)
            {
                k1 = 9;
                l1 = -14;
                i2 = 1;
            }
            menuCards[1].drawGlyphs(gfx, k1, i2 + 2, i2 + 344, 0, 0, 0);
            menuCards[1].drawGlyphs(gfx, -(leftSoftKey == -1 ? l1 : leftSoftKey) - 1, 14, 353, 0, 0, 0);
        }
    }

    /**
     * With flag true removes answer regions 0 and 1; otherwise adds two 110 by 41 boxes at y 180
     * and 240, at x 75 in stage 0 and 65 otherwise. touchReady records whether they are
     * registered.
     */
    private static void updateAnswerRegions(boolean flag)
    {
        touchReady = !flag;
        if(flag)
        {
            removeTouchRegion(0);
            removeTouchRegion(1);
            return;
        }
        if(quizStage == 0)
        {
            addTouchRegion(75, 180, 110, 41, 0);
            addTouchRegion(75, 240, 110, 41, 1);
            return;
        }
        addTouchRegion(65, 180, 110, 41, 0);
        addTouchRegion(65, 240, 110, 41, 1);
    }

    /**
     * Moves selectionIndex among j1 choices: mode 0 uses keys 4 and 6, mode 1 keys 2 and 8, and
     * mode 2 jumps by digits 0 to 9. -1 starts at the middle, (j1 - 1) / 2. The result wraps: -1
     * becomes j1 - 1, and digit 7 with 5 choices gives 2.
     */
    public static boolean updateCursor(int i1, int j1)
    {
        if(selectionIndex == -1)
        {
            selectionIndex = (j1 - 1) / 2;
        }
        if((keysPressed | keysRepeated) != 0)
        {
            if((i1 == 0 && (keysPressed & 0x8010) != 0) || (i1 == 1 && (keysPressed & 0x4004) != 0))
            {
                selectionIndex--;
            } else
            if((i1 == 0 && (keysPressed & 0x10040) != 0) || (i1 == 1 && (keysPressed & 0x20100) != 0))
            {
                selectionIndex++;
            } else
            if(i1 == 2 && (keysPressed & 0x3ff) != 0)
            {
                if((keysPressed & 1) != 0)
                {
                    selectionIndex = 0;
                } else
                if((keysPressed & 2) != 0)
                {
                    selectionIndex = 1;
                } else
                if((keysPressed & 4) != 0)
                {
                    selectionIndex = 2;
                } else
                if((keysPressed & 8) != 0)
                {
                    selectionIndex = 3;
                } else
                if((keysPressed & 0x10) != 0)
                {
                    selectionIndex = 4;
                } else
                if((keysPressed & 0x20) != 0)
                {
                    selectionIndex = 5;
                } else
                if((keysPressed & 0x40) != 0)
                {
                    selectionIndex = 6;
                } else
                if((keysPressed & 0x80) != 0)
                {
                    selectionIndex = 7;
                } else
                if((keysPressed & 0x100) != 0)
                {
                    selectionIndex = 8;
                } else
                if((keysPressed & 0x200) != 0)
                {
                    selectionIndex = 9;
                }
            }
            selectionIndex = (selectionIndex + j1) % j1;
        }
        return false;
    }

    /**
     * Scores the current selection against the right index through recordTurn and returns whether
     * it matched.
     */
    public static boolean checkAnswer(int i1)
    {
        boolean flag;
        recordTurn(flag = selectionIndex == i1);
        return flag;
    }

    /**
     * Draws the world's box gradient from y 37 down to j1 + 37, with white double lines along both
     * edges.
     */
    public static void drawSelectionBand(int i1, int j1)
    {
        int k1 = worldIndex;
        int l1 = j1 + 37;
        int i2 = 37;
        int j2 = k1;
        if(k1 < 0 || j2 == 5 || j2 == 6)
        {
            j2 = 0;
        }
        drawBandedBar(16777215, 0, boxTopColors[j2], (int)((((boxTopColors[j2] ^ boxBottomColors[j2]) & 0xfffefefeL) >> 1) + (boxTopColors[j2] & boxBottomColors[j2])), boxBottomColors[j2], i2, l1, 2);
        gfx.setColor(16777215);
        gfx.drawLine(0, i2 - 2, 240, i2 - 2);
        gfx.drawLine(0, l1 + 1, 240, l1 + 1);
        gfx.drawLine(0, i2 - 1, 240, i2 - 1);
        gfx.drawLine(0, l1, 240, l1);
    }

    /**
     * Plays a beep at each one-second stage of the countdown, sound 3 three times and then 4, and
     * returns true once it reaches 0, which starts the round clock. Only one stage is handled per
     * call, so a long frame delays a beep by a frame but never skips one.
     */
    public static boolean tickCountdown()
    {
        if((countdown = (int)(countdown - frameDelta)) <= 4000 && countdownStage == 0)
        {
            playSound(3);
            countdownStage = 1;
        } else
        if(countdown <= 3000 && countdownStage == 1)
        {
            playSound(3);
            countdownStage = 2;
        } else
        if(countdown <= 2000 && countdownStage == 2)
        {
            playSound(3);
            countdownStage = 3;
        } else
        if(countdown <= 1000 && countdownStage == 3)
        {
            playSound(4);
            countdownStage = 4;
        } else
        if(countdown <= 0)
        {
            countdown = 0;
            countdownStage = 0;
            timerPaused = false;
            return true;
        }
        return false;
    }

    /**
     * Runs a one-second shake: sets shaking, which holds drawSpriteOffset still, and returns true
     * once 1000 ms have passed.
     */
    public static boolean tickShake()
    {
        shaking = true;
        if((shakeTimer = (int)(shakeTimer + frameDelta)) >= 1000)
        {
            shakeTimer = 0;
            shaking = false;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Byte holding the play count of world 0 to 4, from 1291 to 1295; -1 for any other index.
     */
    private static int playCountOffset(int index)
    {
        switch(index)
        {
        case 0:
            return 1291;

        case 1:
            return 1292;

        case 2:
            return 1293;

        case 3:
            return 1294;

        case 4:
            return 1295;
        }
        return -1;
    }

    /**
     * Checks saved progress for new unlocks and, if any were found, starts the message sequence
     * for them. Returns true when something was unlocked.
     */
    public static boolean checkUnlocks()
    {
        boolean flag = false;
        if(gameType == 0)
        {
            unlockedCount = 0;
            // gameType 0: in each world the lowest level l that is reached (5 * l plays, or a
            // saved world value above 25 * l) but still locked is unlocked, at most one per world
            // per call. Example: world 1 with 10 plays and levels 0 and 1 open unlocks level 2,
            // bit 6.
            for(int j1 = 0; j1 < 5; j1++)
            {
                byte byte1 = saveData[playCountOffset(j1)];
                for(int l1 = 0; l1 < 4; l1++)
                {
                    boolean flag1 = l1 * 5 <= byte1;
                    boolean flag2 = saveData[j1 + 1189] > l1 * 25;
                    if(flag1 || flag2)
                    {
                        unlockedIndex = (j1 << 2) + l1 + 0;
                        if((readInt(1249) & 1 << unlockedIndex) == 0)
                        {
                            flag = true;
                            unlockedIndex = markUnlocked(j1, l1) + 0;
                            unlockedItems[unlockedCount++] = unlockedIndex;
                            break;
                        }
                    }
                }

            }

        } else
        if(gameType == 1 && playMode != 0)
        {
            // gameType 1: counts the play and opens the next of three bits in byte 1253 or 1254
            // once plays reach 5 per bit already open, or at once with heartLevel 0 on a
            // difficulty above 0. resetSave opens bit 0, so the first extra unlock needs 5 plays.
            int k = playMode == 1 ? 1296 : 1297;
            int i3 = saveData[k] & 0xff;
            i3++;
            saveData[k] = (byte)i3;
            int ai1[] = playMode == 1 ? MenuScreen.modeOneUnlocks : MenuScreen.modeTwoUnlocks;
            int j = playMode == 1 ? 1253 : 1254;
            int j3 = saveData[j] & 0xff;
            int i2 = 0;
            for(int k2 = 0; k2 < 3 && (j3 & 1 << k2) != 0; k2++)
            {
                i2++;
            }

            boolean flag3 = i3 >= i2 * 5;
            boolean flag4 = heartLevel == 0 && difficultyLevel != 0;
            if((flag3 || flag4) && i2 < 3)
            {
                saveData[j] = (byte)(j3 | 1 << i2);
                flag = true;
                // The item index is the unlocked state code minus 15, the numbering the level
                // states use.
                unlockedIndex = ai1[i2] - 15;
                unlockedCount = 0;
                unlockedItems[unlockedCount++] = unlockedIndex;
            }
        }
        if(flag)
        {
            initSequence();
            setTitle("", strings[339]);
            setBarTarget(252, 332);
            setCursorPosition(50, 538);
            setCursorTarget(50, 322);
            queueCommand(0, 0);
            startSequence();
            animating = true;
        }
        return flag;
    }

    /**
     * Sets bit world * 4 + level in the int at 1249 and returns the bit number.
     */
    private static int markUnlocked(int i1, int j1)
    {
        int k1 = (i1 << 2) + j1;
        writeInt(1249, readInt(1249) | 1 << k1);
        return k1;
    }

    /**
     * Draws a white box showing i1 / 1000, so 3500 shows 3, or string 92 when i1 is 1000 or below.
     */
    public static void drawBarNumber(int i1)
    {
        gfx.setClip(0, 0, 240, 378);
        gfx.setColor(16777215);
        gfx.fillRect(75, 145, 90, 88);
        gfx.setColor(0);
        gfx.drawRect(75, 145, 89, 87);
        if(i1 <= 1000)
        {
            menuCards[7].setPaletteIndex(2);
            menuCards[7].drawString(gfx, strings[92], 120, 189, Graphics.HCENTER | Graphics.VCENTER);
            menuCards[7].setPaletteIndex(1);
            return;
        } else
        {
            menuCards[7].setPaletteIndex(1);
            menuCards[7].drawNumber(gfx, i1 / 1000, 120, 189, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
    }

    /**
     * Runs the yes/no question, one stage per call, and returns true when the quiz ends or is
     * left. Stage 0 asks, 1 and 2 wait on fixed messages, 3 shows the explanation at questionIndex
     * + 1, and 4 waits on the intro page; gameOver and gameType 1 always use stage 4.
     */
    public static boolean updateQuiz()
    {
        int i1 = 0;
        int j1 = 0;
        if(gameOver || gameType == 1)
        {
            quizStage = 4;
        }
        switch(quizStage)
        {
        case 0:
            if(!touchReady)
            {
                updateAnswerRegions(false);
            }
            int pressed;
            // A held press on an answer box highlights it; a completed tap picks that answer and
            // becomes the select flag 0x40020 (262176).
            if((pressed = getPressedRegion()) != -1)
            {
                pendingPick = pressed;
                buttonPressed = true;
            } else
            {
                pendingPick = -1;
                buttonPressed = false;
            }
            int released;
            if((released = takeReleased()) != -1)
            {
                answerYes = released == 0;
                buttonPressed = false;
                keysPressed = 262176;
            }
            setTitle(strings[376], strings[questionIndex]);
            if(menuBack)
            {
                return true;
            }
            if((keysPressed & 0x40020) == 0 && (keysPressed & 0x2000) == 0)
            {
                // cheat mode cycles through the question pool
                if(cheatMode && ((keysPressed & 0x8010) != 0 || (keysPressed & 0x10040) != 0))
                {
                    if((keysPressed & 0x8010) != 0)
                    {
                        if(questionIndex == 386)
                        {
                            questionIndex = 484;
                            break;
                        }
                        questionIndex -= 2;
                        break;
                    }
                    if((keysPressed & 0x10040) != 0)
                    {
                        if(questionIndex == 484)
                        {
                            questionIndex = 386;
                            break;
                        }
                        questionIndex += 2;
                    }
                    break;
                }
                // Moving back while on the second answer, or forward while on the first, switches
                // to the other one.
                if((keysPressed & 0x4004) != 0 && !answerYes || (keysPressed & 0x20100) != 0 && answerYes)
                {
                    answerYes = !answerYes;
                }
                break;
            }
            boolean flag1;
            // questions whose right answer is the first choice
            switch(questionIndex + 1)
            {
            case 387:
            case 391:
            case 393:
            case 399:
            case 401:
            case 403:
            case 405:
            case 409:
            case 411:
            case 413:
            case 417:
            case 419:
            case 427:
            case 429:
            case 439:
            case 441:
            case 447:
            case 449:
            case 451:
            case 455:
            case 461:
            case 463:
            case 467:
            case 471:
            case 473:
            case 475:
            case 481:
            case 483:
                flag1 = answerYes;
                break;

            default:
                flag1 = !answerYes;
                break;
            }
            // Once answered: records correctness, swaps the answer boxes for a full-screen tap
            // region, plays sprite sequences 7 and 8 then loops 0, and clears all input so the
            // select does not carry into the next stage.
            answerCorrect = flag1;
            quizStage = 1;
            updateAnswerRegions(true);
            initSequence();
            if(MenuScreen.altLayout)
            {
                setTitle(strings[376], strings[378]);
            } else
            {
                setTitle(strings[376], strings[377]);
            }
            setCursorPosition(60, 320);
            queueCommand(7, 1);
            queueCommand(8, 1);
            queueCommand(0, 0);
            startSequence();
            keysRepeated = 0;
            keysPressed = 0;
            keyHoldTicks = 0;
            pendingKey = 0;
            keysReleased = 0;
            keysHeld = 0;
            break;

        case 1:
            if(!touchReady)
            {
                addFullScreenRegion();
                touchReady = true;
            }
            // A tap counts only once more than 10 frames of the stage have passed.
            waitTicks++;
            int released1;
            if((released1 = takeReleased()) != -1 && waitTicks > 10)
            {
                waitTicks = 0;
                keysPressed = 262176;
            }
            // Any key except flag 0x1000 leaves: back to stage 4, unless the alternate layout or
            // direct return is on, in which case the quiz ends.
            if((keysPressed | keysRepeated) != 0 && (keysPressed & 0x1000) == 0)
            {
                menuBack = true;
                keysRepeated = 0;
                keysPressed = 0;
                keyHoldTicks = 0;
                pendingKey = 0;
                keysReleased = 0;
                keysHeld = 0;
                removeTouchRegion(0);
                touchReady = false;
                if(!MenuScreen.altLayout && !MenuScreen.returnDirect)
                {
                    quizStage = 4;
                    break;
                }
                return true;
            }
            break;

        case 2:
            waitTicks++;
            if(!touchReady)
            {
                addFullScreenRegion();
                touchReady = true;
            }
            int released2;
            if((released2 = takeReleased()) != -1 && waitTicks > 10)
            {
                waitTicks = 0;
                keysPressed = 262176;
            }
            setTitle(strings[376], strings[questionIndex]);
            setTitle(strings[376], strings[questionIndex]);
            if(cheatMode && ((keysPressed & 0x8010) != 0 || (keysPressed & 0x10040) != 0))
            {
                if((keysPressed & 0x8010) != 0)
                {
                    if(questionIndex == 386)
                    {
                        questionIndex = 484;
                        break;
                    }
                    questionIndex -= 2;
                    break;
                }
                if((keysPressed & 0x10040) != 0)
                {
                    if(questionIndex == 484)
                    {
                        questionIndex = 386;
                        break;
                    }
                    questionIndex += 2;
                }
                break;
            }
            // Select moves on to the explanation with one of two sprite runs: 0, 7, 8, 6 then 0
            // looping for a right answer, or 2, 5 twice, then 2 looping otherwise.
            if((keysPressed & 0x40020) != 0)
            {
                removeTouchRegion(0);
                touchReady = false;
                menuBack = false;
                quizStage = 3;
                initSequence();
                setTitle(strings[376], strings[377]);
                setBarTarget(25, 160);
                setCursorPosition(0, 300);
                setCursorTarget(60, 300);
                if(answerCorrect)
                {
                    queueCommand(0, 1);
                    queueCommand(7, 1);
                    queueCommand(8, 1);
                    queueCommand(6, 1);
                    queueCommand(0, 0);
                } else
                {
                    queueCommand(2, 1);
                    queueCommand(5, 2);
                    queueCommand(2, 0);
                }
                startSequence();
                keysRepeated = 0;
                keysPressed = 0;
                keyHoldTicks = 0;
                pendingKey = 0;
                keysReleased = 0;
                keysHeld = 0;
            }
            break;

        case 3:
            waitTicks++;
            if(!touchReady)
            {
                addFullScreenRegion();
                touchReady = true;
            }
            int released3;
            if((released3 = takeReleased()) != -1 && waitTicks > 10)
            {
                waitTicks = 0;
                keysPressed = 262176;
            }
            setTitle(strings[376], strings[questionIndex + 1]);
            if(cheatMode && ((keysPressed & 0x8010) != 0 || (keysPressed & 0x10040) != 0))
            {
                if((keysPressed & 0x8010) != 0)
                {
                    if(questionIndex == 386)
                    {
                        questionIndex = 484;
                        break;
                    }
                    questionIndex -= 2;
                    break;
                }
                if((keysPressed & 0x10040) != 0)
                {
                    if(questionIndex == 484)
                    {
                        questionIndex = 386;
                        break;
                    }
                    questionIndex += 2;
                }
                break;
            }
            // Any key except 0x1000 ends the quiz, removing the tap region and clearing input.
            if((keysPressed | keysRepeated) != 0 && (keysPressed & 0x1000) == 0)
            {
                removeTouchRegion(0);
                touchReady = false;
                keysRepeated = 0;
                keysPressed = 0;
                keyHoldTicks = 0;
                pendingKey = 0;
                keysReleased = 0;
                keysHeld = 0;
                return true;
            }
            break;

        case 4:
            waitTicks++;
            if(!touchReady)
            {
                touchReady = true;
                addFullScreenRegion();
            }
            int released4;
            if((released4 = takeReleased()) != -1 && waitTicks > 10)
            {
                waitTicks = 0;
                keysPressed = 262176;
            }
            // Any key except 0x1000 leaves the intro page with only the left soft key set.
            if((keysPressed | keysRepeated) != 0 && (keysPressed & 0x1000) == 0)
            {
                setSoftKeys(-5, -1);
                touchReady = false;
                removeTouchRegion(0);
                return true;
            }
            break;
        }
        return false;
    }

    /**
     * Draws two centred lines from y offset 189, visible for 10 frames out of every 20.
     */
    private static void drawTwoLines(String line1, String line2, int yOffset)
    {
        if(frameCount % 20 < 10)
        {
            menuCards[0].setPaletteIndex(6);
            menuCards[0].drawString(gfx, line1, 120, yOffset + 189, Graphics.HCENTER | Graphics.TOP);
            menuCards[0].drawString(gfx, line2, 120, yOffset + 201, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Draws the current quiz stage. For gameType 0 outside worlds 3 and 4 only the intro pages are
     * drawn, advancing textPage while more text remains.
     */
    public static void drawQuiz()
    {
        if(gameOver)
        {
            quizStage = 4;
        }
        gfx.setClip(0, 0, 240, 378);
        if(gameType == 0 && worldIndex != 3 && worldIndex != 4)
        {
            if(drawGameIntro(textPage))
            {
                textPage++;
                return;
            }
            textPage = 0;
            return;
        }
        if(menuBack && quizStage == 0)
        {
            return;
        }
        switch(quizStage)
        {
        case 0:
            if(MenuScreen.altLayout)
            {
                drawTitleBox(130, 180, 110, 0, pendingPick == 0);
            } else
            {
                drawTitleBox(120, 180, 110, levelIndexes[worldIndex], pendingPick == 0);
            }
            if(MenuScreen.altLayout)
            {
                drawTitleBox(130, 240, 110, 0, pendingPick == 1);
            } else
            {
                drawTitleBox(120, 240, 110, levelIndexes[worldIndex], pendingPick == 1);
            }
            menuCards[0].setPaletteIndex(6);
            boolean flag = false;
            // These questions label their answer boxes with strings 214 and 215; all others use
            // 212 and 213.
            if(questionIndex == 386 || questionIndex == 388 || questionIndex == 394 || questionIndex == 398 || questionIndex == 406 || questionIndex == 408 || questionIndex == 410 || questionIndex == 412 || questionIndex == 414 || questionIndex == 420 || questionIndex == 430 || questionIndex == 432 || questionIndex == 434 || questionIndex == 436 || questionIndex == 438 || questionIndex == 442 || questionIndex == 456 || questionIndex == 458 || questionIndex == 460 || questionIndex == 462 || questionIndex == 472 || questionIndex == 484)
            {
                flag = true;
            }
            menuCards[0].drawString(gfx, strings[flag ? 214 : 212], 130, 196, Graphics.HCENTER | Graphics.TOP);
            menuCards[0].drawString(gfx, strings[flag ? 215 : 213], 130, 256, Graphics.HCENTER | Graphics.TOP);
            break;

        case 1:
            drawTwoLines(strings[381], strings[382], 0);
            break;

        case 2:
            setCursorPosition(60, 320);
            drawTwoLines(strings[379], strings[380], 0);
            break;

        case 3:
            setCursorPosition(60, 320);
            menuCards[0].setPaletteIndex(6);
            String s = strings[383];
            // The explanation heading and the right or wrong string are joined with "|" for
            // layoutTextWidth.
            String s1 = new StringBuffer().append(s).append("|").append(answerCorrect ? strings[384] : strings[385]).toString();
            menuCards[0].layoutTextWidth(gfx, s1, 120, 209, 136, 42, 0, true);
            menuCards[9].drawGlyphs(gfx, answerCorrect ? 1 : 0, 120, 248, 0, 0, 0);
            break;

        case 4:
            if(drawGameIntro(textPage))
            {
                textPage++;
            } else
            {
                textPage = 0;
            }
            break;
        }
        // Except on the intro page, the sprite moves one step and the message panel is drawn;
        // stage 3 adds the blinking lines lower down.
        if(quizStage != 4)
        {
            stepCursor();
            drawTitle(gfx, worldIndex, 10);
            if(quizStage == 3)
            {
                drawTwoLines(strings[381], strings[382], 150);
            }
        }
    }

    /**
     * Lists the names of newly unlocked items, 17 pixels apart from y 105, under a heading and a
     * text block; gameType 1 with a play mode adds string 754.
     */
    public static void drawHelp()
    {
        menuCards[0].setPaletteIndex(8);
        menuCards[0].drawString(gfx, strings[337], 120, 55, Graphics.HCENTER | Graphics.TOP);
        menuCards[0].setPaletteIndex(6);
        menuCards[0].layoutTextWidth(gfx, strings[338], 120, 85, 240, 45, 0, true);
        menuCards[0].setPaletteIndex(6);
        for(int j1 = 0; j1 < unlockedCount; j1++)
        {
            menuCards[0].drawString(gfx, strings[0 + unlockedItems[j1]], 120, 105 + j1 * 17, Graphics.HCENTER | Graphics.TOP);
        }

        if(gameType == 1 && playMode != 0)
        {
            menuCards[0].drawString(gfx, strings[754], 120, 165, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * When byte 1290 is 1 the quiz is skipped and nextAction goes straight to i1. Otherwise,
     * unless returning with menuBack, it picks the next of 50 questions in turn and starts the
     * intro sprite sequence.
     */
    public static void startQuiz(int i1, int j1)
    {
        if(saveData[1290] == 1)
        {
            nextAction = i1;
            setSoftKeys(-5, -1);
        } else
        {
            nextAction = 0;
            if(!menuBack)
            {
                // Question counter kept at 1368, from 0 to 49; question k is string 386 + 2k with
                // its explanation right after it, so a saved 49 wraps to 386.
                int k1 = (saveData[1368] + 1) % 50;
                saveData[1368] = (byte)k1;
                questionIndex = 386 + (k1 << 1);
                initSequence();
                setBarTarget(25, 160);
                setCursorPosition(0, 300);
                setCursorTarget(60, 300);
                queueCommand(0, 1);
                queueCommand(3, 2);
                queueCommand(0, 0);
                startSequence();
                textPage = 0;
                setSoftKeys(-5, -5);
            }
        }
    }

    /**
     * Returns a string index from comparing i1 with j1, picking one of two neighbours at random:
     * i1 > j1 gives 131-132 for gaps up to 5 and 133-134 beyond; equal gives 129-130; below, one
     * time in three 135 + j1 / 20 (140 from 99), else 123 + 2 * ((j1 - i1 - 1) / 5) plus 0 or 1.
     * Example: 10 and 17 give 125 or 126.
     */
    public static int randomPick(int i1, int j1)
    {
        if(i1 > j1)
        {
            return (i1 - j1 <= 5 ? 131 : 133) + (random.nextInt() & 0x7fffffff) % 2;
        }
        if(i1 == j1)
        {
            return 129 + (random.nextInt() & 0x7fffffff) % 2;
        }
        if((random.nextInt() & 0x7fffffff) % 3 == 0)
        {
            if(j1 < 99)
            {
                return 135 + j1 / 20;
            } else
            {
                return 140;
            }
        }
        return 123 + ((j1 - i1 - 1) / 5 << 1) + (random.nextInt() & 0x7fffffff) % 2;
    }

    /**
     * Uniform value from i1 to j1 inclusive; masking the sign bit keeps the remainder
     * non-negative. For 3 to 5 it takes the value mod 3 and adds 3.
     */
    public static int randomInt(int i1, int j1)
    {
        return ((random.nextInt() & 0x7fffffff) % (j1 - i1 + 1)) + i1;
    }

    /**
     * Rebuilds a fresh save: writes the defaults below byte 39, clears 39 onward, opens level 0 of
     * every world (bits 0, 4, 8, 12 and 16) and the first bit of both play-mode unlock bytes.
     */
    public static void resetSave(boolean flag)
    {
        saveData[36] = 1;
        writeString(16, "");
        saveData[31] = 2;
        writeShort(32, 1900);
        saveData[34] = 1;
        saveData[35] = 1;
        saveData[1362] = 0;
        saveData[1367] = 0;
        for(int i1 = 39; i1 < 1499; i1++)
        {
            saveData[i1] = 0;
        }

        for(int j1 = 0; j1 < 5; j1++)
        {
            markUnlocked(j1, 0);
        }

        saveData[1253] = 1;
        saveData[1254] = 1;
        saveData[1296] = 0;
        saveData[1297] = 0;
    }

    public static void setByte(int i1, int j1)
    {
        saveData[i1] = (byte)j1;
    }

    public static byte getByte(int i1)
    {
        return saveData[i1];
    }

    public static void writeShort(int i1, int j1)
    {
        // Little-endian in bytes 32 and 33; readShort reads the same pair.
        saveData[32] = (byte)j1;
        saveData[33] = (byte)(j1 >> 8);
    }

    public static short readShort(int i1)
    {
        return (short)((saveData[32] & 0xff) + ((saveData[33] & 0xff) << 8));
    }

    /**
     * Little-endian: 1000 is stored as 0xE8, 0x03, 0, 0.
     */
    public static void writeInt(int i1, int j1)
    {
        saveData[i1] = (byte)j1;
        saveData[i1 + 1] = (byte)(j1 >> 8);
        saveData[i1 + 2] = (byte)(j1 >> 16);
        saveData[i1 + 3] = (byte)(j1 >>> 24);
    }

    public static int readInt(int i1)
    {
        // Each byte is masked with 0xff so a negative byte doesn't sign-extend into the higher
        // ones.
        return (saveData[i1] & 0xff) + ((saveData[i1 + 1] & 0xff) << 8) + ((saveData[i1 + 2] & 0xff) << 16) + ((saveData[i1 + 3] & 0xff) << 24);
    }

    /**
     * Stores up to 15 characters, each minus 32, and pads with zeros; longer text is cut at 15.
     */
    public static void writeString(int i1, String s)
    {
        for(int j1 = 0; j1 < 15; j1++)
        {
            if(j1 >= s.length())
            {
                saveData[i1++] = 0;
                continue;
            }
            int k1 = s.charAt(j1) - 32;
            saveData[i1++] = (byte)k1;
        }

    }

    /**
     * Reads until a zero byte or 15 characters, adding 32 back to each.
     */
    public static String readString(int i1)
    {
        String s = "";
        for(int j1 = 0; j1 < 15 && saveData[i1] != 0; j1++)
        {
            s = new StringBuffer().append(s).append((char)(saveData[i1++] + 32)).toString();
        }

        return s;
    }

    /**
     * With f true, writes saveData: adds the record if the store is empty, otherwise stamps the
     * time in seconds at 1298 and replaces record 1. With f false, loads record 1 into saveData.
     * Returns false only when loading from an empty store, after which initSession resets the
     * save; errors close the store and still return true.
     */
    public static boolean persistSave(boolean f)
    {
        RecordStore recordstore = null;
        try
        {
            if((recordstore = RecordStore.openRecordStore("/brain.sav", true)).getNumRecords() <= 0)
            {
                if(f)
                {
                    recordstore.addRecord(saveData, 0, 1499);
                } else
                {
                    recordstore.closeRecordStore();
                    return false;
                }
            } else
            if(f)
            {
                writeInt(1298, (int)(System.currentTimeMillis() / 1000L));
                recordstore.setRecord(1, saveData, 0, 1499);
            } else
            {
                recordstore.getRecord(1, saveData, 0);
            }
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            try
            {
                recordstore.closeRecordStore();
            }
            catch(Exception exception1) { }
        }
        return true;
    }

    /**
     * Clears every key state, so no press, release or repeat carries into the next frame.
     */
    static void clearInput()
    {
        keysRepeated = 0;
        keysPressed = 0;
        keyHoldTicks = 0;
        pendingKey = 0;
        keysReleased = 0;
        keysHeld = 0;
    }

    /**
     * Drops any pending letter: the preview goes back to the committed text.
     */
    static void resetText()
    {
        keyTimeout = 0;
        lastKeyIndex = -1;
        keyCycle = 0;
        textPreview = textInput;
    }

    /**
     * Keeps the previewed letter as part of the text.
     */
    private static void commitText()
    {
        textInput = textPreview;
        resetText();
    }

    /**
     * Multi-tap entry, one call per frame. Keys 1 to 9 preview a letter from their cycle, pressing
     * the same key again steps the cycle, the key with flag 0x8000 deletes the last committed
     * character, and a letter left alone for 27 frames is committed.
     */
    static void handleTextInput()
    {
        int i1 = -1;
        if((keysPressed & 2) != 0)
        {
            i1 = 1;
        }
        if((keysPressed & 4) != 0)
        {
            i1 = 2;
        }
        if((keysPressed & 8) != 0)
        {
            i1 = 3;
        }
        if((keysPressed & 0x10) != 0)
        {
            i1 = 4;
        }
        if((keysPressed & 0x20) != 0)
        {
            i1 = 5;
        }
        if((keysPressed & 0x40) != 0)
        {
            i1 = 6;
        }
        if((keysPressed & 0x80) != 0)
        {
            i1 = 7;
        }
        if((keysPressed & 0x100) != 0)
        {
            i1 = 8;
        }
        if((keysPressed & 0x200) != 0)
        {
            i1 = 9;
        }
        if((keysPressed & 0x8000) != 0)
        {
            // Deleting works only with no letter pending; otherwise the key just cancels the
            // pending letter.
            if(textInput.length() > 0 && keyTimeout == 0)
            {
                textInput = textInput.substring(0, textInput.length() - 1);
            }
            resetText();
        }
        if(i1 >= 0)
        {
            scratch[12] = 0;
            // A different key first commits the pending letter through commitText.
            if(i1 == lastKeyIndex)
            {
                keyCycle = (keyCycle + 1) % keyLetters[lastKeyIndex].length;
            } else
            {
                commitText();
                keyCycle = 0;
            }
            lastKeyIndex = i1;
            char c1 = keyLetters[lastKeyIndex][keyCycle];
            // Text is limited to 6 characters; at 6 a key press only moves the cycle.
            if(textInput.length() < 6)
            {
                keyTimeout = 27;
                textPreview = new StringBuffer().append(textInput).append(c1).toString();
            }
            return;
        }
        // Counts down the commit timer; commitText runs on the frame it reaches 0.
        if(keyTimeout > 0 && --keyTimeout == 0)
        {
            commitText();
        }
    }

    /**
     * Draws the letter keypad: a 3 by 3 grid of 74-wide boxes from (4, 60), 79 apart across and 46
     * down, captioned from keyLabels, plus box 10 at the bottom left (palette 5 unless flag2) and
     * box 11 at the bottom right. Box l1 is drawn pressed; the ids match setKeypadRegions.
     */
    static void drawKeypad(int i1, int j1, int k1, boolean flag, String as[], 
            boolean flag1, int l1, boolean flag2)
    {
        String as1[] = keyLabels;
        menuCards[0].setPaletteIndex(6);
        menuCards[7].setPaletteIndex(3);
        for(int i2 = 0; i2 < 3; i2++)
        {
            for(int j2 = 0; j2 < 3; j2++)
            {
                drawTitleBox(4 + j2 * 79 + (l1 == 1 + (i2 * 3 + j2) ? 1 : 0) + 37, 60 + i2 * 46 + (l1 == 1 + (i2 * 3 + j2) ? 1 : 0), 74, 0, l1 == 1 + (i2 * 3 + j2));
                menuCards[0].drawString(gfx, as1[i2 * 3 + j2], 4 + j2 * 79 + 37, 60 + i2 * 46 + 20, Graphics.HCENTER | Graphics.VCENTER);
            }

        }

        drawTitleBox(4 + (l1 == 10 ? 1 : 0) + 37, 198 + (l1 == 10 ? 1 : 0), 74, flag2 ? 0 : 5, l1 == 10);
        menuCards[0].drawString(gfx, strings[344], 41, 218, Graphics.HCENTER | Graphics.VCENTER);
        drawTitleBox(162 + (l1 == 11 ? 1 : 0) + 37, 198 + (l1 == 11 ? 1 : 0), 74, 0, l1 == 11);
        menuCards[0].drawString(gfx, strings[756], 199, 218, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Draws the digit keypad. Bit 0x200 of l1 enables 0 and bit 9 - d enables digit d from 1 to 9,
     * so 0x3FF enables them all; disabled boxes use palette 5. Box i2 is drawn pressed.
     */
    static void drawNumberKeypad(int i1, int j1, int k1, boolean flag, int l1, int i2, boolean flag1)
    {
        String as[] = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9"
        };
        menuCards[0].setPaletteIndex(6);
        menuCards[7].setPaletteIndex(3);
        drawTitleBox(83 + (i2 == 0 ? 1 : 0) + 37, 198 + (i2 == 0 ? 1 : 0), 74, (0x200 & l1) == 512 ? 0 : 5, i2 == 0);
        menuCards[7].drawString(gfx, "0", 120, 218, Graphics.HCENTER | Graphics.VCENTER);
        for(int k3 = 0; k3 < 3; k3++)
        {
            for(int k2 = 0; k2 < 3; k2++)
            {
                // bit set means the digit is still available
                int j3 = 1 << 8 - (k3 * 3 + k2);
                drawTitleBox(4 + k2 * 79 + (i2 == 1 + (k3 * 3 + k2) ? 1 : 0) + 37, 60 + k3 * 46 + (i2 == 1 + (k3 * 3 + k2) ? 1 : 0), 74, (j3 & l1) == j3 ? 0 : 5, i2 == 1 + (k3 * 3 + k2));
                menuCards[7].drawString(gfx, as[k3 * 3 + k2], 4 + k2 * 79 + 37, 60 + k3 * 46 + 20, Graphics.HCENTER | Graphics.VCENTER);
            }

        }

        drawTitleBox(4 + (i2 == 10 ? 1 : 0) + 37, 198 + (i2 == 10 ? 1 : 0), 74, flag1 ? 0 : 5, i2 == 10);
        menuCards[0].drawString(gfx, strings[344], 41, 218, Graphics.HCENTER | Graphics.VCENTER);
        drawTitleBox(162 + (i2 == 11 ? 1 : 0) + 37, 198 + (i2 == 11 ? 1 : 0), 74, 0, i2 == 11);
        menuCards[0].drawString(gfx, strings[216], 200, 218, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * flag1 true removes the keypad regions (id 11 only when flag2 is set). Otherwise it adds 74
     * by 41 regions in drawKeypad's layout: id 0 at (83, 198) when pageNumber is not 0, ids 1 to 9
     * in the grid, id 10 at (4, 198) when flag2 is set, and id 11 at (162, 198).
     */
    static void setKeypadRegions(int i1, int j1, int k1, boolean flag, boolean flag1, boolean flag2)
    {
        if(flag1)
        {
            removeTouchRegion(0);
            for(int l1 = 0; l1 < 3; l1++)
            {
                for(int i2 = 0; i2 < 3; i2++)
                {
                    removeTouchRegion(1 + (l1 * 3 + i2));
                }

            }

            removeTouchRegion(10);
            if(flag2)
            {
                removeTouchRegion(11);
                return;
            }
        } else
        {
            if(pageNumber != 0)
            {
                addTouchRegion(83, 198, 74, 41, 0);
            }
            for(int j2 = 0; j2 < 3; j2++)
            {
                for(int k2 = 0; k2 < 3; k2++)
                {
                    addTouchRegion(4 + k2 * 79, 60 + j2 * 46, 74, 41, 1 + (j2 * 3 + k2));
                }

            }

            if(flag2)
            {
                addTouchRegion(4, 198, 74, 41, 10);
            }
            addTouchRegion(162, 198, 74, 41, 11);
        }
    }

    /**
     * Plays sound i1 when sound is on, the game isn't paused and players exist. A new wave does
     * not cut a playing wave whose soundLengths entry is larger, and otherwise stops currentSound
     * first. A MIDI track is not restarted while it plays and replaces the previous track. Players
     * are made on first use from soundData.
     */
    static void playSound(int i1)
    {
        if(i1 < 0 || !soundEnabled || MenuScreen.paused || players == null || i1 >= players.length)
        {
            return;
        }
        if(soundIsRiff[i1])
        {
            // getState 400 is Player.STARTED.
            if(currentSound >= 0 && players[currentSound] != null && players[currentSound].getState() == 400 && soundLengths[i1] < soundLengths[currentSound])
            {
                return;
            }
            if(players[i1] != null)
            {
                players[i1].getState();
            }
            if(currentSound >= 0)
            {
                // stopSound closes the player, so the next play of that sound builds a new one.
                stopSound(currentSound);
            }
            currentSound = i1;
            try
            {
                if(players[i1] == null)
                {
                    players[i1] = Manager.createPlayer(new ByteArrayInputStream(soundData[i1]), "audio/x-wav");
                }
                players[i1].start();
            }
            catch(Exception exception1) { }
        } else
        {
            if(players[i1] != null && players[i1].getState() == 400)
            {
                return;
            }
            if(currentMidi >= 0)
            {
                System.out.println((new StringBuffer()).append("STOP!!! ").append(currentMidi).toString());
                stopSound(currentMidi);
            }
            currentMidi = i1;
            try
            {
                if(players[i1] == null)
                {
                    players[i1] = Manager.createPlayer(new ByteArrayInputStream(soundData[i1]), "audio/midi");
                }
                // Sound 14 loops 30 times.
                if(i1 == 14)
                {
                    players[i1].setLoopCount(30);
                    Thread.sleep(30L);
                }
                players[i1].start();
            }
            catch(Exception exception) { }
        }
        // currentSound is set for MIDI as well, so a later wave compares its length against that
        // track and stops it.
        currentSound = i1;
    }

    static void stopSounds()
    {
        stopSound(currentSound);
        stopSound(currentMidi);
    }

    private static void stopSound(int i1)
    {
        try
        {
            if(players == null || i1 < 0 || i1 >= players.length || players[i1] == null)
            {
                return;
            }
            players[i1].stop();
            players[i1].deallocate();
            players[i1].close();
            players[i1] = null;
        }
        catch(Exception exception) { }
    }

    /**
     * Releases every player and the sound bytes and forgets the current wave; playSound does
     * nothing until loadStep's final step builds new arrays.
     */
    private static void stopAllSounds()
    {
        currentSound = -1;
        if(players == null)
        {
            return;
        }
        for(int i1 = 0; i1 < players.length; i1++)
        {
            if(players[i1] != null)
            {
                try
                {
                    players[i1].stop();
                    players[i1].deallocate();
                }
                catch(Exception exception) { }
                try
                {
                    players[i1].deallocate();
                }
                catch(Exception exception1) { }
                try
                {
                    players[i1].close();
                }
                catch(Exception exception2) { }
                players[i1] = null;
            }
        }

        players = null;
        soundData = null;
        BitmapFont.collectGarbage();
        try
        {
            Thread.sleep(30L);
        }
        catch(Exception exception3) { }
    }

    /**
     * Vibrates for 300 ms when enabled; errors from the device are ignored.
     */
    public static void vibrate()
    {
        if(vibrateEnabled)
        {
            try
            {
                Display.getDisplay(GloftMBRC.instance).vibrate(300);
            }
            catch(Exception exception) { }
        }
    }

    /**
     * Starts with no game or level chosen and worldIndex 6, which the colour helpers map to 0,
     * then fills the 32-slot ring with -1, loads the save or builds a fresh one, and queues state
     * 3 behind its markers.
     */
    private static void initSession()
    {
        gameType = -1;
        levelIndex = -1;
        difficultyLevel = -1;
        worldIndex = 6;
        MenuScreen.loadedWorldIndex = 6;
        queueHead = 0;
        queueTail = 0;
        queueCount = 0;
        queueAdvance = false;
        enterPending = true;
        stateQueue = new int[32];
        for(int i1 = 0; i1 < 32; i1++)
        {
            stateQueue[i1] = -1;
        }

        frameTime = System.currentTimeMillis();
        frameCounter = 0;
        if(!persistSave(false))
        {
            resetSave(true);
        }
        pushState(3, true);
    }

    /**
     * Appends a state to the 32-slot ring buffer. When flag is set and the state is neither 0 nor
     * 1, the marker entries 1 and 0 are pushed first, so every real state is preceded by 1, 0.
     * peekState and the backward search in paintLoading skip those markers. Returns false once
     * the buffer is full.
     */
    public static boolean pushState(int value, boolean flag)
    {
        if(value != 0 && value != 1 && flag)
        {
            if(!pushState(1, true))
            {
                return false;
            }
            if(!pushState(0, true))
            {
                return false;
            }
        }
        if((queueTail + 1 & 0x1f) == queueHead)
        {
            return false;
        }
        stateQueue[queueTail] = value;
        queueTail = ++queueTail & 0x1f;
        queueCount++;
        return true;
    }

    /**
     * Writes i1 into the slot before the head; paint moves the head back onto it next frame and
     * sends it message 0, so the old head state becomes active again, with message 0, when the
     * inserted one advances.
     */
    public static boolean pushStateFront(int i1)
    {
        if((queueTail + 1 & 0x1f) == queueHead)
        {
            return false;
        }
        queueRewind = true;
        stateQueue[(queueHead + 32 - 1) % 32] = i1;
        queueCount++;
        return true;
    }

    /**
     * Leaves the head state and discards it: its slot becomes -1 and the next state gets no
     * message 0.
     */
    public static void requestAdvance()
    {
        queueAdvance = true;
        queueDiscard = true;
    }

    /**
     * Drops every state after the head.
     */
    public static void resetQueue()
    {
        queueTail = (queueHead + 1) % 32;
        queueCount = 1;
    }

    /**
     * Returns the next real state after the head, skipping the 0 and 1 markers, or -1.
     */
    public static int peekState()
    {
        if(queueHead != queueTail)
        {
            for(int i1 = queueHead + 1 & 0x1f; i1 != queueTail; i1 = i1 + 1 & 0x1f)
            {
                if(stateQueue[i1] != 0 && stateQueue[i1] != 1)
                {
                    return stateQueue[i1];
                }
            }

        }
        return -1;
    }

    /**
     * Asks paint to move to the next slot; returns false when the ring is empty.
     */
    public static boolean advanceState()
    {
        if(queueHead != queueTail)
        {
            queueAdvance = true;
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Sends message i1 to the handler of the head state. paint sends 0 on entry, 1 and 2 every
     * frame and 3 before leaving, and showNotify sends 6. The markers 0 and 1 go to
     * MenuScreen.enterScreen and exitScreen; a code without a handler does nothing.
     */
    public static void dispatchAction(int i1)
    {
        if(stateQueue[queueHead] == 0)
        {
            MenuScreen.enterScreen(i1);
        } else
        if(stateQueue[queueHead] == 1)
        {
            MenuScreen.exitScreen(i1);
        } else
        if(stateQueue[queueHead] == 2)
        {
            MenuScreen.handleRedirect(i1);
        } else
        if(stateQueue[queueHead] == 42)
        {
            MenuScreen.handleFirstRun(i1);
        } else
        if(stateQueue[queueHead] == 3)
        {
            MenuScreen.handleLoadingScreen(i1);
        } else
        if(stateQueue[queueHead] == 5)
        {
            MenuScreen.handleSplashScreen(i1);
        } else
        if(stateQueue[queueHead] == 6)
        {
            MenuScreen.mainMenuScreen(i1);
        } else
        if(stateQueue[queueHead] == 40)
        {
            MenuScreen.pauseMenuScreen(i1);
        } else
        if(stateQueue[queueHead] == 7)
        {
            MenuScreen.levelStart(i1);
        } else
        if(stateQueue[queueHead] == 100)
        {
            MenuScreen.nextLevel(i1);
        } else
        if(stateQueue[queueHead] == 1000)
        {
            ScreenHandlers.statsScreen(i1);
        } else
        if(stateQueue[queueHead] == 101)
        {
            MenuScreen.retryScreen(i1);
        } else
        if(stateQueue[queueHead] == 8)
        {
            MenuScreen.resultChart(i1);
        } else
        if(stateQueue[queueHead] == 11)
        {
            MenuScreen.updateAbout(i1);
        } else
        if(stateQueue[queueHead] == 12)
        {
            MenuScreen.updateOptions(i1);
        } else
        if(stateQueue[queueHead] == 13)
        {
            ScreenHandlers.resultScreen(i1);
        } else
        if(stateQueue[queueHead] == 141)
        {
            MenuScreen.runScoreScreen(i1);
        } else
        if(stateQueue[queueHead] == 14)
        {
            ResultScreen.runScreen(i1);
        } else
        if(stateQueue[queueHead] == 140)
        {
            MenuScreen.runResultScreen(i1);
        } else
        if(stateQueue[queueHead] == 15)
        {
            LevelScreen.onState15(i1);
        } else
        if(stateQueue[queueHead] == 16)
        {
            LevelScreen.onState16(i1);
        } else
        if(stateQueue[queueHead] == 17)
        {
            LevelScreen.onState17(i1);
        } else
        if(stateQueue[queueHead] == 18)
        {
            LevelScreen.onState18(i1);
        } else
        if(stateQueue[queueHead] == 19)
        {
            LevelScreen.onState19(i1);
        } else
        if(stateQueue[queueHead] == 20)
        {
            LevelScreen.onState20(i1);
        } else
        if(stateQueue[queueHead] == 21)
        {
            LevelScreen.onState21(i1);
        } else
        if(stateQueue[queueHead] == 22)
        {
            LevelScreen.onState22(i1);
        } else
        if(stateQueue[queueHead] == 27)
        {
            LevelScreen.onState27(i1);
        } else
        if(stateQueue[queueHead] == 28)
        {
            LevelScreen.onState28(i1);
        } else
        if(stateQueue[queueHead] == 29)
        {
            LevelScreen.onState29(i1);
        } else
        if(stateQueue[queueHead] == 30)
        {
            LevelScreen.onState30(i1);
        } else
        if(stateQueue[queueHead] == 23)
        {
            LevelScreen.onState23(i1);
        } else
        if(stateQueue[queueHead] == 24)
        {
            LevelScreen.onState24(i1);
        } else
        if(stateQueue[queueHead] == 25)
        {
            LevelScreen.onState25(i1);
        } else
        if(stateQueue[queueHead] == 26)
        {
            LevelScreen.onState26(i1);
        } else
        if(stateQueue[queueHead] == 31)
        {
            LevelScreen.onState31(i1);
        } else
        if(stateQueue[queueHead] == 32)
        {
            LevelScreen.onState32(i1);
        } else
        if(stateQueue[queueHead] == 33)
        {
            LevelScreen.onState33(i1);
        } else
        if(stateQueue[queueHead] == 34)
        {
            LevelScreen.onState34(i1);
        } else
        if(stateQueue[queueHead] == 10)
        {
            MenuScreen.helpScreen(i1);
        } else
        if(stateQueue[queueHead] == 9)
        {
            MenuScreen.recordsScreen(i1);
        } else
        if(stateQueue[queueHead] == 41)
        {
            MenuScreen.confirmScreen(i1);
        } else
        if(stateQueue[queueHead] == 44)
        {
            MenuScreen.handleDateScreen(i1);
        } else
        if(stateQueue[queueHead] == 43)
        {
            MenuScreen.handleLanguageSelect(i1);
        } else
        if(stateQueue[queueHead] == 55)
        {
            MenuScreen.runIntroPhase(i1);
        } else
        if(stateQueue[queueHead] == 56)
        {
            MenuScreen.bonusScreen(i1);
        } else
        if(stateQueue[queueHead] == 57)
        {
            MenuScreen.serviceScreen(i1);
        }
    }

    /**
     * Draws string 218 centred at x 120 during the later half of each 800 ms, and not at all while
     * flashTimer runs.
     */
    public static void drawBlink(BitmapFont sprite, int i1, int j1, int k1)
    {
        if(flashTimer != 0)
        {
            return;
        }
        if(System.currentTimeMillis() % 800L > 400L)
        {
            sprite.drawString(gfx, strings[218], 120, j1, k1);
        }
    }

    /**
     * Full-screen canvas; initSession loads the save and queues the first state.
     */
    public GameCanvas()
    {
        setFullScreenMode(true);
        initSession();
        BitmapFont.collectGarbage();
    }

    /**
     * Frame loop of at most about one frame per 55 ms, calling repaint and waiting for paint.
     * While the loop is already running, another call to run loads all pending items and returns
     * instead. Clearing bit 1 of runFlags ends the loop, clears the display and destroys the
     * MIDlet.
     */
    public final void run()
    {
        setFullScreenMode(true);
        if((runFlags & 1) != 0)
        {
            while(loadTotal >= 0 && loadIndex < loadTotal) 
            {
                loadStep();
                Thread.yield();
            }
            return;
        }
        runFlags |= 1;
        while((runFlags & 1) != 0)
        {
            lastFrameTime = frameTime;
            // A frame over 300 ms, or the clock going back, counts as 100 ms, so a stall doesn't
            // jump the timers.
            if((frameDelta = (frameTime = System.currentTimeMillis()) - lastFrameTime) > 300L || frameDelta < 0L)
            {
                frameDelta = 100L;
            }
            repaint();
            Thread.yield();
            serviceRepaints();
            try
            {
                // Sleeps for the rest of 55 ms: a 20 ms frame sleeps 35.
                if(frameDelta < 55L && frameDelta >= 0L)
                {
                    Thread.sleep(55L - frameDelta);
                }
            }
            catch(Exception exception) { }
        }
        players = null;
        Display.getDisplay(GloftMBRC.instance).setCurrent(null);
        GloftMBRC.instance.destroyApp(true);
    }

    /**
     * One frame of input and state work while the canvas is shown. Keys held since the last frame
     * become this frame's presses and repeats, then the head state gets message 0 if just entered,
     * then 1 and 2; queued rewinds and advances take effect after that, so handlers see them next
     * frame. Errors are printed, not rethrown.
     */
    public final void paint(Graphics g1)
    {
        try
        {
            Graphics g2 = g1;
            if(menuScreen == null)
            {
                menuScreen = new MenuScreen();
            }
            if(levelScreen == null)
            {
                levelScreen = new LevelScreen();
            }
            if((runFlags & 2) == 0)
            {
                frameCount++;
                gfx = g2;
                keysPressed = keysHeld;
                if(pendingKey != -1)
                {
                    // A key held for more than 4 paints repeats every frame.
                    if(++keyHoldTicks > 4)
                    {
                        keysRepeated = pendingKey;
                    } else
                    {
                        keysRepeated = 0;
                    }
                } else
                {
                    keyHoldTicks = 0;
                    keysRepeated = 0;
                }
                // The soft-key flags 4096 and 8192 alone are passed to keyReleased of the shared
                // game instance.
                if(keysPressed == 4096)
                {
                    GloftMBRC.game.keyReleased(4096);
                } else
                if(keysPressed == 8192)
                {
                    GloftMBRC.game.keyReleased(8192);
                }
                keysReleased = 0;
                keysHeld = 0;
                if(enterPending)
                {
                    dispatchAction(0);
                    BitmapFont.fullClip = false;
                    enterPending = false;
                }
                // A page change starts an 18-frame flash that hides drawBlink's prompt.
                int j1 = pageNumber;
                dispatchAction(1);
                dispatchAction(2);
                if(pageNumber != j1)
                {
                    flashTimer = 18;
                }
                if(flashTimer > 0)
                {
                    flashTimer--;
                }
                // Applies pushStateFront: the head steps back onto the inserted state, and it gets
                // message 0 on the next frame.
                if(queueRewind)
                {
                    queueRewind = false;
                    queueHead = (queueHead + 32 - 1) % 32;
                    enterPending = true;
                }
                // On discard the finished slot is set to -1 and no message 0 follows. Otherwise the
                // next state gets message 0 on the next frame.
                if(queueAdvance)
                {
                    dispatchAction(3);
                    queueAdvance = false;
                    if(!queueDiscard)
                    {
                        enterPending = true;
                    } else
                    {
                        stateQueue[queueHead] = -1;
                    }
                    queueDiscard = false;
                    if(queueHead != queueTail)
                    {
                        queueHead = (queueHead + 1) % 32;
                        queueCount--;
                    }
                }
                frameCounter++;
                int k1;
                // The first game state (15 to 34) plays sound 14 once unless the timer warning
                // already played; entering state 6 plays sound 0 once.
                if((k1 = stateQueue[queueHead]) >= 15 && k1 <= 34 && !introPlayed && !warnPlayed)
                {
                    playSound(14);
                    warnPlayed = true;
                }
                if(k1 == 6 && !MenuScreen.introSoundPlayed)
                {
                    MenuScreen.introSoundPlayed = true;
                    playSound(0);
                }
                g2.setColor(16711935);
            }
            return;
        }
        catch(Error error)
        {
            System.out.println(error);
            error.printStackTrace();
            return;
        }
    }

    /**
     * On return to the screen: measures the hidden time, re-enables paint, drops any key state
     * from before, sends message 6, calls MenuScreen.resumeGame when hideNotify queued a pause,
     * and cancels any touch in progress with a release at (-1, -1), which lies in no region.
     */
    public final void showNotify()
    {
        if(pausedDuration != 0L)
        {
            pausedDuration = System.currentTimeMillis() - pausedDuration;
        }
        runFlags &= ~2;
        if((keysHeld | keysReleased | pendingKey | keyHoldTicks | keysPressed | keysRepeated) != 0)
        {
            keysRepeated = 0;
            keysPressed = 0;
            keyHoldTicks = 0;
            pendingKey = 0;
            keysReleased = 0;
            keysHeld = 0;
        }
        dispatchAction(6);
        if(pausePending)
        {
            MenuScreen.resumeGame(false);
            pausePending = false;
        }
        LevelScreen.refreshNeeded = true;
        pendingPick = -1;
        buttonPressed = false;
        pointerReleased(-1, -1);
    }

    /**
     * On leaving the screen: notes the time, and in a game state with more than one page stashes
     * the touch regions (unless already paused) and inserts pause state 40 in front. Sounds are
     * stopped in every case, paint is suspended, and two screens reset their cursors.
     */
    public final void hideNotify()
    {
        pausedDuration = System.currentTimeMillis();
        if(stateQueue[queueHead] >= 15 && stateQueue[queueHead] <= 34 && pageNumber > 1)
        {
            if(!MenuScreen.paused)
            {
                takePressed();
                takeReleased();
                saveTouchRegions();
                clearTouchRegions();
            }
            pausePending = true;
            pushStateFront(40);
        }
        if(stateQueue[queueHead] >= 5 && stateQueue[queueHead] <= 12 || stateQueue[queueHead] == 41 && stateQueue[(queueHead + 1) % 32] >= 5 && stateQueue[(queueHead + 1) % 32] <= 12 || stateQueue[queueHead] == 44)
        {
            System.out.println((new StringBuffer()).append(" m_iCurrentSound when hidenotify is ").append(currentSound).toString());
            stopSounds();
        } else
        {
            System.out.println((new StringBuffer()).append(" m_iCurrentSound when shownotify is ").append(currentSound).toString());
            stopSounds();
        }
        runFlags |= 2;
        // The pause menu restarts at option 0 unless the slot before it holds state 41.
        if(stateQueue[queueHead] == 40 && stateQueue[(queueHead + 32 - 1) % 32] != 41)
        {
            optionCursor = 0;
        }
        if(stateQueue[queueHead] == 55 && scratch != null)
        {
            scratch[0] = 0;
        }
    }

    /**
     * ORs the key's flag into keysHeld, so several presses between frames are all seen; pendingKey
     * drives repeats. Unmapped keys add 0.
     */
    protected final void keyPressed(int i1)
    {
        int j1 = keyToAction(i1);
        keysHeld |= j1;
        pendingKey = j1;
    }

    /**
     * Regions are checked from the last added, so the first added that holds the point wins.
     * pointerDragged repeats this on every move, and a drag that leaves the pressed region cancels
     * the press.
     */
    protected final void pointerPressed(int i1, int j1)
    {
        MenuRenderer.onPressed(i1, j1);
        pointerDragging = false;
        pointerX = i1;
        pointerY = j1;
        try
        {
            for(int i2 = touchRegions.size() - 1; i2 >= 0; i2--)
            {
                ListItem listitem;
                if((listitem = (ListItem)touchRegions.elementAt(i2)).contains(i1, j1))
                {
                    pressedRegion = listitem;
                    pressedIndex = listitem.id;
                    dragRegion = listitem;
                } else
                {
                    pressedIndex = -1;
                    releasedIndex = -1;
                }
            }

            if(dragRegion != null && !dragRegion.contains(i1, j1))
            {
                pressedRegion = null;
                dragRegion = null;
                pressedIndex = -1;
                releasedIndex = -1;
                pendingPick = -1;
                buttonPressed = false;
            }
        }
        catch(Exception exception)
        {
            System.out.println(exception.toString());
        }
    }

    /**
     * A tap counts when released inside the pressed region, or anywhere after a drag that stayed
     * in it; anything else clears the press and the answer highlight.
     */
    protected final void pointerReleased(int i1, int j1)
    {
        MenuRenderer.onReleased(i1, j1);
        if(pointerDragging && pressedIndex != -1)
        {
            releasedIndex = pressedRegion.id;
            pressedIndex = -1;
            pressedRegion = null;
        } else
        if(pressedRegion != null && pressedRegion.contains(i1, j1))
        {
            releasedIndex = pressedRegion.id;
            pressedIndex = -1;
            pressedRegion = null;
        } else
        {
            releasedIndex = -1;
            pressedIndex = -1;
            pressedRegion = null;
            pendingPick = -1;
            buttonPressed = false;
        }
        pointerDragging = false;
        dragRegion = null;
        pointerX = -1;
        pointerY = -1;
    }

    /**
     * Re-runs the press hit test at the new point.
     */
    protected final void pointerDragged(int i1, int j1)
    {
        MenuRenderer.onDragged(i1, j1);
        if(!pointerDragging)
        {
            System.currentTimeMillis();
        }
        pointerDragging = true;
        try
        {
            pointerPressed(i1, j1);
        }
        catch(Exception exception)
        {
            System.out.println(exception.toString());
        }
    }

    /**
     * Empties the live region list; updateTimers and hideNotify save it with saveTouchRegions
     * before doing so.
     */
    public static void clearTouchRegions()
    {
        if(touchRegions != null)
        {
            touchRegions.removeAllElements();
            System.gc();
        }
    }

    public static void clearSavedRegions()
    {
        if(savedTouchRegions != null)
        {
            savedTouchRegions.removeAllElements();
            System.gc();
        }
    }

    /**
     * Copies the region references; restoreTouchRegions adds them back later.
     */
    private static void saveTouchRegions()
    {
        if(touchRegions != null)
        {
            savedTouchRegions = new Vector(touchRegions.size());
            for(int i1 = 0; i1 < touchRegions.size(); i1++)
            {
                savedTouchRegions.addElement(touchRegions.elementAt(i1));
            }

        } else
        {
            System.out.println("rectVectore is Null");
        }
    }

    /**
     * Adds back each saved region whose id isn't live, then empties the saved list.
     */
    public static void restoreTouchRegions()
    {
        if(savedTouchRegions == null)
        {
            return;
        }
        if(touchRegions == null)
        {
            return;
        }
        for(int i1 = 0; i1 < savedTouchRegions.size(); i1++)
        {
            if(!hasTouchRegion(((ListItem)savedTouchRegions.elementAt(i1)).id))
            {
                touchRegions.addElement(savedTouchRegions.elementAt(i1));
            }
        }

        savedTouchRegions.removeAllElements();
        System.gc();
    }

    /**
     * Adds a ListItem region unless one with the same id exists; a new region clears the press and
     * tap state, except while state 27 is at the head.
     */
    public static void addTouchRegion(int i1, int j1, int k1, int l1, int i2)
    {
        if(!hasTouchRegion(i2))
        {
            ListItem listitem = new ListItem(GloftMBRC.game, i1, j1, k1, l1, i2);
            touchRegions.addElement(listitem);
            if(stateQueue[queueHead] != 27)
            {
                pressedRegion = null;
                pressedIndex = -1;
                releasedIndex = -1;
            }
        }
    }

    /**
     * Removes the newest region with this id, one per call.
     */
    public static void removeTouchRegion(int value)
    {
        for(int j1 = touchRegions.size() - 1; j1 >= 0; j1--)
        {
            ListItem listitem;
            if((listitem = (ListItem)touchRegions.elementAt(j1)).id == value)
            {
                touchRegions.removeElementAt(j1);
                return;
            }
        }

    }

    private static boolean hasTouchRegion(int i1)
    {
        for(int j1 = touchRegions.size() - 1; j1 >= 0; j1--)
        {
            if(((ListItem)touchRegions.elementAt(j1)).id == i1)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Full-screen tap region with id 0; addTouchRegion skips it while another region 0, such as an
     * answer box, is still there, so the quiz removes those first.
     */
    public static void addFullScreenRegion()
    {
        addTouchRegion(0, 0, 240, 378, 0);
    }

    public static void removeFullScreenRegion()
    {
        removeTouchRegion(0);
    }

    /**
     * Id of the region held down, or -1, without consuming it.
     */
    public static int getPressedRegion()
    {
        int i1 = -1;
        if(pressedRegion != null)
        {
            i1 = pressedRegion.id;
        }
        return i1;
    }

    /**
     * Returns the held region's id and clears the press.
     */
    private static int takePressed()
    {
        int i1 = -1;
        if(pressedRegion != null)
        {
            i1 = pressedRegion.id;
            pressedRegion = null;
            pressedIndex = -1;
        }
        return i1;
    }

    public static int getReleasedRegion()
    {
        return releasedIndex;
    }

    /**
     * All regions under the last pointer point, newest first; also ends drag mode.
     */
    public static Vector regionsAt()
    {
        pointerDragging = false;
        Vector vector = new Vector(4);
        for(int i1 = touchRegions.size() - 1; i1 >= 0; i1--)
        {
            ListItem listitem;
            if((listitem = (ListItem)touchRegions.elementAt(i1)).contains(pointerX, pointerY))
            {
                vector.addElement(listitem);
            }
        }

        return vector;
    }

    /**
     * Returns the last tap's region id and clears it, so each tap is handled once.
     */
    public static int takeReleased()
    {
        int i1 = releasedIndex;
        releasedIndex = -1;
        return i1;
    }

    public static void setKeysPressed(int i1)
    {
        keysPressed = i1;
    }

    /**
     * Records the release and stops key repeat; keysReleased is cleared at the next paint.
     */
    protected final void keyReleased(int value)
    {
        int j1 = keyToAction(value);
        keysReleased |= j1;
        pendingKey = -1;
    }

    /**
     * Maps a key code, sign ignored, to an action flag: codes 48 to 57 (digits 0 to 9) give bits 0
     * to 9, 35 and 42 give 0x400 and 0x800, and the other listed codes give the higher flags, so
     * -5 becomes 0x40000. Anything else gives 0.
     */
    private static int keyToAction(int i1)
    {
        if(i1 < 0)
        {
            i1 = -i1;
        }
        switch(i1)
        {
        case -8:
        case 8:
            return 4096;

        case 1:
            return 16384;

        case 2:
            return 131072;

        case 3:
            return 32768;

        case 4:
            return 65536;

        case 5:
        case 20:
            return 262144;

        case 6:
            return 8192;

        case 23:
            return 524288;

        case 24:
            return 1048576;

        case 35:
            return 1024;

        case 42:
            return 2048;

        case 48:
            return 1;

        case 49:
            return 2;

        case 50:
            return 4;

        case 51:
            return 8;

        case 52:
            return 16;

        case 53:
            return 32;

        case 54:
            return 64;

        case 55:
            return 128;

        case 56:
            return 256;

        case 57:
            return 512;
        }
        return 0;
    }

    /**
     * Closes the pack stream, ignoring errors, and resets the read position.
     */
    private static void closePackStream()
    {
        try
        {
            resStream.close();
        }
        catch(Exception exception) { }
        resStream = null;
        resOffset = 0;
    }

    /**
     * Parses a string pack: a big-endian 2-byte count, then one 2-byte length per string, then the
     * UTF-8 bodies back to back; a header of 00 03 means three strings. Returns null for no data
     * or a count of 0.
     */
    private static String[] parseStringPack(byte abyte0[])
    {
        if(abyte0 == null)
        {
            System.out.println("Please check your string pack again");
            return null;
        }
        int i1 = 0;
        int j1 = (abyte0[0] & 0xff) << 8 | abyte0[1] & 0xff;
        i1 += 2;
        if(j1 <= 0)
        {
            System.out.println("Please check your string pack again");
            return null;
        }
        String as[] = new String[j1];
        int ai1[] = new int[j1];
        for(int i2 = 0; i2 < j1; i2++)
        {
            ai1[i2] = (abyte0[i1] & 0xff) << 8 | abyte0[i1 + 1] & 0xff;
            i1 += 2;
        }

        for(int j2 = 0; j2 < j1; j2++)
        {
            try
            {
                as[j2] = new String(abyte0, i1, ai1[j2], "UTF-8");
                i1 += ai1[j2];
            }
            catch(Exception exception) { }
        }

        return as;
    }

    /**
     * Replaces the first occurrence of s1 in s with s2; s1 must occur, since an indexOf result of
     * -1 would make substring throw.
     */
    public static String replaceText(String s, String s1, String s2)
    {
        int i1 = s.indexOf(s1);
        return new StringBuffer().append(s.substring(0, i1)).append(s2).append(s.substring(i1 + s1.length())).toString();
    }

    /**
     * Reads resource i1 from its pack: three tables give the pack, offset and length, and the pack
     * is copied into memory, skipped to the offset and read. Example: id 3 lies in pack 2 at 8668
     * for 11208 bytes, right after id 2 at offset 0 with length 8668. flag chooses between closing
     * the stream and advancing resOffset.
     */
    public static byte[] loadResource(int i1, boolean flag)
    {
        // pack that holds the resource
        int j1;
        switch(i1)
        {
        case 0:
            j1 = 0;
            break;

        case 1:
            j1 = 1;
            break;

        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
            j1 = 2;
            break;

        case 23:
        case 24:
        case 25:
            j1 = 3;
            break;

        case 26:
        case 27:
        case 28:
            j1 = 4;
            break;

        case 29:
        case 30:
        case 31:
        case 32:
        case 33:
        case 34:
        case 35:
        case 36:
            j1 = 5;
            break;

        case 37:
        case 38:
        case 39:
            j1 = 6;
            break;

        case 40:
        case 41:
            j1 = 7;
            break;

        case 42:
            j1 = 8;
            break;

        case 43:
        case 44:
            j1 = 9;
            break;

        case 45:
        case 46:
        case 47:
        case 48:
            j1 = 10;
            break;

        case 49:
        case 50:
            j1 = 11;
            break;

        case 51:
        case 52:
            j1 = 12;
            break;

        case 53:
            j1 = 13;
            break;

        case 54:
        case 55:
        case 56:
            j1 = 14;
            break;

        case 57:
        case 58:
        case 59:
        case 60:
        case 61:
        case 62:
            j1 = 15;
            break;

        case 63:
        case 64:
        case 65:
            j1 = 16;
            break;

        case 66:
            j1 = 17;
            break;

        case 67:
            j1 = 18;
            break;

        case 68:
            j1 = 19;
            break;

        case 69:
        case 70:
        case 71:
        case 72:
        case 73:
        case 74:
        case 75:
            j1 = 20;
            break;

        case 76:
        case 77:
            j1 = 21;
            break;

        case 78:
        case 79:
            j1 = 22;
            break;

        case 80:
        case 81:
            j1 = 23;
            break;

        case 82:
            j1 = 24;
            break;

        case 83:
            j1 = 25;
            break;

        case 84:
            j1 = 26;
            break;

        case 85:
            j1 = 27;
            break;

        case 86:
        case 87:
        case 88:
        case 89:
        case 90:
        case 91:
        case 92:
        case 93:
        case 94:
        case 95:
        case 96:
        case 97:
        case 98:
        case 99:
        case 100:
        case 101:
        case 102:
        case 103:
        case 104:
        case 105:
        case 106:
        case 107:
        case 108:
        case 109:
            j1 = 28;
            break;

        default:
            j1 = -1;
            break;
        }
        // offset of the resource inside its pack
        int i2;
        switch(i1)
        {
        case 0:
            i2 = 0;
            break;

        case 1:
            i2 = 0;
            break;

        case 2:
            i2 = 0;
            break;

        case 3:
            i2 = 8668;
            break;

        case 4:
            i2 = 19876;
            break;

        case 5:
            i2 = 31536;
            break;

        case 6:
            i2 = 33578;
            break;

        case 7:
            i2 = 49130;
            break;

        case 8:
            i2 = 72687;
            break;

        case 9:
            i2 = 117708;
            break;

        case 10:
            i2 = 130178;
            break;

        case 11:
            i2 = 159183;
            break;

        case 12:
            i2 = 163713;
            break;

        case 13:
            i2 = 163948;
            break;

        case 14:
            i2 = 169161;
            break;

        case 15:
            i2 = 171743;
            break;

        case 16:
            i2 = 225593;
            break;

        case 17:
            i2 = 227512;
            break;

        case 18:
            i2 = 228014;
            break;

        case 19:
            i2 = 229016;
            break;

        case 20:
            i2 = 231186;
            break;

        case 21:
            i2 = 234112;
            break;

        case 22:
            i2 = 237340;
            break;

        case 23:
            i2 = 0;
            break;

        case 24:
            i2 = 72264;
            break;

        case 25:
            i2 = 78346;
            break;

        case 26:
            i2 = 0;
            break;

        case 27:
            i2 = 14418;
            break;

        case 28:
            i2 = 14824;
            break;

        case 29:
            i2 = 0;
            break;

        case 30:
            i2 = 6132;
            break;

        case 31:
            i2 = 14305;
            break;

        case 32:
            i2 = 25385;
            break;

        case 33:
            i2 = 32165;
            break;

        case 34:
            i2 = 39443;
            break;

        case 35:
            i2 = 47197;
            break;

        case 36:
            i2 = 58628;
            break;

        case 37:
            i2 = 0;
            break;

        case 38:
            i2 = 2286;
            break;

        case 39:
            i2 = 10372;
            break;

        case 40:
            i2 = 0;
            break;

        case 41:
            i2 = 57377;
            break;

        case 42:
            i2 = 0;
            break;

        case 43:
            i2 = 0;
            break;

        case 44:
            i2 = 9327;
            break;

        case 45:
            i2 = 0;
            break;

        case 46:
            i2 = 30449;
            break;

        case 47:
            i2 = 43036;
            break;

        case 48:
            i2 = 52342;
            break;

        case 49:
            i2 = 0;
            break;

        case 50:
            i2 = 7219;
            break;

        case 51:
            i2 = 0;
            break;

        case 52:
            i2 = 388;
            break;

        case 53:
            i2 = 0;
            break;

        case 54:
            i2 = 0;
            break;

        case 55:
            i2 = 1354;
            break;

        case 56:
            i2 = 35260;
            break;

        case 57:
            i2 = 0;
            break;

        case 58:
            i2 = 9310;
            break;

        case 59:
            i2 = 10802;
            break;

        case 60:
            i2 = 33384;
            break;

        case 61:
            i2 = 55978;
            break;

        case 62:
            i2 = 57927;
            break;

        case 63:
            i2 = 0;
            break;

        case 64:
            i2 = 41400;
            break;

        case 65:
            i2 = 46748;
            break;

        case 66:
            i2 = 0;
            break;

        case 67:
            i2 = 0;
            break;

        case 68:
            i2 = 0;
            break;

        case 69:
            i2 = 0;
            break;

        case 70:
            i2 = 29312;
            break;

        case 71:
            i2 = 61149;
            break;

        case 72:
            i2 = 94122;
            break;

        case 73:
            i2 = 124818;
            break;

        case 74:
            i2 = 157186;
            break;

        case 75:
            i2 = 187875;
            break;

        case 76:
            i2 = 0;
            break;

        case 77:
            i2 = 61641;
            break;

        case 78:
            i2 = 0;
            break;

        case 79:
            i2 = 4529;
            break;

        case 80:
            i2 = 0;
            break;

        case 81:
            i2 = 5480;
            break;

        case 82:
            i2 = 0;
            break;

        case 83:
            i2 = 0;
            break;

        case 84:
            i2 = 0;
            break;

        case 85:
            i2 = 0;
            break;

        case 86:
            i2 = 0;
            break;

        case 87:
            i2 = 849;
            break;

        case 88:
            i2 = 1454;
            break;

        case 89:
            i2 = 1747;
            break;

        case 90:
            i2 = 1888;
            break;

        case 91:
            i2 = 2130;
            break;

        case 92:
            i2 = 2307;
            break;

        case 93:
            i2 = 2491;
            break;

        case 94:
            i2 = 2696;
            break;

        case 95:
            i2 = 2875;
            break;

        case 96:
            i2 = 3018;
            break;

        case 97:
            i2 = 3322;
            break;

        case 98:
            i2 = 3673;
            break;

        case 99:
            i2 = 4086;
            break;

        case 100:
            i2 = 4305;
            break;

        case 101:
            i2 = 4524;
            break;

        case 102:
            i2 = 4767;
            break;

        case 103:
            i2 = 4884;
            break;

        case 104:
            i2 = 5150;
            break;

        case 105:
            i2 = 5410;
            break;

        case 106:
            i2 = 5650;
            break;

        case 107:
            i2 = 5959;
            break;

        case 108:
            i2 = 6680;
            break;

        case 109:
            i2 = 6956;
            break;

        default:
            i2 = -1;
            break;
        }
        // length of the resource in bytes
        int k2;
        switch(i1)
        {
        case 0:
            k2 = 2436;
            break;

        case 1:
            k2 = 42402;
            break;

        case 2:
            k2 = 8668;
            break;

        case 3:
            k2 = 11208;
            break;

        case 4:
            k2 = 11660;
            break;

        case 5:
            k2 = 2042;
            break;

        case 6:
            k2 = 15552;
            break;

        case 7:
            k2 = 23557;
            break;

        case 8:
            k2 = 45021;
            break;

        case 9:
            k2 = 12470;
            break;

        case 10:
            k2 = 29005;
            break;

        case 11:
            k2 = 4530;
            break;

        case 12:
            k2 = 235;
            break;

        case 13:
            k2 = 5213;
            break;

        case 14:
            k2 = 2582;
            break;

        case 15:
            k2 = 53850;
            break;

        case 16:
            k2 = 1919;
            break;

        case 17:
            k2 = 502;
            break;

        case 18:
            k2 = 1002;
            break;

        case 19:
            k2 = 2170;
            break;

        case 20:
            k2 = 2926;
            break;

        case 21:
            k2 = 3228;
            break;

        case 22:
            k2 = 57654;
            break;

        case 23:
            k2 = 72264;
            break;

        case 24:
            k2 = 6082;
            break;

        case 25:
            k2 = 936;
            break;

        case 26:
            k2 = 14418;
            break;

        case 27:
            k2 = 406;
            break;

        case 28:
            k2 = 9147;
            break;

        case 29:
            k2 = 6132;
            break;

        case 30:
            k2 = 8173;
            break;

        case 31:
            k2 = 11080;
            break;

        case 32:
            k2 = 6780;
            break;

        case 33:
            k2 = 7278;
            break;

        case 34:
            k2 = 7754;
            break;

        case 35:
            k2 = 11431;
            break;

        case 36:
            k2 = 6471;
            break;

        case 37:
            k2 = 2286;
            break;

        case 38:
            k2 = 8086;
            break;

        case 39:
            k2 = 7997;
            break;

        case 40:
            k2 = 57377;
            break;

        case 41:
            k2 = 20967;
            break;

        case 42:
            k2 = 6077;
            break;

        case 43:
            k2 = 9327;
            break;

        case 44:
            k2 = 1598;
            break;

        case 45:
            k2 = 30449;
            break;

        case 46:
            k2 = 12587;
            break;

        case 47:
            k2 = 9306;
            break;

        case 48:
            k2 = 1598;
            break;

        case 49:
            k2 = 7219;
            break;

        case 50:
            k2 = 1536;
            break;

        case 51:
            k2 = 388;
            break;

        case 52:
            k2 = 883;
            break;

        case 53:
            k2 = 6215;
            break;

        case 54:
            k2 = 1354;
            break;

        case 55:
            k2 = 33906;
            break;

        case 56:
            k2 = 1598;
            break;

        case 57:
            k2 = 9310;
            break;

        case 58:
            k2 = 1492;
            break;

        case 59:
            k2 = 22582;
            break;

        case 60:
            k2 = 22594;
            break;

        case 61:
            k2 = 1949;
            break;

        case 62:
            k2 = 1598;
            break;

        case 63:
            k2 = 41400;
            break;

        case 64:
            k2 = 5348;
            break;

        case 65:
            k2 = 16594;
            break;

        case 66:
            k2 = 9670;
            break;

        case 67:
            k2 = 34780;
            break;

        case 68:
            k2 = 12330;
            break;

        case 69:
            k2 = 29312;
            break;

        case 70:
            k2 = 31837;
            break;

        case 71:
            k2 = 32973;
            break;

        case 72:
            k2 = 30696;
            break;

        case 73:
            k2 = 32368;
            break;

        case 74:
            k2 = 30689;
            break;

        case 75:
            k2 = 32273;
            break;

        case 76:
            k2 = 61641;
            break;

        case 77:
            k2 = 28941;
            break;

        case 78:
            k2 = 4529;
            break;

        case 79:
            k2 = 5387;
            break;

        case 80:
            k2 = 5480;
            break;

        case 81:
            k2 = 1288;
            break;

        case 82:
            k2 = 17013;
            break;

        case 83:
            k2 = 6868;
            break;

        case 84:
            k2 = 778;
            break;

        case 85:
            k2 = 1710;
            break;

        case 86:
            k2 = 849;
            break;

        case 87:
            k2 = 605;
            break;

        case 88:
            k2 = 293;
            break;

        case 89:
            k2 = 141;
            break;

        case 90:
            k2 = 242;
            break;

        case 91:
            k2 = 177;
            break;

        case 92:
            k2 = 184;
            break;

        case 93:
            k2 = 205;
            break;

        case 94:
            k2 = 179;
            break;

        case 95:
            k2 = 143;
            break;

        case 96:
            k2 = 304;
            break;

        case 97:
            k2 = 351;
            break;

        case 98:
            k2 = 413;
            break;

        case 99:
            k2 = 219;
            break;

        case 100:
            k2 = 219;
            break;

        case 101:
            k2 = 243;
            break;

        case 102:
            k2 = 117;
            break;

        case 103:
            k2 = 266;
            break;

        case 104:
            k2 = 260;
            break;

        case 105:
            k2 = 240;
            break;

        case 106:
            k2 = 309;
            break;

        case 107:
            k2 = 721;
            break;

        case 108:
            k2 = 276;
            break;

        case 109:
            k2 = 1257;
            break;

        default:
            k2 = -1;
            break;
        }
        // Changing packs closes the open stream.
        if(currentPack != j1)
        {
            if(resStream != null)
            {
                closePackStream();
            }
            currentPack = j1;
        }
        if(resStream == null)
        {
            try
            {
                Class class1 = GloftMBRC.instance.getClass();
                StringBuffer stringbuffer = new StringBuffer().append("/");
                String s;
                switch(i1)
                {
                case 0:
                    s = "ONLINE";
                    break;

                case 1:
                    s = "SPRITES_GAMELOFT";
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                    s = "SPRITES_COMMON";
                    break;

                case 23:
                case 24:
                case 25:
                    s = "SPRITES_BG";
                    break;

                case 26:
                case 27:
                case 28:
                    s = "SPRITES_MENU";
                    break;

                case 29:
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36:
                    s = "MUSICS";
                    break;

                case 37:
                case 38:
                case 39:
                    s = "SPRITES_COUNTDOWN";
                    break;

                case 40:
                case 41:
                    s = "SPRITES_FACES";
                    break;

                case 42:
                    s = "SPRITES_COMBINE";
                    break;

                case 43:
                case 44:
                    s = "SPRITES_MATCHES";
                    break;

                case 45:
                case 46:
                case 47:
                case 48:
                    s = "SPRITES_BUBBLES";
                    break;

                case 49:
                case 50:
                    s = "SPRITES_SAILORFROG";
                    break;

                case 51:
                case 52:
                    s = "SPRITES_CONSTELLATIONS";
                    break;

                case 53:
                    s = "SPRITES_ILLUMINATE";
                    break;

                case 54:
                case 55:
                case 56:
                    s = "SPRITES_PITSTOP";
                    break;

                case 57:
                case 58:
                case 59:
                case 60:
                case 61:
                case 62:
                    s = "SPRITES_CASINO";
                    break;

                case 63:
                case 64:
                case 65:
                    s = "SPRITES_FRACTIONS";
                    break;

                case 66:
                    s = "SPRITES_YESORNO";
                    break;

                case 67:
                    s = "SPRITES_DOMINO";
                    break;

                case 68:
                    s = "SPRITES_SHAKERS";
                    break;

                case 69:
                case 70:
                case 71:
                case 72:
                case 73:
                case 74:
                case 75:
                    s = "STRINGS";
                    break;

                case 76:
                case 77:
                    s = "SPRITES_INTRO";
                    break;

                case 78:
                case 79:
                    s = "SPRITES_GRADE";
                    break;

                case 80:
                case 81:
                    s = "SPRITES_STRESS";
                    break;

                case 82:
                    s = "SPRITES_NUMBERS";
                    break;

                case 83:
                    s = "SPRITES_ESCAPE";
                    break;

                case 84:
                    s = "BALANCEDB";
                    break;

                case 85:
                    s = "COMMON_DATA";
                    break;

                case 86:
                case 87:
                case 88:
                case 89:
                case 90:
                case 91:
                case 92:
                case 93:
                case 94:
                case 95:
                case 96:
                case 97:
                case 98:
                case 99:
                case 100:
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                case 108:
                case 109:
                    s = "COMMON_GAMESOUNDS";
                    break;

                default:
                    s = "";
                    break;
                }
                // The whole pack is copied into memory and wrapped in a ByteArrayInputStream. The
                // skips below then move exactly, and the pack can be read piece by piece without
                // going back to the jar. It is read to its end: available() and a single read may
                // give less than the whole pack.
                resStream = class1.getResourceAsStream(stringbuffer.append(s).toString());
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                byte abyte0[] = new byte[1024];
                for(int k3; (k3 = resStream.read(abyte0)) > 0;)
                {
                    bytearrayoutputstream.write(abyte0, 0, k3);
                }
                resStream.close();
                System.gc();
                resStream = new ByteArrayInputStream(bytearrayoutputstream.toByteArray());
                System.gc();
            }
            catch(Exception exception) { }
            // mark(0) on a ByteArrayInputStream records its start; resOffset counts from there.
            resStream.mark(0);
            resOffset = 0;
        }
        int l2;
        // A resource behind resOffset returns null, since the stream is not rewound.
        if((l2 = i2 - resOffset) >= 0)
        {
            try
            {
                // skip may move less than asked, so it repeats for the rest.
                long l1 = resStream.skip(l2);
                for(; l1 < l2; l1 = resStream.skip(l2))
                {
                    l2 = (int)(l2 - l1);
                }

                byte abyte1[] = new byte[k2];
                // The bytes come from memory, so one read fills the buffer unless the pack ends
                // early.
                resStream.read(abyte1, 0, k2);
                if(flag)
                {
                    closePackStream();
                } else
                {
                    resOffset += l2 + k2;
                }
                resStream = null;
                return abyte1;
            }
            catch(Exception exception1)
            {
                return null;
            }
        } else
        {
            return null;
        }
    }
}
