/*
 * Drives the game from one MIDP Canvas that is also the Runnable frame loop, and keeps the shared
 * game state in static fields that the ScreenManager and ShapeRenderer handlers read and write.
 * run() repaints about every 55 ms. paint() calls update(), which turns the key events gathered
 * since the last frame into bit masks, sends numbered events to the handler of the state at the
 * head of a 32-slot ring buffer, and then applies any queued state change. Resources are read from
 * packed files in the JAR, one step per loadNext call, using switch tables that give each id's
 * file, offset and size. Round scoring adjusts difficulty after each answer and records results
 * and statistics in a 782-byte buffer, which accessSave writes to or reads from a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Nearly every member is static. The instance methods are the Canvas and Runnable callbacks, and
 * they feed that class-wide state or act on it.
 */
public final class GameCore extends Canvas implements Runnable {
    static int defaultLimit = 29000;
    public static ScreenManager screenManager;
    public static ShapeRenderer shapeRenderer;

    // Progressive loading
    public static int loadStep;
    /**
     * Number of loadNext steps in the current load: the sum of the six counts below, taken at step
     * 0. loadStep runs from 0 up to this value.
     */
    public static int loadTotal;
    public static int gameSpriteCount;
    /**
     * Two ints per game sprite slot: the resource id at index 2 * slot and the argument passed to
     * UiHelper.setup at 2 * slot + 1. loadNext skips a slot whose id is negative. The common and
     * screen id arrays use the same layout.
     */
    public static int[] gameSpriteIds;
    public static UiHelper[] gameSprites;
    public static int commonSpriteCount;
    public static int[] commonSpriteIds;
    public static UiHelper[] commonSprites;
    public static int screenSpriteCount;
    public static int[] screenSpriteIds;
    public static UiHelper[] screenSprites;
    public static int gameDataCount;
    /**
     * One resource id per slot, unlike the sprite id arrays; loadNext stores the raw bytes of each
     * resource in gameData.
     */
    public static int[] gameDataIds;
    public static Object[] gameData;
    public static int commonDataCount;
    public static int[] commonDataIds;
    public static Object[] commonData;
    /**
     * String table decoded from the first common data slot during loading. Text elsewhere is
     * reached by fixed index into this array.
     */
    public static String[] strings;
    /**
     * Unsigned big-endian 16-bit values from the second common data slot. Entries 3 to 7, 9 and 10
     * are global multipliers used by registerAnswer. tuning[1] and tuning[2] locate the per-game
     * blocks: the block for game state s starts at 3 + tuning[1] + tuning[2] * (s - 15).
     */
    public static int[] tuning;
    /**
     * Digit array for date entry. validateDate reads the month from indexes 3 and 4, the day from
     * 5 and 6 and a four-digit year from 7 to 10; hideNotify zeroes index 0.
     */
    public static int[] dateDigits;
    public static long[] entryValues;
    public static String[] entryTexts;
    public static boolean showLoading;
    public static int soundCount;
    public static int[] soundIds;
    /**
     * Holds sound resources while loading. finishLoading moves the array to soundData, which is
     * the array playSound reads.
     */
    public static Object[] sounds;
    /**
     * Priority per sound id. playSound will not interrupt a started sound with a sound of lower
     * priority.
     */
    public static int[] soundPriorities;
    public static int reservedX;
    public static int reservedY;
    public static int axisEndX;
    public static int axisTopY;

    // Countdown timer
    public static int timerMode;
    /**
     * Countdown length in seconds. timerElapsed counts milliseconds, so the time left is
     * timerSeconds - timerElapsed / 1000.
     */
    public static int timerSeconds;
    public static int timerElapsed;
    /**
     * Set by startRound and cleared when updateCountdown finishes, so the round clock does not run
     * during the countdown before the round.
     */
    public static boolean timerFrozen;
    /**
     * 0 stops updateTimer, 2 pauses it unless forced, and 3 halves its time step unless forced.
     * Any other value runs normally.
     */
    static int timerState = 1;
    public static boolean textPageToggle;

    // Menu selection
    public static int menuFlags;
    /**
     * Behaviour bits read by updateMenu. With value 0 the selection skips items whose bit in
     * menuMask is clear and stops at the ends. Bit 1 makes the selection wrap, and bit 2 moves it
     * through items in pairs, with vertical steps of two.
     */
    public static int menuItemCount;
    public static int menuSelection;
    /**
     * Selection held before the last move that changed it; the upward move in pair mode compares
     * against it.
     */
    public static int menuPrevious;
    /**
     * Bit n set means item n can be selected. It is checked only when menuFlags is 0.
     */
    public static int menuMask;
    static boolean cheatsEnabled;

    // Round scoring
    public static int score;
    public static byte startDifficulty;
    public static byte minDifficulty;
    public static byte maxDifficulty;
    public static byte difficulty;
    public static int fastTimeMin;
    public static int fastTimeMax;
    public static int slowTimeMin;
    public static int slowTimeMax;
    public static int fastThreshold;
    public static int slowThreshold;
    /**
     * Milliseconds spent on the current question. updateRound adds the frame time only while the
     * value is non-negative, and startRound and registerAnswer set it back to -1.
     */
    public static int answerTime;
    public static int streak;
    /**
     * Set by registerAnswer to 1 for fast, -1 for slow and 0 in between; drawResult shows a note
     * for 1 and -1.
     */
    public static int speedRating;
    public static int pointsMin;
    public static int pointsMax;
    public static int[] levelPoints;
    public static int dayOfMonth;
    public static int hour;
    public static int amPm;
    public static int enteredNumber;
    public static int rightSoftkey;
    public static int leftSoftkey;
    public static int softkeyPressed;
    /**
     * The whole persistent profile: 782 bytes written to and read from the record store as one
     * record. Multi-byte values are little-endian, as setShort and setInt store them.
     */
    public static byte[] saveData;
    public static boolean firstRun;

    // Palettes, indexed by category
    static final int[] barColors;
    static final int[] headerTopColors;
    static final int[] headerBottomColors;
    static final int[] boxTopColors;
    static final int[] boxBottomColors;
    static final int[] accentColors;

    // Gradient state (colour channels in 8.8 fixed point)
    static int gradRed;
    static int gradGreen;
    static int gradBlue;
    static int gradEndRed;
    static int gradEndGreen;
    static int gradEndBlue;
    /**
     * Row height in pixels. setGradientArea turns a step of 0 into 1.
     */
    static int gradStep;
    static int gradLeft;
    static int gradRight;
    static int gradTop;
    static int gradBottom;
    static int gradRows;
    /**
     * Per-row change of each channel, computed as (start - end) / rows and subtracted, so a
     * channel that rises towards the end colour has a negative delta.
     */
    static int gradRedDelta;
    static int gradGreenDelta;
    static int gradBlueDelta;

    public static int countdownTime;
    public static int feedbackTime;
    public static boolean feedbackActive;
    public static int countdownStage;
    public static int choice;
    public static int quizIndex;
    public static int textPage;
    static boolean resultAnimPending;
    /**
     * Three groups of four colours, one colour per band. A button picks group 0, 1 or 2 through
     * colorOffset, which is 0, 4 or 8.
     */
    static final int[] wideButtonColors;
    /**
     * Band heights stacked from the top of a wide button: 2 + 9 + 5 + 5 = 21 pixels inside a
     * 22-pixel bevel.
     */
    static final int[] wideButtonBands;
    static final int[] mediumButtonColors;
    static final int[] mediumButtonBands;
    static final int[] smallButtonColors;
    static final int[] smallButtonBands;
    static final int[] titleBarColors;
    static boolean lastAnswerCorrect;

    // Animated helper and text panel
    static int[] animFrames;
    static int[] animDurations;
    static int animIndex;
    static int animHold;
    static int animCount;
    static UiHelper animSprite;
    static int animX;
    static int animY;
    static int animTargetX;
    static int animTargetY;
    static boolean panelVisible;
    static String panelTitle;
    static String panelText;
    static int animStepX;
    static int animStepY;
    /**
     * Pixels still to slide open. drawPanel shrinks the band by this amount on each side and
     * halves it every frame.
     */
    static int panelSlide;
    static int panelTop;
    static int panelBottom;
    static UiHelper titleFont;
    static int titlePalette;
    static UiHelper textFont;
    static int textPalette;
    /**
     * Up to three page texts for nextPage, allocated by setAnimSprite.
     */
    static String[] pages;
    static int pageCount;
    static int pageIndex;
    static boolean menuConfirmed;
    static boolean menuPressed;
    static int menuConfirmDelay;
    /**
     * Answers left in a bonus round. registerAnswer counts it down, and drawResult ends the round
     * when it reaches 0.
     */
    static int challengeTurns;
    static int challengeCorrect;
    static String reservedText;
    static String daysLabel;
    static String rewardsLeftLabel;
    static String statsText1;
    static String statsText2;
    static String statsText3;
    static String statsText4;
    static String statsText5;
    static String statsText6;

    // Statistics
    static int totalPlayTime;
    static int totalQuestions;
    static int roundQuestions;
    static int totalCorrect;
    static int roundCorrect;
    static int totalAnswerTime;
    static int roundAnswerTime;
    static int favouriteCategory;
    static int favouriteGame;
    static int favouriteGameCount;
    static int favouriteCategoryCount;
    static int[] gamePlays;
    static int[] categoryPlays;
    /**
     * Frame and tick counters for the score badge spinner. spinnerLoops is the number of full
     * turns before the badge settles on its final frame.
     */
    static int spinnerFrame;
    static int spinnerTick;
    static int spinnerLoops;
    /**
     * Chooses the font used for the percentage in drawScoreBadge.
     */
    static boolean largePercentFont;
    static boolean keepTextPage;
    static boolean quizAnswerYes;
    static boolean skipQuiz;

    // Multi-tap name entry
    static String nameText;
    static String namePreview;
    /**
     * Digit key being tapped, or -1 when none; nameCharIndex selects its letter in keyChars.
     */
    static int nameKey;
    static int nameCharIndex;
    /**
     * Frames left before the previewed character is committed; 0 means no preview is pending.
     */
    static int nameCommitDelay;
    /**
     * Letters per digit key, indexed by the digit: key 2 cycles a, b and c, and key 7 cycles p, q,
     * r and s.
     */
    static char[][] keyChars;

    public static Graphics gfx;
    /**
     * Bit 1 marks the frame loop as running, and the loop ends when it is cleared. Bit 2 is set
     * while the canvas is hidden and makes update do nothing.
     */
    public static int runFlags;
    public static long lastFrameTime;
    public static long frameTime;
    public static long frameDelta;
    public static int frameCount;

    // Ring buffer of screen states
    public static int stateHead;
    public static int stateTail;
    public static int stateCount;
    public static boolean stateAdvance;
    /**
     * When set, update sends event 0 to the current state before that frame's events.
     */
    public static boolean stateEnter;
    public static int[] states;
    /**
     * Set by pushStateFront. update then steps the head back one slot after the frame's events.
     */
    public static boolean statePushed;
    /**
     * Set by discardState. The state being left is marked -1, and the next state gets no enter
     * event.
     */
    public static boolean stateDiscard;
    public static int reservedCount;
    public static int quizStage;
    public static boolean quizAnswered;

    // Key state (bit masks from keyToFlag)
    public static int keysPressed;
    public static int keysReleased;
    /**
     * Flag of the last key pressed, or -1 after any release. updateKeys copies it into repeatKeys
     * once the key has been held for more than four frames.
     */
    public static int heldKey;
    public static int holdTicks;
    /**
     * Keys newly pressed this frame, one bit per key as keyToFlag assigns them.
     */
    public static int keys;
    public static int repeatKeys;
    /**
     * Frames during which drawPressKey stays hidden. update resets it to 0 when gamePhase changes
     * and otherwise counts it down.
     */
    public static int inputDelay;
    public static int reservedTicks;
    public static int gamePhase;
    public static int nextPhase;
    public static int gameMode;
    public static boolean challengeMode;
    public static int category;
    public static int gameIndex;
    public static int level;
    public static int challengeType;
    public static boolean bonusRound;
    public static int reservedIndex;
    /**
     * Points of the last round per category, written by endRound in gameMode 0.
     */
    public static int[] categoryPoints;
    public static int roundHits;
    public static int roundMisses;
    public static int roundPoints;
    public static int grade;
    public static int backgroundTop;
    public static int backgroundBottom;
    public static boolean reservedFlag;
    public static int rewardId;
    /**
     * Ids of the rewards unlocked by checkRewards, in five slots. In gameMode 0 each call adds at
     * most one per category.
     */
    public static int[] newRewards;
    public static int newRewardCount;
    private static Player player;
    static Object[] soundData;
    private static int currentSound;
    public static Random random;
    public static InputStream resourceStream;
    public static int resourceFile;
    public static int resourcePosition;
    static int blinkCounter;
    public static boolean soundEnabled;
    public static boolean vibrationEnabled;

    static {
        String[] timerStateNames = {"OFF", "NORMAL", "PAUSED", "BULLET TIME"};
        cheatsEnabled = false;
        levelPoints = new int[3];
        // Same length as the record that accessSave writes and reads.
        saveData = new byte[782];
        firstRun = true;
        barColors = new int[]{3692177, 8794430, 7689500, 2973241, 9253345};
        headerTopColors = new int[]{3957247, 10892089, 14925343, 3397177, 10050038};
        headerBottomColors = new int[]{6210303, 16729689, 16765505, 9699169, 6098851};
        boxTopColors = new int[]{435199, 14241374, 11824433, 1292120, 10050038};
        boxBottomColors = new int[]{418553, 12331838, 8668439, 166461, 6098851};
        accentColors = new int[]{7328255, 15967151, 15969657, 6091920, 13280255};
        int[] extraColors = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967};
        wideButtonColors = new int[]{7459070, 496636, 210134, 411884, 6940399, 114680, 2191615, 1475580, 13556448,
                9214377, 7896978, 8489116};
        wideButtonBands = new int[]{2, 9, 5, 5};
        mediumButtonColors = new int[]{7459070, 496636, 210134, 411884, 6940399, 114680, 2191615, 1475580, 13556448,
                9214377, 7896978, 8489116};
        mediumButtonBands = new int[]{1, 5, 3, 3};
        smallButtonColors = new int[]{7459070, 496636, 210134, 411884, 6940399, 114680, 2191615, 1475580, 13556448,
                9214377, 7896978, 8489116};
        smallButtonBands = new int[]{1, 5, 3, 3};
        titleBarColors = new int[]{116472, 16076146, 13468247, 4381027, 12023807, 9347757, 2191615, 12059695, 8144434,
                2586946, 8072641, 7765136};
        panelVisible = true;
        reservedText = "";
        gamePlays = new int[15];
        categoryPlays = new int[5];
        spinnerLoops = 2;
        keepTextPage = false;
        skipQuiz = false;
        nameText = "";
        namePreview = "";
        // Key 1 cycles three punctuation marks. Keys 7 and 9 have four letters, so updateNameEntry
        // wraps nameCharIndex by each row's own length.
        keyChars = new char[][]{{' '}, {'.', ',', '-'}, {'a', 'b', 'c'}, {'d', 'e', 'f'}, {'g', 'h', 'i'},
                {'j', 'k', 'l'}, {'m', 'n', 'o'}, {'p', 'q', 'r', 's'}, {'t', 'u', 'v'}, {'w', 'x', 'y', 'z'}};
        categoryPoints = new int[5];
        reservedFlag = true;
        newRewards = new int[5];
        currentSound = -1;
        random = new Random();
        blinkCounter = 0;
        soundEnabled = true;
        vibrationEnabled = true;
    }

    /** Returns the packed resource file a resource id lives in. */
    public static final int resourceFileOf(int id) {
        // Groups resource ids into packed file numbers. Ids that share a file are laid out back to
        // back, so an id's offset is the previous id's offset plus that id's size. loadResource
        // compares this number with resourceFile to decide whether its open stream can be reused.
        // Unknown ids give -1.
        switch (id) {
            case 0:
                return 0;
            case 1:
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
                return 1;
            case 20:
            case 21:
                return 2;
            case 22:
            case 23:
            case 24:
                return 3;
            case 25:
            case 26:
                return 4;
            case 27:
                return 5;
            case 28:
            case 29:
                return 6;
            case 30:
            case 31:
                return 7;
            case 32:
                return 8;
            case 33:
            case 34:
            case 35:
                return 9;
            case 36:
            case 37:
            case 38:
                return 10;
            case 39:
                return 11;
            case 40:
                return 12;
            case 41:
                return 13;
            case 42:
                return 14;
            case 43:
            case 44:
            case 45:
                return 15;
            case 46:
            case 47:
                return 16;
            case 48:
            case 49:
                return 17;
            case 50:
                return 18;
            case 51:
                return 19;
            case 52:
                return 20;
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
                return 21;
            default:
                return -1;
        }
    }

    /** Returns the JAR resource name for a resource id. */
    public static final String resourceNameOf(int id) {
        // Follows the same grouping as resourceFileOf, with one JAR resource name per packed file;
        // loadResource opens it as "/" followed by the name. Unknown ids give an empty string.
        switch (id) {
            case 0:
                return "SPRITES_GAMELOFT";
            case 1:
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
                return "SPRITES_COMMON";
            case 20:
            case 21:
                return "SPRITES_BG";
            case 22:
            case 23:
            case 24:
                return "SPRITES_MENU";
            case 25:
            case 26:
                return "SPRITES_COUNTDOWN";
            case 27:
                return "SPRITES_COMBINE";
            case 28:
            case 29:
                return "SPRITES_MATCHES";
            case 30:
            case 31:
                return "SPRITES_CONSTELLATIONS";
            case 32:
                return "SPRITES_ILLUMINATE";
            case 33:
            case 34:
            case 35:
                return "SPRITES_PITSTOP";
            case 36:
            case 37:
            case 38:
                return "SPRITES_FRACTIONS";
            case 39:
                return "SPRITES_YESORNO";
            case 40:
                return "SPRITES_DOMINO";
            case 41:
                return "SPRITES_SHAKERS";
            case 42:
                return "STRINGS";
            case 43:
            case 44:
            case 45:
                return "SPRITES_INTRO";
            case 46:
            case 47:
                return "SPRITES_GRADE";
            case 48:
            case 49:
                return "SPRITES_STRESS";
            case 50:
                return "SPRITES_NUMBERS";
            case 51:
                return "SPRITES_ESCAPE";
            case 52:
                return "COMMON_DATA";
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
                return "COMMON_GAMESOUNDS";
            default:
                return "";
        }
    }

    /** Returns the size in bytes of a resource. */
    public static final int resourceSizeOf(int id) {
        // Byte counts that loadResource reads with readFully. These sizes and the offsets in
        // resourceOffsetOf must match the packed files, because the reader does not look for
        // boundaries.
        switch (id) {
            case 0:
                return 10246;
            case 1:
                return 1307;
            case 2:
                return 8128;
            case 3:
                return 4976;
            case 4:
                return 844;
            case 5:
                return 4483;
            case 6:
                return 2791;
            case 7:
                return 3956;
            case 8:
                return 1072;
            case 9:
                return 4011;
            case 10:
                return 1249;
            case 11:
                return 224;
            case 12:
                return 1763;
            case 13:
                return 1143;
            case 14:
                return 2717;
            case 15:
                return 285;
            case 16:
                return 502;
            case 17:
                return 294;
            case 18:
                return 316;
            case 19:
                return 1512;
            case 20:
                return 1664;
            case 21:
                return 652;
            case 22:
                return 4745;
            case 23:
                return 173;
            case 24:
                return 5165;
            case 25:
                return 430;
            case 26:
                return 3030;
            case 27:
                return 2140;
            case 28:
                return 1945;
            case 29:
                return 954;
            case 30:
                return 94;
            case 31:
                return 220;
            case 32:
                return 2037;
            case 33:
                return 492;
            case 34:
                return 3181;
            case 35:
                return 954;
            case 36:
                return 4570;
            case 37:
                return 1131;
            case 38:
                return 2100;
            case 39:
                return 2282;
            case 40:
                return 6745;
            case 41:
                return 1637;
            case 42:
                return 27167;
            case 43:
                return 15286;
            case 44:
                return 8353;
            case 45:
                return 4914;
            case 46:
                return 617;
            case 47:
                return 562;
            case 48:
                return 1565;
            case 49:
                return 478;
            case 50:
                return 6153;
            case 51:
                return 1484;
            case 52:
                return 1710;
            case 53:
                return 601;
            case 54:
                return 537;
            case 55:
                return 277;
            case 56:
                return 99;
            case 57:
                return 188;
            case 58:
                return 123;
            case 59:
                return 123;
            case 60:
                return 75;
            case 61:
                return 222;
            case 62:
                return 1257;
            default:
                return -1;
        }
    }

    /** Returns the offset of a resource inside its packed file. */
    public static final int resourceOffsetOf(int id) {
        // Offsets restart at 0 for the first id of each packed file. In file 1, id 1 sits at 0
        // (1307 bytes), id 2 at 1307 (8128 bytes) and id 3 at 1307 + 8128 = 9435. In the sound
        // file, id 54 sits at 601, which is the size of id 53.
        switch (id) {
            case 0:
                return 0;
            case 1:
                return 0;
            case 2:
                return 1307;
            case 3:
                return 9435;
            case 4:
                return 14411;
            case 5:
                return 15255;
            case 6:
                return 19738;
            case 7:
                return 22529;
            case 8:
                return 26485;
            case 9:
                return 27557;
            case 10:
                return 31568;
            case 11:
                return 32817;
            case 12:
                return 33041;
            case 13:
                return 34804;
            case 14:
                return 35947;
            case 15:
                return 38664;
            case 16:
                return 38949;
            case 17:
                return 39451;
            case 18:
                return 39745;
            case 19:
                return 40061;
            case 20:
                return 0;
            case 21:
                return 1664;
            case 22:
                return 0;
            case 23:
                return 4745;
            case 24:
                return 4918;
            case 25:
                return 0;
            case 26:
                return 430;
            case 27:
                return 0;
            case 28:
                return 0;
            case 29:
                return 1945;
            case 30:
                return 0;
            case 31:
                return 94;
            case 32:
                return 0;
            case 33:
                return 0;
            case 34:
                return 492;
            case 35:
                return 3673;
            case 36:
                return 0;
            case 37:
                return 4570;
            case 38:
                return 5701;
            case 39:
                return 0;
            case 40:
                return 0;
            case 41:
                return 0;
            case 42:
                return 0;
            case 43:
                return 0;
            case 44:
                return 15286;
            case 45:
                return 23639;
            case 46:
                return 0;
            case 47:
                return 617;
            case 48:
                return 0;
            case 49:
                return 1565;
            case 50:
                return 0;
            case 51:
                return 0;
            case 52:
                return 0;
            case 53:
                return 0;
            case 54:
                return 601;
            case 55:
                return 1138;
            case 56:
                return 1415;
            case 57:
                return 1514;
            case 58:
                return 1702;
            case 59:
                return 1825;
            case 60:
                return 1948;
            case 61:
                return 2023;
            case 62:
                return 2245;
            default:
                return -1;
        }
    }

    /** Sets up a full-width vertical gradient. */
    static final void setGradient(int startColor, int endColor, int top, int bottom, int step) {
        // Covers x from 0 to 128, the screen width used throughout this class.
        setGradientArea(startColor, endColor, 0, 128, top, bottom, step);
    }

    /** Sets up a vertical gradient between two colours over the given area. */
    static final void setGradientArea(int startColor, int endColor, int left, int right, int top, int bottom, int step) {
        // A zero-height area leaves the previous gradient state untouched, so a following
        // fillGradient redraws the old gradient. Example: start 0x204060, end 0x000000, top 0,
        // bottom 8 and step 2 give gradRed 0x2000, 4 rows and a red delta of 0x800. The rows get
        // red 0x20, 0x18, 0x10 and 0x08, so the end colour itself is not drawn.
        if (top != bottom) {
            gradRed = (startColor & 0xff0000) >> 8;
            gradGreen = startColor & 0xff00;
            gradBlue = (startColor & 0xff) << 8;
            gradEndRed = (endColor & 0xff0000) >> 8;
            gradEndGreen = endColor & 0xff00;
            gradEndBlue = (endColor & 0xff) << 8;
            // Guards the row-count division below against a zero step.
            gradStep = step == 0 ? 1 : step;
            gradLeft = left;
            gradRight = right;
            gradTop = top;
            gradBottom = bottom;
            // Integer division here means that a height which is not a multiple of the step counts
            // one row fewer than fillGradient actually draws: height 7 with step 2 gives 3 rows
            // here but 4 drawn.
            gradRows = (gradBottom - gradTop) / gradStep;
            gradRows = (gradBottom - gradTop) / gradStep;
            // Integer division truncates towards zero, so a small colour difference spread over
            // many rows gives a delta of 0 and a flat fill: a difference of 0x100 over 300 rows
            // divides to 0.
            gradRedDelta = (gradRed - gradEndRed) / gradRows;
            gradGreenDelta = (gradGreen - gradEndGreen) / gradRows;
            gradBlueDelta = (gradBlue - gradEndBlue) / gradRows;
        }
    }

    /** Fills the current gradient onto the screen graphics. */
    static final void fillGradient() {
        // Needs setGradient or setGradientArea to have run first. Each row is a rectangle gradStep
        // pixels high, and the last one can reach below gradBottom: top 0, bottom 7 and step 2
        // fill rows starting at 0, 2, 4 and 6, and the last ends at 8.
        int red = gradRed;
        int green = gradGreen;
        int blue = gradBlue;
        int rowY = gradTop;
        while (rowY < gradBottom) {
            gfx.setColor(red >> 8, green >> 8, blue >> 8);
            gfx.fillRect(gradLeft, rowY, gradRight - gradLeft, gradStep);
            rowY += gradStep;
            red -= gradRedDelta;
            green -= gradGreenDelta;
            blue -= gradBlueDelta;
        }
    }

    /**
     * Draws a band whose upper half fades from the bar colour to the header top colour and whose
     * lower half fades on to the header bottom colour. Two-pixel borders in the fixed border
     * colour sit above and below it.
     */
    static final void drawHeaderBand(int palette, int top, int bottom) {
        if (palette < 0 || palette == 5 || palette == 6) {
            palette = 0;
        }
        drawBand(16777215, 2, barColors[palette], headerTopColors[palette], headerBottomColors[palette], top, bottom, 2);
    }

    /**
     * Border size 0 makes drawBand fill no border rectangles, so the edges are drawn here instead.
     * A line of each edge colour lies two pixels outside the band, with a colour-0 line between
     * each of those lines and the band.
     */
    static final void drawPanelBand(int palette, int top, int bottom) {
        if (palette < 0 || palette == 5 || palette == 6) {
            palette = 0;
        }
        // the middle colour is the average of the two edge colours
        drawBand(16777215, 0, headerTopColors[palette],
                (int) ((((headerTopColors[palette] ^ headerBottomColors[palette]) & 0xfffefefeL) >> 1)
                        + (headerTopColors[palette] & headerBottomColors[palette])),
                headerBottomColors[palette], top, bottom, 2);
        gfx.setColor(headerTopColors[palette]);
        gfx.drawLine(0, top - 2, 128, top - 2);
        gfx.setColor(headerBottomColors[palette]);
        gfx.drawLine(0, bottom + 1, 128, bottom + 1);
        gfx.setColor(0);
        gfx.drawLine(0, top - 1, 128, top - 1);
        gfx.drawLine(0, bottom, 128, bottom);
    }

    /**
     * Works like drawPanelBand but uses the box palette and draws all four edge lines in the
     * border colour.
     */
    static final void drawBoxBand(int palette, int top, int bottom) {
        if (palette < 0 || palette == 5 || palette == 6) {
            palette = 0;
        }
        // The middle colour adds half of the differing bits to the bits the two colours share,
        // channel by channel. The 0xfefefe mask clears each channel's low bit before the shift, so
        // that bit cannot spill into the channel below. Example: 0x102030 and 0x304050 give
        // (0x206060 >> 1) + 0x100010 = 0x203040, the exact per-channel average.
        drawBand(16777215, 0, boxTopColors[palette],
                (int) ((((boxTopColors[palette] ^ boxBottomColors[palette]) & 0xfffefefeL) >> 1)
                        + (boxTopColors[palette] & boxBottomColors[palette])),
                boxBottomColors[palette], top, bottom, 2);
        gfx.setColor(16777215);
        gfx.drawLine(0, top - 2, 128, top - 2);
        gfx.drawLine(0, bottom + 1, 128, bottom + 1);
        gfx.drawLine(0, top - 1, 128, top - 1);
        gfx.drawLine(0, bottom, 128, bottom);
    }

    /** Draws a full-width band with a two-part gradient and solid borders. */
    static final void drawBand(int borderColor, int borderSize, int topColor, int middleColor, int bottomColor,
            int top, int bottom, int step) {
        // Subtraction binds before the shift, so this is top plus half the height: top 48 and
        // bottom 86 give middle 67.
        int middle = top + (bottom - top >> 1);
        gfx.setColor(borderColor);
        gfx.fillRect(0, top - borderSize, 128, borderSize);
        // Both halves need at least one row, so a band less than two pixels high gets its borders
        // but no gradient.
        if (top < middle && middle < bottom) {
            setGradient(topColor, middleColor, top, middle, step);
            fillGradient();
            setGradient(middleColor, bottomColor, middle, bottom, step);
            fillGradient();
        }
        gfx.setColor(borderColor);
        // The lower border starts at bottom itself and covers rows bottom to bottom + borderSize -
        // 1.
        gfx.fillRect(0, bottom, 128, borderSize);
    }

    /**
     * Runs the same loop as fillGradient, but draws on the Graphics passed in instead of gfx. It
     * still overwrites the shared gradient fields.
     */
    static final void drawGradient(Graphics graphics, int startColor, int endColor, int top, int bottom, int step) {
        setGradient(startColor, endColor, top, bottom, step);
        int red = gradRed;
        int green = gradGreen;
        int blue = gradBlue;
        int rowY = gradTop;
        while (rowY < gradBottom) {
            graphics.setColor(red >> 8, green >> 8, blue >> 8);
            graphics.fillRect(gradLeft, rowY, gradRight - gradLeft, gradStep);
            rowY += gradStep;
            red -= gradRedDelta;
            green -= gradGreenDelta;
            blue -= gradBlueDelta;
        }
    }

    /** Releases all loaded assets and resets the loading counters. */
    public static final void unloadAll() {
        // Frees the game sprite images and game data, stops and drops the sounds, and zeroes every
        // load count so the next loadNext starts a new sequence. Callers must set the counts and
        // id arrays again before loading. commonSprites and screenSprites are not cleared here,
        // and loadNext keeps an existing commonSprites array, so loaded common sprites stay in
        // place.
        for (int index = 0; gameSprites != null && index < gameSprites.length; index++) {
            if (gameSprites[index] != null) {
                gameSprites[index].images = null;
            }
        }
        gameSprites = null;
        gameSpriteIds = null;
        gameData = null;
        gameDataIds = null;
        clearEntries();
        stopSound();
        unloadSounds();
        soundCount = 0;
        sounds = null;
        soundPriorities = null;
        UiHelper.releaseMemory();
        loadStep = 0;
        commonSpriteCount = 0;
        screenSpriteCount = 0;
        gameSpriteCount = 0;
        commonDataCount = 0;
        gameDataCount = 0;
        showLoading = true;
    }

    public static final void clearEntries() {
        dateDigits = null;
        entryValues = null;
        entryTexts = null;
    }

    /**
     * Loads the next sprite or data resource.
     * Returns true when all resources have been loaded.
     */
    public static final boolean loadNext() {
        // Performs one step of a fixed order: common sprites, screen sprites, game sprites, common
        // data, game data, then sounds. With counts 3, 2, 4, 2, 1 and 5 (17 steps), step 6 is game
        // sprite slot 6 - 3 - 2 = 1, step 10 is common data slot 1 (the tuning table) and step 12
        // is sound slot 12 - 9 - 2 - 1 = 0. Counts changed after step 0 are not picked up. A
        // negative loadStep skips the work but is still incremented.
        if (loadStep >= 0) {
            if (loadStep == 0) {
                loadTotal = commonSpriteCount + screenSpriteCount + gameSpriteCount + commonDataCount + gameDataCount
                        + soundCount;
                // An existing commonSprites array is kept so that sprites loaded earlier stay in
                // place. The other arrays are replaced at the start of each sequence.
                if (commonSpriteCount > 0 && commonSprites == null) {
                    commonSprites = new UiHelper[commonSpriteCount];
                }
                if (screenSpriteCount > 0) {
                    screenSprites = new UiHelper[screenSpriteCount];
                }
                if (gameSpriteCount > 0) {
                    gameSprites = new UiHelper[gameSpriteCount];
                }
                if (commonDataCount > 0) {
                    commonData = new Object[commonDataCount];
                }
                if (gameDataCount > 0) {
                    gameData = new Object[gameDataCount];
                }
                if (soundCount > 0) {
                    sounds = new Object[soundCount];
                }
            }
            // True on the final step, which makes loadResource close its stream after reading.
            boolean last = loadStep == loadTotal - 1;
            if (loadStep < commonSpriteCount + screenSpriteCount + gameSpriteCount) {
                int slot;
                int[] ids;
                UiHelper[] sprites;
                if (loadStep < commonSpriteCount) {
                    slot = loadStep;
                    ids = commonSpriteIds;
                    sprites = commonSprites;
                } else if (loadStep < commonSpriteCount + screenSpriteCount) {
                    slot = loadStep - commonSpriteCount;
                    ids = screenSpriteIds;
                    sprites = screenSprites;
                } else {
                    slot = loadStep - commonSpriteCount - screenSpriteCount;
                    ids = gameSpriteIds;
                    sprites = gameSprites;
                }
                // Sprite id arrays hold pairs, so slot n reads its id at 2n and its setup argument
                // at 2n + 1.
                int resource = ids[slot << 1];
                // A slot that already holds a sprite is skipped; this is how common sprites last
                // across loads.
                if (resource >= 0 && sprites[slot] == null) {
                    sprites[slot] = new UiHelper(loadResource(resource, last), 0);
                    // These adjustments reach into fixed commonSprites slots. Slots 11, 0, 5 and 3
                    // must already hold sprites when resources 14, 5, 7 and 9 load, or the calls
                    // meet null.
                    if (resource == 14) {
                        setAnimSprite(commonSprites[11]);
                    }
                    if (resource == 5) {
                        commonSprites[0].lineSpacing = 4;
                    }
                    if (resource == 7) {
                        commonSprites[5].lineSpacing = 6;
                    }
                    if (resource == 9) {
                        commonSprites[3].lineSpacing = 7;
                    }
                    if (resource == 9) {
                        sprites[slot].alternate = true;
                    }
                    // Resources 3 to 9 get true as the second setup argument; every other resource
                    // gets false.
                    if (resource != 3 && resource != 4 && resource != 5 && resource != 6 && resource != 7
                            && resource != 8 && resource != 9) {
                        sprites[slot].setup(ids[(slot << 1) + 1], false);
                    } else {
                        sprites[slot].setup(ids[(slot << 1) + 1], true);
                    }
                }
                // Runs once, on the step for the last sprite of the sequence, whether or not that
                // slot needed loading.
                if (loadStep == commonSpriteCount + screenSpriteCount + gameSpriteCount - 1) {
                    UiHelper.onSpritesLoaded();
                }
            } else if (loadStep < loadTotal) {
                int dataStep = loadStep - commonSpriteCount - screenSpriteCount - gameSpriteCount;
                int slot;
                int[] ids;
                Object[] slots;
                if (dataStep < commonDataCount) {
                    slot = dataStep;
                    ids = commonDataIds;
                    slots = commonData;
                } else if (dataStep < commonDataCount + gameDataCount) {
                    slot = dataStep - commonDataCount;
                    ids = gameDataIds;
                    slots = gameData;
                } else {
                    slot = dataStep - commonDataCount - gameDataCount;
                    ids = soundIds;
                    slots = sounds;
                }
                int resource = ids[slot];
                // The first common data slot is decoded into the string table and the second into
                // tuning. Neither is kept as raw bytes in commonData.
                if (dataStep < commonDataCount && slot == 0) {
                    byte[] data = loadResource(resource, last);
                    int count = readCount(data);
                    strings = new String[count];
                    for (int index = 0; index < count; index++) {
                        strings[index] = readString(data, index);
                    }
                } else if (dataStep < commonDataCount && slot == 1) {
                    byte[] data = loadResource(resource, last);
                    int length = data.length;
                    // Two bytes per value, high byte first: bytes 0x01 and 0x2C give 300. The
                    // resource length must be even, because the loop reads data[index + 1] for
                    // every even index.
                    tuning = new int[length >> 1];
                    for (int index = 0; index < length; index += 2) {
                        tuning[index >> 1] = ((data[index] & 0xff) << 8) + (data[index + 1] & 0xff);
                    }
                } else {
                    slots[slot] = loadResource(resource, last);
                }
            }
        }
        // The counter advances even for skipped slots, so every call moves the load forward. The
        // final step hands the sounds over through finishLoading.
        loadStep++;
        if (loadStep >= loadTotal) {
            finishLoading();
            return true;
        }
        return false;
    }

    /** Draws the loading screen with the given percentage. */
    public static final void drawLoading(Graphics graphics, int percent) {
        // Limited to the 128 by 116 area that this class uses as the screen size throughout.
        graphics.setClip(0, 0, 128, 116);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 116);
        drawPanelBand(category, 48, 86);
        if (commonSprites != null) {
            if (commonSprites[2] != null) {
                commonSprites[2].drawFrame(graphics, 0, 64, 55, 0, 0, 0);
                // Base frame 0 is drawn first, with a progress frame on top. The frame runs from
                // 16 at 0% to 16 + 14 = 30 at 100%, so 50% draws frame 23.
                commonSprites[2].drawFrame(graphics, 16 + percent * 14 / 100, 64, 55, 0, 0, 0);
            }
            if (commonSprites[0] != null) {
                commonSprites[0].setPalette(6);
                commonSprites[0].drawString(graphics, "" + percent + "%", 64, 55, 17);
            }
            if (commonSprites[0] != null && strings != null && strings[206] != null) {
                commonSprites[0].setPalette(6);
                commonSprites[0].drawString(graphics, strings[206], 64, 80, 3);
            }
        }
    }

    public static final void drawLoadingProgress(Graphics graphics) {
        if (showLoading) {
            int total = loadTotal;
            // Before step 0 has set loadTotal, the total is guessed as loadStep + 4, so step 2
            // shows 2 * 100 / 6 = 33%.
            if (total <= 0) {
                total = loadStep + 4;
            }
            int percent = loadStep * 100 / total;
            drawLoading(graphics, percent > 100 ? 100 : percent);
        }
    }

    /** Draws the screen background, the title bar and its title. */
    public static final void drawTopBar(Graphics graphics, String title) {
        drawGradient(graphics, backgroundTop, backgroundBottom, 0, 116, 6);
        // State 8 gets the background only, with no title bar and no title. States 13, 14 and 140
        // and bonus rounds skip the bar icon.
        if (states[stateHead] != 8) {
            drawTitleBarOn(graphics, category, true);
            if (states[stateHead] != 13 && states[stateHead] != 14 && states[stateHead] != 140 && !bonusRound) {
                screenSprites[0].drawFrame(graphics, 7, 2, 1, 0, 0, 0);
            }
        }
        // The title is centred at x 59. It moves to 64 for states 141 and 140 and those below 15,
        // unless the next slot holds state 40. It then moves 3 further right for game states 15 to
        // 29, state 40 and state 10. State 20 gives 62 and state 5 gives 64.
        int titleX = 59;
        if ((states[stateHead] == 141 || states[stateHead] == 140 || states[stateHead] < 15)
                && states[(stateHead + 1) % 32] != 40) {
            titleX = 64;
        }
        int state = states[stateHead];
        if (state != 8) {
            commonSprites[0].setPalette(6);
            if (state >= 15 && state <= 29 || state == 40 || state == 10) {
                titleX += 3;
            }
            commonSprites[0].drawString(graphics, title, titleX, 3, 1);
        }
    }

    /** Draws a sprite frame, shifted while its key mask is held. */
    public static final void drawPressable(UiHelper sprite, int frame, int x, int y, int offsetX, int offsetY, int mask) {
        // The shifted position is used while (frameCount & mask) is non-zero, which repeats in a
        // fixed pattern: with mask 8, frames 8 to 15 are shifted and frames 0 to 7 are not.
        // Sprites stay still while answer feedback is active.
        if ((frameCount & mask) != 0 && !feedbackActive) {
            sprite.drawFrame(gfx, frame, x + offsetY, y + offsetX, 0, 0, 0);
            return;
        }
        sprite.drawFrame(gfx, frame, x, y, 0, 0, 0);
    }

    /** Draws the answer result animation, with speed and streak notes when correct. */
    public static final void drawResult(boolean correct) {
        int frame = correct ? 1 : 0;
        // registerAnswer sets this flag, so the result animation restarts once per answer rather
        // than every frame.
        if (resultAnimPending) {
            commonSprites[9].setAnimation(frame, false);
            resultAnimPending = false;
        }
        gfx.setClip(0, 0, 128, 116);
        int textY = 58;
        if (correct) {
            commonSprites[9].drawAnimation(gfx, 64, 47, 0, 0, 0);
            int rating = speedRating;
            int count = streak;
            // A streak note appears on every fifth correct answer in a row.
            boolean showStreak = count > 0 && count % 5 == 0;
            int lines = 0;
            if (rating != 0) {
                lines++;
            }
            if (showStreak) {
                lines++;
            }
            if (lines > 0) {
                gfx.setColor(16777215);
                textY++;
                // The note box grows 10 pixels per line. A fast answer that completes a 10-answer
                // streak draws two lines in a 22-pixel box, with the speed note at y 61 and the
                // streak note at 58 + 1 + 2 + 10 = 71.
                gfx.fillRect(21, 58, 86, lines * 10 + 2);
                gfx.setColor(0);
                gfx.drawRect(21, 58, 85, lines * 10 + 2);
                commonSprites[0].setPalette(6);
                textY += 2;
                if (rating == -1) {
                    commonSprites[0].drawString(gfx, strings[155], 64, 61, 17);
                    textY += 10;
                } else if (rating == 1) {
                    commonSprites[0].drawString(gfx, strings[154], 64, 61, 17);
                    textY += 10;
                }
                if (showStreak) {
                    String text = "" + count + " " + strings[156];
                    commonSprites[0].drawString(gfx, text, 64, textY, 17);
                }
            }
        } else {
            commonSprites[9].drawAnimation(gfx, 64, 47, 0, 0, 0);
        }
        // In a bonus round, the last answer ends the round and leaves the state once its animation
        // has finished.
        if (commonSprites[9].isAnimationDone() && bonusRound && challengeTurns == 0) {
            endRound();
            advanceState();
        }
    }

    public static final void drawMessageBox() {
        gfx.setClip(0, 0, 128, 116);
        commonSprites[3].setPalette(4);
        commonSprites[3].measure(strings[89]);
        // The box is twice the measured text width, centred on x 64, and six font lines tall,
        // centred on y 58.
        int width = UiHelper.textWidth << 1;
        int height = (commonSprites[3].fontMetrics[0] & 0xff) * 6;
        ShapeRenderer.fillRectAlpha(gfx, barColors[category], 64 - UiHelper.textWidth, 58 - height / 2, width, height, 50);
        gfx.setColor(0);
        gfx.drawRect(64 - UiHelper.textWidth, 58 - height / 2, width - 1, height - 1);
        commonSprites[3].drawWrapped(gfx, strings[89], 64, 58, 115, 58, -1, true);
        // -5 hides both softkey icons, because drawSoftkeys draws only the values -1 to -4.
        setSoftkeys(-5, -5);
    }

    /** Draws a chart with optional grid, axis labels and titles. */
    public static final void drawGraph(int x, int y, int width, int height, boolean showXLabels, boolean showYLabels,
            int columns, int rows, int axisOverhang, int extra, boolean showGrid, int firstXLabel, int yLabelStyle,
            String xTitle, String yTitle) {
        // The y axis starts 55 pixels above the baseline y, or 45 in state 8, whatever the height.
        // axisEndX and axisTopY are kept in public fields.
        axisEndX = x + width + axisOverhang;
        if (currentState() == 8) {
            axisTopY = y - 55 + 10;
        } else {
            axisTopY = y - 55;
        }
        // Grid positions use integer column widths: width 100 with 3 columns puts lines at x + 1,
        // x + 34, x + 67 and x + 100.
        if (showGrid) {
            gfx.setColor(-1);
            gfx.fillRect(x, y - height - 2, width + 3, height + 2);
            gfx.setColor(11331071);
            for (int column = 0; column <= columns; column++) {
                gfx.drawLine(x + 1 + width / columns * column, y - 1, x + 1 + width / columns * column, y - height - 1);
            }
            for (int row = 0; row <= rows; row++) {
                gfx.setColor(11331071);
                gfx.drawLine(x + 1, y - 1 - height / rows * row, x + width, y - 1 - height / rows * row);
                // Each intersection gets a single point in colour 0, drawn as a one-pixel line.
                gfx.setColor(0);
                for (int column = 0; column <= columns; column++) {
                    gfx.drawLine(x + 1 + width / columns * column, y - 1 - height / rows * row,
                            x + 1 + width / columns * column, y - 1 - height / rows * row);
                }
            }
        }
        gfx.setColor(0);
        gfx.drawLine(x - 1, y + 1, x - 1, axisTopY);
        gfx.drawLine(x - 1, y + 1, axisEndX, y + 1);
        gfx.drawLine(axisEndX - 1, y, axisEndX - 1, y + 2);
        gfx.drawLine(axisEndX - 2, y - 1, axisEndX - 2, y + 3);
        gfx.drawLine(x - 2, axisTopY + 1, x, axisTopY + 1);
        gfx.drawLine(x - 3, axisTopY + 2, x + 1, axisTopY + 2);
        gfx.setColor(9348032);
        if (showXLabels) {
            commonSprites[0].setPalette(6);
            for (int column = 0; column <= columns; column++) {
                gfx.fillRect(x + 1 + column * (width / columns), y + 3, 1, 2);
                if (firstXLabel >= 0) {
                    commonSprites[0].drawNumber(gfx, firstXLabel + column, x + 1 + column * (width / columns), y + 6, 17);
                }
            }
            commonSprites[0].drawString(gfx, xTitle, axisEndX + 1, y + 1, 6);
        }
        if (showYLabels) {
            commonSprites[0].setPalette(6);
            // Y ticks are at least 7 pixels apart even when height / rows is smaller, so the
            // labels can rise above the grid.
            int spacing = height / rows;
            if (spacing < 7) {
                spacing = 7;
            }
            for (int row = 0; row <= rows; row++) {
                gfx.fillRect(x - 4, y - 1 - row * spacing, 2, 1);
                if (row > 0) {
                    // Style 1 draws game sprite frames counting down from 7 at row 1. Style 2
                    // labels the rows 20, 40, 60 and so on. Any other style draws ticks only.
                    if (yLabelStyle == 1) {
                        gameSprites[0].drawFrame(gfx, 8 - row, x - 4 - 1 - 4 + 0, y - 1 - row * spacing, 0, 0, 0);
                    } else if (yLabelStyle == 2) {
                        commonSprites[0].drawNumber(gfx, 20 + (row - 1) * 20, x - 4 - 1, y - row * spacing, 10);
                    }
                }
            }
            commonSprites[0].measure(yTitle);
            // The axis title is centred over the axis but kept at x 8 or more.
            int titleX = x - UiHelper.textWidth / 2;
            if (titleX < 8) {
                titleX = 8;
            }
            commonSprites[0].drawString(gfx, yTitle, titleX + 0, axisTopY - 1, 36);
        }
    }

    /** Draws the introduction of the current game; returns true while more pages follow. */
    public static final boolean drawGameIntro(int page) {
        // Draws page number page of the game description. Callers advance page while this returns
        // true and reset it to 0 when it returns false.
        gfx.setClip(0, 0, 128, 116);
        gfx.setColor(0);
        gfx.fillRect(0, 0, 128, 116);
        gfx.setColor(16750848);
        drawPanelBand(category, 11, 105);
        commonSprites[0].setPalette(6);
        drawPressKey(commonSprites[0], 64, 110, 3);
        // Text comes from fixed ranges of the string table: the game's string at category * 3 +
        // gameIndex and its description at 157 plus that value. Category 2, game 1 uses strings 7
        // and 164.
        commonSprites[0].drawString(gfx, strings[204] + strings[57 + category], 64, 18, 17);
        commonSprites[3].setPalette(4);
        commonSprites[3].drawString(gfx, strings[category * 3 + gameIndex + 0], 64, 42, 17);
        // && binds before ||. The usual description is used outside challenge play (challengeMode
        // false and challengeType not 1) and for every game other than (0,0), (3,0) and (3,3).
        // String 664 takes its place for game (3,3); games (0,0) and (3,0) keep the usual one.
        if (!challengeMode && challengeType != 1 || (category != 0 || gameIndex != 0) && (category != 3 || gameIndex != 0)
                && (category != 3 || gameIndex != 3)) {
            if (commonSprites[0].drawWrapped(gfx, strings[157 + category * 3 + gameIndex], 64, 79, 128, 43, page,
                    true) > 0) {
                return true;
            }
            return false;
        }
        int textIndex = 157 + category * 3 + gameIndex;
        if (category == 3 && gameIndex == 3) {
            textIndex = 664;
        }
        if (commonSprites[0].drawWrapped(gfx, strings[textIndex], 64, 79, 128, 43, page, true) > 0) {
            return true;
        }
        return false;
    }

    /** Draws a rounded bevel of the given thickness around a rectangle. */
    public static final void drawBevel(int x, int y, int width, int height, int size, int color) {
        // Each ring steps one pixel outward at the sides and one pixel inward vertically. With
        // size 2 the rings are (x, y - 2, width, height + 2) and (x - 1, y - 1, width + 2,
        // height). Eight lines in a second colour then outline the shape with cut corners.
        gfx.setColor(color);
        for (int ring = 0; ring < size; ring++) {
            gfx.drawRect(x - ring, y - size + ring, width + ring * 2, height + (size - ring * 2));
        }
        gfx.setColor(4473924);
        gfx.drawLine(x - size, y + height - size, x - size, y);
        gfx.drawLine(x - size, y, x + 1, y - size - 1);
        gfx.drawLine(x + 1, y - size - 1, x + width - 1, y - size - 1);
        gfx.drawLine(x + width - 1, y - size - 1, x + width + size, y);
        gfx.drawLine(x + width + size, y, x + width + size, y + height - size);
        gfx.drawLine(x + width + size, y + height - size, x + width - 1, y + height + 1);
        gfx.drawLine(x + width - 1, y + height + 1, x + 1, y + height + 1);
        gfx.drawLine(x + 1, y + height + 1, x - size, y + height - size);
    }

    public static final void drawWideButton(int x, int y, int style, boolean highlighted) {
        // A highlighted button drawn while a confirmed choice is being pressed sits one pixel
        // lower and to the right.
        if (highlighted && menuPressed) {
            x++;
            y++;
        }
        // Any key input restarts the blink cycle, so the highlight shows at once after a move.
        if ((keys | repeatKeys) != 0) {
            blinkCounter = 0;
        }
        int variant = style == 0 ? 0 : 1;
        // A highlighted button alternates every 10 frames between colour group variant and group
        // variant + 1, while an unhighlighted one stays on variant + 1. For style 0 that is colour
        // offset 0 or 4; for any other style it is 4 or 8.
        int colorOffset = (highlighted && blinkCounter % 20 < 10 ? variant : 1 + variant) << 2;
        int bandY = y;
        for (int band = 0; band < wideButtonBands.length; band++) {
            gfx.setColor(wideButtonColors[colorOffset + band]);
            gfx.fillRect(x - 58, bandY, 117, wideButtonBands[band]);
            bandY += wideButtonBands[band];
        }
        // The bevel frames the 21 pixels of bands with height 22, spanning 117 pixels from x - 58.
        drawBevel(x - 58, y, 117, 22, 2, 15658734);
    }

    /**
     * Works like drawWideButton with the 12-pixel band set (1 + 5 + 3 + 3) and an 11-pixel bevel.
     */
    public static final void drawMediumButton(int x, int y, int style, boolean highlighted) {
        if (highlighted && menuPressed) {
            x++;
            y++;
        }
        if ((keys | repeatKeys) != 0) {
            blinkCounter = 0;
        }
        int variant = style == 0 ? 0 : 1;
        int colorOffset = (highlighted && blinkCounter % 20 < 10 ? variant : 1 + variant) << 2;
        int bandY = y;
        for (int band = 0; band < mediumButtonBands.length; band++) {
            gfx.setColor(mediumButtonColors[colorOffset + band]);
            gfx.fillRect(x - 58, bandY, 117, mediumButtonBands[band]);
            bandY += mediumButtonBands[band];
        }
        drawBevel(x - 58, y, 117, 11, 2, 15658734);
    }

    /**
     * Works like drawMediumButton but is 77 pixels wide, starting at x - 38.
     */
    public static final void drawSmallButton(int x, int y, int style, boolean highlighted) {
        if (highlighted && menuPressed) {
            x++;
            y++;
        }
        if ((keys | repeatKeys) != 0) {
            blinkCounter = 0;
        }
        int variant = style == 0 ? 0 : 1;
        int colorOffset = (highlighted && blinkCounter % 20 < 10 ? variant : 1 + variant) << 2;
        int bandY = y;
        for (int band = 0; band < smallButtonBands.length; band++) {
            gfx.setColor(smallButtonColors[colorOffset + band]);
            gfx.fillRect(x - 38, bandY, 77, smallButtonBands[band]);
            bandY += smallButtonBands[band];
        }
        drawBevel(x - 38, y, 77, 11, 2, 15658734);
    }

    public static final void drawTitleBar(int palette, boolean withBorder) {
        drawTitleBarOn(gfx, palette, withBorder);
    }

    /** Fills the 128x13 title bar in the palette colour. */
    public static final void drawTitleBarOn(Graphics graphics, int palette, boolean withBorder) {
        // A neutral ScreenManager palette forces entry 0. The bar covers rows 0 to 12, with a
        // one-pixel line in a fixed second colour at row 13.
        if (ScreenManager.neutralPalette) {
            palette = 0;
        }
        graphics.setColor(titleBarColors[palette]);
        graphics.fillRect(0, 0, 128, 13);
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 0);
        graphics.fillRect(0, 13, 128, 1);
    }

    /**
     * Resets the elapsed time; updateTimer and drawTimer act on the mode.
     */
    public static final void startTimer(int mode, int seconds) {
        timerMode = mode;
        timerSeconds = seconds;
        timerElapsed = 0;
    }

    /** Advances the countdown; returns true when it runs out. */
    public static final boolean updateTimer(boolean force) {
        // Runs unless the timer state is 0, or 2 without force. In state 3 elapsed time grows at
        // half speed unless forced, and only mode 1 counts time. With timerSeconds 60 and 46000 ms
        // elapsed, 14 s remain, so sound 1 is requested on each call; from 5 s down it is sound 0.
        // playSound does not restart a sound that is still playing, so calling this every frame
        // does not restart the sound.
        if (timerState != 0 && (timerState != 2 || force)) {
            int remaining = timerSeconds - timerElapsed / 1000;
            long delta = frameDelta;
            if (timerState == 3 && !force) {
                delta = frameDelta >> 1;
            }
            switch (timerMode) {
                case 1:
                    if (remaining <= 5) {
                        playSound(0);
                    } else if (remaining <= 15) {
                        playSound(1);
                    }
                    if (!timerFrozen) {
                        timerElapsed = (int) (timerElapsed + delta);
                    }
                    // The test is strict: with 60 s the timer runs out once elapsed time exceeds
                    // 60000 ms. It then plays sound 2 and, for challengeType 0, increments and
                    // saves the category play count.
                    if (timerElapsed > timerSeconds * 1000) {
                        playSound(2);
                        if (challengeType == 0) {
                            countPlay();
                        }
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
        return false;
    }

    /** Draws the remaining seconds; blinks in the last 15 seconds. */
    public static final void drawTimer() {
        // Modes 1 to 3 show the remaining seconds as two digit frames; mode 0 shows nothing. A
        // negative time shows as 0, and 7 s draws frames 0 and 7.
        switch (timerMode) {
            case 0:
                return;
            case 1:
            case 2:
            case 3:
                {
                    int remaining = timerSeconds - timerElapsed / 1000;
                    int shown = remaining < 0 ? 0 : remaining;
                    boolean hidden = false;
                    if (shown <= 15) {
                        commonSprites[7].setPalette(2);
                        // In the last 15 seconds the digits are hidden while bit 0x200 of the
                        // elapsed milliseconds is clear, which gives 512 ms off and 512 ms on.
                        if ((timerElapsed & 0x200) == 0) {
                            hidden = true;
                        }
                    } else {
                        commonSprites[7].setPalette(3);
                    }
                    if (!hidden) {
                        commonSprites[6].drawFrame(gfx, shown / 10, 2, 6, 0, 0, 0);
                        commonSprites[6].drawFrame(gfx, shown % 10, 13, 6, 0, 0, 0);
                    }
                    break;
                }
            default:
                break;
        }
    }

    public static final void setAnimSprite(UiHelper sprite) {
        // The queue and page arrays are created once and reused. resetPanel reads commonSprites
        // slots 3 and 0, which must already be loaded.
        if (animFrames == null) {
            animFrames = new int[10];
            animDurations = new int[10];
            pages = new String[3];
        }
        animSprite = sprite;
        resetPanel();
    }

    public static final void resetAnim() {
        animIndex = 0;
        animCount = 0;
        animHold = 0;
    }

    /** Resets the text panel and its animated helper to defaults. */
    public static final void resetPanel() {
        // Restores the fonts, palettes and visibility and empties the animation queue, but keeps
        // the panel bounds and text.
        resetAnim();
        animX = 0;
        animY = 0;
        animTargetX = 0;
        animTargetY = 0;
        panelVisible = true;
        animStepX = 1;
        animStepY = 1;
        titleFont = commonSprites[3];
        titlePalette = 4;
        textFont = commonSprites[0];
        textPalette = 6;
        pageIndex = 0;
        animCount = 0;
    }

    /** Queues an animation with a repeat count (0 loops forever). */
    public static final void addAnimFrame(int animation, int repeats) {
        // There is no bounds check, and the queue has ten slots; resetPanel or resetAnim empties
        // it. A repeat count above 0 plays the animation that many times before drawAnim moves on,
        // and 0 repeats it forever. The last entry needs a count of 0 to keep drawAnim inside the
        // queue.
        animFrames[animCount] = animation;
        animDurations[animCount] = repeats;
        animCount++;
    }

    public static final void startAnim() {
        animIndex = 0;
        // The hold is one less than the repeat count. For a 0 entry it is -1, and drawAnim does
        // not decrement holds of 0 entries.
        animHold = animDurations[animIndex] - 1;
        animSprite.setAnimation(animFrames[animIndex], false);
    }

    /**
     * Does nothing while the panel is hidden or its top is above y 58.
     */
    public static final void drawAnim(Graphics graphics, int x, int y) {
        if (!panelVisible) {
            return;
        }
        if (panelTop < 58) {
            return;
        }
        if (animSprite.isAnimationDone()) {
            // When the current animation finishes, a finite entry either replays it (hold above 0,
            // then decremented) or moves to the next entry. Repeats of 2 set hold 1 at the start;
            // the first finish drops it to 0 and replays, and the second finish moves on.
            if (animDurations[animIndex] > 0) {
                if (animHold == 0) {
                    animIndex++;
                    animHold = animDurations[animIndex] - 1;
                } else {
                    animHold--;
                }
            }
            animSprite.setAnimation(animFrames[animIndex], false);
        }
        animSprite.drawAnimation(graphics, x, y, 0, 0, 0);
    }

    public static final void setAnimPosition(int x, int y) {
        animTargetX = x;
        animX = x;
        animTargetY = y;
        animY = y;
    }

    /**
     * Stores the full distance to the target as the step; updateAnimPosition halves it on each
     * call.
     */
    public static final void setAnimTarget(int x, int y) {
        animTargetX = x;
        animTargetY = y;
        if (animX > animTargetX) {
            animStepX = animX - animTargetX;
        } else {
            animStepX = animTargetX - animX;
        }
        if (animY > animTargetY) {
            animStepY = animY - animTargetY;
            return;
        }
        animStepY = animTargetY - animY;
    }

    public static final void setPanelText(String title, String text) {
        panelTitle = title;
        panelText = text;
        if (!keepTextPage) {
            textPage = 0;
        }
    }

    public static final void setTitleFont(UiHelper font, int palette) {
        titleFont = font;
        titlePalette = palette;
    }

    public static final void setPanelBounds(int top, int bottom) {
        panelTop = top;
        panelBottom = bottom;
        panelSlide = panelBottom - panelTop;
    }

    public static final String getPanelText() {
        return panelText;
    }

    /** Moves the helper halfway towards its target each call. */
    public static final void updateAnimPosition() {
        // Each call halves the remaining distance and places the helper that far from the target.
        // From y 137 to 107 the step is 30, and five calls give y 122, 114, 110, 108 and 107,
        // where it stays. The x and y axes are updated independently.
        if (animX < animTargetX) {
            animStepX >>= 1;
            animX = animTargetX - animStepX;
        } else if (animX > animTargetX) {
            animStepX >>= 1;
            animX = animTargetX + animStepX;
        }
        if (animY < animTargetY) {
            animStepY >>= 1;
            animY = animTargetY - animStepY;
            return;
        }
        if (animY > animTargetY) {
            animStepY >>= 1;
            animY = animTargetY + animStepY;
        }
    }

    /** Draws the sliding text panel with its title, paged text and helper. */
    public static final void drawPanel(Graphics graphics, int palette, int x) {
        // Draws nothing more when panelVisible is false. The helper animation is drawn last, on
        // top of the text.
        if (palette < 0 || palette == 5 || palette == 6) {
            palette = 0;
        }
        if (!panelVisible) {
            return;
        }
        int top = panelTop;
        int bottom = panelBottom;
        // Slides the band open. With bounds 85 to 106, slide 21 makes the band run from 106 to 85,
        // drawn with borders but no gradient. Later frames give 95 to 96, then 90 to 101 and 87 to
        // 104, and once the slide is 1 the full 85 to 106.
        if (panelSlide > 1) {
            top = panelTop + panelSlide;
            bottom = panelBottom - panelSlide;
            panelSlide >>= 1;
        }
        // Neutral and quiz screens use palette 0 whatever the category.
        if (!ScreenManager.neutralPalette && !ScreenManager.quizMode) {
            drawHeaderBand(palette, top, bottom);
        } else {
            drawHeaderBand(0, top, bottom);
        }
        top += 2;
        titleFont.setPalette(titlePalette);
        if (panelTitle != "") {
            titleFont.drawWrappedAnchored(gfx, panelTitle, x, top, 121 - x,
                    bottom - top - ((titleFont.fontMetrics[0] & 0xff) + titleFont.lineSpacing), 0, true, 20);
        }
        textFont.setPalette(textPalette);
        // With a title, the body starts below the title lines: one text line height, plus
        // UiHelper.lineCount title line heights, minus 1. lineCount is the value the title draw
        // left behind.
        int textOffset = panelTitle == "" ? 0
                : (textFont.fontMetrics[0] & 0xff) + textFont.lineSpacing
                        + UiHelper.lineCount * ((titleFont.fontMetrics[0] & 0xff) + titleFont.lineSpacing) - 1;
        int textBottom = bottom - textFont.lineSpacing;
        UiHelper.textOverflow = false;
        if (textFont.drawWrappedAnchored(gfx, panelText, x, top + textOffset + 0, 121 - x + 5,
                textBottom - top - ((textFont.fontMetrics[0] & 0xff) + textFont.lineSpacing >> 1) - textOffset
                        + textFont.lineSpacing - 1,
                textPage, true, 20) > 0) {
            // While the text overflows, the page advances on every second frame that reports
            // overflow, and returns to 0 once the last page fits. keepTextPage in setPanelText
            // stops a per-frame text refresh from resetting this count.
            textPageToggle = !textPageToggle;
            if (textPageToggle) {
                textPage++;
            }
        } else {
            textPage = 0;
        }
        drawAnim(graphics, animX, animY);
    }

    static final boolean isLastAnswerCorrect() {
        return lastAnswerCorrect;
    }

    static final void setLastAnswerCorrect(boolean correct) {
        lastAnswerCorrect = correct;
    }

    static final void setPanelVisible(boolean visible) {
        panelVisible = visible;
    }

    public static final void clearPages() {
        pageIndex = 0;
        pageCount = 0;
    }

    public static final void addPage(String text) {
        // There is no bounds check; pages has three slots.
        pages[pageCount] = text;
        pageCount++;
    }

    /** Shows the next queued page; returns true when none are left. */
    public static final boolean nextPage() {
        // Returns true once every queued page has been shown. Each page replaces the panel text
        // and sets an empty title.
        if (pageIndex >= pageCount) {
            return true;
        }
        setPanelText("", pages[pageIndex++]);
        return false;
    }

    /**
     * menuConfirmDelay starts at 8, the number of calls that the press animation lasts after a
     * confirm.
     */
    public static final void initMenu(int flags, int itemCount, int selection, int mask) {
        menuFlags = flags;
        menuItemCount = itemCount;
        menuSelection = selection;
        menuMask = mask;
        menuConfirmed = false;
        menuPressed = false;
        menuConfirmDelay = 8;
    }

    /** Moves the menu selection; returns true once a confirmed choice has finished its press animation. */
    public static final boolean updateMenu() {
        // After a confirm, menuPressed is true on the first four calls (delay 8 down to 5), and
        // the method returns true on the eighth call, when the delay reaches 0. The reset to
        // unconfirmed happens on the call after that, which returns false.
        if (menuConfirmed) {
            menuPressed = menuConfirmDelay > 4;
            if (menuConfirmDelay == 0) {
                menuConfirmed = false;
                menuPressed = false;
                menuConfirmDelay = 8;
            }
            if (--menuConfirmDelay == 0) {
                return true;
            }
            return false;
        }
        if ((keys | repeatKeys) != 0) {
            int previous = menuSelection;
            boolean moved = false;
            // Each direction is a pair of key flags: 0x4004 is key code 1 or digit 2, 0x20100 is
            // key code 6 or digit 8, and 0x8010 is key code 2 or digit 4. 0x10040 is key code 5 or
            // digit 6, and 0x40020 is key code 20 or 25 or digit 5, which confirms, as softkey 2
            // does.
            if ((keys & 0x4004) != 0) {
                textPage = 0;
                moved = true;
                // With flags 0 the selection skips disabled items and stays where it was at an
                // end. With five items, mask 0b10101 and selection 0, the 0x20100 move passes 1
                // and stops on 2. From 4 it finds nothing, restores 4 and plays no sound.
                if (menuFlags == 0) {
                    do {
                        if (--menuSelection < 0) {
                            menuSelection = previous;
                            moved = false;
                            break;
                        }
                    } while ((1 << menuSelection & menuMask) == 0);
                } else {
                    menuSelection--;
                }
                // In pair mode an up move goes back two items, except that from the last item it
                // moves one step when that lands on the previously selected item.
                if ((menuFlags & 2) != 0 && (previous != menuItemCount - 1 || menuPrevious != menuSelection)) {
                    menuSelection--;
                }
            } else if ((keys & 0x20100) != 0) {
                textPage = 0;
                moved = true;
                if (menuFlags == 0) {
                    do {
                        if (++menuSelection >= menuItemCount) {
                            menuSelection = previous;
                            moved = false;
                            break;
                        }
                    } while ((1 << menuSelection & menuMask) == 0);
                } else {
                    menuSelection++;
                }
                // In pair mode a down move advances two items.
                if ((menuFlags & 2) != 0) {
                    menuSelection++;
                }
            } else if ((keys & 0x8010) != 0) {
                textPage = 0;
                moved = true;
                // In pair mode, the 0x8010 move on an even index moves to the next index when
                // wrapping is set and otherwise does nothing.
                if ((menuFlags & 2) != 0 && (menuSelection & 1) == 0) {
                    if ((menuFlags & 1) != 0) {
                        menuSelection++;
                    } else {
                        moved = false;
                    }
                } else if (menuFlags == 0) {
                    do {
                        if (--menuSelection < 0) {
                            menuSelection = previous;
                            moved = false;
                            break;
                        }
                    } while ((1 << menuSelection & menuMask) == 0);
                } else {
                    menuSelection--;
                }
            } else if ((keys & 0x10040) != 0) {
                textPage = 0;
                moved = true;
                // The 0x10040 move from an odd index goes back one only when wrapping is set.
                // Index 4 stays put, and other even indexes step to the next index.
                if ((menuFlags & 2) != 0) {
                    if ((menuSelection & 1) != 0) {
                        if ((menuFlags & 1) != 0) {
                            menuSelection--;
                        } else {
                            moved = false;
                        }
                    } else if (menuSelection == 4) {
                        moved = false;
                    } else {
                        menuSelection++;
                    }
                } else if (menuFlags == 0) {
                    do {
                        if (++menuSelection >= menuItemCount) {
                            menuSelection = previous;
                            moved = false;
                            break;
                        }
                    } while ((1 << menuSelection & menuMask) == 0);
                } else {
                    menuSelection++;
                }
            } else if ((keys & 0x40020) != 0 || softkeyPressed == 2) {
                menuConfirmed = true;
                return false;
            }
            // Out-of-range selections wrap when bit 1 is set and are clamped otherwise. Values 6
            // and -2 come from a two-item step past an end, and clamping those plays no sound.
            if (menuSelection >= menuItemCount) {
                if ((menuFlags & 1) != 0) {
                    menuSelection = 0;
                    moved = true;
                } else {
                    if (menuSelection == 6) {
                        moved = false;
                    }
                    menuSelection = menuItemCount - 1;
                }
            } else if (menuSelection < 0) {
                if ((menuFlags & 1) != 0) {
                    menuSelection = menuItemCount - 1;
                    moved = true;
                } else {
                    if (menuSelection == -2) {
                        moved = false;
                    }
                    menuSelection = 0;
                }
            }
            // While ScreenManager.silent is set, a move still plays sound 11 by lifting the flag
            // around the call; otherwise moves play sound 1.
            if (ScreenManager.silent) {
                ScreenManager.silent = false;
                if (moved) {
                    playSound(11);
                }
                ScreenManager.silent = true;
            } else if (moved) {
                playSound(1);
            }
            if (previous != menuSelection) {
                menuPrevious = previous;
            }
        }
        return false;
    }

    /** Builds the greeting for the time of day followed by the player's name. */
    public static final String getGreeting() {
        // hour is Calendar.HOUR, 0 to 11, and amPm is Calendar.AM_PM. Before 6 AM and from 11 PM
        // the greeting uses string 336, the rest of the morning uses 334, and the rest of the
        // afternoon and evening uses 335. The name comes from save offset 7.
        String text;
        if (amPm == 0) {
            String prefix = strings[hour < 6 ? 336 : 334];
            text = prefix + getSavedName(7);
        } else {
            String prefix = strings[hour > 10 ? 336 : 335];
            text = prefix + getSavedName(7);
        }
        return text;
    }

    /** Prepares scoring, difficulty and timers for a new round of the current game. */
    public static final void startRound() {
        // The game state must be at the head of the queue, because the tuning block is chosen by
        // that state number. loadStats reads the string table, so strings must already be loaded.
        roundQuestions = 0;
        roundCorrect = 0;
        roundAnswerTime = 0;
        loadStats();
        timerElapsed = 0;
        timerFrozen = true;
        // Per-game block fields 0 to 11: points per difficulty band (0 to 2), level points (3 to
        // 5), the round points range (6, 7), the fast time range (8, 9) and the slow time range
        // (10, 11).
        fastTimeMin = tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 8];
        fastTimeMax = tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 9];
        slowTimeMin = tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 10];
        slowTimeMax = tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 11];
        pointsMin = tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 6];
        pointsMax = tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 7];
        levelPoints[0] = tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 3];
        levelPoints[1] = tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 4];
        levelPoints[2] = tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 5];
        // Thresholds move linearly with difficulty: a fast range of 2000 to 1000 ms at difficulty
        // 50 gives 2000 + 50 * (-1000) / 100 = 1500.
        fastThreshold = fastTimeMin + difficulty * (fastTimeMax - fastTimeMin) / 100;
        slowThreshold = slowTimeMin + difficulty * (slowTimeMax - slowTimeMin) / 100;
        score = 0;
        answerTime = -1;
        streak = 0;
        roundHits = 0;
        roundMisses = 0;
        roundPoints = 0;
        // Free play reads its start from saveData[481 + saveData[535] * 6 + category] and allows
        // 10 below it to 20 above it. Level play splits 0 to 99 into thirds, so level 1 starts at
        // 33 with range 33 to 65.
        if (gameMode == 0) {
            startDifficulty = 0;
            if (saveData[535] > 0) {
                startDifficulty = (byte) (saveData[481 + saveData[535] * 6 + category] - 0);
            }
            minDifficulty = (byte) (startDifficulty - 10);
            maxDifficulty = (byte) (startDifficulty + 20);
        } else {
            startDifficulty = (byte) (level * 100 / 3);
            minDifficulty = startDifficulty;
            maxDifficulty = (byte) ((level + 1) * 100 / 3 - 1);
        }
        if (startDifficulty < 0) {
            startDifficulty = 0;
        }
        if (startDifficulty > 99) {
            startDifficulty = 99;
        }
        if (minDifficulty < 0) {
            minDifficulty = 0;
        }
        if (maxDifficulty >= 100) {
            maxDifficulty = 99;
        }
        // Challenge play replaces all of that with the difficulty stored for the challenge slot
        // and the full range 0 to 99.
        if (challengeMode) {
            difficulty = getByte(578 + ScreenManager.challengeSlot);
            startDifficulty = getByte(578 + ScreenManager.challengeSlot);
            minDifficulty = 0;
            maxDifficulty = 99;
        } else {
            difficulty = startDifficulty;
        }
        grade = 5;
        countdownTime = 3999;
        feedbackTime = 0;
        countdownStage = 0;
        quizStage = 4;
        // category is assigned here, after the difficulty lookup above has used the value it had
        // on entry.
        category = ScreenManager.categoryOf(states[stateHead]);
        challengeTurns = 3;
        choice = 0;
    }

    public static final void setDifficulty(int value) {
        // Clamps to -127 to 100 before the byte cast so the value cannot wrap, then into
        // minDifficulty to maxDifficulty.
        if (value > 100) {
            value = 100;
        }
        if (value < -127) {
            value = -127;
        }
        difficulty = (byte) value;
        if (difficulty < minDifficulty) {
            difficulty = minDifficulty;
            return;
        }
        if (difficulty > maxDifficulty) {
            difficulty = maxDifficulty;
        }
    }

    public static final void answer(boolean correct) {
        registerAnswer(correct, true);
    }

    /** Scores an answer and adjusts difficulty, streak and grade. */
    public static final void registerAnswer(boolean correct, boolean counted) {
        // Counts the question and its time, then computes two kinds of points. score uses per-game
        // tuning with speed and streak multipliers. roundPoints, which sets the grade, uses the
        // pointsMin to pointsMax range and the speed bonus.
        roundQuestions++;
        roundAnswerTime += answerTime;
        resultAnimPending = true;
        int points;
        if (correct) {
            roundCorrect++;
            // Free play picks the band 0 to 33, 34 to 66, or 67 and up. Level play uses
            // levelPoints[difficulty / 34], so 99 picks index 2.
            if (gameMode == 0) {
                if (difficulty <= 33) {
                    points = 0 + tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 0];
                } else if (difficulty <= 66) {
                    points = 0 + tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 1];
                } else {
                    points = 0 + tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 2];
                }
            } else {
                points = 0 + levelPoints[difficulty / 34];
            }
            int sound = -1;
            int speedBonus;
            // The multipliers are percentages: a base of 10 with tuning[3] at 150 gives 15 for a
            // fast answer.
            if (answerTime < fastThreshold) {
                speedRating = 1;
                points = tuning[3] * points / 100;
                speedBonus = tuning[9];
                sound = 6;
            } else if (answerTime > slowThreshold) {
                speedRating = -1;
                points = tuning[4] * points / 100;
                speedBonus = tuning[10];
            } else {
                speedRating = 0;
                speedBonus = 100;
                sound = 6;
            }
            // From the fifth correct answer in a row a streak multiplier applies: tuning[5] up to
            // 9, tuning[6] up to 14 and tuning[7] from 15. With tuning[5] at 120, 15 points become
            // 18.
            streak++;
            if (streak >= 5) {
                if (streak < 10) {
                    points = tuning[5] * points / 100;
                } else if (streak < 15) {
                    points = tuning[6] * points / 100;
                } else {
                    points = tuning[7] * points / 100;
                }
            }
            int remaining = timerSeconds - timerElapsed / 1000;
            // Every fifth answer of a streak plays sound 6, even after a slow answer, unless 15
            // seconds or less remain.
            if (remaining > 15 && streak % 5 == 0) {
                sound = 6;
            }
            if (sound >= 0) {
                playSound(sound);
            }
            roundHits++;
            // Example: pointsMin 10, pointsMax 30, difficulty 50 and speed bonus 100 add 20; game
            // 1 of category 0 adds four times that, 80.
            if (category == 0 && gameIndex == 1) {
                int gained = (pointsMin + (pointsMax - pointsMin) * difficulty / 100) * speedBonus / 100;
                int bonus = gained << 2;
                roundPoints += bonus;
            } else {
                roundPoints += (pointsMin + (pointsMax - pointsMin) * difficulty / 100) * speedBonus / 100;
            }
        } else {
            // A wrong answer subtracts the same band points from score, which can go below zero,
            // and subtracts the unscaled round points from roundPoints, which stops at 0.
            if (gameMode == 0) {
                if (difficulty <= 33) {
                    points = 0 - tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 0];
                } else if (difficulty <= 66) {
                    points = 0 - tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 1];
                } else {
                    points = 0 - tuning[3 + tuning[1] + tuning[2] * (states[stateHead] - 15) + 2];
                }
            } else {
                points = 0 - levelPoints[difficulty / 34];
            }
            roundMisses++;
            streak = 0;
            roundPoints -= pointsMin + (pointsMax - pointsMin) * difficulty / 100;
            if (roundPoints < 0) {
                roundPoints = 0;
            }
            playSound(5);
            vibrate();
        }
        score += points;
        // Outside bonus rounds, difficulty moves one step within the round's limits.
        if (correct) {
            if (bonusRound) {
                challengeTurns--;
                challengeCorrect++;
                // Bonus rounds raise difficulty by 10 directly, up to 99, so minDifficulty and
                // maxDifficulty do not apply.
                difficulty = (byte) Math.min(difficulty + 10, 99);
            } else if (difficulty < 99) {
                setDifficulty(difficulty + 1);
            }
        } else if (bonusRound) {
            challengeTurns--;
        } else if (difficulty > 0) {
            setDifficulty(difficulty - 1);
        }
        // The thresholds follow the new difficulty at once, and answer timing restarts from -1.
        fastThreshold = fastTimeMin + difficulty * (fastTimeMax - fastTimeMin) / 100;
        slowThreshold = slowTimeMin + difficulty * (slowTimeMax - slowTimeMin) / 100;
        answerTime = -1;
        grade = gradeOf(roundPoints);
    }

    /** Maps round points to a grade from 0 (best) to 5. */
    public static final int gradeOf(int points) {
        // Example: 650 points give grade 2, and anything under 200, including 0, gives 5.
        if (points >= 1000) {
            return 0;
        }
        if (points >= 800) {
            return 1;
        }
        if (points >= 600) {
            return 2;
        }
        if (points >= 400) {
            return 3;
        }
        if (points >= 200) {
            return 4;
        }
        return 5;
    }

    public static final void updateRound() {
        // Timing runs only once answerTime has been set to 0 or more.
        if (answerTime >= 0) {
            answerTime = (int) (answerTime + frameDelta);
        }
        // With cheats enabled, holding digit 0 sets the elapsed time to 90 s, which runs out any
        // timer of up to 90 s on its next update.
        if (cheatsEnabled && (repeatKeys & 1) != 0) {
            timerElapsed = 90000;
        }
        // Softkey 2 during play puts state 40 in front of the game; it becomes current on the next
        // frame.
        if (gamePhase > 0 && checkSoftkeys() && softkeyPressed == 2) {
            pushStateFront(40);
        }
    }

    public static final void drawDifficulty() {
        // Draws difficulty + 1 right-aligned at x 126, with frame 97 of the same font just left of
        // it.
        if (!bonusRound) {
            gfx.setClip(0, 0, 128, 116);
            gfx.setClip(0, 0, 128, 116);
            commonSprites[8].setPalette(4);
            commonSprites[8].drawString(gfx, "" + (difficulty + 1), 126, 3, 8);
            commonSprites[8].measure("" + (difficulty + 1));
            int width = UiHelper.textWidth;
            commonSprites[8].setPalette(4);
            commonSprites[8].drawFrame(gfx, 97, 128 - width - 2, 3, 0, 0, 0);
        }
        if (!ScreenManager.silent) {
            drawSoftkeys();
        }
    }

    /** Stores the round result and updates the play statistics. */
    public static final void endRound() {
        // Challenge play adds the round points and the difficulty to running totals (type 1 at
        // offsets 568 and 566, type 2 at 574 and 572) and keeps the final difficulty for the slot.
        if (challengeMode) {
            if (challengeType == 1) {
                setInt(568, roundPoints + getInt(568));
                setShort(566, difficulty + getShort(566));
            } else if (challengeType == 2) {
                setInt(574, roundPoints + getInt(574));
                setShort(572, difficulty + getShort(572));
            }
            setByte(578 + ScreenManager.challengeSlot, difficulty);
            if (!bonusRound) {
                totalPlayTime += 60;
            }
        } else if (gameMode == 0) {
            // Free play moves the stored category difficulty by 75% of the points above 200,
            // doubled when negative, then divided by 100 with rounding. 1000 points give (600 +
            // 50) / 100 = 6 up. 0 points give (-300 + 50) / 100 = -2, because Java division
            // truncates towards zero.
            int change = (roundPoints - 200) * 75 / 100;
            if (change < 0) {
                change *= 2;
            }
            int rounded = (change + 50) / 100;
            int result = startDifficulty + rounded;
            if (result > 100) {
                result = 100;
            }
            if (result < 0) {
                result = 0;
            }
            // Written to row 0 of the difficulty table, while startRound reads the row chosen by
            // saveData[535].
            saveData[481 + category] = (byte) result;
            categoryPoints[category] = roundPoints;
            if (!bonusRound) {
                totalPlayTime += 60;
            }
        } else if (!bonusRound) {
            // Level play counts plays per game and per category and tracks favourites. A tie keeps
            // the earlier favourite, because the test is strictly greater.
            totalPlayTime += 90;
            gamePlays[category * 3 + gameIndex]++;
            categoryPlays[category]++;
            if (categoryPlays[category] > favouriteCategoryCount) {
                favouriteCategoryCount = categoryPlays[category];
                favouriteCategory = category;
            }
            if (gamePlays[category * 3 + gameIndex] > favouriteGameCount) {
                favouriteGameCount = gamePlays[category * 3 + gameIndex];
                favouriteGame = category * 3 + gameIndex;
            }
        }
        // Totals are clamped at 0 in case the int wraps. saveStats only fills the buffer; nothing
        // here writes the record store.
        if (!bonusRound) {
            totalQuestions += roundQuestions;
            if (totalQuestions < 0) {
                totalQuestions = 0;
            }
            totalCorrect += roundCorrect;
            if (totalCorrect < 0) {
                totalCorrect = 0;
            }
            totalAnswerTime += roundAnswerTime;
            if (totalAnswerTime < 0) {
                totalAnswerTime = 0;
            }
            saveStats();
        }
    }

    /** Debug keys: '#' ends the round with a high score, '*' answers correctly. */
    public static final void handleCheats(int phase) {
        // Bit 0x400 is the '#' key and 0x800 the '*' key, as keyToFlag assigns them.
        if (cheatsEnabled) {
            if ((keys & 0x400) != 0) {
                roundPoints += 2500;
                endRound();
                nextPhase = 1;
            }
            if ((keys & 0x800) != 0) {
                answer(true);
                nextPhase = phase;
            }
        }
    }

    public static final void readClock() {
        // Keeps only the day of month, the 12-hour hour and the AM/PM flag; the results of the
        // other get calls are discarded.
        Calendar calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.get(Calendar.YEAR);
        calendar.get(Calendar.MONTH);
        hour = calendar.get(Calendar.HOUR);
        calendar.get(Calendar.HOUR_OF_DAY);
        calendar.get(Calendar.MINUTE);
        amPm = calendar.get(Calendar.AM_PM);
    }

    /** Stores the current time in seconds in the save data. */
    public static final void stampSaveTime() {
        // Seconds since the epoch as a 32-bit int at save offset 592. accessSave calls this before
        // rewriting an existing record.
        setInt(592, (int) (System.currentTimeMillis() / 1000L));
    }

    static final void loadStats() {
        // A zero at offset 641 shows string 601. Otherwise the label counts whole days since the
        // day number stored at 774.
        if (getByte(641) == 0) {
            daysLabel = strings[601];
        } else {
            // Converts milliseconds to whole days since the epoch, the same unit the stored day
            // number must use.
            int today = (int) (System.currentTimeMillis() / 1000L / 60L / 60L) / 24;
            int days = today - getInt(774);
            daysLabel = days + " " + strings[599];
        }
        int earned = 0;
        int rewards = getInt(541);
        // Counts the set bits 0 to 14 of the reward mask: with bits 0, 1 and 2 set, 12 rewards
        // remain.
        for (int bit = 0; bit < 15; bit++) {
            earned += rewards >> bit & 1;
        }
        rewardsLeftLabel = "" + (15 - earned);
        totalPlayTime = getInt(648);
        totalQuestions = getInt(652);
        totalCorrect = getInt(656);
        totalAnswerTime = getInt(660);
        favouriteCategory = getByte(664);
        favouriteGame = getByte(665);
        favouriteGameCount = getInt(766);
        favouriteCategoryCount = getInt(770);
        for (int index = 0; index < gamePlays.length; index++) {
            gamePlays[index] = getInt(666 + index * 4);
        }
        for (int index = 0; index < categoryPlays.length; index++) {
            categoryPlays[index] = getInt(746 + index * 4);
        }
    }

    static final void saveStats() {
        // Uses the same layout as loadStats: four ints at 648 to 663, favourites at 664 and 665,
        // fifteen game counters at 666 to 725, five category counters at 746 to 765, and the two
        // favourite counts at 766 and 770.
        setInt(648, totalPlayTime);
        setInt(652, totalQuestions);
        setInt(656, totalCorrect);
        setInt(660, totalAnswerTime);
        setByte(664, favouriteCategory);
        setByte(665, favouriteGame);
        setInt(770, favouriteCategoryCount);
        setInt(766, favouriteGameCount);
        for (int index = 0; index < gamePlays.length; index++) {
            setInt(666 + index * 4, gamePlays[index]);
        }
        for (int index = 0; index < categoryPlays.length; index++) {
            setInt(746 + index * 4, categoryPlays[index]);
        }
    }

    public static final void setEnteredNumber(int value) {
        enteredNumber = value;
    }

    /** Appends a pressed digit to the entered number; returns -1 when no digit was pressed. */
    public static final int readDigit(int limit) {
        // Digit keys 0 to 9 own bits 0 to 9, and the lowest pressed digit wins. When the new
        // number reaches limit, it restarts from that digit: with limit 100, 45 followed by 7
        // gives 457, which becomes 7.
        int mask = 1;
        for (int digit = 0; digit < 10; digit++) {
            if ((keys & mask) != 0) {
                enteredNumber = enteredNumber * 10 + digit;
                if (enteredNumber >= limit) {
                    enteredNumber = digit;
                }
                return enteredNumber;
            }
            mask <<= 1;
        }
        return -1;
    }

    /** Clamps the month, day and year digits to a valid date. */
    public static final void validateDate(int field) {
        // Checks one field group, then re-checks the day after a month or year change, because
        // February depends on both. field below 2 is the month, 2 or 3 the day, and 4 and up the
        // year.
        int year = dateDigits[7] * 1000 + dateDigits[8] * 100 + dateDigits[9] * 10 + dateDigits[10];
        int month = dateDigits[3] * 10 + dateDigits[4];
        int day = dateDigits[5] * 10 + dateDigits[6];
        if (field < 2) {
            if (month > 12) {
                dateDigits[3] = 1;
                dateDigits[4] = 2;
            } else if (month <= 0) {
                dateDigits[3] = 0;
                dateDigits[4] = 1;
            }
            validateDate(2);
            return;
        }
        if (field < 4) {
            if (month == 2) {
                // Gregorian leap rule: 2000 allows 29 days, 1900 only 28.
                int maxDay = year % 4 == 0 && year % 100 != 0 || year % 400 == 0 ? 29 : 28;
                if (day > maxDay) {
                    day = maxDay;
                } else if (day <= 0) {
                    day = 1;
                }
            } else if (day > ScreenManager.daysInMonth[month - 1]) {
                day = ScreenManager.daysInMonth[month - 1];
            } else if (day <= 0) {
                day = 1;
            }
            dateDigits[5] = day / 10;
            dateDigits[6] = day % 10;
            return;
        }
        // Years are kept between 1901 and 2020.
        if (year > 2020) {
            dateDigits[7] = 2;
            dateDigits[8] = 0;
            dateDigits[9] = 2;
            dateDigits[10] = 0;
        } else if (year < 1901) {
            dateDigits[7] = 1;
            dateDigits[8] = 9;
            dateDigits[9] = 0;
            dateDigits[10] = 1;
        }
        validateDate(2);
    }

    /** Draws the score badge with its percentage. */
    public static final void drawScoreBadge(int x, int y, int percent, boolean animate) {
        // The spinner advances one frame every fourth call and counts one turn each time it wraps
        // to frame 0. After spinnerLoops turns it shows frame 14 instead.
        if (animate) {
            spinnerTick++;
            if (spinnerTick % 4 == 0 && spinnerFrame < commonSprites[2].getFrameCount(0)) {
                spinnerFrame = (spinnerFrame + 1) % commonSprites[2].getFrameCount(0);
                if (spinnerFrame == 0 && spinnerLoops > 0) {
                    spinnerLoops--;
                }
            }
            if (spinnerLoops == 0) {
                commonSprites[2].drawFrame(gfx, 14, x, y, 0, 0, 0);
            } else {
                commonSprites[2].drawAnimationFrame(gfx, 0, spinnerFrame, x, y, 0, 0, 0);
            }
        } else {
            commonSprites[2].drawFrame(gfx, 0, x, y, 0, 0, 0);
        }
        // The percentage picks an overlay frame: normally 3 + percent / 10, so 75 gives 10, but in
        // state 0 it is 16 + percent / 15, so 75 gives 21.
        if (currentState() != 0) {
            commonSprites[2].drawFrame(gfx, 3 + percent / 10, x, y, 0, 0, 0);
        } else {
            commonSprites[2].drawFrame(gfx, 16 + percent / 15, x, y, 0, 0, 0);
        }
        UiHelper font;
        int palette;
        // Negative percentages are printed as 0%.
        if (largePercentFont) {
            font = commonSprites[3];
            palette = 5;
        } else {
            font = commonSprites[0];
            palette = 6;
        }
        font.setPalette(palette);
        font.drawString(gfx, "" + (percent > 0 ? percent : 0) + "%", x, y, 17);
    }

    /**
     * Softkey values -1 to -4 select icon frames 0 to 3, and -5 or any value of 0 or more shows
     * nothing. Any press recorded so far is cleared.
     */
    public static final void setSoftkeys(int right, int left) {
        rightSoftkey = right;
        leftSoftkey = left;
        softkeyPressed = 0;
    }

    /** Records which softkey was pressed (1 or 2); returns false when none. */
    public static final boolean checkSoftkeys() {
        // Bit 0x1000 comes from key code 22 and 0x2000 from key code 21. updateKeys releases a
        // lone softkey press at once, so it does not auto-repeat.
        if ((keys | repeatKeys) != 0) {
            if ((keys & 0x1000) != 0) {
                softkeyPressed = 1;
                return true;
            }
            if ((keys & 0x2000) != 0) {
                softkeyPressed = 2;
                return true;
            }
        }
        softkeyPressed = 0;
        return false;
    }

    public static final void drawSoftkeys() {
        // The right icon is drawn at x 120 and the left one at x 0, both at y 108.
        if (rightSoftkey < 0 && rightSoftkey > -5) {
            commonSprites[1].drawFrame(gfx, -rightSoftkey - 1, 120, 108, 0, 0, 0);
        }
        if (leftSoftkey >= 0) {
            return;
        }
        if (leftSoftkey > -5) {
            commonSprites[1].drawFrame(gfx, -leftSoftkey - 1, 0, 108, 0, 0, 0);
        }
    }

    /** Moves the choice horizontally (0), vertically (1) or by digit key (2). */
    public static final boolean updateChoice(int layout, int count) {
        // A choice of -1 starts in the middle at (count - 1) / 2, so 4 items start at 1. Layout 0
        // moves with the 0x8010 and 0x10040 pairs, layout 1 with 0x4004 and 0x20100, and layout 2
        // jumps to the pressed digit.
        if (choice == -1) {
            choice = (count - 1) / 2;
        }
        if ((keys | repeatKeys) != 0) {
            if (layout == 0 && (keys & 0x8010) != 0 || layout == 1 && (keys & 0x4004) != 0) {
                choice--;
            } else if (layout == 0 && (keys & 0x10040) != 0 || layout == 1 && (keys & 0x20100) != 0) {
                choice++;
            } else if (layout == 2 && (keys & 0x3ff) != 0) {
                if ((keys & 1) != 0) {
                    choice = 0;
                } else if ((keys & 2) != 0) {
                    choice = 1;
                } else if ((keys & 4) != 0) {
                    choice = 2;
                } else if ((keys & 8) != 0) {
                    choice = 3;
                } else if ((keys & 0x10) != 0) {
                    choice = 4;
                } else if ((keys & 0x20) != 0) {
                    choice = 5;
                } else if ((keys & 0x40) != 0) {
                    choice = 6;
                } else if ((keys & 0x80) != 0) {
                    choice = 7;
                } else if ((keys & 0x100) != 0) {
                    choice = 8;
                } else if ((keys & 0x200) != 0) {
                    choice = 9;
                }
            }
            // Every result wraps into 0 to count - 1: -1 becomes count - 1, and digit 6 with 4
            // items becomes 2. The method returns false in every case.
            choice = (choice + count) % count;
        }
        return false;
    }

    public static final boolean checkChoice(int correctIndex) {
        // Compares the current choice and records the answer through registerAnswer.
        boolean correct = choice == correctIndex;
        answer(correct);
        return correct;
    }

    public static final void drawChoiceBand(int left, int top, int width, int height) {
        // Only top and height are used; the band spans the full width in the category's box
        // palette.
        drawBoxBand(category, top, top + height);
    }

    /** Runs the pre-round countdown with beeps; returns true when it reaches zero. */
    public static final boolean updateCountdown() {
        // startRound sets 3999, so the first call is already past the 4000 mark and beeps. The
        // else-if chain takes one stage per call: sound 3 at 4000, 3000 and 2000 ms left, sound 4
        // at 1000, and at 0 the round clock is released and true is returned.
        countdownTime = (int) (countdownTime - frameDelta);
        if (countdownTime <= 4000 && countdownStage == 0) {
            playSound(3);
            countdownStage = 1;
        } else if (countdownTime <= 3000 && countdownStage == 1) {
            playSound(3);
            countdownStage = 2;
        } else if (countdownTime <= 2000 && countdownStage == 2) {
            playSound(3);
            countdownStage = 3;
        } else if (countdownTime <= 1000 && countdownStage == 3) {
            playSound(4);
            countdownStage = 4;
        } else if (countdownTime <= 0) {
            countdownTime = 0;
            countdownStage = 0;
            timerFrozen = false;
            return true;
        }
        return false;
    }

    /** Keeps answer feedback active for one second; returns true when it ends. */
    public static final boolean updateFeedback() {
        // While feedback is active, drawPressable keeps its sprites still. Returns true once 1000
        // ms have passed, resetting for the next answer.
        feedbackActive = true;
        feedbackTime = (int) (feedbackTime + frameDelta);
        if (feedbackTime >= 1000) {
            feedbackTime = 0;
            feedbackActive = false;
            return true;
        }
        return false;
    }

    /** Returns the save offset of the play counter of a category. */
    public static final int playCountOffset(int categoryIndex) {
        // Five one-byte play counters at save offsets 585 to 589.
        switch (categoryIndex) {
            case 0:
                return 585;
            case 1:
                return 586;
            case 2:
                return 587;
            case 3:
                return 588;
            case 4:
                return 589;
            default:
                return -1;
        }
    }

    public static final void countPlay() {
        int offset = playCountOffset(category);
        // Stored as a signed byte, so past 127 the counter wraps to negative values. The save is
        // then written to the record store at once.
        int count = getByte(offset) + 1;
        setByte(offset, count);
        accessSave(true);
        UiHelper.releaseMemory();
    }

    public static final int getPlayCount(int categoryIndex) {
        int offset = playCountOffset(categoryIndex);
        byte count = getByte(offset);
        return count;
    }

    /** Unlocks newly earned rewards and shows the reward panel; returns true if any was earned. */
    public static final boolean checkRewards() {
        // Free play checks each category's three tiers in order. It unlocks the first unearned
        // tier whose play count reaches tier * 5 or whose stored difficulty exceeds tier * 25, so
        // one call adds at most one reward per category. With 6 plays and tier 0 already set, tier
        // 1 unlocks as id category * 3 + 1.
        boolean earned = false;
        if (gameMode == 0) {
            newRewardCount = 0;
            for (int categoryIndex = 0; categoryIndex < 5; categoryIndex++) {
                int plays = getPlayCount(categoryIndex);
                for (int tier = 0; tier < 3; tier++) {
                    boolean enoughPlays = tier * 5 <= plays;
                    boolean enoughSkill = saveData[481 + categoryIndex] > tier * 25;
                    if ((enoughPlays || enoughSkill) && isRewardNew(categoryIndex, tier)) {
                        earned = true;
                        rewardId = 0 + markReward(categoryIndex, tier);
                        newRewards[newRewardCount++] = rewardId;
                        break;
                    }
                }
            }
        } else if (gameMode == 1 && challengeType != 0) {
            // Challenge types 1 and 2 each have a play counter (590, 591), an unlock flag byte
            // (545, 546) and a reward list from ScreenManager.
            int countOffset = challengeType == 1 ? 590 : 591;
            int count = getByte(countOffset) & 0xff;
            count++;
            setByte(countOffset, count);
            int[] rewardGames = challengeType == 1 ? ScreenManager.firstChallengeRewards
                    : ScreenManager.secondChallengeRewards;
            int flagsOffset = challengeType == 1 ? 545 : 546;
            int flags = getByte(flagsOffset) & 0xff;
            int unlocked = 0;
            int bit = 0;
            // Counts the unlocked tiers as consecutive low bits. Flags 0b011 give 2, so the next
            // unlock needs 10 plays, or grade 0 at a non-zero level. resetSave sets bit 0, so the
            // count starts at 1.
            while (bit < 3 && (flags & 1 << bit) != 0) {
                bit++;
                unlocked++;
            }
            boolean enoughPlays = count >= unlocked * 5;
            boolean topGrade = grade == 0 && level != 0;
            if ((enoughPlays || topGrade) && unlocked < 3) {
                setByte(flagsOffset, flags | 1 << unlocked);
                earned = true;
                // The id is the listed value minus 15, and it replaces any ids left from earlier
                // calls.
                rewardId = rewardGames[unlocked] - 15;
                newRewardCount = 0;
                newRewards[newRewardCount++] = rewardId;
            }
        }
        if (earned) {
            // A reward shows string 304 in a low panel, with the helper rising from y 137 to 107
            // while animation 0 loops.
            resetPanel();
            setPanelText("", strings[304]);
            setPanelBounds(85, 106);
            setAnimPosition(22, 137);
            setAnimTarget(22, 107);
            addAnimFrame(0, 0);
            startAnim();
            setPanelVisible(true);
        }
        return earned;
    }

    public static final int markReward(int categoryIndex, int tier) {
        // Reward bits are category * 3 + tier in the int at 541, so category 4 tier 2 is bit 14.
        int reward = categoryIndex * 3 + tier;
        setInt(541, getInt(541) | 1 << reward);
        return reward;
    }

    public static final boolean isRewardNew(int categoryIndex, int tier) {
        // Also leaves rewardId set to the id being tested.
        rewardId = 0 + (categoryIndex * 3 + tier);
        if ((getInt(541) & 1 << rewardId) == 0) {
            return true;
        }
        return false;
    }

    public static final void drawCountdown(int time) {
        // Draws a 54-pixel square centred on (64, 58). 2500 ms draws 2, and from 1000 ms down
        // string 87 replaces the number.
        gfx.setClip(0, 0, 128, 116);
        gfx.setColor(16777215);
        gfx.fillRect(37, 31, 54, 54);
        gfx.setColor(0);
        gfx.drawRect(37, 31, 53, 53);
        if (time <= 1000) {
            commonSprites[7].setPalette(2);
            commonSprites[7].drawString(gfx, strings[87], 64, 58, 3);
            commonSprites[7].setPalette(1);
            return;
        }
        commonSprites[7].setPalette(1);
        commonSprites[7].drawNumber(gfx, time / 1000, 64, 58, 3);
    }

    /** Handles input for the quiz question shown after a game; returns true when finished. */
    public static final boolean updateQuiz() {
        // Stage 0 asks, 1 waits after the answer, 2 and 3 reveal and explain, and 4 waits for any
        // key. Key state is cleared after each transition so that one press does not also act on
        // the next stage.
        if (gameMode == 1 && skipQuiz) {
            skipQuiz = false;
            return true;
        }
        switch (quizStage) {
            case 0:
                keepTextPage = true;
                setPanelText(strings[341], strings[quizIndex]);
                keepTextPage = false;
                // Once a question has been answered, stage 0 finishes at once.
                if (quizAnswered) {
                    return true;
                }
                // Confirm is the 0x40020 pair or the softkey flag 0x2000; until then the 0x4004
                // and 0x20100 pairs set the answer.
                if ((keys & 0x40020) == 0 && (keys & 0x2000) == 0) {
                    // With cheats, the 0x8010 and 0x10040 pairs step through the questions two
                    // strings at a time, wrapping between 351 and 449.
                    if (cheatsEnabled && ((keys & 0x8010) != 0 || (keys & 0x10040) != 0)) {
                        if ((keys & 0x8010) != 0) {
                            if (quizIndex == 351) {
                                quizIndex = 449;
                                break;
                            }
                            quizIndex -= 2;
                            break;
                        }
                        if ((keys & 0x10040) != 0) {
                            if (quizIndex == 449) {
                                quizIndex = 351;
                                break;
                            }
                            quizIndex += 2;
                        }
                        break;
                    }
                    // The 0x4004 pair selects yes and the 0x20100 pair selects no; pressing the
                    // pair for the current answer changes nothing.
                    if ((keys & 0x4004) != 0 && !quizAnswerYes || (keys & 0x20100) != 0 && quizAnswerYes) {
                        quizAnswerYes = !quizAnswerYes;
                    }
                    break;
                }
                // Grades the answer, then shows string 343 in quiz mode or 342 otherwise, while
                // the helper plays animations 7 and 8 once each and then loops 0.
                setLastAnswerCorrect(isQuizAnswerCorrect());
                quizStage = 1;
                resetPanel();
                if (ScreenManager.quizMode) {
                    setPanelText(strings[341], strings[343]);
                } else {
                    setPanelText(strings[341], strings[342]);
                }
                setAnimPosition(22, 107);
                addAnimFrame(7, 1);
                addAnimFrame(8, 1);
                addAnimFrame(0, 0);
                startAnim();
                repeatKeys = 0;
                keys = 0;
                holdTicks = 0;
                heldKey = 0;
                keysReleased = 0;
                keysPressed = 0;
                break;
            case 1:
                System.out.println("QUIZ_SCREEN_POST_QUESTION");
                // Any key marks the quiz as answered. Outside quiz mode and review, the screen
                // then drops to stage 4 and the game intro.
                if ((keys | repeatKeys) != 0) {
                    quizAnswered = true;
                    repeatKeys = 0;
                    keys = 0;
                    holdTicks = 0;
                    heldKey = 0;
                    keysReleased = 0;
                    keysPressed = 0;
                    if (!ScreenManager.quizMode && !ScreenManager.quizReview) {
                        quizStage = 4;
                        break;
                    }
                    return true;
                }
                break;
            // Stage 2 shows the question again until a confirm, then moves to stage 3 with a
            // helper sequence chosen by the stored result.
            case 2:
                keepTextPage = true;
                setPanelText(strings[341], strings[quizIndex]);
                keepTextPage = false;
                if (cheatsEnabled && ((keys & 0x8010) != 0 || (keys & 0x10040) != 0)) {
                    if ((keys & 0x8010) != 0) {
                        if (quizIndex == 351) {
                            quizIndex = 449;
                            break;
                        }
                        quizIndex -= 2;
                        break;
                    }
                    if ((keys & 0x10040) != 0) {
                        if (quizIndex == 449) {
                            quizIndex = 351;
                            break;
                        }
                        quizIndex += 2;
                    }
                    break;
                }
                if ((keys & 0x40020) != 0) {
                    quizAnswered = false;
                    quizStage = 3;
                    resetPanel();
                    setPanelText(strings[341], strings[342]);
                    setPanelBounds(2, 80);
                    setAnimPosition(0, 107);
                    setAnimTarget(22, 107);
                    // A correct answer plays animations 0, 7, 8 and 6 once each and then loops 0.
                    // A wrong one plays 2 once and 5 twice, then loops 2.
                    if (isLastAnswerCorrect()) {
                        addAnimFrame(0, 1);
                        addAnimFrame(7, 1);
                        addAnimFrame(8, 1);
                        addAnimFrame(6, 1);
                        addAnimFrame(0, 0);
                    } else {
                        addAnimFrame(2, 1);
                        addAnimFrame(5, 2);
                        addAnimFrame(2, 0);
                    }
                    startAnim();
                    repeatKeys = 0;
                    keys = 0;
                    holdTicks = 0;
                    heldKey = 0;
                    keysReleased = 0;
                    keysPressed = 0;
                }
                break;
            // Stage 3 shows the string after the question, and any key finishes.
            case 3:
                keepTextPage = true;
                setPanelText(strings[341], strings[quizIndex + 1]);
                keepTextPage = false;
                if (cheatsEnabled && ((keys & 0x8010) != 0 || (keys & 0x10040) != 0)) {
                    if ((keys & 0x8010) != 0) {
                        if (quizIndex == 351) {
                            quizIndex = 449;
                            break;
                        }
                        quizIndex -= 2;
                        break;
                    }
                    if ((keys & 0x10040) != 0) {
                        if (quizIndex == 449) {
                            quizIndex = 351;
                            break;
                        }
                        quizIndex += 2;
                    }
                    break;
                }
                if ((keys | repeatKeys) != 0) {
                    repeatKeys = 0;
                    keys = 0;
                    holdTicks = 0;
                    heldKey = 0;
                    keysReleased = 0;
                    keysPressed = 0;
                    return true;
                }
                break;
            // Stage 4 returns to the game on any key, with softkeys -5 and -1.
            case 4:
                if ((keys | repeatKeys) != 0) {
                    setSoftkeys(-5, -1);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** Returns whether the selected quiz answer matches the current question. */
    static final boolean isQuizAnswerCorrect() {
        // Question texts sit at odd indexes with their answer text one above, and the switch lists
        // the answer indexes whose question expects yes. Question 351 (answer 352) is correct with
        // yes, and 353 (answer 354) with no.
        switch (quizIndex + 1) {
            case 352:
            case 356:
            case 358:
            case 364:
            case 366:
            case 368:
            case 370:
            case 374:
            case 376:
            case 378:
            case 382:
            case 384:
            case 392:
            case 394:
            case 404:
            case 406:
            case 412:
            case 414:
            case 416:
            case 420:
            case 426:
            case 428:
            case 432:
            case 436:
            case 438:
            case 440:
            case 446:
            case 448:
                return quizAnswerYes;
            default:
                if (!quizAnswerYes) {
                    return true;
                }
                return false;
        }
    }

    /** Returns whether the current question uses the second pair of answer labels. */
    static final boolean usesAltQuizLabels() {
        // The listed questions draw answer labels 199 and 200 instead of 197 and 198.
        if (quizIndex != 351 && quizIndex != 353 && quizIndex != 359 && quizIndex != 363 && quizIndex != 371
                && quizIndex != 373 && quizIndex != 375 && quizIndex != 377 && quizIndex != 379 && quizIndex != 385
                && quizIndex != 395 && quizIndex != 397 && quizIndex != 399 && quizIndex != 401 && quizIndex != 403
                && quizIndex != 407 && quizIndex != 421 && quizIndex != 423 && quizIndex != 425 && quizIndex != 427
                && quizIndex != 437 && quizIndex != 449) {
            return false;
        }
        return true;
    }

    static final void drawBlinkingLines(String firstLine, String secondLine, int offsetY) {
        // Visible for 10 of every 20 frames.
        if (blinkCounter % 20 < 10) {
            commonSprites[0].setPalette(6);
            commonSprites[0].drawString(gfx, firstLine, 85, 93 + offsetY, 17);
            commonSprites[0].drawString(gfx, secondLine, 85, 107 + offsetY, 17);
        }
    }

    /** Draws the quiz screen for the current quiz stage. */
    public static final void drawQuiz(boolean unused) {
        // A bonus round goes straight to stage 4.
        if (bonusRound) {
            quizStage = 4;
        }
        gfx.setClip(0, 0, 128, 116);
        // Free play in categories other than 3 and 4 shows only the paged game intro.
        if (gameMode == 0 && category != 3 && category != 4) {
            if (drawGameIntro(textPage)) {
                textPage++;
            } else {
                textPage = 0;
            }
        } else {
            // After the answer, stage 0 draws nothing.
            if (quizAnswered && quizStage == 0) {
                return;
            }
            switch (quizStage) {
                case 0:
                    {
                        if (ScreenManager.quizMode) {
                            commonSprites[13].setPalette(quizAnswerYes ? 1 : 0);
                        } else {
                            // The selected row gets palette 2 * category + 1 and the other row 2 *
                            // category; quiz mode uses 1 and 0 instead. Category 2 gives 5 and 4.
                            commonSprites[13].setPalette(quizAnswerYes ? 0 + 2 * category + 1 : 0 + 2 * category);
                        }
                        commonSprites[13].drawFrame(gfx, 0, 64, 89, 0, 0, 0);
                        if (ScreenManager.quizMode) {
                            commonSprites[13].setPalette(quizAnswerYes ? 0 : 1);
                        } else {
                            commonSprites[13].setPalette(quizAnswerYes ? 0 + 2 * category : 0 + 2 * category + 1);
                        }
                        commonSprites[13].drawFrame(gfx, 0, 64, 103, 0, 0, 0);
                        setSoftkeys(-5, -3);
                        commonSprites[0].setPalette(6);
                        boolean altLabels = usesAltQuizLabels();
                        commonSprites[0].drawString(gfx, strings[altLabels ? 199 : 197], 128, 93, 24);
                        commonSprites[0].drawString(gfx, strings[altLabels ? 200 : 198], 128, 107, 24);
                        if (blinkCounter % 20 < 10) {
                            if (quizAnswerYes) {
                                if (altLabels) {
                                    commonSprites[0].measure(strings[199]);
                                } else {
                                    commonSprites[0].measure(strings[197]);
                                }
                            } else if (altLabels) {
                                commonSprites[0].measure(strings[200]);
                            } else {
                                commonSprites[0].measure(strings[198]);
                            }
                            int width = UiHelper.textWidth;
                            // The blinking marker sits 6 pixels further left than the measured
                            // width of the selected label, counted from the right edge, at y 96
                            // for yes and 110 for no.
                            drawPressable(commonSprites[10], 2, 128 - width - 6, 5 + (quizAnswerYes ? 91 : 105), 0, 0, 8);
                        }
                        break;
                    }
                case 1:
                    drawBlinkingLines(strings[346], strings[347], 0);
                    break;
                case 2:
                    // Stages 2 and 3 hold the helper at x -16 every frame, replacing the slide set
                    // on entry.
                    setAnimPosition(-16, 107);
                    drawBlinkingLines(strings[344], strings[345], 0);
                    break;
                case 3:
                    {
                        setAnimPosition(-16, 107);
                        commonSprites[0].setPalette(6);
                        String label = strings[348];
                        // The label and the verdict are joined with '|' and wrapped into a
                        // 68-pixel column; frame 1 or 0 of sprite 9 follows the stored result.
                        String text = label + "|" + (isLastAnswerCorrect() ? strings[349] : strings[350]);
                        commonSprites[0].drawWrapped(gfx, text, 35, 97, 68, 18, 0, true);
                        commonSprites[9].drawFrame(gfx, isLastAnswerCorrect() ? 1 : 0, 85, 95, 0, 0, 0);
                        drawPressKey(commonSprites[0], 64, 114, 33);
                        break;
                    }
                case 4:
                    if (drawGameIntro(textPage)) {
                        textPage++;
                        break;
                    }
                    textPage = 0;
                    break;
                default:
                    break;
            }
            // The panel and helper are drawn at x 5 over every stage except 4.
            if (quizStage != 4) {
                updateAnimPosition();
                drawPanel(gfx, category, 5);
            }
        }
        drawSoftkeys();
    }

    /** Lists the newly earned rewards. */
    public static final void drawRewards() {
        commonSprites[0].setPalette(8);
        commonSprites[0].drawString(gfx, strings[302], 64, 20, 17);
        commonSprites[0].setPalette(6);
        commonSprites[0].drawWrapped(gfx, strings[303], 64, 50, 128, 35, 0, true);
        commonSprites[0].setPalette(6);
        // Each reward shows strings[reward id], one line per 8 pixels from y 58.
        for (int index = 0; index < newRewardCount; index++) {
            commonSprites[0].drawString(gfx, strings[0 + newRewards[index]], 64, 58 + index * 8, 17);
        }
        // Challenge rewards get an extra line after the list.
        if (gameMode == 1 && challengeType != 0) {
            commonSprites[0].drawString(gfx, strings[716], 64, 58 + newRewardCount * 8, 17);
        }
    }

    /** Skips the quiz when disabled in the save data, otherwise picks the next question. */
    public static final void startQuiz(int skipPhase, int quizPhase) {
        // Save byte 584 set to 1 sends the caller to skipPhase. Otherwise the question counter at
        // 647 advances modulo 50 and maps to quizIndex 351 + 2 * question, so 0 gives 351 and 49
        // gives 449, the same bounds the cheat keys wrap at.
        if (saveData[584] == 1) {
            nextPhase = skipPhase;
            setSoftkeys(-5, -1);
            return;
        }
        nextPhase = quizPhase;
        // A question that has already been answered is not replaced.
        if (!quizAnswered) {
            int question = (getByte(647) + 1) % 50;
            setByte(647, question);
            quizIndex = 351 + (question << 1);
            resetPanel();
            setPanelBounds(2, 80);
            setAnimPosition(0, 107);
            setAnimTarget(22, 107);
            addAnimFrame(0, 1);
            addAnimFrame(3, 2);
            addAnimFrame(0, 0);
            startAnim();
            textPage = 0;
            setSoftkeys(-5, -5);
        }
    }

    /** Picks a random comment string index comparing a value with a target. */
    public static final int pickComment(int value, int target) {
        // Masking the sign bit keeps the random value non-negative before %. Above the target, a
        // gap of 5 or less gives 126 or 127 and a larger gap gives 128 or 129; an equal value
        // gives 124 or 125.
        if (value > target) {
            return (value - target <= 5 ? 126 : 128) + ((random.nextInt() & 0x7fffffff) % 2 + 0);
        }
        if (value == target) {
            return 124 + ((random.nextInt() & 0x7fffffff) % 2 + 0);
        }
        // Below the target, one time in three picks 130 + target / 20, or 135 when target is 99 or
        // more. Otherwise it picks 118 + 2 * ((target - value - 1) / 5) plus 0 or 1, so value 40
        // with target 52 gives 122 or 123.
        if ((random.nextInt() & 0x7fffffff) % 3 + 0 == 0) {
            if (target < 99) {
                return 130 + target / 20;
            }
            return 135;
        }
        return 118 + (target - value - 1) / 5 * 2 + ((random.nextInt() & 0x7fffffff) % 2 + 0);
    }

    /** Returns a random int in [min, max]. */
    public static final int randomBetween(int min, int max) {
        // Min 3 and max 5 give a value % 3 + 3, which is 3, 4 or 5.
        return (random.nextInt() & 0x7fffffff) % (max - min + 1) + min;
    }

    /** Clears the progress data; with full also resets the profile settings. */
    public static final void resetSave(boolean full) {
        // A full reset also rewrites the profile bytes: the name at 7 to 12, byte 13, the short
        // 1900 at 14, bytes 16 and 17, and byte 18, which is set to 1 only while firstRun is true.
        // Offsets 0 to 20 survive a partial reset.
        if (full) {
            if (firstRun) {
                setByte(18, 1);
                firstRun = false;
            }
            setSavedName(7, "");
            setByte(13, 2);
            setShort(14, 1900);
            setByte(16, 1);
            setByte(17, 1);
            setByte(641, 0);
            setByte(646, 0);
        }
        // Clears progress from offset 21 to the end of the 782 bytes.
        for (int index = 21; index < 782; index++) {
            saveData[index] = 0;
        }
        // Then grants tier 0 of every category again (reward bits 0, 3, 6, 9 and 12) and the first
        // unlock of both challenge types, with their play counters at 0.
        for (int categoryIndex = 0; categoryIndex < 5; categoryIndex++) {
            markReward(categoryIndex, 0);
        }
        setByte(545, 1);
        setByte(546, 1);
        setByte(590, 0);
        setByte(591, 0);
    }

    public static final void setByte(int offset, int value) {
        saveData[offset] = (byte) value;
    }

    public static final byte getByte(int offset) {
        return saveData[offset];
    }

    /** Stores a little-endian 16-bit value. */
    public static final void setShort(int offset, int value) {
        // Low byte first: 1900 (0x076C) is stored as 0x6C then 0x07.
        saveData[offset] = (byte) (value & 0xff);
        saveData[offset + 1] = (byte) (value >> 8 & 0xff);
    }

    public static final short getShort(int offset) {
        // The short cast sign-extends, so bytes 0xFF and 0xFF read back as -1.
        return (short) ((saveData[offset] & 0xff) + ((saveData[offset + 1] & 0xff) << 8));
    }

    /** Stores a little-endian 32-bit value. */
    public static final void setInt(int offset, int value) {
        // Stores four bytes, low byte first; getInt reassembles them in the same order.
        saveData[offset] = (byte) (value & 0xff);
        saveData[offset + 1] = (byte) (value >> 8 & 0xff);
        saveData[offset + 2] = (byte) (value >> 16 & 0xff);
        saveData[offset + 3] = (byte) (value >> 24 & 0xff);
    }

    public static final int getInt(int offset) {
        return (saveData[offset] & 0xff) + ((saveData[offset + 1] & 0xff) << 8) + ((saveData[offset + 2] & 0xff) << 16)
                + ((saveData[offset + 3] & 0xff) << 24);
    }

    /** Stores up to 6 characters, each as its code minus 32. */
    public static final void setSavedName(int offset, String name) {
        // Writes exactly six bytes, each a character code minus 32, and pads with 0 after the
        // name; characters past the sixth are dropped.
        int index = 0;
        while (index < 6) {
            if (index >= name.length()) {
                setByte(offset, 0);
            } else {
                setByte(offset, name.charAt(index) - 32);
            }
            index++;
            offset++;
        }
    }

    public static final String getSavedName(int offset) {
        String name = "";
        // Stops at the first 0 byte or after six bytes, adding 32 back to each one.
        for (int index = 0; index < 6 && getByte(offset) != 0; index++, offset++) {
            name = name + (char) (getByte(offset) + 32);
        }
        return name;
    }

    /**
     * Writes the save data to the record store, or reads it from there.
     * Returns false when reading and no record exists yet.
     */
    public static final boolean accessSave(boolean write) {
        // The record store holds one record, id 1, containing the 782-byte buffer. Reading from an
        // empty store returns false, and writing to one adds the record. If an exception is
        // thrown, the method tries to close the store and then returns true.
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore("BCVol", true);
            if (store.getNumRecords() <= 0) {
                if (!write) {
                    store.closeRecordStore();
                    return false;
                }
                store.addRecord(saveData, 0, 782);
            } else if (write) {
                // Each rewrite of an existing record stamps the save time into the buffer before
                // copying it.
                stampSaveTime();
                store.setRecord(1, saveData, 0, 782);
            } else {
                store.getRecord(1, saveData, 0);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            try {
                store.closeRecordStore();
            } catch (Exception e2) {}
        }
        return true;
    }

    /**
     * Drops any pending character and resets the preview to the committed text.
     */
    static final void resetNameKey() {
        nameCommitDelay = 0;
        nameKey = -1;
        nameCharIndex = 0;
        namePreview = nameText;
    }

    private static void commitName() {
        nameText = namePreview;
        resetNameKey();
    }

    /** Multi-tap text entry on the number keys. */
    static final void updateNameEntry() {
        // Digits 1 to 9 own bits 1 to 9. When several are set, the highest wins, because each
        // later test overwrites key.
        int key = -1;
        if ((keys & 2) != 0) {
            key = 1;
        }
        if ((keys & 4) != 0) {
            key = 2;
        }
        if ((keys & 8) != 0) {
            key = 3;
        }
        if ((keys & 0x10) != 0) {
            key = 4;
        }
        if ((keys & 0x20) != 0) {
            key = 5;
        }
        if ((keys & 0x40) != 0) {
            key = 6;
        }
        if ((keys & 0x80) != 0) {
            key = 7;
        }
        if ((keys & 0x100) != 0) {
            key = 8;
        }
        if ((keys & 0x200) != 0) {
            key = 9;
        }
        // The 0x8000 flag (key code 2) cancels a pending character, or deletes the last committed
        // character when none is pending.
        if ((keys & 0x8000) != 0) {
            if (nameText.length() > 0 && nameCommitDelay == 0) {
                nameText = nameText.substring(0, nameText.length() - 1);
            }
            resetNameKey();
        }
        if (key >= 0) {
            // Tapping the same key cycles its letters: three taps of 2 give 'c', and a fourth
            // wraps to 'a'. A different key first commits the current preview.
            if (key == nameKey) {
                nameCharIndex = (nameCharIndex + 1) % keyChars[nameKey].length;
            } else {
                commitName();
                nameCharIndex = 0;
            }
            nameKey = key;
            previewChar(keyChars[nameKey][nameCharIndex]);
            return;
        }
        // With no input, the preview is committed after 27 frames, about 1.5 s at the 55 ms frame
        // pace.
        if (nameCommitDelay > 0) {
            nameCommitDelay--;
            if (nameCommitDelay == 0) {
                commitName();
            }
        }
    }

    static final void previewChar(char character) {
        // A preview is made only while fewer than six characters are committed.
        if (nameText.length() < 6) {
            nameCommitDelay = 27;
            namePreview = nameText + character;
        }
    }

    /**
     * Releases the previous sounds and player, then makes the newly loaded sounds the ones
     * playSound uses.
     */
    static final void finishLoading() {
        unloadSounds();
        soundData = sounds;
        sounds = null;
        UiHelper.releaseMemory();
    }

    /**
     * Only stops a started player and keeps it. showNotify restarts the sound from the beginning
     * by creating a new player.
     */
    static final void pauseSound() {
        if (soundEnabled && player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Plays a sound unless a higher-priority sound or the same sound is already playing. */
    static final void playSound(int id) {
        // A started sound of higher priority is not interrupted, and the same sound is not
        // restarted. Otherwise the old player is closed and a new one created from the stored
        // bytes. Any exception, such as sounds not being loaded yet, ends the call silently.
        if (id >= 0 && soundEnabled && !ScreenManager.silent) {
            if (player != null && currentSound >= 0 && player.getState() == Player.STARTED
                    && soundPriorities[id] < soundPriorities[currentSound]) {
                return;
            }
            if (player != null && id == currentSound && player.getState() == Player.STARTED) {
                return;
            }
            if (player != null) {
                stopSound();
            }
            currentSound = id;
            try {
                byte[] data = (byte[]) soundData[currentSound];
                // data starting with "RIFF" is a WAV file, anything else is MIDI
                if (data[0] == 82 && data[1] == 73 && data[2] == 70 && data[3] == 70) {
                    player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
                } else {
                    player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
                }
                player.realize();
                player.start();
                Thread.yield();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    static final void stopSound() {
        try {
            if (player == null) {
                return;
            }
            player.stop();
            player.close();
            player = null;
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Each release step has its own try block, so one failure does not stop the rest.
     */
    static final void unloadSounds() {
        currentSound = -1;
        soundData = null;
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception e) {}
        try {
            player.deallocate();
        } catch (Exception e) {}
        try {
            player.close();
        } catch (Exception e) {}
        player = null;
        UiHelper.releaseMemory();
    }

    static final void releasePlayer() {
        player = null;
    }

    public static final void vibrate() {
        if (vibrationEnabled) {
            try {
                // Vibrates for 300 ms on the display of GloftMBRC.instance.
                Display.getDisplay(GloftMBRC.instance).vibrate(300);
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    /** Resets the state queue and loads or creates the save data. */
    public static final void init() {
        gameMode = -1;
        gameIndex = -1;
        level = -1;
        // Category 6 is outside the five palettes, and the band helpers map it to palette 0.
        category = 6;
        ScreenManager.lastCategory = 6;
        stateHead = 0;
        stateTail = 0;
        stateCount = 0;
        stateAdvance = false;
        stateEnter = true;
        states = new int[32];
        for (int index = 0; index < 32; index++) {
            states[index] = -1;
        }
        frameTime = System.currentTimeMillis();
        frameCount = 0;
        reservedTicks = 0;
        // A loaded save clears firstRun. Without a record, defaults are built in memory and are
        // first written by a later accessSave(true).
        if (accessSave(false)) {
            firstRun = false;
        } else {
            resetSave(true);
        }
        // With the transition flag this queues states 1, 0 and 3 in that order, so state 1 is
        // current first.
        pushState(3, true);
    }

    /** Updates the current and auto-repeat key masks for this frame. */
    public static final void updateKeys(int pressed) {
        // keys is replaced each frame. From the fifth frame a key is held, repeatKeys carries the
        // held flag on every frame.
        keys = pressed;
        if (heldKey != -1) {
            holdTicks++;
            if (holdTicks > 4) {
                repeatKeys = heldKey;
            } else {
                repeatKeys = 0;
            }
        } else {
            holdTicks = 0;
            repeatKeys = 0;
        }
        // A frame whose keys are exactly one softkey flag releases that key immediately, so a lone
        // softkey press does not auto-repeat.
        if (keys == 4096) {
            GloftMBRC.canvas.keyReleased(4096);
            return;
        }
        if (keys == 8192) {
            GloftMBRC.canvas.keyReleased(8192);
            return;
        }
    }

    /** Appends a state to the queue, preceded by states 1 and 0 when requested. */
    public static final boolean pushState(int state, boolean withTransition) {
        // States other than 0 and 1 are preceded by 1 and 0 when withTransition is set. Each push
        // fails when the ring is full, and states pushed before the failure stay queued. With head
        // 0 and tail 30 one push fits; the next fails because (31 + 1) & 0x1f equals the head.
        if (state != 0 && state != 1 && withTransition) {
            if (!pushState(1, true)) {
                return false;
            }
            if (!pushState(0, true)) {
                return false;
            }
        }
        if ((stateTail + 1 & 0x1f) == stateHead) {
            return false;
        }
        states[stateTail] = state;
        stateTail = stateTail + 1 & 0x1f;
        stateCount++;
        return true;
    }

    /** Puts a state in front of the current one; it becomes current on the next frame. */
    public static final boolean pushStateFront(int state) {
        // Writes into the slot before the head, replacing whatever earlier state was there. update
        // moves the head back onto it after the frame's events, and the interrupted state becomes
        // current again when the pushed state advances.
        if ((stateTail + 1 & 0x1f) == stateHead) {
            return false;
        }
        statePushed = true;
        states[(stateHead + 32 - 1) % 32] = state;
        stateCount++;
        return true;
    }

    public static final void discardState() {
        // Leaves the current state without sending an enter event to the next one; see update.
        stateAdvance = true;
        stateDiscard = true;
    }

    public static final void clearStates() {
        // Drops everything queued after the current state.
        stateTail = (stateHead + 1) % 32;
        stateCount = 1;
    }

    /** Returns the closest earlier state other than 0 and 1, or -1. */
    public static final int previousState() {
        // Walks backwards over all 32 slots, so it can return stale entries left from earlier
        // trips round the ring.
        int index = stateHead + 32 - 1 & 0x1f;
        for (int remaining = 32; remaining > 0; remaining--) {
            if (states[index] != 0 && states[index] != 1) {
                return states[index];
            }
            index = index + 32 - 1 & 0x1f;
        }
        return -1;
    }

    /** Returns the next queued state other than 0 and 1, or -1. */
    public static final int nextState() {
        // Skips the transition states 0 and 1.
        if (stateHead != stateTail) {
            for (int index = stateHead + 1 & 0x1f; index != stateTail; index = index + 1 & 0x1f) {
                if (states[index] != 0 && states[index] != 1) {
                    return states[index];
                }
            }
        }
        return -1;
    }

    public static final int currentState() {
        return states[stateHead];
    }

    /**
     * Does nothing when the head is at the tail; the move itself happens at the end of update.
     */
    public static final boolean advanceState() {
        if (stateHead != stateTail) {
            stateAdvance = true;
            return true;
        }
        return false;
    }

    /** Forwards an event to the handler of the current state. */
    public static final void dispatch(int event) {
        // Events are 0 on entering a state, 1 and 2 on every frame, 3 on leaving, and 6 when the
        // canvas is shown again. States 15 to 29 go to ShapeRenderer and the other listed states
        // to ScreenManager; any other state has no handler.
        if (states[stateHead] == 0) {
            ScreenManager.handleState0(event);
            return;
        }
        if (states[stateHead] == 1) {
            ScreenManager.handleState1(event);
            return;
        }
        if (states[stateHead] == 2) {
            ScreenManager.handleState2(event);
            return;
        }
        if (states[stateHead] == 105) {
            ScreenManager.handleState105(event);
            return;
        }
        if (states[stateHead] == 3) {
            ScreenManager.handleState3(event);
            return;
        }
        if (states[stateHead] == 5) {
            ScreenManager.handleState5(event);
            return;
        }
        if (states[stateHead] == 6) {
            ScreenManager.handleState6(event);
            return;
        }
        if (states[stateHead] == 40) {
            ScreenManager.handleState40(event);
            return;
        }
        if (states[stateHead] == 7) {
            ScreenManager.handleState7(event);
            return;
        }
        if (states[stateHead] == 100) {
            ScreenManager.handleState100(event);
            return;
        }
        if (states[stateHead] == 1000) {
            ScreenManager.handleState1000(event);
            return;
        }
        if (states[stateHead] == 101) {
            ScreenManager.handleState101(event);
            return;
        }
        if (states[stateHead] == 8) {
            ScreenManager.handleState8(event);
            return;
        }
        if (states[stateHead] == 11) {
            ScreenManager.handleState11(event);
            return;
        }
        if (states[stateHead] == 12) {
            ScreenManager.handleState12(event);
            return;
        }
        if (states[stateHead] == 13) {
            ScreenManager.handleState13(event);
            return;
        }
        if (states[stateHead] == 141) {
            ScreenManager.handleState141(event);
            return;
        }
        if (states[stateHead] == 14) {
            ScreenManager.handleState14(event);
            return;
        }
        if (states[stateHead] == 140) {
            ScreenManager.handleState140(event);
            return;
        }
        if (states[stateHead] == 15) {
            ShapeRenderer.handleState15(event);
            return;
        }
        if (states[stateHead] == 16) {
            ShapeRenderer.handleState16(event);
            return;
        }
        if (states[stateHead] == 17) {
            ShapeRenderer.handleState17(event);
            return;
        }
        if (states[stateHead] == 18) {
            ShapeRenderer.handleState18(event);
            return;
        }
        if (states[stateHead] == 19) {
            ShapeRenderer.handleState19(event);
            return;
        }
        if (states[stateHead] == 20) {
            ShapeRenderer.handleState20(event);
            return;
        }
        if (states[stateHead] == 24) {
            ShapeRenderer.handleState24(event);
            return;
        }
        if (states[stateHead] == 25) {
            ShapeRenderer.handleState25(event);
            return;
        }
        if (states[stateHead] == 26) {
            ShapeRenderer.handleState26(event);
            return;
        }
        if (states[stateHead] == 21) {
            ShapeRenderer.handleState21(event);
            return;
        }
        if (states[stateHead] == 22) {
            ShapeRenderer.handleState22(event);
            return;
        }
        if (states[stateHead] == 23) {
            ShapeRenderer.handleState23(event);
            return;
        }
        if (states[stateHead] == 27) {
            ShapeRenderer.handleState27(event);
            return;
        }
        if (states[stateHead] == 28) {
            ShapeRenderer.handleState28(event);
            return;
        }
        if (states[stateHead] == 29) {
            ShapeRenderer.handleState29(event);
            return;
        }
        if (states[stateHead] == 10) {
            ScreenManager.handleState10(event);
            return;
        }
        if (states[stateHead] == 9) {
            ScreenManager.handleState9(event);
            return;
        }
        if (states[stateHead] == 41) {
            ScreenManager.handleState41(event);
            return;
        }
        if (states[stateHead] == 44) {
            ScreenManager.handleState44(event);
            return;
        }
        if (states[stateHead] == 55) {
            ScreenManager.handleState55(event);
            return;
        }
        if (states[stateHead] == 56) {
            ScreenManager.handleState56(event);
            return;
        }
    }

    /**
     * Runs one frame: events 0 (enter), 1 and 2 for the current state,
     * then 3 (leave) when the state advances.
     */
    public static final void update(Graphics graphics) {
        // Creates the two handler objects on first use.
        if (screenManager == null) {
            screenManager = new ScreenManager();
        }
        if (shapeRenderer == null) {
            shapeRenderer = new ShapeRenderer();
        }
        // Nothing runs while the canvas is hidden.
        if ((runFlags & 2) != 0) {
            return;
        }
        blinkCounter++;
        gfx = graphics;
        // The key callbacks since the last frame become this frame's keys, then the collectors are
        // cleared.
        updateKeys(keysPressed);
        keysReleased = 0;
        keysPressed = 0;
        // The enter event goes out before the frame's events, on the first frame of a new state.
        if (stateEnter) {
            dispatch(0);
            UiHelper.textOverflow = false;
            stateEnter = false;
        }
        int previousPhase = gamePhase;
        dispatch(1);
        dispatch(2);
        // A phase change cancels any input delay.
        if (gamePhase != previousPhase) {
            inputDelay = 0;
        }
        if (inputDelay > 0) {
            inputDelay--;
        }
        // A front push takes effect here, after this frame's events, and the pushed state gets its
        // enter event on the next frame.
        if (statePushed) {
            statePushed = false;
            stateHead = (stateHead + 32 - 1) % 32;
            stateEnter = true;
        }
        // The leave event reaches the old state before the head moves. With discard, the old slot
        // is marked -1 and the next state is not entered.
        if (stateAdvance) {
            dispatch(3);
            stateAdvance = false;
            if (!stateDiscard) {
                stateEnter = true;
            } else {
                states[stateHead] = -1;
            }
            stateDiscard = false;
            // The head moves only when it is not already at the tail.
            if (stateHead != stateTail) {
                stateHead = (stateHead + 1) % 32;
                stateCount--;
            }
        }
        frameCount++;
    }

    /** Draws the blinking "press key" text. */
    public static final void drawPressKey(UiHelper font, int x, int y, int anchor) {
        // Hidden while inputDelay runs; otherwise shown during the second half of every 800 ms of
        // wall-clock time.
        if (inputDelay != 0) {
            return;
        }
        if (System.currentTimeMillis() % 800L > 400L) {
            font.drawString(gfx, strings[203], x, y, anchor);
        }
    }

    /**
     * init reads the save data, so the record store is accessed during construction.
     */
    public GameCore() {
        setFullScreenMode(true);
        init();
        UiHelper.releaseMemory();
    }

    /**
     * Main loop at about 55 ms per frame. When already running, the call
     * instead loads the remaining resources.
     */
    public final void run() {
        // Bit 1 marks the loop as running. A call made while it runs loads resources instead,
        // until done, yielding between steps.
        if ((runFlags & 1) != 0) {
            while (loadTotal >= 0 && loadStep < loadTotal) {
                loadNext();
                Thread.yield();
            }
            return;
        }
        runFlags |= 1;
        while ((runFlags & 1) != 0) {
            lastFrameTime = frameTime;
            frameTime = System.currentTimeMillis();
            // The delta is the time between loop starts. A gap over 300 ms, or a clock that went
            // backwards, counts as 100 ms, so timers advance by at most that after a stall.
            frameDelta = frameTime - lastFrameTime;
            if (frameDelta > 300L || frameDelta < 0L) {
                frameDelta = 100L;
            }
            if ((runFlags & 2) == 0) {
                repaint();
                Thread.yield();
                serviceRepaints();
            }
            try {
                // Sleeps for what is left of 55 ms after the last measured delta.
                if (frameDelta < 55L && frameDelta >= 0L) {
                    Thread.sleep(55L - frameDelta);
                }
            } catch (Exception e) {}
        }
        // Reached once bit 1 is cleared: drops the player and destroys the MIDlet.
        releasePlayer();
        Display.getDisplay(GloftMBRC.instance).setCurrent(null);
        GloftMBRC.instance.destroyApp(true);
    }

    /**
     * Errors thrown while updating are printed and the frame ends; exceptions are not caught here.
     */
    public final void paint(Graphics graphics) {
        try {
            update(graphics);
            return;
        } catch (Error e) {
            System.out.println(e);
            e.printStackTrace();
            return;
        }
    }

    public final void showNotify() {
        runFlags &= ~2;
        // Keys held when the canvas was hidden are forgotten.
        if ((keysPressed | keysReleased | heldKey | holdTicks | keys | repeatKeys) != 0) {
            repeatKeys = 0;
            keys = 0;
            holdTicks = 0;
            heldKey = 0;
            keysReleased = 0;
            keysPressed = 0;
        }
        // In states 5 to 12, in state 41 when the next slot holds 5 to 12, and in state 44, the
        // current sound restarts when no countdown is running.
        if ((states[stateHead] >= 5 && states[stateHead] <= 12
                || states[stateHead] == 41 && states[(stateHead + 1) % 32] >= 5 && states[(stateHead + 1) % 32] <= 12
                || states[stateHead] == 44) && countdownStage == 0) {
            stopSound();
            playSound(currentSound);
        }
        dispatch(6);
    }

    public final void hideNotify() {
        // A game state past phase 1 gets state 40 pushed in front of it.
        if (states[stateHead] >= 15 && states[stateHead] <= 29 && gamePhase > 1) {
            pushStateFront(40);
        }
        // Outside a countdown, sound is paused in the same states that showNotify restarts it in
        // and stopped in all others. Bit 2 then halts update.
        if (states[stateHead] >= 5 && states[stateHead] <= 12
                || states[stateHead] == 41 && states[(stateHead + 1) % 32] >= 5 && states[(stateHead + 1) % 32] <= 12
                || states[stateHead] == 44) {
            if (countdownStage == 0) {
                pauseSound();
            }
        } else if (countdownStage == 0) {
            stopSound();
        }
        runFlags |= 2;
        // State 40 resets its selection unless the slot before it holds 41.
        if (states[stateHead] == 40 && states[(stateHead + 32 - 1) % 32] != 41) {
            menuSelection = 0;
        }
        // State 55 gets its first date digit cleared.
        if (states[stateHead] == 55 && dateDigits != null) {
            dateDigits[0] = 0;
        }
    }

    /**
     * keysPressed collects every press until the next update, and heldKey keeps the latest one for
     * auto-repeat.
     */
    protected final void keyPressed(int keyCode) {
        int flag = keyToFlag(keyCode);
        keysPressed |= flag;
        heldKey = flag;
    }

    /**
     * Any release ends auto-repeat, whichever key it was.
     */
    protected final void keyReleased(int keyCode) {
        int flag = keyToFlag(keyCode);
        keysReleased |= flag;
        heldKey = -1;
    }

    /** Maps a key code to its bit in the key masks. */
    protected final int keyToFlag(int keyCode) {
        // Negative key codes are folded to positive, so -6 and 6 share a flag. Digit keys (MIDP
        // codes 48 to 57) take bits 0 to 9, '#' (35) takes 0x400 and '*' (42) takes 0x800. Codes
        // 1, 2, 5, 6 and 20 to 25 take the higher bits used by the key pairs in updateMenu and by
        // checkSoftkeys; unlisted codes give 0 and are ignored.
        if (keyCode < 0) {
            keyCode = -keyCode;
        }
        switch (keyCode) {
            case 1:
                return 16384;
            case 2:
                return 32768;
            case 5:
                return 65536;
            case 6:
                return 131072;
            case 20:
            case 25:
                return 262144;
            case 21:
                return 8192;
            case 22:
                return 4096;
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
            default:
                return 0;
        }
    }

    /**
     * Errors on close are ignored, and the stream is dropped either way.
     */
    public static final void closeResource() {
        try {
            resourceStream.close();
        } catch (Exception e) {}
        resourceStream = null;
        resourcePosition = 0;
    }

    /** Reads string number index from a packed string table. */
    public static final String readString(byte[] data, int index) {
        // Without data it returns the loaded string table entry. Byte 0 is the field width w,
        // bytes 1 to w hold the count, one w-byte offset per string follows from byte 3, and then
        // come the zero-terminated texts. With w 2 and count 3, the offsets are at bytes 3 to 8,
        // the text area starts at 9, and a string at offset 5 starts at byte 14.
        if (data == null) {
            return strings[index];
        }
        byte width = data[0];
        int count = 0;
        for (int position = 0; position < width; position++) {
            count = (count << 8) + (data[position + 1] & 0xff);
        }
        int offset = 0;
        for (int position = 0; position < width; position++) {
            offset = (offset << 8) + (data[position + 3 + index * width] & 0xff);
        }
        int start = offset + (count * width + 3);
        int end;
        // Scans to the terminating 0, and each byte becomes one char.
        for (end = start; data[end] != 0; end++) {}
        String text = null;
        try {
            char[] chars = new char[end - start];
            for (int position = 0; position < end - start; position++) {
                chars[position] = (char) data[start + position];
            }
            text = new String(chars);
        } catch (Exception e) {}
        return text;
    }

    /** Reads the number of strings in a packed string table. */
    public static final int readCount(byte[] data) {
        // Reads the same count field as readString.
        byte width = data[0];
        int count = 0;
        for (int position = 0; position < width; position++) {
            count = (count << 8) + (data[position + 1] & 0xff);
        }
        return count;
    }

    /** Replaces the first occurrence of target in text. */
    public static final String replace(String text, String target, String replacement) {
        // Replaces the first match only. target must occur in text, because indexOf returns -1
        // otherwise and the substring calls throw.
        int indexOf = text.indexOf(target);
        return text.substring(0, indexOf) + replacement + text.substring(indexOf + target.length());
    }

    /** Reads a resource from its packed file; returns null on error or when it lies behind the stream position. */
    public static final byte[] loadResource(int id, boolean close) {
        // One stream stays open per packed file and is read forward by skipping. After id 1
        // (offset 0, 1307 bytes) the position is 1307, so id 2 needs no skip, and id 4 then skips
        // 14411 - 9435 = 4976 bytes. A resource before the current position in the same file gives
        // null, so ids from one file must be loaded in ascending order.
        int file = resourceFileOf(id);
        int offset = resourceOffsetOf(id);
        int size = resourceSizeOf(id);
        // Switching to another file closes the old stream first.
        if (resourceFile != file) {
            if (resourceStream != null) {
                closeResource();
            }
            resourceFile = file;
        }
        if (resourceStream == null) {
            resourceStream = GloftMBRC.instance.getClass().getResourceAsStream("/" + resourceNameOf(id));
            resourceStream.mark(0);
            resourcePosition = 0;
        }
        int skip = offset - resourcePosition;
        if (skip >= 0) {
            try {
                // InputStream.skip may skip fewer bytes than asked, so the call repeats until the
                // gap is covered.
                long skipped = resourceStream.skip(skip);
                while (skipped < skip) {
                    skip = (int) (skip - skipped);
                    skipped = resourceStream.skip(skip);
                }
                byte[] data = new byte[size];
                new DataInputStream(resourceStream).readFully(data, 0, size);
                // Closing resets the position to 0; otherwise the position moves past the data
                // just read.
                if (close) {
                    closeResource();
                } else {
                    resourcePosition = offset + size;
                }
                return data;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
