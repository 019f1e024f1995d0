/*
 * Static phase handlers for the game's menu and result screens. Each is called with 0 to set up, 1
 * to update, 2 to paint and 3 to clean up. They cover asset lists on screen entry, the splash and
 * first-run prompts, the main menu and its sub-pages, the pause menu, level chaining, result
 * charts, about, options, help, records, profile entry, a yes/no dialog and the DeviceUtil
 * screens. Control moves between screens through GameCanvas's state queue (pushState,
 * pushStateFront, advanceState), while inside one handler GameCanvas.nextAction picks the page and
 * is copied into pageNumber at the start of each update. Screens share GameCanvas.scratch,
 * levelNames, pendingPick and the numbered touch regions, so each must add its regions on entry
 * and remove the same ids when it leaves. Values pass through fields here: confirmScreen leaves
 * its answer in dialogResult for the screen below, messageIndex picks the dialog text, and
 * resultCode tells handleDateScreen which page to open.
 */
import java.io.IOException;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Graphics;



public final class MenuScreen {
    /**
     * The state at the front of the queue when enterScreen phase 0 ran. exitScreen phase 0 reads
     * it again to decide which lists and cards to free, so both must run for the same state.
     */
    private static int lastAction;
    /**
     * World index recorded by enterScreen phase 3 and compared with GameCanvas.worldIndex on the
     * next entry and exit. mainMenuScreen sets both to 6, so the menu's own world counts as
     * unchanged.
     */
    public static int loadedWorldIndex;
    /**
     * Two colours per world index: colors[2w] becomes gradientTop and colors[2w+1] gradientBottom.
     * World 2, for example, gives 10653704 and 13221218.
     */
    private static int[] colors = { 18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967
    };
    /**
     * Gradient and panel colours shared by several screens. enterScreen, refreshCategory,
     * resultChart and helpScreen overwrite them, so the value seen here is whatever the last of
     * those wrote.
     */
    static int gradientTop;
    static int gradientBottom;
    static int backgroundColor;
    static int panelColor;
    static int highlightColor;
    static int outlineColor;
    static boolean introSoundPlayed;
    /**
     * Quiz variant and palette flags the canvas reads: altLayout lays the trivia question out
     * for the result screens, returnDirect ends it without the level text, useDefaultColors
     * draws the top bar in palette 0. No screen of this version sets them.
     */
    static boolean altLayout;
    static boolean returnDirect;
    static boolean useDefaultColors;
    /**
     * Counts update frames in exitScreen. It is reset in phase 0 and tested with a post-increment,
     * so the state advances on the sixth update call, when the counter reads 5.
     */
    private static int exitTicks;
    /**
     * Bitmask of the cheat-sequence steps done so far. A step only counts when every earlier step
     * is recorded, and a wrong key leaves the progress as it was rather than clearing it.
     */
    private static int cheatProgress;
    /**
     * Progress value that completes the sequence: 15 is bitMasks[4], all four steps.
     */
    private static int cheatTarget = 15;
    /**
     * Key bit expected at each step. The loop uses indexes 1 to 4, so step 1 needs bit 2, then 8,
     * 64 and 512.
     */
    private static int[] bitFlags = { 2, 2, 8, 64, 512
    };
    /**
     * Progress value after each step (0, 1, 3, 7, 15). Step m is accepted when progress masked
     * with bitMasks[m] equals bitMasks[m-1]. With progress 3, pressing bit 64 checks 3 & 7 == 3
     * and moves progress to 7.
     */
    private static int[] bitMasks = { 0, 1, 3, 7, 15
    };
    /**
     * Frames left to show the cheat on/off text. It is set to 10 when the sequence completes and
     * decremented once per paint, so the text rises from y 432 to 423 over ten frames.
     */
    private static int cheatFlashTimer = 0;
    public static String infoText = null;
    public static boolean busy;
    private static String[] labels;
    private static int itemCount;
    /**
     * Button picked on result page 3 (0 or 1), and the tapped row on main-menu pages 5 and 7. The
     * result paint clamps anything outside 0..1 back to 0.
     */
    private static int choice;
    private static String versionTag = new StringBuffer().append(GloftMBRC.instance.getAppProperty("MIDlet-Version")).append("|").toString();
    /**
     * Step of runIntroPhase: 0 while the timed message is shown, 1 once the two-answer prompt
     * takes input.
     */
    private static int phase;
    private static int[] barColors = { 44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199, 16711935, 0
    };
    private static boolean introShown;
    /**
     * Row picked on the language list; its index becomes the dateFormat value directly.
     */
    private static int chosenItem;
    /**
     * Position in testGames read by startRetry. -1 makes retryScreen show its intro page first,
     * and each startRetry call moves it on by one pair.
     */
    private static int testGameIndex;
    private static int nextPage;
    /**
     * Main-menu page that the difficulty page returns to on back when newGame is set: 2 after the
     * random slot, 10 after a world was chosen.
     */
    private static int nextState;
    /**
     * Answer of the intro prompt, copied by handleIntroChoice. handleSplashScreen turns sound off
     * when it is 1 and on otherwise.
     */
    private static int splashOption;
    /**
     * String ids set together before state 55 is queued. runIntroPhase checks only messageTitle,
     * starting its answer at 1 when it equals 213.
     */
    private static int messageTitle;
    private static int messageBody;
    private static int messageSoftkey;
    private static int[] selection;
    private static String[] itemLabels;
    private static int[] options;
    private static String[] values;
    private static int slotCount;
    private static int selectedIndex;
    /**
     * Working copy of the profile name. It is allocated on the first visit to page 0 and refilled
     * from GameCanvas.textPreview after every text-input step.
     */
    private static StringBuffer entryBuffer;
    /**
     * Name text as of the last soft-key check, or null to force that check. Only its length is
     * compared.
     */
    private static String previousEntry;
    private static int lastKey = -1;
    /**
     * Month lengths for date validation. February is 29, so the 29th of February passes for every
     * year.
     */
    public static final byte[] daysInMonth = { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
    };
    /**
     * Allowed-digit masks for the eight date slots; digit d is allowed when bit (9 - d) is set.
     * 1023 allows 0-9, 960 allows 0-3, 896 allows 0-2 and 768 allows 0-1. Entries 0 and 2 are
     * rewritten on each frame of date page 5 to suit the day/month order.
     */
    private static int[] positionTable = { 768, 1023, 960, 1023, 896, 1023, 1023, 1023
    };
    private static int tickCounter;
    /**
     * Whether the eight date slots form an acceptable date. It is passed to drawLowerFrame and
     * drawNumberKeypad, gates the save, and is cleared on exit.
     */
    private static boolean dateValid = false;
    /**
     * Whether the name buffer holds text. When it flips, the upper keypad regions are removed and
     * added again with the new flag.
     */
    private static boolean entryNonEmpty = false;
    /**
     * Time handleLoadingScreen entered. Phase 1 compares the current time against it to hold the
     * screen for 3500 ms plus GameCanvas.extraDelay.
     */
    private static long startTime;
    private static long currentTime;
    /**
     * Whether the menu shows entry 4, which queues state 57. It is set from DeviceUtil.isAvailable
     * during loading, cleared by any language other than 4, and read by the main-menu layout and
     * touch code.
     */
    static boolean serviceEntryShown;
    /**
     * Splash paint count. Keys start to count once it exceeds 5, and it is not reset on exit.
     */
    private static int splashFrames;
    private static boolean splashReady;
    private static Image splashImage;
    /**
     * Image drawn beside main-menu row 3 when a bonus item exists.
     */
    private static Image logoImage;
    /**
     * World index the world cards were last built for; -1 forces the first build.
     */
    private static int cachedVersion = -1;
    /**
     * Horizontal slide offset of the six- and two-slot pickers. It is set to ±47 on a move and
     * halved each frame back to 0.
     */
    private static int scrollOffset;
    private static int currentPage;
    private static int gradeIndex;
    public static boolean showOverlay = false;
    /**
     * State codes for the two packs on main-menu page 3. A code gives world (code-15)/4 through
     * groupForCode and level (code-15)%4, and strings[code-15] is its name, so 27 is world 3,
     * level 0.
     */
    static int[] modeOneUnlocks = { 15, 27, 30
    };
    static int[] modeTwoUnlocks = { 33, 22, 18
    };
    /**
     * Points at modeOneUnlocks or modeTwoUnlocks. Page 8 compares the reference, not the contents,
     * to choose leftValue or rightValue as the enable mask.
     */
    private static int[] currentOptions;
    /**
     * State code of the chosen game, 15 + 4*world + level. Page 13 queues it, and the page 12/13
     * paint shows strings[animTick - 15] as the game name.
     */
    private static int animTick;
    private static int blinkTick;
    private static int frameCounter = 0;
    /**
     * Which pack page 3 has selected; true picks modeOneUnlocks. Page 2 clears it, so each visit
     * starts on the second pack.
     */
    private static boolean hardMode;
    /**
     * Set after the first key on main-menu page 14 while byte 1367 is 0, so the warning text shows
     * once and the next key goes on.
     */
    private static boolean warningShown;
    private static int animFrame;
    private static boolean commandHandled;
    private static boolean menuBuilt = false;
    private static boolean firstFrame = false;
    private static boolean dirty = true;
    static boolean transitioning;
    /**
     * modeOneUnlocks and modeTwoUnlocks interleaved, each entry followed by 1 or 2: (15,1) (27,1) (30,1)
     * (33,2) (22,2) (18,2).
     */
    private static int[] stepValues = { 15, 1, 27, 1, 30, 1, 33, 2, 22, 2, 18, 2
    };
    static int cursorX;
    /**
     * Pairs of state code and playMode for the retry run. startRetry reads pair testGameIndex;
     * index 1 gives code 20 with playMode 0, which is world 1, level 1.
     */
    private static int[] testGames = { 27, 0, 20, 0, 26, 0, 17, 0, 31, 0
    };
    /**
     * Save bytes 1253 and 1254, read on page 2. A zero blocks switching to that pack on page 3,
     * and the value is the mask handed to initMenuOptions on page 8.
     */
    private static int leftValue;
    private static int rightValue;
    private static boolean animating;
    private static byte[] header;
    private static byte[] frameTab;
    private static boolean newRecord;
    private static String[] pages;
    private static String[] menuItems;
    private static int hoverIndex;
    private static String loadedText = "";
    private static int textX;
    private static String lastMessage;
    private static int textY;
    private static int scrollTarget;
    private static int scrollDir;
    private static int direction = 0;
    private static boolean dragging = false;
    private static int itemHeight;
    private static int movementFrames;
    static boolean loadingDone;
    private static int oldY = 0;
    private static boolean buttonsVisible;
    private static int nextY;
    private static int targetY;
    private static int backgroundX;
    private static int backgroundY;
    static boolean redraw;
    /**
     * Set when the result choice leads on to the chart, so the next runResultScreen skips
     * appending and opens on its choice page.
     */
    private static boolean initialized;
    private static int barWidth;
    private static int currentValue;
    private static int targetValue;
    private static int maxValue;
    private static int barLength = 0;
    /**
     * Chart maxima. runResultScreen replaces both with readInt(1275)/3 and readInt(1280)/3 before
     * use, and each bar is clipped to its own entry.
     */
    private static int[] maxValues = { 800, 500
    };
    /**
     * Body and cap colours of the two result bars, indexed by bar.
     */
    private static int[] barFillColors = { 16776960, 16711680
    };
    private static int[] barBorderColors = { 16777114, 16751258
    };
    private static int eventX;
    private static int eventY;
    private static int animationIndex;
    private static int[] levelOrder = { 0, 1, 2, 3, 4
    };

    static {
        String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
                "T", "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
        };
        int[] colors4A = { 3692177, 8794430, 7689500, 2973241, 9253345
        };
        int[] colors4B = { 3957247, 10892089, 14925343, 3397177, 10050038
        };
        int[] colors4C = { 6210303, 16729689, 16765505, 9699169, 6098851
        };
        int[] colors4D = { 435199, 14241374, 11824433, 1292120, 10050038
        };
        int[] colors4E = { 418553, 12331838, 8668439, 166461, 6098851
        };
        int[] colors4F = { 7328255, 15967151, 15969657, 6091920, 13280255
        };
    }

    // Screen handlers take a phase: 0 init, 1 update, 2 paint, 3 exit.
    public static void enterScreen(int screenId) {
        // Phase 0 fills GameCanvas's load lists for the state about to run: world card pairs,
        // level card pairs, object ids, and sound resource ids with their lengths. Phase 1 then
        // calls loadStep every frame and advances once it returns true.
        if (screenId == 0) {
            lastAction = GameCanvas.peekState();
            // The background is rebuilt only on entry to screen 6 or 8–12, or when the stage
            // differs from loadedWorldIndex, the stage recorded when this screen last exited. Otherwise
            // the background from the previous visit is reused as it stands.
            if (lastAction == 6 || loadedWorldIndex != GameCanvas.worldIndex || (lastAction >= 8 && lastAction <= 12)) {
                // States 6 and 8-12 get the fixed card ids 23, 24 and 25. State 8 uses gradient
                // top 5328205 and the others 16089387, both with the same bottom colour.
                if (lastAction == 6 || (lastAction >= 8 && lastAction <= 12)) {
                    if (lastAction == 8) {
                        GameCanvas.worldCardCount = 3;
                        GameCanvas.worldCardData = (new int[] { 23, 1, 24, 1, 25, 1
                        });
                        gradientTop = 5328205;
                        gradientBottom = 6858447;
                    } else {
                        GameCanvas.worldCardCount = 3;
                        GameCanvas.worldCardData = (new int[] { 23, 1, 24, 1, 25, 1
                        });
                        gradientTop = 16089387;
                        gradientBottom = 6858447;
                    }
                } else if (GameCanvas.worldIndex < 6) {
                    int index = 0;
                    GameCanvas.worldCardCount = 3;
                    GameCanvas.worldCardData = (new int[] { 23, 1, 24, 1, 25, 1
                    });
                    GameCanvas.worldCardData[0] = 23;
                    if (GameCanvas.worldIndex >= 0) {
                        // two gradient colours per stage
                        gradientTop = colors[GameCanvas.worldIndex << 1];
                        gradientBottom = colors[(GameCanvas.worldIndex << 1) + 1];
                    }
                }
            }
            // Level card lists per state, stored as pairs of an id and a second value.
            // levelCardCount is the pair count, so state 20 lists five pairs in ten ints.
            switch (lastAction) {
            case 2:
                GameCanvas.menuCardCount = 18;
                GameCanvas.menuCardData = (new int[] {
                        6, 11, 16, 255, 3, 1, 10, 4, 9, 5,
                        8, 5, 5, 1, 4, 15, 7, 4, 11, 1,
                        12, 3, -1, 1, -1, 0, 19, -1, 2, 1,
                        20, -1, 21, 1, -1, 1
                });
                GameCanvas.objectCount = 2;
                // The first object id depends on save byte 38, the language value
                // handleLanguageSelect stores, so each language loads object 69 + n.
                GameCanvas.objectIds = new int[] {
                        69 + GameCanvas.getByte(38), 17
                };
                break;

            case 3:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = (new int[] { 1, 1
                });
                GameCanvas.loading = false;
                break;

            case 5:
                GameCanvas.levelCardCount = 2;
                GameCanvas.levelCardData = new int[] { 76, 1, 77, 1
                };
                GameCanvas.resourceCount = 1;
                GameCanvas.resourceIds = new int[1];
                GameCanvas.soundLengths = new int[GameCanvas.resourceCount];
                GameCanvas.resourceIds[0] = 28;
                GameCanvas.soundLengths[0] = 0;
                GameCanvas.loading = false;
                break;

            case 6:
                GameCanvas.levelCardCount = 3;
                GameCanvas.levelCardData = new int[] { 26, 1, 27, 1, 81, 1
                };
                // Sound slots are filled by index; any slot not assigned keeps Java's default 0.
                GameCanvas.resourceCount = 5;
                GameCanvas.resourceIds = new int[5];
                GameCanvas.soundLengths = new int[GameCanvas.resourceCount];
                GameCanvas.resourceIds[0] = 28;
                GameCanvas.soundLengths[0] = 3;
                GameCanvas.resourceIds[1] = 102;
                GameCanvas.soundLengths[1] = 0;
                GameCanvas.soundLengths[2] = 1;
                GameCanvas.resourceIds[3] = 108;
                GameCanvas.soundLengths[3] = 2;
                GameCanvas.resourceIds[4] = 29;
                GameCanvas.soundLengths[4] = 3;
                break;

            case 8:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 26, 1
                };
                GameCanvas.resourceCount = 2;
                GameCanvas.resourceIds = new int[2];
                GameCanvas.soundLengths = new int[GameCanvas.resourceCount];
                GameCanvas.resourceIds[0] = 102;
                GameCanvas.soundLengths[0] = 0;
                break;

            case 9:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 26, 1
                };
                GameCanvas.resourceCount = 2;
                GameCanvas.resourceIds = new int[2];
                GameCanvas.soundLengths = new int[GameCanvas.resourceCount];
                GameCanvas.resourceIds[0] = 102;
                GameCanvas.soundLengths[0] = 0;
                break;

            case 10:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 26, 1
                };
                GameCanvas.resourceCount = 2;
                GameCanvas.resourceIds = new int[2];
                GameCanvas.soundLengths = new int[GameCanvas.resourceCount];
                GameCanvas.resourceIds[0] = 102;
                GameCanvas.soundLengths[0] = 0;
                break;

            case 13:
                GameCanvas.levelCardCount = 2;
                GameCanvas.levelCardData = new int[] { 78, 1, 79, 3
                };
                GameCanvas.resourceCount = 5;
                GameCanvas.resourceIds = new int[5];
                GameCanvas.soundLengths = new int[GameCanvas.resourceCount];
                GameCanvas.resourceIds[1] = 95;
                GameCanvas.soundLengths[1] = 2;
                GameCanvas.resourceIds[2] = 96;
                GameCanvas.soundLengths[2] = 3;
                GameCanvas.resourceIds[3] = 97;
                GameCanvas.soundLengths[3] = 4;
                GameCanvas.resourceIds[4] = 98;
                GameCanvas.soundLengths[4] = 5;
                break;

            case 14:
            case 140:
            case 141:
                GameCanvas.levelCardCount = 3;
                // States 14, 140 and 141 share a four-pair array, but only 140 raises the count to
                // 4, so only it loads the fourth pair (81, 1).
                if (lastAction == 140) {
                    GameCanvas.levelCardCount++;
                }
                GameCanvas.levelCardData = new int[] { 26, 1, 14, 1, 80, 1, 81, 1
                };
                GameCanvas.resourceCount = 10;
                GameCanvas.resourceIds = new int[10];
                GameCanvas.soundLengths = new int[GameCanvas.resourceCount];
                GameCanvas.resourceIds = new int[GameCanvas.resourceCount];
                GameCanvas.soundLengths = new int[GameCanvas.resourceCount];
                GameCanvas.resourceIds[1] = 102;
                GameCanvas.soundLengths[1] = 0;
                GameCanvas.resourceIds[3] = 108;
                GameCanvas.soundLengths[3] = 2;
                GameCanvas.resourceIds[6] = 106;
                GameCanvas.soundLengths[6] = 4;
                GameCanvas.resourceIds[7] = 107;
                GameCanvas.soundLengths[7] = 4;
                GameCanvas.resourceIds[8] = 109;
                GameCanvas.soundLengths[8] = 4;
                GameCanvas.resourceIds[9] = 29;
                GameCanvas.soundLengths[9] = 4;
                break;

            case 15:
                GameCanvas.levelCardCount = 2;
                GameCanvas.levelCardData = new int[] { 49, 255, 50, 1
                };
                break;

            case 16:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 43, 1
                };
                break;

            case 17:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 42, 255
                };
                break;

            case 18:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 83, 1
                };
                break;

            case 19:
                GameCanvas.levelCardCount = 3;
                GameCanvas.levelCardData = new int[] { 63, 255, 64, 255, 65, 255
                };
                break;

            case 20:
                GameCanvas.levelCardCount = 5;
                GameCanvas.levelCardData = new int[] { 57, 255, 58, 255, 59, 1, 60,
                        1, 61, 1
                };
                break;

            case 21:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 67, 1
                };
                break;

            case 22:
                GameCanvas.levelCardCount = 3;
                GameCanvas.levelCardData = new int[] { 37, 255, 38, 15, 39, 1
                };
                break;

            case 23:
                GameCanvas.levelCardCount = 2;
                GameCanvas.levelCardData = new int[] { 54, 255, 55, 1
                };
                break;

            case 24:
                GameCanvas.levelCardCount = 2;
                GameCanvas.levelCardData = new int[] { 51, 1, 52, 1
                };
                break;

            case 25:
                GameCanvas.levelCardCount = 2;
                GameCanvas.levelCardData = new int[] { 40, 255, 41, 1
                };
                break;

            case 26:
            case 31:
            case 33:
            case 34:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 82, 1
                };
                break;

            case 27:
                GameCanvas.levelCardCount = 3;
                GameCanvas.levelCardData = new int[] { 45, 255, 46, 255, 47, 1
                };
                break;

            case 28:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 66, 255
                };
                break;

            case 29:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 53, 255
                };
                break;

            case 30:
                GameCanvas.levelCardCount = 1;
                GameCanvas.levelCardData = new int[] { 68, 1
                };
                break;

            case 32:
                GameCanvas.levelCardCount = 0;
                GameCanvas.levelCardData = new int[0];
                break;

            case 42:
                GameCanvas.objectCount = 1;
                GameCanvas.objectIds = new int[] { 69 + GameCanvas.getByte(38)
                };
                GameCanvas.loading = false;
                break;

            case 43:
                GameCanvas.loading = false;
                break;

            case 55:
                GameCanvas.loading = false;
                break;

            default:
                GameCanvas.loading = false;
                break;
            }
            // States 15-34 are the game codes (15 + 4*world + level). For them the list set by the
            // switch is replaced by fifteen sound slots; slot 12 stays 0 and slot 14 gets the
            // sound chosen below.
            if (lastAction >= 15 && lastAction <= 34) {
                GameCanvas.resourceCount = 15;
                GameCanvas.resourceIds = new int[GameCanvas.resourceCount];
                GameCanvas.soundLengths = new int[GameCanvas.resourceCount];
                GameCanvas.resourceIds[0] = 86;
                GameCanvas.soundLengths[0] = 7;
                GameCanvas.resourceIds[1] = 87;
                GameCanvas.soundLengths[1] = 6;
                GameCanvas.resourceIds[2] = 88;
                GameCanvas.soundLengths[2] = 8;
                GameCanvas.resourceIds[3] = 89;
                GameCanvas.soundLengths[3] = 4;
                GameCanvas.resourceIds[4] = 90;
                GameCanvas.soundLengths[4] = 5;
                GameCanvas.resourceIds[5] = 91;
                GameCanvas.soundLengths[5] = 2;
                GameCanvas.resourceIds[6] = 92;
                GameCanvas.soundLengths[6] = 2;
                GameCanvas.resourceIds[7] = 93;
                GameCanvas.soundLengths[7] = 1;
                GameCanvas.resourceIds[8] = 99;
                GameCanvas.soundLengths[8] = 1;
                GameCanvas.resourceIds[9] = 100;
                GameCanvas.soundLengths[9] = 1;
                GameCanvas.resourceIds[10] = 101;
                GameCanvas.soundLengths[10] = 1;
                GameCanvas.resourceIds[11] = 102;
                GameCanvas.soundLengths[11] = 0;
                GameCanvas.resourceIds[13] = 108;
                GameCanvas.soundLengths[13] = 1;

                int i = -1;
                // Story mode and the pack modes of gameType 1 share sound 35; otherwise the world
                // picks it. A world outside 0-5 leaves i at -1, so slot 14 stays 0.
                if (GameCanvas.storyMode || (GameCanvas.gameType == 1 && GameCanvas.playMode != 0)) {
                    i = 35;
                } else {
                    switch (GameCanvas.worldIndex) {
                    case 0:
                        i = 32;
                        break;

                    case 1:
                        i = 33;
                        break;

                    case 2:
                        i = 34;
                        break;

                    case 3:
                        i = 36;
                        break;

                    case 4:
                        i = 31;
                        break;

                    case 5:
                        i = 30;
                        break;
                    }
                }
                if (i != -1) {
                    GameCanvas.resourceIds[14] = i;
                    GameCanvas.soundLengths[14] = 1;
                }
                // Clearing introPlayed lets sound 14 play again on entering the game.
                GameCanvas.introPlayed = false;
                GameCanvas.stopSounds();
            }
        }
        // Loading runs across update frames: loadStep is called once per frame and the queue
        // advances only when it returns true.
        if (screenId == 1) {
            if (GameCanvas.loadStep()) {
                GameCanvas.advanceState();
            }
        }
        if (screenId == 2) {
            // Paints the loading screen, with soft keys set to -5 on both sides.
            GameCanvas.setSoftKeys(-5, -5);
            GameCanvas.paintLoading(GameCanvas.gfx);
        }
        if (screenId == 3) {
            // Recording the stage lets the next enterScreen and exitScreen see that it has not
            // changed and keep the background cards.
            loadedWorldIndex = GameCanvas.worldIndex;
            BitmapFont.reset();
        }
    }

    public static void exitScreen(int screenId) {
        // Phase 0 frees what enterScreen loaded for lastAction; phase 1 waits a few frames before
        // moving on.
        if (screenId == 0) {
            GameCanvas.releaseResources();
            // Background sprites are freed only when the screen was 6 or the stage changed since
            // phase 3 stored loadedWorldIndex. Each sprite's imageData is cleared before the array is
            // dropped, so the pixels can be collected even if another reference to a sprite object
            // remains.
            if (lastAction == 6 || loadedWorldIndex != GameCanvas.worldIndex) {
                if (GameCanvas.worldCards != null) {
                    for (int i = 0; i < GameCanvas.worldCards.length; i++) {
                        if (GameCanvas.worldCards[i] != null) {
                            GameCanvas.worldCards[i].glyphImages = null;
                        }
                    }
                }
                GameCanvas.worldCards = null;
                GameCanvas.worldCardData = null;
            }
            // State 42's object values are dropped on leaving it.
            if (lastAction == 42) {
                GameCanvas.objectValues = null;
            }
            BitmapFont.reset();
            // The counter restarts here, so each exit waits the same number of frames.
            exitTicks = 0;
        }
        // advance after a few frames
        if (screenId == 1 && exitTicks++ >= 5) {
            GameCanvas.advanceState();
        }
    }

    public static void handleRedirect(int screenId) {
        // Works in phase 0 only: it queues state 43 and advances at once, and phase 2 draws
        // nothing.
        if (screenId == 0) {
            GameCanvas.pushState(43, false);
            GameCanvas.advanceState();
        }
    }

    public static void handleFirstRun(int screenId) {
        // Save byte 37 marks that the first-run flow has been done. When it is set, state 6 is
        // queued with menuPhase 3, which makes main-menu page 0 push state 12 to the front.
        // Otherwise the byte is set and saved, and states 55 and 5 are queued after the message
        // ids are stored.
        if (screenId == 0) {
            if (GameCanvas.getByte(37) == 1) {
                if (GameCanvas.dateFormat != 4) {
                    // With language 4 and DeviceUtil unavailable, serviceEntryShown keeps whatever value it
                    // already held.
                    serviceEntryShown = false;
                } else if (DeviceUtil.isAvailable()) {
                    serviceEntryShown = true;
                }
                GameCanvas.pushState(6, true);
                GameCanvas.menuPhase = 3;
            } else {
                GameCanvas.setByte(37, 1);
                GameCanvas.persistSave(true);
                if (GameCanvas.dateFormat != 4) {
                    serviceEntryShown = false;
                } else if (DeviceUtil.isAvailable()) {
                    serviceEntryShown = true;
                }
                messageTitle = 213;
                messageBody = 214;
                messageSoftkey = 215;
                GameCanvas.pushState(55, true);
                GameCanvas.pushState(5, true);
            }
            GameCanvas.advanceState();
        }
    }

    public static void handleLanguageSelect(int screenId) {
        // With byte 37 set, the stored language from byte 38 is applied and the flow goes on to
        // states 55 and 5 at once. Otherwise the language is 0 until the player picks one here.
        if (screenId == 0) {
            if (GameCanvas.getByte(37) == 1) {
                GameCanvas.dateFormat = GameCanvas.getByte(38);
                messageTitle = 213;
                messageBody = 214;
                messageSoftkey = 215;
                GameCanvas.pushState(55, true);
                GameCanvas.pushState(5, true);
                GameCanvas.advanceState();
            } else {
                GameCanvas.dateFormat = 0;
            }
        }
        if (screenId == 1) {
            GameCanvas.updateInputState();
            // 12345 and 54321 are not list items
            int hovered = GameCanvas.getPressedRegion();
            if (hovered != -1 && hovered != 12345 && hovered != 54321) {
                GameCanvas.pendingPick = hovered;
                GameCanvas.buttonPressed = true;
            } else {
                GameCanvas.pendingPick = -1;
                GameCanvas.buttonPressed = true;
            }
            int pressed = GameCanvas.takeReleased();
            if (pressed != -1 && pressed != 12345 && pressed != 54321) {
                // A released tap becomes the confirm bits 0x40020 with the cursor on the tapped
                // row, so the moveSelection check below handles taps and keys the same way.
                GameCanvas.setKeysPressed(0x40020);
                GameCanvas.buttonPressed = false;
                GameCanvas.optionCursor = pressed;
            }
            if (GameCanvas.moveSelection()) {
                chosenItem = GameCanvas.optionCursor;
                // The row index is the language value. It is written to byte 38 and saved, the
                // service flag is updated as in the other language paths, and the queue is reset
                // to state 42.
                GameCanvas.dateFormat = 0 + chosenItem;
                GameCanvas.setByte(38, GameCanvas.dateFormat);
                GameCanvas.persistSave(true);
                if (GameCanvas.dateFormat != 4) {
                    serviceEntryShown = false;
                } else if (DeviceUtil.isAvailable()) {
                    serviceEntryShown = true;
                }
                GameCanvas.resetQueue();
                GameCanvas.pushState(42, true);
                GameCanvas.advanceState();
            }
        }
        // The list is painted only while byte 37 is 0; when the byte is set, phase 0 has already
        // left the screen.
        if (screenId == 2 && GameCanvas.getByte(37) == 0) {
            GameCanvas.gfx.setClip(0, 0, 240, 432);
            GameCanvas.gfx.setColor(0);
            GameCanvas.gfx.fillRect(0, 0, 240, 432);
            // Rows start at y 120 (93 + 9 + 18) and step 30 px. Each row gets a 240x20 touch
            // region whose id is the row index.
            int y = 93;
            GameCanvas.drawButtonRow(GameCanvas.worldIndex, 93, 339);
            y += 9;
            GameCanvas.menuCards[0].setPaletteIndex(6);
            GameCanvas.menuCards[0].layoutTextWidth(GameCanvas.gfx, GameCanvas.strings[59], 120, 106, 240, 157, 0, true);
            y += 18;
            for (int item = 0; item < 7; item++) {
                if (item == GameCanvas.pendingPick) {
                    GameCanvas.drawTitleBar(120, y, 0, true);
                } else {
                    GameCanvas.drawTitleBar(120, y, 0, false);
                }
                // Rows 4 and 5 show strings 53 and 52, the reverse of what strings[item + 48]
                // would give. The row index, not the string, is what gets stored.
                if (item == 4) {
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[53], 120, y + 5, Graphics.HCENTER | Graphics.TOP);
                } else if (item == 5) {
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[52], 120, y + 5, Graphics.HCENTER | Graphics.TOP);
                } else {
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[item + 48], 120, y + 5, Graphics.HCENTER | Graphics.TOP);
                }
                GameCanvas.addTouchRegion(0, y, 240, 20, item);
                y += 30;
            }
            GameCanvas.drawSoftKeys();
        }
        if (screenId == 3) {
            // Removes the same seven ids that the paint added.
            for (int item = 0; item < 7; item++) {
                GameCanvas.removeTouchRegion(item);
            }
        }
    }

    public static void handleLoadingScreen(int id) {
        // The screen size is fixed at 240x432 here and in the other handlers.
        int sw = 240;
        int sh = 432;
        if (id == 0) {
            GameCanvas.scratch = new int[1];
            startTime = System.currentTimeMillis();
            GameCanvas.gfx.setClip(0, 0, sw, sh);
            // DeviceUtil is initialised with the MIDlet, its display and the screen size before
            // isAvailable is asked.
            DeviceUtil.init(GloftMBRC.instance, GloftMBRC.display, sw, sh);
            serviceEntryShown = DeviceUtil.isAvailable();
        }
        if (id == 1) {
            currentTime = System.currentTimeMillis();
            // With extraDelay 500, for example, the screen moves on once more than 4000 ms have
            // passed.
            if (currentTime - startTime > 3500L + GameCanvas.extraDelay) {
                GameCanvas.pushState(2, true);
                GameCanvas.advanceState();
            }
        }
        if (id == 2) {
            GameCanvas.gfx.setColor(-1);
            GameCanvas.gfx.fillRect(0, 0, sw, sh);
            GameCanvas.gfx.setClip(0, 0, sw, sh);
            // Draws glyph 0 of level card 0 centred at (120, 216) on a white fill.
            GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 0, 120, 216, 0, 0, 0);
        }
    }

    private static void setSplashTouchArea(boolean bool) {
        // The whole screen is one touch region, id 0, so any tap releases as 0.
        if (bool) {
            GameCanvas.removeTouchRegion(0);
            return;
        }
        GameCanvas.addTouchRegion(0, 0, 240, 432, 0);
    }

    public static void handleSplashScreen(int screenId) {
        if (screenId == 0) {
            setSplashTouchArea(false);
            try {
                // If the image fails to load, the exception is printed and splashImage keeps its
                // earlier value.
                splashImage = Image.createImage("/splash.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The intro prompt's answer takes effect on GameCanvas.soundEnabled here, before sound
            // 0 is played.
            if (splashOption == 1) {
                GameCanvas.soundEnabled = false;
            } else {
                GameCanvas.soundEnabled = true;
            }
            GameCanvas.gfx.setClip(0, 0, 240, 432);
            GameCanvas.playSound(0);
        }
        if (screenId == 1) {
            int i = GameCanvas.takeReleased();
            // A tap anywhere becomes the confirm bits 0x40020; without a tap the hover state is
            // cleared.
            if (i != -1) {
                GameCanvas.pendingPick = i;
                GameCanvas.setKeysPressed(0x40020);
            } else {
                GameCanvas.pendingPick = -1;
                GameCanvas.buttonPressed = false;
            }
            // Leaving needs splashReady and any pressed or repeated key other than bit 0x1000.
            // Sounds stop and state 6 is queued.
            if (splashReady && (GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) {
                if ((GameCanvas.keysPressed & 0x1000) == 0) {
                    GameCanvas.stopSounds();
                    GameCanvas.pushState(6, true);
                    GameCanvas.advanceState();
                }

            }
        }
        if (screenId == 2) {
            GameCanvas.gfx.setClip(0, 0, 240, 432);
            GameCanvas.gfx.drawImage(splashImage, 0, 0, 0);
            // keys are ignored for the first frames
            if (splashFrames > 5) {
                splashReady = true;
            }
            GameCanvas.menuCards[0].setPaletteIndex(6);
            // The blinking prompt is drawn at the bottom centre with menu font 0 in palette 6.
            GameCanvas.drawBlink(GameCanvas.menuCards[0], 120, 392, Graphics.HCENTER | Graphics.BOTTOM);
            splashFrames++;
        }
        if (screenId == 3) {
            // Region 0 is removed and the image is released for collection.
            setSplashTouchArea(true);
            splashImage = null;
        }
    }
    private static int frameTicks;

    /**
     * true removes ids 0-8 and 15 and clears the hover state. false adds ids 0 and 1 as full rows
     * at y 46 and 99, then ids 2-8 from y 152 in 53-px rows. Id 2 is a 220-wide row; after it, odd
     * ids open a row on the left (x 60) and the following even id shares it on the right (x 180).
     */
    private static void setMenuTouchAreas(boolean clickMode) {
        int y;
        int x;
        int i;
        if(clickMode) {
            GameCanvas.removeTouchRegion(0);
            GameCanvas.removeTouchRegion(1);
            GameCanvas.scratch[0] = 2;
            for(y = GameCanvas.scratch[0]; y < GameCanvas.scratch[0] + 7; ++y) {
                GameCanvas.removeTouchRegion(y);
            }
            GameCanvas.pendingPick = -1;
            GameCanvas.buttonPressed = (false);
            GameCanvas.removeTouchRegion(15);
            return;
        }
        y = 0;
        i = 46;
        GameCanvas.addTouchRegion(10, i, 220, 41, y);
        i += 53;
        y = 1;
        GameCanvas.addTouchRegion(10, i, 220, 41, y);
        i += 53;
        x = 60;
        // scratch[0] is also the first visible id in the main-menu paint, and 2 here matches that.
        GameCanvas.scratch[0] = 2;
        int skip = 0;
        if(!DeviceUtil.isTouchDevice()) {
            skip = 0;
        } else {
            skip = 1;
        }
        if(MenuScreen.serviceEntryShown) {
            ++skip;
        }
        for(y = GameCanvas.scratch[0]; y < GameCanvas.scratch[0] + 7; ++y) {
            // x becomes 120, one centred button, once y reaches scratch[0]+7-skip. With skip 0
            // that is 9, past the last id, so it never fires. With skip 1 it is id 8, and with
            // skip 2 it is id 7.
            if(y == GameCanvas.scratch[0] + 7 - skip) {
                x = 120;
            }
            // offsetY is added to the x coordinate of the region and offsetX to its y coordinate.
            int offsetY = 0;
            int offsetX = 0;
            int rowBonus = 0;
            // On touch with serviceEntryShown, skip is 2, so id 7 is already centred at x=120. The -60 moves
            // its left edge to 120-50-60=10.
            if(MenuScreen.serviceEntryShown && DeviceUtil.isTouchDevice() && y == 7) {
                rowBonus = -60;
            }
            // On touch devices without the service entry, ids 5 and 7 move to the right column and
            // up one row, and id 6 goes left, closing the place left by id 4.
            if(DeviceUtil.isTouchDevice() && !MenuScreen.serviceEntryShown) {
                if(y == 5) {
                    x = 180;
                    offsetX = -53;
                } else if(y == 6) {
                    x = 60;
                    offsetX = 0;
                } else if(y == 7) {
                    x = 180;
                    offsetX = -53;
                } else if(y == 8) {
                    offsetX = 0;
                    offsetY = 0;
                }
            }
            // Without touch and with the service entry, id 7 shifts 58 px right, and id 8 shifts
            // 58 px right and 106 px down.
            if(!DeviceUtil.isTouchDevice() && MenuScreen.serviceEntryShown && y != 5) {
                if(y == 6) {
                    offsetX = 0;
                } else if(y == 7) {
                    offsetY = 58;
                    offsetX = 0;
                } else if(y == 8) {
                    offsetX = 106;
                    offsetY = 58;
                }
            }
            // Without touch or the service entry, id 4 moves to the left column, ids 5 and 7 go
            // right and up a row, id 6 goes left, and id 8 shifts 120 px right and 106 px down.
            if(!DeviceUtil.isTouchDevice() && !MenuScreen.serviceEntryShown) {
                if(y == 4) {
                    x = 60;
                    offsetX = 0;
                } else if(y == 5) {
                    x = 180;
                    offsetX = -53;
                } else if(y == 6) {
                    offsetY = 0;
                    x = 60;
                    offsetX = 0;
                } else if(y == 7) {
                    x = 180;
                    offsetX = -53;
                } else if(y == 8) {
                    offsetX = 106;
                    offsetY = 120;
                }
            }
            if(DeviceUtil.isTouchDevice() && !MenuScreen.serviceEntryShown && y == 4) {
                // In these two cases no region is added for that id: id 4 on touch devices without
                // the service entry, and id 3 without touch or the service entry.
                System.out.println("ZZZZZZZZZZZZZZZZZZZZZZZZZz");
            } else if(!DeviceUtil.isTouchDevice() && !MenuScreen.serviceEntryShown && y == 3) {
                System.out.println("CCCCCCCCCCCCCCC");
            } else {
                int buttonWidth = 100;
                if(y == 2) {
                    buttonWidth = 220;
                }
                // Regions are 41 px tall and 100 wide except id 2. rowBonus and both offsets are
                // applied here.
                GameCanvas.addTouchRegion(x - 50 + rowBonus + offsetY, i + offsetX, buttonWidth, 41, y);
            }
            if(y % 2 == 0) {
                x = 60;
                i += 53;
            } else {
                x = 180;
            }
        }
    }

    private static void drawTitleScreen(boolean drawChoice) {
        // Clears the hover state and toggles a single full-screen region 0, used by main-menu page
        // 14, where any tap continues.
        GameCanvas.pendingPick = -1;
        GameCanvas.buttonPressed = (false);
        if(drawChoice) {
            GameCanvas.removeTouchRegion(0);
        } else {
            GameCanvas.addTouchRegion(0, 0, 240, 432, 0);
        }
    }

    private static void drawListMenu(boolean drawChoice) {
        // Rows start at y 92, 53 px apart, one per option. Removal loops over optionCount too, so
        // the count must be the same when the page is left.
        int y;
        GameCanvas.pendingPick = -1;
        GameCanvas.buttonPressed = (false);
        if(drawChoice) {
            for(int i = 0; i < GameCanvas.optionCount; ++i) {
                GameCanvas.removeTouchRegion(i);
            }
        } else {
            y = 92;
            for(int i = 0; i < GameCanvas.optionCount; ++i) {
                GameCanvas.addTouchRegion(10, y, 220, 41, i);
                y += 53;
            }
        }
    }

    private static void drawSixSlotMenu(boolean drawChoice) {
        // Six 140x25 slots, 35 px apart from y 64, at x 56 plus the slide offset at the moment of
        // the call. The regions do not follow the slide afterwards.
        int y;
        GameCanvas.pendingPick = -1;
        GameCanvas.buttonPressed = (false);
        if(drawChoice) {
            for(y = 0; y < 6; ++y) {
                GameCanvas.removeTouchRegion(y);
            }
        } else {
            y = 64;
            int x = 56 + MenuScreen.scrollOffset;
            for(int i = 0; i < 6; ++i) {
                GameCanvas.addTouchRegion(x, y, 140, 25, i);
                y += 35;
            }
        }
    }

    private static void drawFourSlotMenu(boolean drawChoice) {
        // Four 230x41 rows from y 59, matching the rows drawRows paints from 59 on pages 10/11.
        int y;
        if(drawChoice) {
            for(int i = 0; i < 4; ++i) {
                GameCanvas.removeTouchRegion(i);
            }
        } else {
            y = 59;
            for(int i = 0; i < 4; ++i) {
                GameCanvas.addTouchRegion(10, y, 230, 41, i);
                y += 53;
            }
        }
    }

    private static void drawTwoSlotMenu(boolean drawChoice) {
        // Two 140x25 slots from y 132, matching the pack icons painted at y 132 and 167.
        int y;
        if(drawChoice) {
            GameCanvas.removeTouchRegion(0);
            GameCanvas.removeTouchRegion(1);
        } else {
            y = 132;
            int x = 56 + MenuScreen.scrollOffset;
            for(int i = 0; i < 2; ++i) {
                GameCanvas.addTouchRegion(x, y, 140, 25, i);
                y += 35;
            }
        }
    }

    private static void drawThreeSlotMenu(boolean drawChoice) {
        // Three rows from y 94, 53 px apart, matching the difficulty rows painted on pages 12/13.
        if(drawChoice) {
            GameCanvas.removeTouchRegion(0);
            GameCanvas.removeTouchRegion(1);
            GameCanvas.removeTouchRegion(2);
        } else {
            int y = 94;
            for(int i = 0; i < 3; ++i) {
                GameCanvas.addTouchRegion(10, y, 220, 41, i);
                y += 53;
            }
        }
    }

    private static void drawItemArrayMenu(boolean drawChoice) {
        // One 230x41 row per entry of currentOptions from y 36, matching drawRows(36, ...).
        // currentOptions must be set before either call.
        if(drawChoice) {
            for(int i = 0; i < MenuScreen.currentOptions.length; ++i) {
                GameCanvas.removeTouchRegion(i);
            }
        } else {
            int y = 36;
            for(int i = 0; i < MenuScreen.currentOptions.length; ++i) {
                GameCanvas.addTouchRegion(10, y, 230, 41, i);
                y += 53;
            }
        }
    }

    private static void drawTwoItemMenu(boolean drawChoice) {
        // Two rows from y 91 for pages 6/7; the paint on those pages draws its bars from y 92.
        int y;
        if(drawChoice) {
            for(y = 0; y < 2; ++y) {
                GameCanvas.removeTouchRegion(y);
            }
        } else {
            y = 91;
            for(int i = 0; i < 2; ++i) {
                GameCanvas.addTouchRegion(10, y, 220, 41, i);
                y += 53;
            }
        }
    }

    private static void initSprites() {
        // Sprites are rebuilt only when worldIndex changes. cachedVersion starts at -1, so the
        // first call builds them.
        if(GameCanvas.worldIndex != MenuScreen.cachedVersion) {
            if(GameCanvas.worldCards == null) {
                GameCanvas.worldCards = new BitmapFont[3];
            }
            // Card 0 is drawn behind the menus and takes the world's palette; cards 1 and 2 are
            // set to sequence 1.
            GameCanvas.worldCards[0] = new BitmapFont(GameCanvas.loadResource(23, true), 0);
            GameCanvas.worldCards[0].setPaletteIndex(GameCanvas.worldIndex);
            GameCanvas.worldCards[1] = new BitmapFont(GameCanvas.loadResource(24, true), 0);
            GameCanvas.worldCards[2] = new BitmapFont(GameCanvas.loadResource(25, true), 0);
            GameCanvas.worldCards[1].setSequence(1, true);
            GameCanvas.worldCards[2].setSequence(1, true);
            MenuScreen.cachedVersion = GameCanvas.worldIndex;
        }
    }

    static int groupForCode(int code) {
        // Inverse of the code packing 15 + 4*world + level for codes 15-34: each run of four codes
        // maps to one world, so 22 gives 1 and 31 gives 4. Any other code gives 6.
        switch(code) {
            case 31:
            case 32:
            case 33: 
            case 34: {
                return 4;
            }
            case 15:
            case 16:
            case 17: 
            case 18: {
                return 0;
            }
            case 23: 
            case 24: 
            case 25: 
            case 26: {
                return 2;
            }
            case 19: 
            case 20: 
            case 21: 
            case 22: {
                return 1;
            }
            case 27: 
            case 28: 
            case 29: 
            case 30: {
                return 3;
            }
        }
        return 6;
    }

    /**
     * Set by the pause menu before it opens help. helpScreen and recordsScreen then draw over the
     * game HUD and keep the chosen entry. helpScreen and pauseMenuScreen clear it on exit.
     */
    public static boolean helpFromPause;
    private static int pendingCommand;
    static boolean soundOn;
    static int levelIndex;
    static int[] optionsB;
    static boolean tutorialShown;

    private static void resetMenu() {
        // testGameIndex -1 is the value retryScreen treats as the point before the first retry
        // pair. playMode is cleared and state 101 is queued.
        tutorialShown = (true);
        MenuScreen.testGameIndex = -1;
        GameCanvas.playMode = 0;
        GameCanvas.pushState(101, false);
        GameCanvas.advanceState();
    }

    private static void drawRows(int startY, int visibleCount, int totalCount) {
        // One row per option. A row whose bit is clear in optionMask is drawn in style 5 with
        // glyph 30 at x 215; otherwise it uses style visibleCount, highlighted when it is the
        // hovered row. Labels come from levelNames[4 + i].
        GameCanvas.menuCards[0].setPaletteIndex(6);
        for(int i = 0; i < totalCount; ++i) {
            int x;
            if((GameCanvas.optionMask & 1 << i) != 1 << i) {
                GameCanvas.drawTitleBar(120, startY + 2 + 1, 5, false);
            } else if(i == GameCanvas.pendingPick) {
                GameCanvas.drawTitleBar(120, startY + 2 + 1, visibleCount, true);
            } else {
                GameCanvas.drawTitleBar(120, startY + 2 + 1, visibleCount, false);
            }
            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[i + 4], 15, startY + 20, Graphics.TOP | Graphics.LEFT);
            if((GameCanvas.optionMask & 1 << i) != 1 << i) {
                x = 30;
                GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, x, 215, startY + 15, 0, 0, 0);
            }
            startY += 53;
        }
    }

    static boolean autoSave;

    private static int currentMode;
    /**
     * The same ten values as colors; refreshCategory reads them in pairs by world.
     */
    private static int accentColors[] =
        {
            18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967
        };
    public static boolean active;
    private static int currentSlot;
    private static int highlightColors[] =
        {
            44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199,
            16711935, 0
        };
    private static boolean redrawNeeded;
    private static int bonusLevel;
    private static int bonusCounter;
    private static int fontIndex;
    private static int scrollPosition;
    private static String textLines[];
    /**
     * Answer left by confirmScreen: 0 (IDLE) for none, 2 for button 0, 1 for button 1 or key bit
     * 12. The screen below reads it on its next update and sets it back to IDLE.
     */
    private static int dialogResult;
    /**
     * String shown by confirmScreen, which callers also use to tell which question was answered:
     * 308 from the main and pause menus, 309 and 310 from the pause menu, 311 and 312 from
     * options.
     */
    private static int messageIndex;
    private static String messageText;
    /**
     * Start page for handleDateScreen. updateOptions page 5 sets 0, 2 or 4 so that only one field
     * is edited; -1, the default restored on exit, runs every page; main-menu page 15 sets -2.
     */
    private static int resultCode = -1;
    /**
     * Gauge value for main-menu page 5, computed on page 4 from the newest pair of ring bytes.
     */
    private static int progressPercent;
    public static boolean showDebug;
    /**
     * Set on main-menu page 7 when row 0 is picked. It selects the six-world picker on pages 2/3
     * instead of the two packs.
     */
    private static boolean newGame;
    private static boolean loaded;
    static boolean visible;
    private static boolean waiting;
    private static byte buffer[];
    private static String statusText;
    private static int cursorY;
    private static int frameIndex;
    private static int frameDelay;
    private static int counter;
    private static boolean blinkOn;
    private static boolean locked;
    static boolean requested;
    private static int targetIndex;
    private static boolean finished;
    private static int startX;
    private static int startY;
    static boolean pending;
    private static int areaWidth;
    private static int areaHeight;
    private static int spacing;
    private static int intValues[];
    private static int total;
    // device flags: no device is detected, so the pause after select and the pixel nudges stay off
    static boolean slowDevice;
    static int deviceModel;

    public static void mainMenuScreen(int phaseId)
    {
        // Phase 0 resets the menu: world 6 in both worldIndex and loadedWorldIndex, page 0,
        // cleared game flags, and the intro sequence of cursor and bar moves.
        if(phaseId == 0)
        {
            showDebug = false;
            GameCanvas.updateDate();
            GameCanvas.worldCards[0].setPaletteIndex(0);
            GameCanvas.scratch = new int[3];
            GameCanvas.levelNames = new String[15];
            GameCanvas.nextAction = 0;
            GameCanvas.worldIndex = 6;
            loadedWorldIndex = 6;
            GameCanvas.setSoftKeys(-5, -5);
            GameCanvas.clearInput();
            GameCanvas.gameOver = false;
            // Start and target positions plus three queued commands make up the intro animation;
            // retryScreen, resultChart and runResultScreen build the same sequence.
            GameCanvas.initSequence();
            GameCanvas.setBarTarget(326, 396);
            GameCanvas.setCursorPosition(50, 592);
            GameCanvas.setCursorTarget(50, 386);
            GameCanvas.queueCommand(0, 1);
            GameCanvas.queueCommand(3, 1);
            GameCanvas.queueCommand(0, 0);
            GameCanvas.startSequence();
            GameCanvas.setTitleFont(GameCanvas.menuCards[0], 10);
            GameCanvas.setAnimating(false);
            GameCanvas.playMode = 0;
            GameCanvas.storyMode = false;
            warningShown = false;
        }
       
        if(phaseId == 1)
        {
            // Each update copies nextAction into pageNumber, so a page change made below is seen
            // on the next frame. Even pages set up their rows and move to the odd page that
            // handles input.
            GameCanvas.pageNumber = GameCanvas.nextAction;
            GameCanvas.updateInputState();
            int loopIndex = 0;
            int f7 = 0;
            
            
            GameCanvas.stepCursor();
            switch(GameCanvas.pageNumber)
            {
            case 0: // '\0'
                GameCanvas.setSoftKeys(-5, -5);
                GameCanvas.setSoftKeys(-5, -5);
                // stringBase is the sixth byte of the newest record row: rows are 6 bytes from
                // offset 1189, and saveData[1243] is the newest row index, which runScoreScreen
                // maintains.
                GameCanvas.stringBase = GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 5];
                int imageId = 2297;
                int d4 = 0;
                // runScoreScreen sets save byte 1367 to 1 when it exits. Until then entries 1 and
                // 2 are disabled, and a different image id is passed to initMenuOptions.
                if(GameCanvas.getByte(1367) == 1)
                {
                    imageId = 2303;
                    d4 = 0;
                }
                GameCanvas.initMenuOptions(d4, 9, 0, imageId);
                int kb = 0;
                // levelNames[4..12] are the nine entries. levelNames[2] is the placeholder that
                // page 10 shows for locked levels.
                GameCanvas.levelNames[4] = GameCanvas.strings[20];
                GameCanvas.levelNames[5] = GameCanvas.strings[25];
                GameCanvas.levelNames[6] = GameCanvas.strings[26];
                GameCanvas.levelNames[7] = GameCanvas.strings[327];
                GameCanvas.levelNames[8] = GameCanvas.strings[328];
                GameCanvas.levelNames[9] = GameCanvas.strings[29];
                GameCanvas.levelNames[10] = GameCanvas.strings[30];
                GameCanvas.levelNames[11] = GameCanvas.strings[34];
                GameCanvas.levelNames[12] = GameCanvas.strings[307];
                GameCanvas.levelNames[2] = GameCanvas.strings[340];
                GameCanvas.scratch[0] = 2;
                GameCanvas.setAnimating(false);
                // menuPhase 3 or 4, set by the first-run and profile flows, sends the menu
                // straight to state 12.
                if(GameCanvas.menuPhase == 3 || GameCanvas.menuPhase == 4)
                {
                    GameCanvas.pushStateFront(12);
                    break;
                }
                // When optionEnabled is set and options item 2 is on (saveData[1290] is 0), page
                // 14 shows a date label first.
                if(GameCanvas.optionEnabled && (GameCanvas.saveData[1290] == 0))
                {
                    GameCanvas.nextAction = 14;
                    GameCanvas.levelNames[3] = GameCanvas.buildDateLabel();
                    GameCanvas.scratch[1] = 0;
                    GameCanvas.optionEnabled = false;
                    drawTitleScreen(false);
                } else
                {
                    GameCanvas.nextAction = 1;
                    drawTitleScreen(true);
                    setMenuTouchAreas(false);
                }
                GameCanvas.inputState = 0;
                break;

            case 1: // '\001'
                // key sequence that toggles the cheat mode
                if((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0)
                    for(int m = 1; m <= 4; m++)
                        if((((GameCanvas.keysPressed | GameCanvas.keysRepeated) & bitFlags[m]) != 0) && ((cheatProgress & bitMasks[m]) == bitMasks[m - 1]))
                        {
                            cheatProgress = bitMasks[m];
                            if(cheatProgress == cheatTarget)
                            {
                                // The completed sequence toggles cheat mode and unlocks
                                // everything. Int 1249 becomes -1, so every 4-bit world mask on
                                // page 10 reads 15; bytes 1253/1254 become 255, so both packs
                                // open; bytes 1291-1294 are set to 15.
                                GameCanvas.cheatMode = !GameCanvas.cheatMode;
                                GameCanvas.writeInt(1249, -1);
                                GameCanvas.setByte(1253, 255);
                                GameCanvas.setByte(1254, 255);
                                for(int i5 = 0; i5 < 4; i5++)
                                    GameCanvas.setByte(i5 + 1291, 15);

                                cheatProgress = 0;
                                cheatFlashTimer = 10;
                            }
                        }

                // shift indices past the entries this build does not show
                int keyCode = GameCanvas.optionCursor;
                if(!DeviceUtil.hasBonusItem() && keyCode >= 3)
                    keyCode++;
                if (keyCode >= 4 && !serviceEntryShown)
                    keyCode++;
                // Hover ids get the same shift: without a bonus item, ids 3 and up move up by one
                // and id 8 has no entry, giving -1. Rows 1 and 2 cannot be hovered while byte 1367
                // is 0.
                int hoverItem = GameCanvas.getPressedRegion();
                if(!DeviceUtil.hasBonusItem() && hoverItem >= 3)
                    if(hoverItem == 8)
                        hoverItem = -1;
                    else
                        hoverItem++;
                if(hoverItem != -1)
                {
                    if(GameCanvas.getByte(1367) != 0 || hoverItem != 1 && hoverItem != 2)
                    {
                        GameCanvas.pendingPick = hoverItem;
                        GameCanvas.buttonPressed = true;
                    } else
                    {
                        GameCanvas.pendingPick = -1;
                        GameCanvas.buttonPressed = false;
                    }
                } else
                {
                    GameCanvas.pendingPick = -1;
                    GameCanvas.buttonPressed = false;
                }
                // A released tap gets the same shift. An accepted tap moves the cursor and injects
                // 262176, the value 0x40020 that the confirm checks test.
                int tappedItem = GameCanvas.takeReleased();
                if(!DeviceUtil.hasBonusItem() && tappedItem >= 3)
                    if(tappedItem == 8)
                        tappedItem = -1;
                    else
                        tappedItem++;
                if(tappedItem != -1 && (GameCanvas.getByte(1367) != 0 || tappedItem != 1 && tappedItem != 2))
                {
                    GameCanvas.optionCursor = tappedItem;
                    keyCode = tappedItem;
                    GameCanvas.buttonPressed = true;
                    GameCanvas.setKeysPressed(262176);
                }
                // confirmScreen's answer arrives on the frame after it closes. 2 clears bit 0 of
                // runFlags and stops sounds; 1 restores the touch areas removed when entry 8
                // opened the dialog. Either way the update ends here for this frame.
                if(dialogResult > 0)
                {
                    if(dialogResult == 2)
                    {
                        GameCanvas.runFlags &= 0xfffffffe;
                        GameCanvas.stopSounds();
                    } else
                    if(dialogResult == 1)
                        setMenuTouchAreas(false);
                    dialogResult = IDLE;
                    GameCanvas.setSoftKeys(-5, -5);
                    break;
                }
                // keyCode is the cursor after the shifts above, so the cases below number entries
                // as laid out with every optional entry present.
                if(GameCanvas.moveSelection())
                {
                   
                    if(keyCode != 3)
                        GameCanvas.playSound(3);
                     
                    // Entry 0 leads to page 4 once byte 1367 is set. Before that it calls
                    // resetMenu if a profile exists (name at string 16, byte 31 not 2, year not
                    // 1900, as handleDateScreen writes them), and otherwise goes to page 15.
                    if(keyCode == 0)
                    {
                        if(GameCanvas.getByte(1367) == 1)
                            GameCanvas.nextAction = 4;
                        else
                        if(GameCanvas.readString(16).length() != 0 && GameCanvas.getByte(31) != 2 && GameCanvas.readShort(32) != 1900)
                        {
                           
                            resetMenu();
                        } else
                        {
                            
                            GameCanvas.nextAction = 15;
                            GameCanvas.inputState = 0;
                            GameCanvas.setSoftKeys(-5, -5);
                        }
                        setMenuTouchAreas(true);
                    } else
                    if(keyCode == 1)
                    {
                         GameCanvas.playSound(3);
                        tutorialShown = false;
                        GameCanvas.gameType = 1;
                        setMenuTouchAreas(true);
                        GameCanvas.nextAction = 6;
                    } else
                    if(keyCode == 2)
                    {
                         // Entries 2, 5, 6 and 7 push states 1000, 12, 11 and 10 to the front.
                         // Entry 8 opens the confirmation dialog (state 41) with message 308.
                         GameCanvas.pushStateFront(1000);
                        setMenuTouchAreas(true);
                    } else
                    if(keyCode == 3)
                    {
                         // Entries 3 and 4 queue their DeviceUtil screen (56 or 57) only when it
                         // exists, then queue state 6 and advance.
                         if(DeviceUtil.hasBonusItem())
                        {
                            GameCanvas.pushState(56, false);
                           
                        }
                        System.out.println("LLLLLLLLLLLLLLLLLL");
                        GameCanvas.pushState(6, true);
                        GameCanvas.advanceState();
                    	
                        setMenuTouchAreas(true);
                        
                    } else
                    if(keyCode == 4)
                    {
                        System.out.println("");
                        if(serviceEntryShown)
                            GameCanvas.pushState(57, false);
                        GameCanvas.pushState(6, true);
                        GameCanvas.advanceState();
                        setMenuTouchAreas(true);
                    } else
                    if(keyCode == 5)
                    {
                        GameCanvas.pushStateFront(12);
                        setMenuTouchAreas(true);
                        GameCanvas.inputState = 0;
                    } else
                    if(keyCode == 6)
                    {
                        GameCanvas.pushStateFront(11);
                        setMenuTouchAreas(true);
                    } else
                    if(keyCode == 7)
                    {
                        GameCanvas.pushStateFront(10);
                        setMenuTouchAreas(true);
                    } else
                    if(keyCode == 8)
                    {
                        messageIndex = 308;
                        GameCanvas.pushStateFront(41);
                        setMenuTouchAreas(true);
                    }
                }
                break;

            case 2: // '\002'
                // Page 2 sets up the world or pack picker with world 0's colours. Because hardMode
                // was just cleared, the pack title starts on string 623.
                GameCanvas.worldIndex = 0;
                refreshCategory();
                hardMode = false;
                GameCanvas.inputState = 0;
                GameCanvas.setAnimating(true);
                if(newGame)
                    GameCanvas.setTitle("", GameCanvas.strings[621]);
                else
                if(hardMode)
                    GameCanvas.setTitle("", GameCanvas.strings[622]);
                else
                    GameCanvas.setTitle("", GameCanvas.strings[623]);
                GameCanvas.nextAction = 3;
                GameCanvas.setSoftKeys(-2, -5);
                if(newGame)
                    drawSixSlotMenu(false);
                else
                    drawTwoSlotMenu(false);
                // The pack gates are read once per visit to page 2, so a cheat unlock takes effect
                // the next time the page is set up.
                leftValue = GameCanvas.getByte(1253);
                rightValue = GameCanvas.getByte(1254);
                GameCanvas.inputState = 0;
                break;

            case 3: // '\003'
                int i1;
                // Page 3: tapping a slot selects it, and on the pack page tapping slot 0 picks the
                // first pack.
                if((i1 = GameCanvas.getPressedRegion()) != -1 && i1 != 12345)
                    GameCanvas.pendingPick = i1;
                else
                    GameCanvas.pendingPick = -1;
                if((i1 = GameCanvas.takeReleased()) != -1 && i1 != 12345)
                {
                    selectedIndex = i1;
                    // on the pack page the tapped pack is taken, as left or right and fire do
                    if(!newGame)
                        hardMode = i1 == 0;
                    GameCanvas.setKeysPressed(262176);
                }
                // playMode encodes the pick: 0 for the world picker, 1 for the first pack, 2 for
                // the second.
                GameCanvas.playMode = newGame ? 0 : hardMode ? 1 : 2;
                if(GameCanvas.inputState == 1)
                {
                    GameCanvas.nextAction = 6;
                    drawSixSlotMenu(true);
                    drawTwoSlotMenu(true);
                    break;
                }
                if(newGame)
                {
                    // Slots wrap: moving right from 5 returns to 0, and moving left from 0 goes to
                    // 5.
                    if((GameCanvas.keysPressed & 0x10040) != 0)
                    {
                        if(++selectedIndex > 5)
                            selectedIndex = 0;
                        scrollOffset = 47;
                        GameCanvas.playSound(1);
                    } else
                    if((GameCanvas.keysPressed & 0x8010) != 0)
                    {
                        scrollOffset = -47;
                        if(--selectedIndex < 0)
                            selectedIndex = 5;
                        GameCanvas.playSound(1);
                    } else
                    if((scrollOffset >>= 1) < 0)
                        scrollOffset++;
                    if((GameCanvas.keysPressed & 0x40020) != 0 || GameCanvas.inputState == 2)
                    {
                        GameCanvas.playSound(3);
                        // Slot 5 picks a random world 0-4 and level 0-3; the do-while mask test
                        // accepts every level 0-3, so the loop runs once. The other slots go to
                        // page 10 to choose a level of world i1.
                        if((i1 = selectedIndex % 6) == 5)
                        {
                            nextState = 2;
                            GameCanvas.worldIndex = (GameCanvas.random.nextInt() & 0xffff) % 5;
                            do
                                GameCanvas.levelIndex = (GameCanvas.random.nextInt() & 0xffff) % 4;
                            while((0xf & (1 << GameCanvas.levelIndex)) == 0);
                            GameCanvas.levelNames[1] = GameCanvas.strings[78];
                            GameCanvas.scratch[2] = 1;
                            // World 2, level 3, for example, gives 15 + 8 + 3 = 26.
                            animTick = 15 + (GameCanvas.worldIndex << 2) + GameCanvas.levelIndex;
                            GameCanvas.nextAction = 12;
                        } else
                        {
                            nextState = 10;
                            GameCanvas.worldIndex = i1;
                            GameCanvas.scratch[2] = 0;
                            GameCanvas.nextAction = 10;
                        }
                        refreshCategory();
                        drawSixSlotMenu(true);
                    }
                    break;
                }
                // Left picks the first pack only if leftValue is nonzero, and right picks the
                // second only if rightValue is nonzero; each ends the frame.
                if((GameCanvas.keysPressed & 0x8010) != 0 && leftValue != 0)
                {
                    hardMode = true;
                    GameCanvas.setTitle("", GameCanvas.strings[622]);
                    break;
                }
                if((GameCanvas.keysPressed & 0x10040) != 0 && rightValue != 0)
                {
                    hardMode = false;
                    GameCanvas.setTitle("", GameCanvas.strings[623]);
                    break;
                }
                if((GameCanvas.keysPressed & 0x40020) == 0 && GameCanvas.inputState != 2)
                    break;
                // Confirming on the pack page hands the chosen pack's array to page 8.
                if(hardMode)
                    currentOptions = modeOneUnlocks;
                else
                    currentOptions = modeTwoUnlocks;
                GameCanvas.nextAction = 8;
                GameCanvas.playSound(3);
                drawTwoSlotMenu(true);
                break;

            case 4: // '\004'
                // Page 4 has two entries with the full mask 255.
                GameCanvas.initMenuOptions(0, 2, 0, 255);
                GameCanvas.levelNames[4] = GameCanvas.strings[650];
                GameCanvas.levelNames[5] = GameCanvas.strings[651];
                GameCanvas.inputState = 0;
                GameCanvas.setAnimating(true);
                GameCanvas.setCursorPosition(50, 386);
                GameCanvas.setTitle("", GameCanvas.strings[649]);
                drawListMenu(false);
                GameCanvas.setSoftKeys(-2, -5);
                GameCanvas.nextAction = 5;
                GameCanvas.playMode = 0;
                byte slot = GameCanvas.getByte(1273);
                // Ring bytes 40 and 60 at the current slot, for example, give 100 - 50 = 50.
                progressPercent = 100 - ((GameCanvas.getByte(1255 + slot) + GameCanvas.getByte(1264 + slot)) >> 1);
                GameCanvas.inputState = 0;
                break;

            case 5: // '\005'
                if((i1 = GameCanvas.getPressedRegion()) != -1 && i1 != 12345)
                {
                    GameCanvas.pendingPick = i1;
                    GameCanvas.buttonPressed = true;
                } else
                {
                    GameCanvas.pendingPick = -1;
                    GameCanvas.buttonPressed = false;
                }
                if((i1 = GameCanvas.takeReleased()) != -1 && i1 != 12345)
                {
                    GameCanvas.optionCursor = i1;
                    choice = i1;
                    GameCanvas.buttonPressed = true;
                    GameCanvas.setKeysPressed(262176);
                }
                if(GameCanvas.moveSelection())
                {
                    GameCanvas.playSound(3);
                    if(slowDevice)
                        try
                        {
                            Thread.sleep(500L);
                        }
                        catch(Exception ignored) { }
                    // Row 0 starts a single game with world -1 and state 7. Row 1 starts story
                    // mode: it clears the ints at 1275/1280 and bytes 1274/1279 that
                    // runResultScreen totals, and sets levelIndex to -1 so nextLevel begins at
                    // pair 0.
                    if((i1 = GameCanvas.optionCursor) == 0)
                    {
                        GameCanvas.gameType = 0;
                        GameCanvas.worldIndex = -1;
                        GameCanvas.setTimerMode(1, 60);
                        GameCanvas.pushState(7, false);
                        GameCanvas.advanceState();
                    } else
                    {
                        GameCanvas.gameType = 0;
                        levelIndex = -1;
                        GameCanvas.setTimerMode(1, 60);
                        GameCanvas.storyMode = true;
                        GameCanvas.writeInt(1275, 0);
                        GameCanvas.setByte(1274, 0);
                        GameCanvas.writeInt(1280, 0);
                        GameCanvas.setByte(1279, 0);
                        GameCanvas.pushState(100, true);
                        GameCanvas.advanceState();
                    }
                    drawListMenu(true);
                } else
                if(GameCanvas.inputState == 1)
                {
                    GameCanvas.nextAction = 0;
                    drawListMenu(true);
                }
                break;

            case 6: // '\006'
                // Page 6 offers a new game or the packs, labelled by strings 617 and 618.
                GameCanvas.initMenuOptions(0, 2, 0, 255);
                GameCanvas.levelNames[4] = GameCanvas.strings[617];
                GameCanvas.levelNames[5] = GameCanvas.strings[618];
                GameCanvas.setAnimating(true);
                GameCanvas.setCursorPosition(50, 386);
                GameCanvas.setTitle("", GameCanvas.strings[649]);
                GameCanvas.setSoftKeys(-2, -5);
                drawTwoItemMenu(false);
                GameCanvas.nextAction = 7;
                GameCanvas.playMode = 0;
                GameCanvas.inputState = 0;
                break;

            case 7: // '\007'
                if((i1 = GameCanvas.getPressedRegion()) != -1 && i1 != 12345)
                {
                    GameCanvas.pendingPick = i1;
                    GameCanvas.buttonPressed = true;
                } else
                {
                    GameCanvas.pendingPick = -1;
                    GameCanvas.buttonPressed = false;
                }
                if((i1 = GameCanvas.takeReleased()) != -1 && i1 != 12345)
                {
                    GameCanvas.optionCursor = i1;
                    choice = i1;
                    GameCanvas.buttonPressed = true;
                    GameCanvas.setKeysPressed(262176);
                }
                if(GameCanvas.moveSelection())
                {
                    newGame = GameCanvas.optionCursor == 0;
                    GameCanvas.nextAction = 2;
                    GameCanvas.playSound(3);
                    drawTwoItemMenu(true);
                } else
                if(GameCanvas.inputState == 1)
                {
                    GameCanvas.nextAction = 0;
                    drawTwoItemMenu(true);
                }
                break;

            case 8: // '\b'
                GameCanvas.nextAction = 8;
                // The chosen pack's gate byte is handed to initMenuOptions in the slot where other
                // pages pass 255 or the page-10 unlock bits.
                int l = currentOptions == modeOneUnlocks ? leftValue : rightValue;
                GameCanvas.initMenuOptions(0, currentOptions.length, 0, l);
                for(int j1 = 0; j1 < currentOptions.length; j1++)
                    GameCanvas.levelNames[j1 + 4] = GameCanvas.strings[0 + (currentOptions[j1] - 15)];

                GameCanvas.setAnimating(true);
                GameCanvas.setCursorPosition(50, 386);
                GameCanvas.setTitle("", GameCanvas.strings[75]);
                GameCanvas.setSoftKeys(-2, -5);
                drawItemArrayMenu(false);
                // worldIndex 0 is set here only for the colours; page 9 replaces it with the
                // chosen code's world.
                GameCanvas.worldIndex = 0;
                refreshCategory();
                GameCanvas.nextAction = 9;
                GameCanvas.inputState = 0;
                break;

            case 9: // '\t'
                if((i1 = GameCanvas.getPressedRegion()) != -1 && i1 != 12345)
                {
                    GameCanvas.pendingPick = i1;
                    GameCanvas.buttonPressed = true;
                } else
                {
                    GameCanvas.pendingPick = -1;
                    GameCanvas.buttonPressed = false;
                }
                // A tap counts only when its bit is set in enabledMask.
                if((i1 = GameCanvas.takeReleased()) != -1 && i1 != 12345 && (GameCanvas.optionMask & 1 << i1) == (1 << i1))
                {
                    GameCanvas.optionCursor = i1;
                    GameCanvas.setKeysPressed(262176);
                    GameCanvas.buttonPressed = false;
                }
                if(GameCanvas.moveSelection())
                {
                    GameCanvas.playSound(3);
                    i1 = GameCanvas.optionCursor;
                    GameCanvas.nextAction = 12;
                    // Code 33, for example, gives world 4 and level (33-15)%4 = 2, and animTick
                    // keeps 33 for page 13.
                    GameCanvas.worldIndex = groupForCode(currentOptions[i1]);
                    GameCanvas.levelIndex = ((animTick = currentOptions[i1]) - 15) % 4;
                    refreshCategory();
                    drawItemArrayMenu(true);
                } else
                if(GameCanvas.inputState == 1)
                {
                    GameCanvas.nextAction = 2;
                    drawItemArrayMenu(true);
                }
                break;

            case 10: // '\n'
                // Each world has 4 unlock bits in int 1249; world 2 reads bits 8-11. A level
                // without its bit keeps the placeholder name, and page 11 accepts a tap only when
                // the row's optionMask bit is set.
                int k1 = GameCanvas.readInt(1249) >> (GameCanvas.worldIndex << 2) & 0xf;
                GameCanvas.initMenuOptions(0, 4, 0, k1);
                GameCanvas.levelNames[4] = GameCanvas.levelNames[2];
                GameCanvas.levelNames[5] = GameCanvas.levelNames[2];
                GameCanvas.levelNames[6] = GameCanvas.levelNames[2];
                GameCanvas.levelNames[7] = GameCanvas.levelNames[2];
                if((k1 & 1) != 0)
                    GameCanvas.levelNames[4] = GameCanvas.strings[GameCanvas.worldIndex << 2];
                if((k1 & 2) != 0)
                    GameCanvas.levelNames[5] = GameCanvas.strings[(GameCanvas.worldIndex << 2) + 1];
                if((k1 & 4) != 0)
                    GameCanvas.levelNames[6] = GameCanvas.strings[(GameCanvas.worldIndex << 2) + 2];
                if((k1 & 8) != 0)
                    GameCanvas.levelNames[7] = GameCanvas.strings[(GameCanvas.worldIndex << 2) + 3];
                GameCanvas.setAnimating(true);
                GameCanvas.setCursorPosition(50, 386);
                // The title switches to string 75 once levels 0-2 are all unlocked (k1 & 7 == 7).
                GameCanvas.setTitle("", GameCanvas.strings[(k1 & 7) != 7 ? 183 : 75]);
                GameCanvas.setSoftKeys(-2, -5);
                GameCanvas.nextAction = 11;
                drawFourSlotMenu(false);
                break;

            case 11: // '\013'
                if((i1 = GameCanvas.getPressedRegion()) != -1 && i1 != 12345)
                {
                    GameCanvas.pendingPick = i1;
                    GameCanvas.buttonPressed = true;
                } else
                {
                    GameCanvas.pendingPick = -1;
                    GameCanvas.buttonPressed = false;
                }
                if((i1 = GameCanvas.takeReleased()) != -1 && i1 != 12345 && (GameCanvas.optionMask & 1 << i1) == (1 << i1))
                {
                    GameCanvas.optionCursor = i1;
                    GameCanvas.setKeysPressed(262176);
                    GameCanvas.buttonPressed = false;
                }
                if(GameCanvas.moveSelection())
                {
                    GameCanvas.playSound(3);
                    GameCanvas.levelIndex = GameCanvas.optionCursor;
                    GameCanvas.levelNames[1] = GameCanvas.levelNames[4 + GameCanvas.levelIndex];
                    // The code packing is the same as on page 3: world 1, level 2 gives 15 + 4 + 2
                    // = 21.
                    animTick = 15 + (GameCanvas.worldIndex << 2) + GameCanvas.levelIndex;
                    GameCanvas.nextAction = 12;
                    drawFourSlotMenu(true);
                } else
                if(GameCanvas.inputState == 1)
                {
                    GameCanvas.nextAction = 2;
                    drawFourSlotMenu(true);
                }
                break;

            case 12: // '\f'
                // Page 12 shows three difficulty rows labelled by strings 79-81.
                GameCanvas.initMenuOptions(0, 3, 0, 255);
                GameCanvas.levelNames[4] = GameCanvas.strings[79];
                GameCanvas.levelNames[5] = GameCanvas.strings[80];
                GameCanvas.levelNames[6] = GameCanvas.strings[81];
                GameCanvas.setAnimating(true);
                GameCanvas.setCursorTarget(50, 386);
                GameCanvas.setTitle("", GameCanvas.strings[77]);
                GameCanvas.setSoftKeys(-2, -5);
                GameCanvas.nextAction = 13;
                GameCanvas.inputState = 0;
                drawThreeSlotMenu(false);
                break;

            case 13: // '\r'
                if((i1 = GameCanvas.getPressedRegion()) != -1 && i1 != 12345)
                {
                    GameCanvas.pendingPick = i1;
                    GameCanvas.buttonPressed = true;
                } else
                {
                    GameCanvas.pendingPick = -1;
                    GameCanvas.buttonPressed = false;
                }
                if((i1 = GameCanvas.takeReleased()) != -1 && i1 != 12345)
                {
                    GameCanvas.optionCursor = i1;
                    GameCanvas.setKeysPressed(262176);
                    GameCanvas.buttonPressed = false;
                }
                if(GameCanvas.moveSelection())
                {
                    GameCanvas.setTimerMode(1, 90);
                    GameCanvas.difficultyLevel = GameCanvas.optionCursor;
                    // The game code, 13 and 6 are queued in that order before the advance; sound 3
                    // plays after the advance call.
                    GameCanvas.pushState(animTick, true);
                    GameCanvas.pushState(13, true);
                    GameCanvas.pushState(6, true);
                    GameCanvas.advanceState();
                    GameCanvas.playSound(3);
                    if(slowDevice)
                        try
                        {
                            Thread.sleep(500L);
                        }
                        catch(Exception ignored) { }
                } else
                if(GameCanvas.inputState == 1)
                {
                    // Back returns to the page that led here: nextState in the world-picker flow,
                    // page 8 for the packs.
                    if(newGame)
                        GameCanvas.nextAction = nextState;
                    else
                        GameCanvas.nextAction = 8;
                    drawThreeSlotMenu(true);
                }
                break;

            case 14: // '\016'
                // scratch[1] marks whether page 14 has been set up; page 0 clears it before coming
                // here.
                if(GameCanvas.scratch[1] == 0)
                {
                    GameCanvas.setAnimating(true);
                    if(GameCanvas.getByte(1367) == 1)
                        GameCanvas.setTitle("", GameCanvas.levelNames[3]);
                    else
                        GameCanvas.setTitle("", GameCanvas.strings[646]);
                    GameCanvas.setCursorPosition(50, 592);
                    GameCanvas.setCursorTarget(50, 386);
                    GameCanvas.scratch[1]++;
                }
                if((i1 = GameCanvas.takeReleased()) != -1)
                    GameCanvas.setKeysPressed(262176);
                // Key bit 0x1000 never continues; a tap counts as confirm.
                if((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && (GameCanvas.keysPressed & 0x1000) == 0)
                    if(GameCanvas.getByte(1367) == 1 || warningShown)
                    {
                        GameCanvas.setAnimating(false);
                        GameCanvas.nextAction = 1;
                        drawTitleScreen(true);
                        setMenuTouchAreas(false);
                    } else
                    {
                        GameCanvas.setTitle("", GameCanvas.strings[647]);
                        warningShown = true;
                    }
                break;

            case 15: // '\017'
                // resetMenu runs on every frame this state lasts. The state is left only when
                // byte 31 becomes 2 or short 32 equals 1900, and phase 2 draws nothing in the
                // meantime.
                resetMenu();
                if(GameCanvas.getByte(31) == 2)
                    GameCanvas.nextAction = 2;
                else
                if(GameCanvas.readShort(32) == 1900)
                    GameCanvas.nextAction = 4;
                // -2 makes handleDateScreen start from page 0 and run its full sequence.
                resultCode = -2;
                break;

            case 16: // '\020'
                GameCanvas.pushStateFront(12);
                GameCanvas.nextAction = 3;
                break;
            }
        }
        // Paint is skipped while menuPhase is positive and on page 15.
        if(phaseId == 2 && GameCanvas.menuPhase <= 0 && GameCanvas.pageNumber != 15)
        {
            int i = GameCanvas.optionCount;
            int count = GameCanvas.optionCursor;
            int i2 = 0;
            int i3;
            // World 5, world 6 and negative worlds draw the top bar in palette 0.
            if((GameCanvas.worldIndex >= 0) && (GameCanvas.worldIndex != 5) && (GameCanvas.worldIndex != 6))
                i3 = GameCanvas.worldIndex;
            else
                i3 = 0;
            GameCanvas.gfx.setClip(0, 0, 240, 432);
            GameCanvas.drawTopBar(i3);
            // The clip keeps the backdrop below the 25-px top bar.
            GameCanvas.gfx.setClip(0, 25, 240, 407);
            GameCanvas.worldCards[0].drawGlyphs(GameCanvas.gfx, 0, 120, 216, 0, 0, 0);
            GameCanvas.gfx.setClip(0, 0, 240, 432);
            int yy = 0;
            GameCanvas.menuCards[0].setPaletteIndex(6);
            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.dateText, 188
                , 8
                , Graphics.TOP | Graphics.RIGHT);
            switch(GameCanvas.pageNumber)
            {
            case 0: // '\0'
            case 1: // '\001'
            case 14: // '\016'
                GameCanvas.menuCards[0].setPaletteIndex(6);
                GameCanvas.menuCards[10].setPaletteIndex(0);
                int y = 46;
                if(GameCanvas.pendingPick == 0)
                    GameCanvas.drawTitleBar(120, y, 0, true);
                else
                    GameCanvas.drawTitleBar(120, y, 0, false);
                // The first row shows the newest record's score.
                GameCanvas.drawScore(45, 59, GameCanvas.stringBase, false);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[4], 
                		163
                		, 67
                		, Graphics.HCENTER | Graphics.VCENTER);
                y += 53;
                // Row 1 is drawn disabled (style 5), with glyph 30 beside it, until byte 1367 is
                // set.
                if(GameCanvas.getByte(1367) == 0)
                    GameCanvas.drawTitleBar(120, y, 5, false);
                else
                if(GameCanvas.pendingPick == 1)
                    GameCanvas.drawTitleBar(120, y, 0, true);
                else
                    GameCanvas.drawTitleBar(120, y, 0, false);
                int f9 = 0;
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[5], 
                		91
                		, 119
                		, Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 17, 160, 92, 0, 0, 0);
                if(GameCanvas.getByte(1367) == 0)
                    GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 30, 0, 106, 0, 0, 0);
                // keep the selected entry inside the seven visible rows
                if(count >= GameCanvas.scratch[0] + 7)
                    GameCanvas.scratch[0] = count - 7 + 1;
                else
                if(count < GameCanvas.scratch[0])
                    GameCanvas.scratch[0] = count >= 2 ? count : 2;
                y += 53;
                int f10 = 60;
                // Draws seven entries from id scratch[0]. Row 2 is a full-width bar; the others
                // are 100-wide boxes alternating between x 60 and 180, with shifts that depend on
                // the bonus item and the service entry. setMenuTouchAreas computes its layout
                // separately and branches on touch support instead, so moving a box here does not
                // move its tap region.
                for(int j1 = GameCanvas.scratch[0]; j1 < GameCanvas.scratch[0] + 7; j1++)
                {
                    if(DeviceUtil.hasBonusItem() || serviceEntryShown)
                    {
                        if(j1 == GameCanvas.scratch[0] + 7 - 1)
                            f10 = 120;
                    } else
                    if(j1 == 3 || j1 == 4)
                    {
                        f10 = 60;
                        y += 53;
                        continue;
                    }
                    if(j1 == 3)
                    {
                        f10 = 60;
                        y += 53;
                    }
                    // While byte 1367 is 0, entry 2 is drawn disabled, with glyph 30 at its right
                    // end drawn further down.
                    if(GameCanvas.getByte(1367) == 0 && j1 == 2)
                    {
                        GameCanvas.drawTitleBar(120, y, 5, false);
                    }
                    else
                    if(GameCanvas.pendingPick >= 2 && j1 == GameCanvas.pendingPick)
                    {
                        if(j1 == 2)
                        {
                            GameCanvas.drawTitleBar(120, y, 0, true);
                        } else
                        
                        {
                            int l3 = 0;
                            int i4 = 0;
                            if(DeviceUtil.hasBonusItem() && serviceEntryShown && j1 == 8)
                                i4 = 63;
                            if(DeviceUtil.hasBonusItem() && !serviceEntryShown || !DeviceUtil.hasBonusItem() && serviceEntryShown)
                            {
                                if(j1 == 5)
                                {
                                    f10 = 180;
                                    l3 = -53;
                                } else
                                if(j1 == 7 || j1 == 6)
                                {
                                    l3 = 0;
                                    if(j1 == 7)
                                        f10 = 180;
                                    if(j1 == 6)
                                        f10 = 60;
                                } else
                                if(j1 == 8)
                                {
                                    l3 = 53;
                                }
                            }
                            if(!DeviceUtil.hasBonusItem() && !serviceEntryShown && j1 > 2)
                            {
                                l3 = -53;
                            }
                            GameCanvas.drawTitleBox(f10 + i4, y + l3, 100, 0, true);
                        }
                    } else
                    if(j1 == 2)
                    {
                        GameCanvas.drawTitleBar(120, y, 0, false);
                    } else
                    {
                    	int i5 = 0;
                        int k5 = 0;
                        if(DeviceUtil.hasBonusItem() && serviceEntryShown && j1 == 8)
                            k5 = 63;
                        if(DeviceUtil.hasBonusItem() && !serviceEntryShown || !DeviceUtil.hasBonusItem() && serviceEntryShown)
                        {
                            if(j1 == 5)
                            {
                                f10 = 180;
                                i5 = -53;
                            } else
                            if(j1 == 7 || j1 == 6)
                            {
                                i5 = 0;
                                if(j1 == 7)
                                    f10 = 180;
                                if(j1 == 6)
                                    f10 = 60;
                            } else
                            if(j1 == 8)
                            {
                                i5 = 53;
                            }
                        }
                        if(!DeviceUtil.hasBonusItem() && !serviceEntryShown && j1 > 2)
                        {
                            i5 = -53;
                        }
                        GameCanvas.drawTitleBox(f10 + k5, y + i5, 100, 0, false);
                    }
                    int k3 = 0;
                    if(DeviceUtil.hasBonusItem())
                    {
                        if(j1 == 3 || j1 == 4)
                            GameCanvas.menuCards[0].setPaletteIndex(10);
                        else
                            GameCanvas.menuCards[0].setPaletteIndex(6);
                    }
                    // Entries 3 and 4 are labelled only when they exist: 3 with a bonus item, 4
                    // with the service entry.
                    if(j1 == 3 || j1 == 4)
                    {
                        if(DeviceUtil.hasBonusItem() && j1 == 3)
                            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[j1 + 4], f10, y + 22 - 11, Graphics.HCENTER | Graphics.TOP);
                        if(serviceEntryShown && j1 == 4)
                            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[j1 + 4], DeviceUtil.hasBonusItem() ? f10 : 60, y + 22 - 11, Graphics.HCENTER | Graphics.TOP);
                    } else
                    {
                        int j4 = 0;
                        int l5 = 0;
                        if(DeviceUtil.hasBonusItem() && serviceEntryShown && j1 == 8)
                            l5 = 63;
                        if(DeviceUtil.hasBonusItem() && !serviceEntryShown || !DeviceUtil.hasBonusItem() && serviceEntryShown)
                        {
                            if(j1 == 5)
                            {
                                f10 = 182;
                                j4 = -53;
                            } else
                            if(j1 == 7 || j1 == 6)
                            {
                                j4 = 0;
                                if(j1 == 7)
                                    f10 = 182;
                                if(j1 == 6)
                                    f10 = 60;
                            } else
                            if(j1 == 8)
                            {
                                j4 = 53;
                            }
                        }
                        if(!DeviceUtil.hasBonusItem() && !serviceEntryShown && j1 > 2)
                            j4 = -53;
                        // Entry 2's text is centred at 120; the others follow the column and row
                        // shifts.
                        GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[j1 + 4], (j1 == 2 ? 120 : f10) + l5, y + 22 - 6 + j4, Graphics.HCENTER | Graphics.TOP);
                    }
                    // Image.createImage runs for every entry on every paint. A failure is ignored,
                    // and logoImage keeps its previous value.
                    try
                    {
                        logoImage = Image.createImage("/new_image.png");
                    }
                    catch(Exception ignored) { }
                    if(DeviceUtil.hasBonusItem() && j1 == 3 && GameCanvas.frameCount % 2 < 5)
                    {
                        if(deviceModel == 3 || deviceModel == 2 || deviceModel == 4 || deviceModel == 6 || deviceModel == 5)
                        	DeviceUtil.drawImage(GameCanvas.gfx, logoImage, 85, y + 7, 0);
                        else
                        	DeviceUtil.drawImage(GameCanvas.gfx, logoImage, 85, y + 15 + 8, 0);
                    }
                    {
                        if(GameCanvas.getByte(1367) == 0 && j1 == 2)
                            GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 30, 210, y + 2 - 20 + 41 - 15, 0, 0, 0);
                        // After a right-column entry the next row starts on the left; after a left
                        // one, the next entry goes right.
                        if(f10 == 180)
                        {
                            f10 = 60;
                            y += 53;
                        } else
                        {
                            f10 = 180;
                        }
                    }
                }

                GameCanvas.gfx.setClip(0, 0, 240, 432);
                break;
                
            case 2:
            case 3:
    	        // World picker paint: six world icons (glyphs 9-14) with names from strings 62-67.
    	        // The hovered one is framed and drawn in palette 0.
    	        if(newGame){
                	fillBand(0x8da6df, 38, 56, false);
                }
                if(newGame)
                { 
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[617], 120, 42, Graphics.HCENTER | Graphics.TOP);
           	        
                    int i5 = 64;
                    int i6 = 56 + scrollOffset;
                    for(int j6 = 0; j6 < 6; j6++)
                    {
                        GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, j6 + 9, i6, i5, 0, 0, 0);
                        if(GameCanvas.pendingPick == j6)
                            GameCanvas.drawFrame(i6 - 1, i5, 40, 26, 2, 0xeeeeee);
                        if(GameCanvas.pendingPick == j6)
                            GameCanvas.menuCards[0].setPaletteIndex(0);
                        else
                            GameCanvas.menuCards[0].setPaletteIndex(6);
                        GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[j6 + 62], i6 + 39 + 10, i5 + 12, Graphics.VCENTER);
                        i5 += 35;
                    }
            

                } else
                {
                	// Pack picker paint: two icons (glyphs 15 and 16) with names from strings 619
                	// and 620.
                	fillBandSpan(0x8da6df, 0, 240, 38, 56, false);
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[618], 120, 42, Graphics.HCENTER | Graphics.TOP);
                    int l4 = 56 + scrollOffset;
                    int j5 = 132;
                    for(int k6 = 0; k6 < 2; k6++)
                    {
                        GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, k6 + 15, l4, j5, 0, 0, 0);
                        if(GameCanvas.pendingPick == k6)
                            GameCanvas.drawFrame(l4 - 1, j5, 40, 26, 2, 0xeeeeee);
                        if(GameCanvas.pendingPick == k6)
                            GameCanvas.menuCards[0].setPaletteIndex(0);
                        else
                            GameCanvas.menuCards[0].setPaletteIndex(6);
                        GameCanvas.menuCards[0].drawString(GameCanvas.gfx, k6 == 0 ? GameCanvas.strings[619] : GameCanvas.strings[620], l4 + 39 + 10, j5 + 12, Graphics.VCENTER);
                        j5 += 35;
                    }
                }

                GameCanvas.setSoftKeys(-2, -5);
                break;

            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                int k4 = 89;
                // The title follows the cursor: row 0 uses string 652 and row 1 string 653.
                switch(count)
                {
                case 0: // '\0'
                    GameCanvas.setTitle("", GameCanvas.strings[652]);
                    break;

                case 1: // '\001'
                    GameCanvas.setTitle("", GameCanvas.strings[653]);
                    break;
                }
                
                for(int i7 = 0; i7 < i; i7++)
                {
                    if(i7 == GameCanvas.pendingPick)
                        GameCanvas.drawTitleBar(120, k4 + 2 + 1, 0, true);
                    else
                        GameCanvas.drawTitleBar(120, k4 + 2 + 1, 0, false);
                    int k7 = 120;
                    int j8 = k4 + 16 + 3;
                    int k8 = 1;
                    // On page 5, row 0 shows the newest record's score with its label
                    // right-aligned at 210, and row 1 shows the gauge with its label left-aligned
                    // at 30.
                    if(GameCanvas.pageNumber == 5)
                        if(i7 == 0)
                        {
                            GameCanvas.highContrast = true;
                            GameCanvas.drawScore(45, 104, GameCanvas.stringBase, true);
                            GameCanvas.highContrast = false;
                            k7 = 210;
                            k8 = 8;
                        } else
                        if(i7 == 1)
                        {
                            drawGauge(GameCanvas.levelCards[2], 185, 183, progressPercent, false);
                            k7 = 30;
                            k8 = 4;
                        }
                    // The anchor is k8 | TOP (0x10), where k8 is HCENTER (1), RIGHT (8) or LEFT
                    // (4) in the MIDP Graphics constants.
                    int f11 = k8 | 0x10;
                    int i9 = 0;
                    if(i7 == 0 && (deviceModel == 4 || deviceModel == 1 || deviceModel == 6 || deviceModel == 3 || deviceModel == 5) && GameCanvas.pageNumber == 5)
                    	i9 = 15;
                    GameCanvas.menuCards[0].setPaletteIndex(6);
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[i7 + 4], k7 + i9, j8, f11);
                    k4+=53;
                }

                break;

            case 8: // '\b'
            case 9: // '\t'
                // Pages 8/9 list the pack entries from y 36 in style 0.
                drawRows(36, 0, i);
                break;

            case 10: // '\n'
            case 11: // '\013'
                GameCanvas.gfx.setClip(0, 0, 240, 432);
                GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 9 + GameCanvas.worldIndex, 100, 30, 0, 0, 0);
                // Pages 10/11 show the world icon and its four levels in the world's style.
                drawRows(59, GameCanvas.worldIndex, i);
                break;

            case 12: // '\f'
            case 13: // '\r'
                GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 9 + GameCanvas.worldIndex, 100, 33, 0, 0, 0);
                // l7 indexes the game name; animTick was set on page 3, 9 or 11.
                int l7 = animTick - 15;
                int i8 = 68;
               
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[l7 + 0], 
                		120
                		, 68
                		, Graphics.HCENTER | Graphics.TOP);
                i8 += 26; 
                GameCanvas.menuCards[0].setPaletteIndex(6);
                for(int i9 = 0; i9 < i; i9++)
                {
                    if(i9 == GameCanvas.pendingPick)
                        GameCanvas.drawTitleBar(120, i8, GameCanvas.worldIndex, true);
                    else
                        GameCanvas.drawTitleBar(120, i8, GameCanvas.worldIndex, false);
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[i9 + 4], 
                    		55
                    		, i8 + 20
                    		, Graphics.LEFT | Graphics.VCENTER);
                    // Best scores are 4-byte ints from offset 949: three per level, twelve per
                    // world, at 949 + 4*(12w + 3l + row). World 1, level 2, row 0 gives 949 + 72 =
                    // 1021. recordsScreen uses the same layout.
                    int t = 949 + ((GameCanvas.worldIndex << 2) * 3 + GameCanvas.levelIndex * 3 + i9 << 2);
                    int k9 = GameCanvas.readInt(t);
                    GameCanvas.menuCards[0].drawNumber(GameCanvas.gfx, k9, 
                    		185
                    		, i8 + 20
                    		, Graphics.RIGHT | Graphics.VCENTER);
                    i8 += 53;
                }

                break;
            }
            
            GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 90);
            int l10 = 0;
            // The blink prompt shows only on page 14, and only when the game canvas has pointer
            // events.
            if(GloftMBRC.game.hasPointerEvents())
                if(GameCanvas.pageNumber == 14)
                    l10 = 1;
            if(l10 != 0)
                GameCanvas.drawBlink(GameCanvas.menuCards[0], 120, 427, Graphics.HCENTER | Graphics.BOTTOM);
            if(cheatFlashTimer > 0)
            {
                GameCanvas.menuCards[0].setPaletteIndex(10);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, (GameCanvas.cheatMode) ? "cheat is on" : "cheat is off", 120, 432 - (10 - cheatFlashTimer), Graphics.HCENTER | Graphics.VCENTER);
                cheatFlashTimer--;
            }
            GameCanvas.drawSoftKeys();
        }
        if(phaseId == 3)
            setMenuTouchAreas( true);
    }

    // Menu colours of the chosen world: the backdrop palette, and the world's pair in accentColors
    // for the gradient and for the highlight/panel colours; worlds outside 0..4 use world 0.
    static void refreshCategory()
    {
        int k = GameCanvas.worldIndex <= 4 && GameCanvas.worldIndex >= 0 ? GameCanvas.worldIndex : 0;
        GameCanvas.worldCards[0].setPaletteIndex(k);
        gradientTop = accentColors[k << 1];
        gradientBottom = accentColors[(k << 1) + 1];
        highlightColor = accentColors[k << 1];
        panelColor = accentColors[(k << 1) + 1];
    }
    private static int auxCounter;
    private static int[] themeColors = { 18293, 6858447, 10303048, 16619433, 10653704, 13221218,
            1079149, 6145210, 65535, 7967 };
    public static boolean paused;
    private static String[] pauseLabels;
    // 柱状图与曲线的颜色，两两一组
    private static int[] chartColors = { 44530, 11067896, 15539236, 16754572, 16750848, 16776405,
            3979384, 12448438, 8323199, 16711935, 0 };
    static boolean auxFlag;
    static int[] auxValues;
    private static boolean skipPaint;
    /**
     * Whether layoutButtons last added the pause regions; the pause update adds them again when it
     * is false.
     */
    private static boolean buttonsLaidOut;
    private static boolean resourcesLoaded;
    /**
     * True while levelStart shows the world-3 quiz; its paint draws only then.
     */
    static boolean loadingAnimationActive;
    private static int retryTicks;
    private static boolean chartSelectorShown;
    private static byte[] chartSeriesA;
    private static byte[] chartSeriesB;
    private static boolean leavingChart;
    private static int ratingLevel;
    static boolean extraFlag;
    static boolean spareFlag;
    static boolean softKeysHidden;
    static int stageProgress;

    /**
     * Hit regions must match what pauseMenuScreen paints: three wide rows at y 89, 142 and 195, then two
     * pairs at y 248 and 301. Odd i opens a row in the left column (x 10..110, centre 60); even i
     * shares it on the right (x 130..230, centre 180).
     */
    static void layoutButtons(boolean remove) {
        GameCanvas.pendingPick = -1;
        int Y;
        if (remove) {
            buttonsLaidOut = false;
            for (int i = 0; i < 7; i++) {
                GameCanvas.removeTouchRegion(i);
            }
            GameCanvas.buttonPressed = false;
        } else {
            buttonsLaidOut = true;
            Y = 36;
            for (int i = 0; i < 7; i++) {
                if (i < 3) {
                    Y += 53;
                    GameCanvas.addTouchRegion(10, Y, 220, 41, i);
                } else {
                    int buttonX;
                    // 左列
                    if (i % 2 == 1) {
                        buttonX = 60;
                        Y += 53;
                    } else {
                        buttonX = 180;
                    }
                    GameCanvas.addTouchRegion(buttonX - 50, Y, 100, 41, i);
                }
            }
        }
    }

    /**
     * Called when the canvas is shown again after it was hidden during a game. The pause menu is
     * queued in front of the game then, so with flag false the game stays paused until that menu
     * resumes it.
     */
    static void resumeGame(boolean flag) {
        paused = !flag;
    }

    public static void pauseMenuScreen(int lifecycle) {
        int i, Y, x;
        // Phase 0 stops sounds, builds the seven labels and sets paused before adding the buttons,
        // so the rows of layoutButtons follow the order of pauseLabels.
        if (lifecycle == 0) {
            GameCanvas.stopSounds();
            GameCanvas.initMenuOptions(0, 7, 0, 255);
            // 主菜单
            pauseLabels = new String[7];
            pauseLabels[0] = GameCanvas.strings[31];
            pauseLabels[1] = GameCanvas.strings[33];
            pauseLabels[2] = GameCanvas.strings[32];
            pauseLabels[3] = GameCanvas.strings[41];
            pauseLabels[4] = GameCanvas.strings[40];
            pauseLabels[5] = GameCanvas.strings[34];
            pauseLabels[6] = GameCanvas.strings[307];

            paused = true;
            layoutButtons(false);

        }
        if (lifecycle == 1) {
            boolean preview;
            GameCanvas.setSoftKeys(-5, -5);

            GameCanvas.updateInputState();

            int i2;

            // Back (inputState 1) resumes: preview is set here and acted on at the end of the
            // update.
            preview = (GameCanvas.inputState == 1);

            i2 = GameCanvas.optionCursor;

            // Regions removed when a row opened another screen are added again once the pause menu
            // updates again.
            if (!buttonsLaidOut) {
                layoutButtons(false);
            }
            if ((i = GameCanvas.getPressedRegion()) != -1) {

                GameCanvas.pendingPick = i;
                GameCanvas.buttonPressed = true;
            } else {
                GameCanvas.pendingPick = -1;
                GameCanvas.buttonPressed = false;
            }

            // A released tap moves the cursor and injects 262176 (0x40020), so moveSelection
            // confirms it this frame.
            if ((i = GameCanvas.takeReleased()) != -1) {
                i2 = i;
                GameCanvas.optionCursor = i2;
                GameCanvas.buttonPressed = true;
                GameCanvas.setKeysPressed(262176);
            }

            skipPaint = false;

            // 处理对话框返回的结果
            if (dialogResult > 0) {
                if (dialogResult == 2) {
                    if (i2 == 1) {
                        GameCanvas.advanceState();
                        GameCanvas.setSoftKeys(-5, -5);
                    } else if (i2 == 6) {
                        GameCanvas.runFlags &= -2;
                        GameCanvas.setSoftKeys(-5, -5);
                    } else if (i2 == 2) {
                        GameCanvas.resetQueue();
                        GameCanvas.pushState(6, true);
                        GameCanvas.advanceState();
                        GameCanvas.setSoftKeys(-5, -5);
                    }
                    skipPaint = true;

                    // This makes lifecycle 3 call clearSavedRegions rather than restoreTouchRegions.
                    resourcesLoaded = false;

                } else if (dialogResult == 1) {
                    layoutButtons(false);
                }
                dialogResult = IDLE;

            } else {
                if (GameCanvas.moveSelection()) {
                    if (i2 == 0) {
                        // Whole seconds of elapsedMillis are subtracted from timeBudget. The click
                        // only happens with more than 15 left, but the soft keys change either
                        // way. Unlike the other entries, this one never sets paused back to
                        // true.
                        if (GameCanvas.timeLimit - GameCanvas.timeElapsed / 1000 > 15) {
                            paused = false;
                            GameCanvas.playSound(13);
                        }
                        preview = true;
                    } else if (i2 == 2) {
                        // For rows 1, 2, 3, 5 and 6, paused is cleared only around the playSound
                        // call and set again afterwards.
                        paused = false;
                        GameCanvas.playSound(13);
                        paused = true;
                        messageIndex = 309;
                        GameCanvas.pushStateFront(41);
                        layoutButtons(true);

                    } else if (i2 == 1) {
                        paused = false;
                        GameCanvas.playSound(13);
                        paused = true;
                        messageIndex = 310;
                        GameCanvas.pushStateFront(41);
                        layoutButtons(true);

                    } else if (i2 == 3) { // 声音
                        // Turning sound off stops sounds; turning it on plays the click.
                        if ((GameCanvas.soundEnabled = !GameCanvas.soundEnabled) == false) {
                            GameCanvas.stopSounds();
                        } else {
                            paused = false;
                            GameCanvas.stopSounds();
                            GameCanvas.playSound(13);
                            paused = true;

                        }
                    } else if (i2 == 4) { // 震动
                        GameCanvas.vibrateEnabled = !GameCanvas.vibrateEnabled;
                        GameCanvas.vibrate();
                    } else if (i2 == 5) {
                        paused = false;
                        GameCanvas.playSound(13);
                        paused = true;
                        helpFromPause = true;
                        GameCanvas.pushStateFront(10);
                        layoutButtons(true);
                    } else if (i2 == 6) {
                        paused = false;
                        GameCanvas.playSound(13);
                        paused = true;
                        messageIndex = 308;
                        GameCanvas.pushStateFront(41);
                        layoutButtons(true);
                    }
                }
            }

            // Resuming sets soft keys -5/-1 and requests an advance.
            if (preview) {
                GameCanvas.setSoftKeys(-5, -1);
                GameCanvas.requestAdvance();
            }
        }
        if (lifecycle == 2) {

            // skipPaint drops the single paint frame after a dialog answer that leaves the pause
            // menu.
            if (skipPaint) {
                skipPaint = false;
                return;
            }
            if (GameCanvas.peekState() == 6) {
                return;
            }
            // 主背景
            GameCanvas.drawLabelBar(GameCanvas.gfx, GameCanvas.strings[0
                    + GameCanvas.stateQueue[(GameCanvas.queueHead + 1) % 32] - 15]);
            GameCanvas.drawTimer();
            GameCanvas.drawHud();
            GameCanvas.drawSelectionBand(37, 358);

            if (!softKeysHidden) {
                GameCanvas.drawSoftKeys();

            }

            //画按键部分
            Y = 36;
            GameCanvas.menuCards[0].setPaletteIndex(6);

            for (i = 0; i < 7; i++) {
                // The row style follows levelIndexes for the current world.
                int Letter = GameCanvas.levelIndexes[GameCanvas.worldIndex];
                if (i < 3) {
                    x = 120;

                    Y += 53;
                    if (GameCanvas.pendingPick == i) {
                        GameCanvas.drawTitleBar(x, Y, Letter, true);
                    } else {
                        GameCanvas.drawTitleBar(x, Y, Letter, false);
                    }
                } else {
                    int drawX;
                    // 左列
                    if (i % 2 == 1) {
                        drawX = 60;
                        Y += 53;
                    } else {
                        // 右列
                        drawX = 180;
                    }
                    if (GameCanvas.pendingPick == i) {
                        GameCanvas.drawTitleBox(drawX, Y, 100, Letter, true);
                    } else {
                        GameCanvas.drawTitleBox(drawX, Y, 100, Letter, false);
                    }
                    x = drawX;
                }
                // Rows 3 and 4 show their on/off state (strings 42/43) on a second line.
                if (i == 3) {
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, pauseLabels[i
                                    + 0], x, Y + 20 - 9, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx,  GameCanvas.strings[(GameCanvas.soundEnabled ? 42 : 43)], x,
                            Y + 20 + 4, Graphics.HCENTER | Graphics.TOP);
                } else if (i == 4) {
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, pauseLabels[i + 0], x, Y + 20 - 9,
                            Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx,  GameCanvas.strings[(GameCanvas.vibrateEnabled ? 42 : 43)], x,
                            Y + 20 + 4, Graphics.HCENTER | Graphics.TOP);
                } else { // 长按钮
                    GameCanvas.menuCards[0].drawString( GameCanvas.gfx, pauseLabels[i + 0], x, (Y + 20 - 4),
                            Graphics.HCENTER | Graphics.TOP);
                }
            }
        }
        if (lifecycle == 3) {
            pauseLabels = null;

            paused = false;
            helpFromPause = false;
            layoutButtons(true);
            GameCanvas.setSoftKeys(-5, -1);
            GameCanvas.pendingPick = -1;
            GameCanvas.buttonPressed = false;

            // With resourcesLoaded set, the saved regions are restored; when GameCanvas.levelIndex
            // is 2, LevelScreen's pause or resume time is also stamped and its event count stepped
            // back by one. Otherwise the saved regions are cleared and the flag is set for the
            // next exit.
            if (resourcesLoaded) {
                GameCanvas.restoreTouchRegions();
                if (GameCanvas.levelIndex == 2) {
                    if (LevelScreen.paused) {
                        LevelScreen.pauseTime = System.currentTimeMillis();
                    } else {
                        LevelScreen.resumeTime = System.currentTimeMillis();
                    }

                    LevelScreen.eventCount = LevelScreen.eventCount - 1;

                }
            } else {
                GameCanvas.clearSavedRegions();
                resourcesLoaded = true;
            }
        }
    }

    public static void levelStart(int lifecycle) {

        if (lifecycle == 0) {
            // warnPlayed is cleared so the next result screen plays its sound again.
            GameCanvas.warnPlayed = false;

            // chapter is advanced before use. Only reaching chapter 3 asks the trivia question
            // (quiz state 0), and lifecycle 1 then waits for updateQuiz to finish it.
            if (++GameCanvas.worldIndex == 3) {
                if (GameCanvas.worldCards == null) {
                    GameCanvas.worldCards = new BitmapFont[1];
                }
                GameCanvas.worldCards[0] = new BitmapFont(GameCanvas.loadResource(23, true),
                        0);

                GameCanvas.worldCards[0].setSequence(1, true);

                loadingAnimationActive = true;
            }

            // The text page, next page and quiz stage are reset, then the intro sequence is
            // queued.
            GameCanvas.textPage = 0;
            GameCanvas.nextAction = 5;
            GameCanvas.quizStage = 0;
            GameCanvas.initSequence();
            GameCanvas.setBarTarget(25, 160);
            GameCanvas.setCursorPosition(55, 320);
            GameCanvas.queueCommand(7, 1);
            GameCanvas.queueCommand(8, 1);
            GameCanvas.queueCommand(0, 0);
            GameCanvas.startSequence();
            // Each world keeps a play counter at saveData[1244 + world], post-incremented, so the
            // level rotates through 0-3: counter 5 gives level 1 and leaves 6.
            GameCanvas.levelIndex = GameCanvas.saveData[1244 + GameCanvas.worldIndex]++ % 4;

            // The game state code is 15 + 4*world + level, so world 3, level 2 gives 29.
            GameCanvas.pushState(15 + (GameCanvas.worldIndex << 2) + GameCanvas.levelIndex, true);

            // World 4 is followed by state 14; the others by state 7.
            if (GameCanvas.worldIndex == 4) {
                GameCanvas.pushState(14, true);

            } else {
                GameCanvas.pushState(7, true);

            }

        }
        if (lifecycle == 1) {

            // World 3 waits on updateQuiz; the other worlds advance in the first update.
            if (GameCanvas.worldIndex == 3) {
                if (GameCanvas.updateQuiz()) {
                    GameCanvas.advanceState();
                    loadingAnimationActive = false;
                }
            } else {
                GameCanvas.advanceState();
            }

        }
        if (lifecycle == 2) {
            if (loadingAnimationActive) {
                GameCanvas.drawLabelBar(GameCanvas.gfx, GameCanvas.strings[39]);
                GameCanvas.drawQuiz();
            }
        }
        if (lifecycle == 3) {
            System.gc();
        }
    }

    // CN 下一关
    public static void nextLevel(int lifecycle) {
        if (lifecycle == 0) {
            GameCanvas.warnPlayed = false;

            // Main-menu page 5 sets levelIndex to -1, so the first call reads pair 0: code 15 with
            // playMode 1, which is world 0, level 0.
            levelIndex++;

            // This reverses the packing in levelStart. The counter is advanced first, so
            // levelIndex must sit one below the wanted pair; for example, levelIndex 2 reads code
            // stepValues[4] and number stepValues[5].
            GameCanvas.levelIndex = ((stepValues[2 * levelIndex] - 15) % 4);

            GameCanvas.worldIndex = groupForCode(stepValues[2 * levelIndex]); // group

            GameCanvas.playMode = stepValues[2 * levelIndex + 1];
            GameCanvas.pushState(stepValues[2 * levelIndex], true);// layout

            // The sixth pair ends the run by queuing 140 instead of 100, so stepValues needs at
            // least 12 entries by then.
            if (levelIndex == 5) {
                GameCanvas.pushState(140, true);
            } else {
                GameCanvas.pushState(100, true);
            }

        }
        if (lifecycle == 1) {
            GameCanvas.advanceState();
        }

    }

    // CN 重试
    private static void startRetry() {

        // Timer mode 0 with 60, and page 1, so the intro checks in retryScreen's update and paint
        // stop.
        GameCanvas.setTimerMode(0, 60);
        GameCanvas.nextAction = 1;
        testGameIndex++;
        // testGameIndex is advanced before use, and retryScreen treats -1 as the point before the
        // first pair. Index 4 is the last pair, so testGames needs 10 entries.
        GameCanvas.levelIndex = ((testGames[2 * testGameIndex] - 15) % 4);
        GameCanvas.worldIndex = groupForCode(testGames[2 * testGameIndex]);
        stageProgress = 0;

        GameCanvas.playMode = testGames[2 * testGameIndex + 1];
        GameCanvas.pushState(testGames[2 * testGameIndex], true);
        // Pair 4 (code 31, world 4, level 0) ends the run by queuing 141 and 44; the other pairs
        // queue 101.
        if (testGameIndex == 4) {
            GameCanvas.pushState(141, true);
            GameCanvas.pushState(44, true);

        } else {
            GameCanvas.pushState(101, true);

        }

        GameCanvas.advanceState();
    }

    public static void retryScreen(int lifecycle) {
        if (lifecycle == 0) {

            GameCanvas.warnPlayed = false;

            GameCanvas.clearInput();

            // The first entry (-1) shows the intro page; later entries start the next pair at
            // once.
            if (testGameIndex == -1) {
                GameCanvas.worldIndex = 0;
                initSprites();

                GameCanvas.initSequence();
                GameCanvas.setCursorPosition(50, 592);
                GameCanvas.setCursorTarget(50, 386);
                GameCanvas.setBarTarget(326, 396);
                GameCanvas.queueCommand(0, 1);
                GameCanvas.queueCommand(3, 1);
                GameCanvas.queueCommand(0, 0);
                GameCanvas.startSequence();
                GameCanvas.setTitleFont(GameCanvas.menuCards[0], 10);

                GameCanvas.setTitle("", GameCanvas.strings[704]); // CN 重新挑战

                GameCanvas.setAnimating(true);

                GameCanvas.nextAction = 0;

                GameCanvas.textPage = 0;// tips
            } else {
                startRetry();
            }

        }
        if (lifecycle == 1) {
            // retryTicks counts frames and is pulled back to 0 if it overflows.
            if (++retryTicks < 0) {
                retryTicks = 0;
            }
            if (GameCanvas.nextAction == 0) {
                GameCanvas.updateInputState();
                int i;
                if ((i = GameCanvas.takeReleased()) != -1) {
                    GameCanvas.setKeysPressed(262176);
                }
                // Any key, or a tap turned into one, starts the first pair from the intro page.
                if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) {
                    startRetry();
                }

            }
        }

        if (lifecycle == 2 && GameCanvas.nextAction == 0) {
            GameCanvas.drawLabelBar(GameCanvas.gfx, "");
            GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 90);
            // 闪烁提示文字
            if (GameCanvas.frameCount % 20 < 10) {
                GameCanvas.menuCards[0].setPaletteIndex(6);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[220], 120, 176, Graphics.HCENTER);
            }
        }
        if (lifecycle == 3) {
            GameCanvas.clearInput();
        }
    }

    private static void setChartTouchAreas(boolean gameRunning) {
        // Two 75x41 halves of the page selector at y 308: id 0 on the left (x 45) and id 1 on the
        // right (x 120).
        if (gameRunning) {
            GameCanvas.removeTouchRegion(0);
            GameCanvas.removeTouchRegion(1);
        } else {
            GameCanvas.addTouchRegion(45, 308, 75, 41, 0);
            GameCanvas.addTouchRegion(120, 308, 75, 41, 1);
        }
    }

    private static void drawGraph(int stage, byte[] score, int pitch) {

        // Plots stage+1 points of score, 24 px apart from x 39, joined by 3-px lines. The last
        // point gets a ring once timeElapsed reaches 3000.
        GameCanvas.menuCards[0].setPaletteIndex(6);

        // 画顶端百分比的值
        if (GameCanvas.dateFormat == 2) {
            GameCanvas.drawChart(41, 250, 168, 164, true, true, 7, 5, 15, 15,
                    true, 0, 2, "Z", "%");
        } else {
            GameCanvas.drawChart(41, 250, 168, 164, true, true, 7, 5, 15, 15,
                    true, 0, 2, "T", "%");
        }

        // draw current
        GameCanvas.gfx.setColor(0xFF0000);
        // A value v maps to y 247 - (v + 2)*122*432/320/100 in integer steps. For v 50: 52*122*432
        // = 2740608, /320 = 8564, /100 = 85, so y is 162.
        GameCanvas.scratch[1] = 250 - 3 - (0 + score[0] + 2) * 122 * 432 / 320 / 100;
        GameCanvas.gfx.fillArc(39, GameCanvas.scratch[1], 6, 6, 0, 360);
        GameCanvas.scratch[2] = 39;
        GameCanvas.scratch[3] = GameCanvas.scratch[1];

        // Iteration 0 draws from the start point to itself, so the line begins at point 0.
        for (int i = 0; i <= stage; i++) {
            GameCanvas.scratch[1] = 250 - 3
                    - (0 + score[0 + i] + 2) * 122 * 432 / 320 / 100;
            GameCanvas.scratch[0] = (39 + i * 24 * 240 / 240);

            // stage flash
            if (i == stage && GameCanvas.timeElapsed >= 3000) {
                // The ring size cycles 0-7 with frameCount, centred on the point.
                int size = (GameCanvas.frameCount % 8);

                GameCanvas.gfx.drawArc(GameCanvas.scratch[0] - (size >> 1),
                        GameCanvas.scratch[1] - (size >> 1), size + 6, size + 6, 0, 360);
            }

            // 三像素粗的连线
            for (int deltaY = -1; deltaY < 2; deltaY++)
                GameCanvas.gfx.drawLine(GameCanvas.scratch[0], GameCanvas.scratch[1] + 3 + deltaY,
                        GameCanvas.scratch[2], GameCanvas.scratch[3] + 3 + deltaY);
            GameCanvas.gfx.fillArc(GameCanvas.scratch[0], GameCanvas.scratch[1], 6, 6, 0, 360);

            GameCanvas.scratch[2] = GameCanvas.scratch[0];
            GameCanvas.scratch[3] = GameCanvas.scratch[1];
        }
    }

    public static void resultChart(int lifecycle) {

        if (lifecycle == 0) {
            GameCanvas.warnPlayed = false;

            // Both series are inverted ring values: 100 minus bytes 1255-1263 and 1264-1272, the
            // nine-slot rings that runResultScreen fills.
            chartSeriesA = new byte[9];
            chartSeriesB = new byte[9];

            for (int i = 0; i < 9; i++) {
                chartSeriesA[i] = (byte) (100 - GameCanvas.getByte(i + 1255));
                chartSeriesB[i] = (byte) (100 - GameCanvas.getByte(i + 1264));
            }

            // The background is 5328205 when state 6 follows and 1079149 otherwise.
            if (GameCanvas.peekState() == 6) {
                backgroundColor = 5328205;
                GameCanvas.setSoftKeys(-2, -5);
            } else {
                backgroundColor = 1079149;
                GameCanvas.setSoftKeys(-2, -5);
            }

            panelColor = 6858447;
            GameCanvas.scratch = new int[8];
            GameCanvas.levelNames = new String[15];

            // storyMode opens on page 7; otherwise the screen opens on page 5.
            if (GameCanvas.storyMode) {
                GameCanvas.pageNumber = 7;
                GameCanvas.nextAction = 7;
            } else {
                GameCanvas.pageNumber = 5;
                GameCanvas.nextAction = 5;
            }
            // levelNames[0..8] are the nine page titles: five worlds, strings 374 and 313, then
            // 620 for page 7 and 619 for page 8.
            GameCanvas.levelNames[0] = GameCanvas.strings[62];
            GameCanvas.levelNames[1] = GameCanvas.strings[63];
            GameCanvas.levelNames[2] = GameCanvas.strings[64];
            GameCanvas.levelNames[3] = GameCanvas.strings[65];
            GameCanvas.levelNames[4] = GameCanvas.strings[66];
            GameCanvas.levelNames[5] = GameCanvas.strings[374];
            GameCanvas.levelNames[6] = GameCanvas.strings[313];
            GameCanvas.levelNames[8] = GameCanvas.strings[619];
            GameCanvas.levelNames[7] = GameCanvas.strings[620];

            GameCanvas.menuCards[0].setPaletteIndex(6);
            GameCanvas.menuCards[0].measureText(GameCanvas.levelNames[0 + GameCanvas.pageNumber]);

            GameCanvas.scratch[4] = BitmapFont.textWidth;
            // scratch[7] 1 enables painting; leaving with inputState 2 sets it to 0 so the last
            // frame is not drawn.
            GameCanvas.scratch[7] = 1;

            GameCanvas.initSequence();
            GameCanvas.setTitle("", GameCanvas.strings[182]);

            GameCanvas.setBarTarget(326, 396);
            GameCanvas.setCursorPosition(50, 592);
            GameCanvas.setCursorTarget(50, 386);
            GameCanvas.queueCommand(0, 1);
            GameCanvas.queueCommand(3, 1);
            GameCanvas.queueCommand(0, 0);
            GameCanvas.startSequence();
            GameCanvas.setAnimating(true);

            chartSelectorShown = false;

            GameCanvas.clearInput();

        }
        if (lifecycle == 1) {
            GameCanvas.pageNumber = GameCanvas.nextAction;
            GameCanvas.updateInputState();
            GameCanvas.updateInputState();

            int i;

            // 12345 表示笔触事件
            if ((i = GameCanvas.getPressedRegion()) != -1 && i != 12345) {
                GameCanvas.pendingPick = i;
                GameCanvas.buttonPressed = true;
            } else {
                GameCanvas.pendingPick = -1;
                GameCanvas.buttonPressed = false;
            }

            // Taps on the two selector halves become the decrement bits 32784 (0x8010) and the
            // increment bits 65600 (0x10040); 12345 becomes 4096 (0x1000).
            if ((i = GameCanvas.takeReleased()) != -1 && i != 12345) {
                if (i == 0) {
                    GameCanvas.setKeysPressed(32784);
                } else if (i == 1) {
                    GameCanvas.setKeysPressed(65600);
                }
            } else if (i == 12345) {
                GameCanvas.setKeysPressed(4096);
            }

            if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) {

                // The first key only ends the intro animation and adds the selector's touch areas.
                if (GameCanvas.isAnimating()) {
                    GameCanvas.setAnimating(false);

                    GameCanvas.textPage = 0;

                    setChartTouchAreas(false);
                }

                int targetLevel = -1;

                // Held keys do not page; only a fresh press moves, and only once the selector is
                // showing. Paging wraps over nine pages, so left from 0 gives 8.
                if ((GameCanvas.keysRepeated & 0x8010) != 0
                        || (GameCanvas.keysRepeated & 0x10040) != 0) {
                    targetLevel = -1;
                }

                else if ((GameCanvas.keysPressed & 0x8010) != 0) {// 左移
                    targetLevel = 3;

                    if (chartSelectorShown) {
                        GameCanvas.nextAction = (GameCanvas.pageNumber - 1 + 9) % 9;

                    }

                }

                else if ((GameCanvas.keysPressed & 0x10040) != 0) {// 右移
                    targetLevel = 3;
                    if (chartSelectorShown) {
                        GameCanvas.nextAction = (GameCanvas.pageNumber + 1) % 9;

                    }

                } else if (GameCanvas.updateInputState()) {
                    targetLevel = -1;
                    if (GameCanvas.inputState == 2) {
                        if (GameCanvas.peekState() == 6) {
                            GameCanvas.scratch[7] = 0;
                            GameCanvas.nextAction = 0;
                            GameCanvas.requestAdvance();
                        }
                    } else if (GameCanvas.inputState == 1) {

                        if (GameCanvas.peekState() == 14
                                || GameCanvas.peekState() == 140) {
                            GameCanvas.setSoftKeys(-5, -5);
                            leavingChart = true;
                            GameCanvas.advanceState();
                        } else if (GameCanvas.peekState() == 6) {

                        } else {
                            // Opened from the statistics (queued in front of 1000, which goes on to
                            // 6), state 6 is not queued again.
                            if (GameCanvas.peekState() != 1000) {
                                GameCanvas.pushState(6, true);
                            }

                            GameCanvas.advanceState();

                        }
                        setChartTouchAreas(true);

                    }

                }

                // After the first key the selector stays visible for the rest of the visit.
                chartSelectorShown = true;

                if (targetLevel != -1) {
                    GameCanvas.playSound(targetLevel);

                }
                if (GameCanvas.nextAction == 7 || GameCanvas.nextAction == 8) {

                    GameCanvas.setTitle("", GameCanvas.strings[753]);
                }
                if (GameCanvas.nextAction >= 0 && GameCanvas.nextAction <= 5) {
                    GameCanvas.setTitle("", GameCanvas.strings[754]);
                }

                // ratingLevel bands the newest record's score as (v + 1)/5 - 1, so 24 gives 4 and
                // 3 gives -1.
                ratingLevel = (GameCanvas.saveData[1189
                        + GameCanvas.saveData[1243] * 6 + 5] + 1) / 5 - 1;

                GameCanvas.setTitle("", "");
                GameCanvas.menuCards[0].setPaletteIndex(6);
                GameCanvas.menuCards[0].measureText(GameCanvas.levelNames[0 + GameCanvas.nextAction]);

                GameCanvas.scratch[4] = BitmapFont.textWidth;
            }

            int soundId;
            if (GameCanvas.peekState() != 14 && GameCanvas.peekState() != 140) {
                soundId = 4;
            } else {
                soundId = 9;
            }
            // The screen sound plays once per entry: 4 normally, 9 in states 14 and 140.
            // warnPlayed is cleared again in lifecycle 0 and 3.
            if (!GameCanvas.warnPlayed) {
                GameCanvas.warnPlayed = true;
                GameCanvas.playSound(soundId);
            }

        }
        // Paint runs only while scratch[7] is 1.
        if (lifecycle == 2 && GameCanvas.scratch[7] == 1) {
            GameCanvas.drawLabelBar(GameCanvas.gfx, GameCanvas.strings[28]);
            GameCanvas.drawTopBar(0);
            GameCanvas.menuCards[0].setPaletteIndex(6);
            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.dateText,
                    238, 8, 8 + 16);
            GameCanvas.menuCards[0].setPaletteIndex(6);

            if (chartSelectorShown) {
                GameCanvas.menuCards[0].setPaletteIndex(6);
                if (GameCanvas.pendingPick > -1) {
                    GameCanvas.drawTitleBox(120, 308, 150, 0, true);
                } else {
                    GameCanvas.drawTitleBox(120, 308, 150, 0, false);
                }
                GameCanvas.menuCards[0].drawString( GameCanvas.gfx, GameCanvas.levelNames[0 + GameCanvas.nextAction], 120, 308 + 20, Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.menuCards[10].setPaletteIndex(0);
                // The arrows shift 4 px outward while their half is pressed.
                GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 3, 48 + 9 + (GameCanvas.pendingPick == 0 ? -4 : 0), 308 + 20, -1, 0, 8);
                GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 2, 174 + 9 + (GameCanvas.pendingPick == 1 ? 4 : 0), 308 + 20, 1, 0, 8);

            }

            // Page 6 draws five bars from save bytes 1189-1193 as percentages, 2 px per percent:
            // 50 gives a 100-px bar with its top at y 150.
            if (GameCanvas.pageNumber == 6) {// 柱状图

                GameCanvas.drawChart(6, 250, 223, 200, false, true, 0, 4,
                        6, 5, false, -1, 0, "", "%");

                for (int m = 0; m < 5; m++) {
                    byte barLenc = GameCanvas.saveData[m + 1189];
                    int barHeight = barLenc * 200 / 100;
                    int barX = 6 + m * 41 + 3;
                    int barTop = 250 - barHeight;

                    GameCanvas.gfx.setColor(chartColors[m << 1]);
                    GameCanvas.gfx.fillRect(barX, barTop, 39, barHeight);

                    GameCanvas.gfx.setColor(0);
                    GameCanvas.gfx.drawRect(barX, barTop, 39, barHeight);

                    GameCanvas.gfx.setColor(chartColors[(m << 1) + 1]);
                    GameCanvas.gfx.fillRect(barX, barTop - 9 - 2 - 1, 39, 9 + 2);

                    GameCanvas.gfx.setColor(0);
                    GameCanvas.gfx.drawRect(barX, barTop - 9 - 2 - 1, 39, 9 + 2);

                    GameCanvas.menuCards[0].setPaletteIndex(6);

                    // 16 + 16 + 1 is 33, BOTTOM | HCENTER, so the number sits just above the cap.
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, "" + barLenc + "%", barX + 19, barTop - 1, 16 + 16 + 1);

                    GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, m + 9,
                            barX + 19 - 19, 254, 0, 0, 0);

                }

            } else {
                GameCanvas.drawChart(41, 250, 168, 164, true, true, 7, 5, 15, 15,
                        true, 0, 2, GameCanvas.dateFormat == 2 ? "Z" : "T", "%");
            }

            // The start and end series are both the page number, so the curve loop draws a single
            // series.
            GameCanvas.scratch[5] = GameCanvas.scratch[6] = GameCanvas.pageNumber;

            // Pages 7 and 8 plot the second and first ring up to the slot in byte 1273.
            if (GameCanvas.pageNumber == 7) {
                drawGraph(GameCanvas.getByte(1273), chartSeriesB, 0);
            }
            if (GameCanvas.pageNumber == 8) {
                drawGraph(GameCanvas.getByte(1273), chartSeriesA, 0);
            }

            // 曲线图
            if (GameCanvas.pageNumber <= 5) {

                for (int k = GameCanvas.scratch[5]; k <= GameCanvas.scratch[6]; k++) {
                    GameCanvas.gfx.setColor(chartColors[k << 1]);
                    int m = 0;
                    // With 8 or more rows, the start point is row 1's value and m becomes 1,
                    // shifting later points one step left. Otherwise the start sits at y 244,
                    // where the formula puts a value of 0.
                    if (GameCanvas.saveData[1243] >= 8) {
                        GameCanvas.scratch[1] = 250 - 3 - (0 + GameCanvas.saveData[k + 1195] + 2) * 122 * 432 / 320 / 100;

                        m = 1;
                    } else {
                        GameCanvas.scratch[1] = 244;
                    }

                    GameCanvas.gfx.fillArc(39, GameCanvas.scratch[1], 6, 6, 0, 360);

                    GameCanvas.scratch[2] = 39;
                    GameCanvas.scratch[3] = GameCanvas.scratch[1];
                    for (int p = m + 1; p <= GameCanvas.saveData[1243]; p++) {

                        GameCanvas.scratch[1] = 250 - 3 - (0 + GameCanvas.saveData[1189 + p * 6 + k] + 2) * 122 * 432 / 320 / 100;

                        GameCanvas.scratch[0] = 39 + 24 * (p - m);

                        GameCanvas.gfx.drawLine(GameCanvas.scratch[0], GameCanvas.scratch[1] + 3, GameCanvas.scratch[2], GameCanvas.scratch[3] + 3);

                        GameCanvas.gfx.fillArc(GameCanvas.scratch[0], GameCanvas.scratch[1], 6, 6, 0, 360);

                        GameCanvas.scratch[2] = GameCanvas.scratch[0];
                        GameCanvas.scratch[3] = GameCanvas.scratch[1];
                    }

                }
            }

            // at TOP
            GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 90);

            if (GameCanvas.isAnimating()) {

                GameCanvas.drawBlink(GameCanvas.menuCards[0], 120, 308 + 106, Graphics.HCENTER | Graphics.VCENTER);

            }

            if (chartSelectorShown) {

                if (GameCanvas.pageNumber < 5) {
                    // Below the chart the page's icon is drawn: world glyphs 9-13 for pages 0-4,
                    // 16 for page 7 and 15 for page 8.
                    GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 9 + GameCanvas.pageNumber, 101, 273, 0, 0, 0);

                } else {
                    if (GameCanvas.pageNumber == 7) {

                        GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 16, 101, 273, 0, 0, 0);
                    } else {
                        if (GameCanvas.pageNumber == 8) {

                            GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 15, 101, 273, 0, 0, 0);
                        }
                    }
                }
            }

            if (chartSelectorShown) {
                GameCanvas.drawSoftKeys();
            }
        }

        if (lifecycle == 3) {// 善后处理
            // Restores the colours resultChart changed and lets its sound play again on the next
            // visit.
            backgroundColor = 16089387;
            panelColor = 6858447;
            GameCanvas.warnPlayed = false;

        }

    }


    private static int[] colorTable = { 18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967 };
    private static int savedPage;
    private static int savedSelection;
    private static int tick = 0;
    public static boolean enabled;
    private static String[] lines;
    /**
     * Scroll position passed to layoutTextWidth; 0 starts the text over.
     */
    private static int aboutScrollOffset;
    /**
     * 1 scrolls automatically on entry; touching a region sets it to 0.
     */
    private static int scrollSpeed;
    /**
     * The MIDlet-Version property followed by "|"; updateAbout puts it in place of the x.x.x
     * marker.
     */
    private static String versionText = GloftMBRC.instance.getAppProperty("MIDlet-Version") + "|";
    private static int itemTotal;
    private static int currentSelection;
    private static int stepLimit;
    private static int pageIndex;
    private static int pageCount;
    private static int lineCount;
    private static String[] messages;
    public static boolean ready;
    private static int offsetX;
    private static int offsetY;
    private static int offsetLimit;
    static boolean soundPending;
    static boolean refreshNeeded;
    private static int[] rowStarts;
    private static int[] rowEnds;

    public static void updateAbout(int phase)
    {
        if (phase == 0)
        {
            GameCanvas.setSoftKeys(-2, -5);
            GameCanvas.levelNames[0] = GameCanvas.strings[212];
            // String 212 must contain "x.x.x": with no match, indexOf gives -1 and substring
            // throws.
            int indexOf = GameCanvas.levelNames[0].indexOf("x.x.x");
            aboutScrollOffset = 0;
            // Put the version in place of the "x.x.x" marker
            GameCanvas.levelNames[0] = GameCanvas.levelNames[0].substring(0, indexOf) + versionText
                    + GameCanvas.levelNames[0].substring(indexOf + 5, GameCanvas.levelNames[0].length());
            // Region 0 covers the upper part (y 20-183) and region 1 the lower part (183-363).
            GameCanvas.addTouchRegion(0, 20, 240, 163, 0);
            GameCanvas.addTouchRegion(0, 183, 240, 180, 1);
            scrollSpeed = 1;
        }
        if (phase == 1)
        {
            GameCanvas.updateInputState();
            if (GameCanvas.inputState == 1)
            {
                GameCanvas.nextAction = 0;
                GameCanvas.advanceState();
            }
            int key;
            if ((key = GameCanvas.getPressedRegion()) != -1 && key != 12345 && key != 54321)
            {
                GameCanvas.pendingPick = key;
                GameCanvas.buttonPressed = true;
                // Holding a region stops the auto-scroll and nudges the offset by -((k << 3) - 4):
                // region 0 adds 4 and region 1 subtracts 4. A negative offset is reset to 0
                // instead.
                scrollSpeed = 0;
                if (aboutScrollOffset >= 0)
                { aboutScrollOffset -= (key << 1 << 2) - 4; }
                else
                { aboutScrollOffset = 0; }
            }
            else
            {
                GameCanvas.pendingPick = -1;
                GameCanvas.buttonPressed = true;
            }
            int touch;
            if ((touch = GameCanvas.takeReleased()) != -1 && touch != 12345 && touch != 54321)
            {
                GameCanvas.setKeysPressed(262176);
                GameCanvas.buttonPressed = false;
                GameCanvas.optionCursor = touch;
                scrollSpeed = 0;
                if (aboutScrollOffset >= 0)
                { aboutScrollOffset -= (GameCanvas.optionCursor << 1 << 2) - 4; }
                else
                { aboutScrollOffset = 0; }
            }
            if (GameCanvas.moveSelection())
            {
                currentSelection = GameCanvas.optionCursor;
                if (aboutScrollOffset >= 0)
                { aboutScrollOffset -= (currentSelection << 1 << 2) - 4; }
                else
                { aboutScrollOffset = 0; }
            }
        }
        if (phase == 2)
        {
            GameCanvas.drawButtonRow(GameCanvas.worldIndex, 0, 432);
            GameCanvas.drawTopBar(0);
            GameCanvas.menuCards[0].setPaletteIndex(6);
            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[30], 120, 8, Graphics.HCENTER | Graphics.TOP);
            // layoutTextWidth returns a positive value while text remains below the box. The
            // offset then grows by scrollSpeed, plus 2 - 4*cursor when nothing is pressed (cursor
            // 0 adds 2, cursor 1 subtracts 2); a non-positive result starts the text over at 0.
            if (GameCanvas.menuCards[0].layoutTextWidth(GameCanvas.gfx, GameCanvas.levelNames[0], 120, 228, 240, 332, aboutScrollOffset, true) > 0)
            {
                aboutScrollOffset += scrollSpeed;
                if (GameCanvas.pendingPick == -1 && GameCanvas.optionCursor < 2)
                {
                    System.out.println("touch_currentSelection == " + GameCanvas.pendingPick);
                    aboutScrollOffset += 2 - (GameCanvas.optionCursor << 2);
                }
            }
            else
            { aboutScrollOffset = 0; }
            GameCanvas.drawSoftKeys();
        }
        if (phase == 3)
        {
            GameCanvas.setSoftKeys(-5, -5);
            // Removes both regions.
            for (int area = 0; area < 2; area++)
            { GameCanvas.removeTouchRegion(area); }
        }
    }

    private static void setOptionsTouchAreas(boolean remove)
    {
        // Removal always covers ids 0-6. Adding registers one 140x20 row per option from y 45, 41
        // px apart, matching the option paint.
        if (remove)
        {
            for (int area = 0; area < 7; area++)
            { GameCanvas.removeTouchRegion(area); }
            GameCanvas.pendingPick = -1;
            GameCanvas.buttonPressed = false;
            return;
        }
        int y = 45;
        for (int area = 0; area < GameCanvas.optionCount; area++)
        {
            GameCanvas.addTouchRegion(50, y, 140, 20, area);
            y += 41;
        }
    }

    public static void updateOptions(int phase)
    {
        if (phase == 0)
        {
            // Sub-pages: 0/1 main options, 2/3 language list, 4/5 profile info, and 6, which
            // leaves for the profile editor.
            GameCanvas.scratch = new int[3];
            GameCanvas.levelNames = new String[15];
            GameCanvas.nextAction = 0;
            GameCanvas.textPage = 0;
        }
        if (phase == 1)
        {
            GameCanvas.pageNumber = GameCanvas.nextAction;
            GameCanvas.updateInputState();
            switch (GameCanvas.pageNumber)
            {
                case 0:
                    GameCanvas.setBarTarget(326, 396);
                    GameCanvas.initMenuOptions(0, 6, 0, 255);
                    // Labels join a name string with on/off (strings 42/43); item 2 reads
                    // saveData[1290], where 0 means on.
                    GameCanvas.levelNames[4] = GameCanvas.strings[41] + GameCanvas.strings[GameCanvas.soundEnabled ? 42 : 43];
                    GameCanvas.levelNames[5] = GameCanvas.strings[40] + GameCanvas.strings[GameCanvas.vibrateEnabled ? 42 : 43];
                    GameCanvas.levelNames[6] = GameCanvas.strings[44] + GameCanvas.strings[GameCanvas.saveData[1290] == 0 ? 42 : 43];
                    GameCanvas.levelNames[7] = GameCanvas.strings[45];
                    GameCanvas.levelNames[8] = GameCanvas.strings[47];
                    GameCanvas.levelNames[9] = GameCanvas.strings[55];
                    GameCanvas.levelNames[0] = GameCanvas.strings[29];
                    GameCanvas.setTitle("", GameCanvas.strings[213]);
                    GameCanvas.textPage = 0;
                    GameCanvas.setSoftKeys(-2, -5);
                    setOptionsTouchAreas(false);
                    // menuPhase reopens a sub-page on entry: 3 opens the language list (page 2)
                    // and 4 opens the info page (page 4). It is cleared so this happens once.
                    if (GameCanvas.menuPhase == 3)
                    {
                        GameCanvas.nextAction = 2;
                        GameCanvas.menuPhase = 0;
                        break;
                    }
                    if (GameCanvas.menuPhase == 4)
                    {
                        GameCanvas.nextAction = 4;
                        GameCanvas.menuPhase = 0;
                        break;
                    }
                    GameCanvas.nextAction = 1;
                    break;
                case 1:
                {
                    int key;
                    if ((key = GameCanvas.getPressedRegion()) != -1)
                    {
                        GameCanvas.pendingPick = key;
                        GameCanvas.buttonPressed = true;
                    }
                    else
                    {
                        GameCanvas.pendingPick = -1;
                        GameCanvas.buttonPressed = false;
                    }
                    int touch;
                    // Entries 3 and 5 only react while the byte at 1367 is set
                    if ((touch = GameCanvas.takeReleased()) != -1 && (GameCanvas.getByte(1367) != 0 || touch != 3 && touch != 5))
                    {
                        GameCanvas.optionCursor = touch;
                        currentSelection = touch;
                        GameCanvas.setKeysPressed(262176);
                    }
                    else
                    {
                        currentSelection = -1;
                        GameCanvas.optionCursor = -1;
                    }
                    // Back leaves the options state.
                    if (GameCanvas.inputState == 1)
                    {
                        GameCanvas.nextAction = 0;
                        GameCanvas.advanceState();
                        setOptionsTouchAreas(true);
                    }
                    int choice = GameCanvas.optionCursor;
                    // Reset question 311: "yes" resets and saves the data and switches
                    // messageIndex to 312. Either answer restores the touch areas.
                    if (dialogResult > 0 && messageIndex == 311)
                    {
                        GameCanvas.setSoftKeys(-2, -5);
                        if (dialogResult == 2)
                        {
                            GameCanvas.resetSave(true);
                            GameCanvas.persistSave(true);
                            messageIndex = 312;
                        }
                        dialogResult = IDLE;
                        setOptionsTouchAreas(false);
                    }
                    if (dialogResult != IDLE && messageIndex == 312)
                    { GameCanvas.setSoftKeys(-2, -5); }
                    if (GameCanvas.moveSelection())
                    {
                        if (choice == 0)
                        {
                            // Items 0-2 flip a setting and rewrite only their own label.
                            if (GameCanvas.soundEnabled = !GameCanvas.soundEnabled)
                            { GameCanvas.playSound(3); }
                            else
                            { GameCanvas.stopSounds(); }
                            GameCanvas.levelNames[4] = GameCanvas.strings[41] + GameCanvas.strings[GameCanvas.soundEnabled ? 42 : 43];
                            break;
                        }
                        if (choice == 1)
                        {
                            GameCanvas.vibrateEnabled = !GameCanvas.vibrateEnabled;
                            GameCanvas.vibrate();
                            GameCanvas.levelNames[5] = GameCanvas.strings[40] + GameCanvas.strings[GameCanvas.vibrateEnabled ? 42 : 43];
                            break;
                        }
                        if (choice == 2)
                        {
                            GameCanvas.saveData[1290] = (byte)(1 - GameCanvas.saveData[1290]);
                            GameCanvas.levelNames[6] = GameCanvas.strings[44] + GameCanvas.strings[GameCanvas.saveData[1290] == 0 ? 42 : 43];
                            break;
                        }
                        // Item 3 opens the info page (4) and item 4 the language list (2).
                        if (choice == 3)
                        {
                            GameCanvas.playSound(3);
                            GameCanvas.nextAction = 4;
                            setOptionsTouchAreas(true);
                            break;
                        }
                        if (choice == 4)
                        {
                            GameCanvas.playSound(3);
                            GameCanvas.nextAction = 2;
                            setOptionsTouchAreas(true);
                            break;
                        }
                        // Item 5 asks for confirmation. Touch areas and soft keys stay off until
                        // the answer is handled above with messageIndex 311.
                        if (choice == 5)
                        {
                            GameCanvas.playSound(3);
                            messageIndex = 311;
                            GameCanvas.pushStateFront(41);
                            GameCanvas.setSoftKeys(-5, -5);
                            setOptionsTouchAreas(true);
                        }
                    }
                    break;
                }
                case 2:
                    GameCanvas.setBarTarget(346, 386);
                    GameCanvas.initMenuOptions(0, 7, 0, 255);
                    GameCanvas.levelNames[4] = GameCanvas.strings[48];
                    GameCanvas.levelNames[5] = GameCanvas.strings[49];
                    GameCanvas.levelNames[6] = GameCanvas.strings[50];
                    GameCanvas.levelNames[7] = GameCanvas.strings[51];
                    GameCanvas.levelNames[8] = GameCanvas.strings[53];
                    GameCanvas.levelNames[9] = GameCanvas.strings[52];
                    GameCanvas.levelNames[10] = GameCanvas.strings[54];
                    GameCanvas.levelNames[0] = GameCanvas.strings[47];
                    GameCanvas.setTitle("", GameCanvas.strings[59]);
                    GameCanvas.setSoftKeys(-2, -5);
                    setOptionsTouchAreas(false);
                    GameCanvas.nextAction = 3;
                    break;
                case 3:
                {
                    if (GameCanvas.inputState == 1)
                    {
                        GameCanvas.nextAction = 0;
                        setOptionsTouchAreas(true);
                    }
                    int key;
                    if ((key = GameCanvas.getPressedRegion()) != -1 && key != 12345 && key != 54321)
                    {
                        GameCanvas.pendingPick = key;
                        GameCanvas.buttonPressed = true;
                    }
                    else
                    {
                        GameCanvas.pendingPick = -1;
                        GameCanvas.buttonPressed = true;
                    }
                    int touch;
                    if ((touch = GameCanvas.takeReleased()) != -1 && touch != 12345 && touch != 54321)
                    {
                        GameCanvas.setKeysPressed(262176);
                        GameCanvas.buttonPressed = false;
                        GameCanvas.optionCursor = touch;
                    }
                    if (GameCanvas.moveSelection())
                    {
                        int choice = GameCanvas.optionCursor;
                        // Picking the current language does nothing. A new one is saved to byte 38
                        // and the queue is reset to state 42.
                        if (GameCanvas.dateFormat != choice + 0)
                        {
                            GameCanvas.dateFormat = choice + 0;
                            GameCanvas.setByte(38, GameCanvas.dateFormat);
                            GameCanvas.persistSave(true);
                            GameCanvas.resetQueue();
                            // Any language but 4 clears serviceEntryShown. Language 4 sets it only when
                            // DeviceUtil.isAvailable returns true and otherwise leaves it as it was.
                            if (GameCanvas.dateFormat != 4)
                            { serviceEntryShown = false; }
                            else if (DeviceUtil.isAvailable())
                            { serviceEntryShown = true; }
                            GameCanvas.pushState(42, true);
                            GameCanvas.advanceState();
                        }
                    }
                    break;
                }
                case 4:
                {
                    // The info page has three rows; touch ids 3-5 are removed right after the rows
                    // are added.
                    GameCanvas.initMenuOptions(0, 3, 0, 255);
                    setOptionsTouchAreas(false);
                    GameCanvas.removeTouchRegion(3);
                    GameCanvas.removeTouchRegion(4);
                    GameCanvas.removeTouchRegion(5);
                    GameCanvas.levelNames[4] = GameCanvas.strings[349];
                    GameCanvas.levelNames[5] = GameCanvas.strings[354];
                    GameCanvas.levelNames[6] = GameCanvas.strings[355];
                    GameCanvas.levelNames[7] = GameCanvas.strings[351];
                    // levelNames[8..10] show the stored profile: the name, the byte-31 choice, and
                    // byte 34, byte 35 and the year joined by slashes. handleDateScreen stores the
                    // month in byte 34 and the day in byte 35.
                    GameCanvas.levelNames[8] = GameCanvas.readString(16);
                    GameCanvas.levelNames[9] = GameCanvas.getByte(31) == 0 ? GameCanvas.strings[347] : GameCanvas.strings[348];
                    short year = GameCanvas.readShort(32);
                    byte day = GameCanvas.getByte(34);
                    byte month = GameCanvas.getByte(35);
                    GameCanvas.levelNames[10] = day + "/" + month + "/" + year;
                    GameCanvas.levelNames[0] = GameCanvas.strings[45];
                    GameCanvas.setTitle("", GameCanvas.strings[58]);
                    GameCanvas.setSoftKeys(-2, -5);
                    GameCanvas.nextAction = 5;
                    break;
                }
                case 5:
                {
                    if (GameCanvas.inputState == 1)
                    { GameCanvas.nextAction = 0; }
                    int key;
                    if ((key = GameCanvas.getPressedRegion()) != -1 && key != 12345 && key != 54321)
                    {
                        GameCanvas.pendingPick = key;
                        GameCanvas.buttonPressed = true;
                    }
                    else
                    {
                        GameCanvas.pendingPick = -1;
                        GameCanvas.buttonPressed = true;
                    }
                    int touch;
                    if ((touch = GameCanvas.takeReleased()) != -1 && touch != 12345 && touch != 54321)
                    {
                        GameCanvas.setKeysPressed(262176);
                        GameCanvas.buttonPressed = false;
                        GameCanvas.optionCursor = touch;
                    }
                    if (GameCanvas.moveSelection())
                    {
                        GameCanvas.playSound(3);
                        // resultCode becomes the handleDateScreen page for the picked row: 0 name,
                        // 2 choice, 4 date. Page 6 then queues 44 and 6.
                        resultCode = GameCanvas.optionCursor << 1;
                        GameCanvas.nextAction = 6;
                        setOptionsTouchAreas(true);
                    }
                    break;
                }
                case 6:
                {
                    GameCanvas.resetQueue();
                    GameCanvas.pushState(44, false);
                    GameCanvas.pushState(6, false);
                    GameCanvas.advanceState();
                    break;
                }
                default:
                    break;
            }
        }
        // Paint runs only on a frame with no page change pending, and never on page 6.
        if (phase == 2 && GameCanvas.pageNumber == GameCanvas.nextAction && GameCanvas.pageNumber != 6)
        {
            GameCanvas.gfx.setClip(0, 0, 240, 432);
            GameCanvas.drawTopBar(0);
            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[29], 120, 8, Graphics.HCENTER | Graphics.TOP);
            GameCanvas.gfx.setClip(0, 25, 240, 407);
            GameCanvas.worldCards[0].drawGlyphs(GameCanvas.gfx, 0, 120, 216, 0, 0, 0);
            GameCanvas.menuCards[0].setPaletteIndex(6);
            int y = 45;
            GameCanvas.menuCards[0].setPaletteIndex(6);
            for (int row = 0; row < GameCanvas.optionCount; row++)
            {
                // For languages 0-6 this test is false except on page 3. Those languages take the
                // second branch, where every row bar is drawn highlighted and rows 3 and 5 use
                // style 5 while byte 1367 is 0.
                if (GameCanvas.dateFormat != 5 && GameCanvas.dateFormat != 4 && GameCanvas.dateFormat != 6 && GameCanvas.dateFormat != 3
                        && GameCanvas.dateFormat != 1 && GameCanvas.dateFormat != 0 && GameCanvas.dateFormat != 2 || GameCanvas.pageNumber == 3)
                {
                    if (row == GameCanvas.pendingPick)
                    { GameCanvas.drawTitleBar(120, y + 2, 0, true); }
                    else
                    { GameCanvas.drawTitleBar(120, y + 2, 0, false); }
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[row + 4], 120, y + 8 + 1 - 2, Graphics.HCENTER | Graphics.TOP);
                }
                else
                {
                    if (row == GameCanvas.pendingPick)
                    { GameCanvas.buttonPressed = true; }
                    else
                    { GameCanvas.buttonPressed = false; }
                    if (row != 5 && row != 3 || GameCanvas.getByte(1367) != 0)
                    { GameCanvas.drawTitleBar(120, y + 2, 0, true); }
                    else
                    { GameCanvas.drawTitleBar(120, y + 2, 5, true); }
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[row + 4], 120, y + 8 + 1 - 2, Graphics.HCENTER | Graphics.TOP);
                }
                y += 41;
            }
            GameCanvas.drawSoftKeys();
        }
        if (phase == 3)
        {
            setOptionsTouchAreas(true);
            GameCanvas.setSoftKeys(-5, -5);
        }
    }

    static void setFourButtonTouchAreas(boolean remove)
    {
        // Four 220x41 rows from y 90; the hover state and dragging are cleared either way.
        GameCanvas.pendingPick = -1;
        GameCanvas.buttonPressed = false;
        dragging = false;
        if (remove)
        {
            for (int area = 0; area < 4; area++)
            { GameCanvas.removeTouchRegion(area); }
        }
        else
        {
            int y = 90;
            for (int area = 0; area < 4; area++)
            {
                GameCanvas.addTouchRegion(10, y, 220, 41, area);
                y += 53;
            }
        }
    }

    static void setHalfScreenTouchAreas(boolean remove)
    {
        // Two regions splitting the upper 396 px at x 120.
        if (remove)
        {
            GameCanvas.removeTouchRegion(0);
            GameCanvas.removeTouchRegion(1);
            return;
        }
        GameCanvas.addTouchRegion(0, 0, 120, 396, 0);
        GameCanvas.addTouchRegion(120, 0, 240, 396, 1);
    }

// Result and score screens of the menu, and the gauge that draws a bar with
// its percentage.
	private static int targetPercent;
	/**
	 * The percent currently drawn; it eases toward targetPercent.
	 */
	private static int displayPercent;

	public static void runResultScreen(int t) {
		if (t == 0) {
			// Font 17 is loaded here and released in phase 3.
			GameCanvas.menuCards[17] = new BitmapFont(GameCanvas.loadResource(22, true), 0);

			GameCanvas.scratch = new int[41];

			GameCanvas.scratch[0] = 0;
			GameCanvas.scratch[1] = 1;

			// Each bar's maximum is a stored total divided by 3.
			maxValues[0] = GameCanvas.readInt(1275) / 3;
			maxValues[1] = GameCanvas.readInt(1280) / 3;

			int k;
			int i1;
			int l1;
			k = GameCanvas.getByte(1273);
			// On a first visit the newest averages are appended to the nine-slot rings at bytes
			// 1255 and 1264, with byte 1273 as the newest slot. Below 8 the slot is incremented
			// first; at 8 the rings shift down by one. From slot 3 the new values go to slot 4.
			if (!initialized) {
				if (k == 8) {
					for (i1 = 0; i1 < 8; i1++) {
						GameCanvas.setByte(i1 + 1255, GameCanvas.getByte(i1 + 1255 + 1));
						GameCanvas.setByte(i1 + 1264, GameCanvas.getByte(i1 + 1264 + 1));
					}

				} else {
					GameCanvas.setByte(1273, ++k);
				}
				// The stored values are bytes 1274 and 1279 divided by 3.
				GameCanvas.setByte(k + 1255, GameCanvas.getByte(1274) / 3);
				GameCanvas.setByte(k + 1264, GameCanvas.getByte(1279) / 3);
			}
			GameCanvas.scratch[4] = 0;
			for (i1 = 0; i1 < 2; i1++)
				if (GameCanvas.scratch[4] < maxValues[i1])
					GameCanvas.scratch[4] = maxValues[i1];

			// scratch[4] is the chart maximum, at least 1500, and scratch[9] the divisor for bar
			// heights: 1500 gives 12 (125 px tall), 3000 gives 25 (120 px).
			if (GameCanvas.scratch[4] > 1500)
				GameCanvas.scratch[9] = GameCanvas.scratch[4] / 120;
			else {
				GameCanvas.scratch[4] = 1500;
				GameCanvas.scratch[9] = 12;
			}

			GameCanvas.timeElapsed = 0;
			GameCanvas.nextAction = 0;

			GameCanvas.resetPaging();

			k = GameCanvas.getByte(1273);
			i1 = GameCanvas.getByte(k + 1255);
			l1 = GameCanvas.getByte(k + 1264);

			// targetPercent is 100 minus the average of the newest slot's two bytes, clamped to
			// 0..100.
			targetPercent = 100 - ((i1 + l1) >> 1);
			displayPercent = 100;

			if (targetPercent < 0)
				targetPercent = 0;
			if (targetPercent > 100)
				targetPercent = 100;

			int i2;
			// The title follows the band: 0 gives string 110, up to 5 gives 111, up to 10 gives
			// 112, then 113 + tens - 1, so 47 gives 116 and 100 gives 122.
			if (targetPercent == 0)
				i2 = 110;
			else if (targetPercent <= 5)
				i2 = 111;
			else if (targetPercent <= 10)
				i2 = 112;
			else
				i2 = 113 + ((targetPercent / 10) - 1);
			GameCanvas.initSequence();
			GameCanvas.setBarTarget(240 + 86, (480 - 48) - 36);
			GameCanvas.setCursorPosition(50, 592);
			GameCanvas.setCursorTarget(50, 386);
			GameCanvas.setTitle("", GameCanvas.strings[i2]);
			GameCanvas.queueCommand(0, 1);
			GameCanvas.queueCommand(3, 1);
			GameCanvas.queueCommand(0, 0);
			GameCanvas.startSequence();
			GameCanvas.setAnimating(true);

			// initialized was set on the choice page, so this visit returns from the chart:
			// nothing is appended and the choice page opens directly.
			if (initialized) {
				GameCanvas.nextAction = 3;
				GameCanvas.setAnimating(false);
				ScreenHandlers.setTwoButtonTouchAreas(false);
				initialized = false;
			}
		}

		if (t == 1) {
			GameCanvas.pageNumber = GameCanvas.nextAction;
			switch (GameCanvas.pageNumber) {
			case 0:
				GameCanvas.stepCursor();
				if (GameCanvas.takeReleased() != -1)
					GameCanvas.setKeysPressed(0x40020);
				// The shown percent eases from 100: it moves by the difference >> 5 plus one step.
				// Toward 40, -60 >> 5 = -2 and then -1, giving 97.
				if (displayPercent != targetPercent) {
					displayPercent += (targetPercent - displayPercent) >> 5;
					if (displayPercent < targetPercent)
						displayPercent++;
					else if (displayPercent > targetPercent)
						displayPercent--;
				} else if (((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) && (GameCanvas.flashTimer == 0)) {
					GameCanvas.nextAction = 1;
					GameCanvas.playSound(8);
					GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
				}
				break;

			case 1:
				if (GameCanvas.timeElapsed < 3000)
					GameCanvas.timeElapsed += GameCanvas.frameDelta;
				// Bars grow by 1, 2, 3 ... per frame (scratch[0] = 1, 3, 6, 10 ...) until they
				// reach scratch[4] or a key is pressed.
				GameCanvas.scratch[0] += GameCanvas.scratch[1];
				GameCanvas.scratch[1]++;
				GameCanvas.scratch[16] += (GameCanvas.scratch[17] * GameCanvas.scratch[1]) / GameCanvas.scratch[4];
				if (GameCanvas.takeReleased() != -1)
					GameCanvas.setKeysPressed(0x40020);
				if (((GameCanvas.scratch[0] >= GameCanvas.scratch[4]) || (((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) && (GameCanvas.flashTimer == 0)))) {
					GameCanvas.scratch[16] = GameCanvas.scratch[17];
					GameCanvas.scratch[0] = GameCanvas.scratch[4];
					GameCanvas.nextAction = 2;
					GameCanvas.playSound(6);
					GameCanvas.timeElapsed = 0;
					GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
				}
				break;

			case 2:
				if (GameCanvas.takeReleased() != -1)
					GameCanvas.setKeysPressed(0x40020);
				if ((((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) && (GameCanvas.flashTimer == 0))) {
					GameCanvas.initSequence();
					GameCanvas.setBarTarget(240 + 86, (480 - 48) - 36);
					GameCanvas.setCursorPosition(50, 592);
					GameCanvas.setCursorTarget(50, 386);
					GameCanvas.queueCommand(0, 1);
					GameCanvas.queueCommand(3, 1);
					GameCanvas.queueCommand(0, 0);
					GameCanvas.startSequence();
					GameCanvas.setAnimating(true);
					menuDelay = 0;
					GameCanvas.nextAction = 3;
					ScreenHandlers.setTwoButtonTouchAreas(false);
					GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
				}
				break;

			case 3:
				// Choice page: key bits 4 or 0x4000 select 0, and bits 0x100 or 0x20000 select 1.
				GameCanvas.setSoftKeys(-5, -5);
				if ((GameCanvas.pendingPick = GameCanvas.getPressedRegion()) != -1)
					GameCanvas.buttonPressed = true;
				else
					GameCanvas.buttonPressed = false;
				int i3;
				if ((i3 = GameCanvas.takeReleased()) != -1) {
					choice = i3;
					GameCanvas.setKeysPressed(0x40020);
					GameCanvas.buttonPressed = false;
				}
				GameCanvas.stepCursor();
				if ((((GameCanvas.keysPressed & 4) != 0) || ((GameCanvas.keysPressed & 0x4000) != 0)) && (choice == 1)) {
					choice = 0;
					GameCanvas.playSound(1);
				}
				if ((((GameCanvas.keysPressed & 0x100) != 0) || ((GameCanvas.keysPressed & 0x20000) != 0)) && (choice == 0)) {
					choice = 1;
					GameCanvas.playSound(1);
				}
				// Confirming 0 queues 8 and 140 and sets initialized so the return skips ahead;
				// confirming 1 queues 6.
				if (((GameCanvas.keysPressed & 0x40020) != 0)) {
					if (choice == 0) {
						GameCanvas.pushState(8, false);
						GameCanvas.pushState(140, false);
						// The history is already appended: back from the graph, skip to the choice.
						initialized = true;
					} else if (choice == 1)
						GameCanvas.pushState(6, true);
					GameCanvas.advanceState();
					ScreenHandlers.setTwoButtonTouchAreas(true);
				}
				// Sound 9 is played on every update of this page.
				GameCanvas.playSound(9);
				break;
			}
		}
		if (t == 2) {
			GameCanvas.worldIndex = 0;
			initSprites();
			GameCanvas.drawLabelBar(GameCanvas.gfx, GameCanvas.strings[88]);

			int b0 = GameCanvas.pageNumber;
			if (b0 == 0) {
				// Page 0 paint: the gauge with its scale, the percent number and, once the count
				// settles, glyph targetPercent / 34 (0, 1 or 2).
				GameCanvas.levelCards[2].drawGlyphs(GameCanvas.gfx, 3, 240 / 2, 32 + 140, 0, 0, 0);
				drawGauge(GameCanvas.levelCards[3], 59, 230, displayPercent, true);
				GameCanvas.menuCards[0].setPaletteIndex(6);
				GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[91], 75, 108, Graphics.TOP | Graphics.LEFT);
				if (displayPercent == targetPercent) {
					int k2 = targetPercent / 34;
					GameCanvas.levelCards[2].drawGlyphs(GameCanvas.gfx, k2, 185, 168, 0, 0, 0);
				}
				GameCanvas.menuCards[5].setPaletteIndex(1);
				GameCanvas.menuCards[5].drawString(GameCanvas.gfx, (new StringBuffer()).append("").append(displayPercent).toString(), 113, 168,
						Graphics.HCENTER | Graphics.VCENTER);
				GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 20 + 70);
				if (displayPercent == targetPercent)
					GameCanvas.drawBlink(GameCanvas.menuCards[0], 240 / 2, 480 - 48 - 10, Graphics.HCENTER | Graphics.BOTTOM);
			} else if (b0 == 1 || b0 == 2) {
				// Pages 1/2: two bars clipped to their maxima, with height value / scratch[9], at
				// x 53 and 94.
				GameCanvas.drawChart(51, 289, 99, 1500 / GameCanvas.scratch[9], false, true, 0, 5, 15, 39, false, -1, 1, "", "");
				for (int j1 = 0; j1 < 2; j1++) {
					GameCanvas.scratch[5] = (GameCanvas.scratch[0] <= maxValues[j1]) ? GameCanvas.scratch[0] : maxValues[j1];
					GameCanvas.gfx.setColor(barFillColors[j1]);
					GameCanvas.scratch[8] = GameCanvas.scratch[5] / GameCanvas.scratch[9];
					GameCanvas.scratch[6] = 53 + (41 * j1);
					GameCanvas.scratch[7] = 290 - GameCanvas.scratch[8];
					GameCanvas.gfx.fillRect(GameCanvas.scratch[6], GameCanvas.scratch[7], 39, GameCanvas.scratch[8]);
					GameCanvas.gfx.setColor(0);
					GameCanvas.gfx.drawRect(GameCanvas.scratch[6], GameCanvas.scratch[7], 39, GameCanvas.scratch[8]);
					GameCanvas.gfx.setColor(barBorderColors[j1]);
					GameCanvas.gfx.fillRect(GameCanvas.scratch[6], GameCanvas.scratch[7] - 9 - 2 - 1, 39, 11);
					GameCanvas.gfx.setColor(0);
					GameCanvas.gfx.drawRect(GameCanvas.scratch[6], GameCanvas.scratch[7] - 9 - 2 - 1, 39, 11);
					GameCanvas.menuCards[0].setPaletteIndex(6);
					GameCanvas.menuCards[0].drawNumber(GameCanvas.gfx, GameCanvas.scratch[5], GameCanvas.scratch[6] + (39 / 2), GameCanvas.scratch[7] - 1, Graphics.HCENTER | Graphics.BOTTOM);
					GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, j1 + 15, (GameCanvas.scratch[6] + (39 / 2) - 19), 289 + 4, 0, 0, 0);
				}
				GameCanvas.drawBlink(GameCanvas.menuCards[0], 240 / 2, 480 - 48 - 10, Graphics.HCENTER | Graphics.BOTTOM);
			} else if (b0 == 3) {
				// The choice page title follows the selection: string 751 or 752.
				if (choice > 1 || choice < 0)
					choice = 0;
				if (choice == 0)
					GameCanvas.setTitle("", GameCanvas.strings[751]);
				else
					GameCanvas.setTitle("", GameCanvas.strings[752]);
				GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 20 + 70);
				GameCanvas.menuCards[0].setPaletteIndex(6);
				GameCanvas.drawTitleBox(240 / 2, 20 + 68, 220, 0, GameCanvas.pendingPick == 0);
				GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[508], 240 / 2, 20 + 88, Graphics.HCENTER | Graphics.VCENTER);
				GameCanvas.drawTitleBox(240 / 2, 20 + 121, 220, 0, GameCanvas.pendingPick == 1);
				GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[509], 240 / 2, 20 + 141, Graphics.HCENTER | Graphics.VCENTER);
			}
		}

		if (t == 3) {
			GameCanvas.menuCards[17] = null;

			// Clears the game selection to -1 for the next screen.
			GameCanvas.gameType = GameCanvas.worldIndex = GameCanvas.levelIndex = GameCanvas.difficultyLevel = -1;
			GameCanvas.setAnimating(false);
			GameCanvas.setAnimating(false);

		}
	}

	static void drawGauge(BitmapFont ga, int x, int baseY, int percent, boolean drawGradations) {
		// A percent above 100 is capped; 0 or below draws the empty sprite only.
		if (percent > 100)
			percent = 100;

		int fillSprite;
		int emptySprite;
		int gaugeHeight;
		int baseOffsetY;

		// The large gauge with a scale uses sprites 0/1 and is 122 px tall; the small gauge uses
		// sprites 2/3 and is 38 px.
		if (drawGradations) {
			emptySprite = 0;
			fillSprite = 1;
			gaugeHeight = 122;
			baseOffsetY = -115;
		} else {
			emptySprite = 2;
			fillSprite = 3;
			gaugeHeight = 38;
			baseOffsetY = -31;
		}

		int scrollY = baseY - 5;

		GameCanvas.gfx.setColor(16711680);
		ga.drawGlyphs(GameCanvas.gfx, emptySprite, x, scrollY, 0, 0, 0);
		if (percent > 0) {
			final int sxBack = GameCanvas.gfx.getClipX();
			final int syBack = GameCanvas.gfx.getClipY();
			final int swBack = GameCanvas.gfx.getClipWidth();
			final int shBack = GameCanvas.gfx.getClipHeight();
			// The fill is clipped to its lower part. For the large gauge at 40%, dirtyHeight is
			// 122*60/100 = 73, so the clip starts 73 px below baseY - 115 and is 49 px tall. The
			// caller's clip is restored afterwards.
			final int dirtyHeight = (gaugeHeight * (100 - percent)) / 100;
			GameCanvas.gfx.setClip(x - 6, baseY + baseOffsetY + dirtyHeight, 14, gaugeHeight - dirtyHeight);
			ga.drawGlyphs(GameCanvas.gfx, fillSprite, x, scrollY, 0, 0, 0);
			GameCanvas.gfx.setClip(sxBack, syBack, swBack, shBack);
		}

		if (drawGradations) {
			int color = GameCanvas.worldColors[GameCanvas.worldIndex];

			// Scale labels at 20, 40 ... 100 sit on boxes in the world colour, with palette 0 for
			// 100. For 20, y is 241 - 23 - 2 = 216.
			for (int i = 20; i <= 100; i += 20) {
				GameCanvas.menuCards[0].setPaletteIndex(i == 100 ? 0 : 6);
				final int y = 241 - ((gaugeHeight - 7) * i) / 100 - (i / 10);

				LevelScreen.fillBox(GameCanvas.gfx, color, 16, y - 8, 32, 16);

				GameCanvas.menuCards[0].drawString(GameCanvas.gfx, (new StringBuffer()).append("").append(i).toString(), 32, y, Graphics.HCENTER | Graphics.VCENTER);
			}
		} else {
			// The small gauge writes its number centred at half height, in palette 0 at 100 and
			// palette 8 otherwise.
			GameCanvas.menuCards[0].setPaletteIndex(percent == 100 ? 0 : 8);
			GameCanvas.menuCards[0].drawString(GameCanvas.gfx, (new StringBuffer()).append("").append(percent).toString(), x, baseY - gaugeHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}

	/**
	 * Count of presses on score page 5, from 0 to 3.
	 */
	private static int firstVisit;
	// Written when a result screen is left; nothing reads it.
	static int menuDelay;

	public static void runScoreScreen(int t) {
		if (t == 0) {
			// Phase 0 loads font 17 and the world card, sizes the chart and writes a new record
			// row.
			GameCanvas.menuCards[17] = new BitmapFont(GameCanvas.loadResource(22, true), 0);
			GameCanvas.resetPaging();
			firstFrame = true;
			GameCanvas.worldIndex = 0;
			if (GameCanvas.worldCards == null)
				GameCanvas.worldCards = new BitmapFont[1];
			GameCanvas.worldCards[0] = new BitmapFont(GameCanvas.loadResource(23, true), 0);
			GameCanvas.worldCards[0].setSequence(1, true);
			GameCanvas.scratch = new int[41];
			GameCanvas.levelNames = new String[5];

			GameCanvas.scratch[0] = 0;
			GameCanvas.scratch[1] = 1;

			// The screen opens on page 4, the count-up.
			GameCanvas.nextAction = 4;
			GameCanvas.scratch[2] = 0;
			GameCanvas.scratch[3] = 0;
			GameCanvas.scratch[4] = 0;

			for (int j = 0; j < 5; j++) {
				if (GameCanvas.scratch[4] < GameCanvas.levelScores[j])
					GameCanvas.scratch[4] = GameCanvas.levelScores[j];
			}
			if (GameCanvas.scratch[4] > 1500)
				GameCanvas.scratch[9] = GameCanvas.scratch[4] / 120;
			else {
				GameCanvas.scratch[4] = 1500;
				GameCanvas.scratch[9] = 12;
			}

			GameCanvas.levelNames[0] = GameCanvas.strings[68];
			GameCanvas.levelNames[1] = GameCanvas.strings[69];
			GameCanvas.levelNames[2] = GameCanvas.strings[70];
			GameCanvas.levelNames[3] = GameCanvas.strings[71];
			GameCanvas.levelNames[4] = GameCanvas.strings[72];

			// hoverIndex = 8*perfectCount/15 (15 gives 8), stored in all five current-row bytes
			// 1189-1193.
			hoverIndex = (8 * GameCanvas.perfectCount) / 15;
			for (int k = 0; k < 5; k++)
				GameCanvas.saveData[1189 + k] = (byte) hoverIndex;

			// saveData[1243] is the newest record row, 1 to 8. When it is already 8, rows 2-8 (42
			// bytes from 1201) move down to rows 1-7 and row 8 is rewritten.
			if (GameCanvas.saveData[1243] < 8)
				GameCanvas.saveData[1243]++;
			else
				System.arraycopy(GameCanvas.saveData, 1195 + 6, GameCanvas.saveData, 1195, 42);
			// The current row's five bytes are copied to the newest row; its sixth byte stays 0
			// until phase 3 writes hoverIndex.
			GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6] = GameCanvas.saveData[1189];
			GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 1] = GameCanvas.saveData[1190];
			GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 2] = GameCanvas.saveData[1191];
			GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 3] = GameCanvas.saveData[1192];
			GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 4] = GameCanvas.saveData[1193];
			GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 5] = 0;

			// scratch[17] totals levelScores and scratch[18] the five bytes.
			GameCanvas.scratch[17] = 0;
			GameCanvas.scratch[18] = 0;
			for (int l = 0; l < 5; l++) {
				GameCanvas.scratch[18] += GameCanvas.saveData[1189 + l];
				GameCanvas.scratch[17] += GameCanvas.levelScores[l];
			}

			GameCanvas.scratch[16] = 0;
			GameCanvas.scratch[10] = 0;
			GameCanvas.scratch[14] = 0;
			// scratch[13] is the count target for page 4; scratch[14] plus scratch[15] is the
			// count shown.
			GameCanvas.scratch[13] = hoverIndex;
			firstVisit = 0;
		}

		if (t == 1) {
			GameCanvas.pageNumber = GameCanvas.nextAction;
			switch (GameCanvas.pageNumber) {
			case 0:
				if (GameCanvas.scratch[0] == 0)
					GameCanvas.playSound(8);

				// Page 0 grows the bars as runResultScreen does, until the total or the maximum is
				// reached or a key is pressed.
				GameCanvas.scratch[0] += GameCanvas.scratch[1];
				GameCanvas.scratch[1]++;
				GameCanvas.scratch[16] += (GameCanvas.scratch[17] * GameCanvas.scratch[1]) / GameCanvas.scratch[4];
				if (GameCanvas.scratch[16] < GameCanvas.scratch[17] && GameCanvas.scratch[0] < GameCanvas.scratch[4]
						&& (((GameCanvas.keysPressed | GameCanvas.keysRepeated) == 0) || GameCanvas.flashTimer != 0))
					break;
				GameCanvas.scratch[16] = GameCanvas.scratch[17];
				GameCanvas.scratch[0] = GameCanvas.scratch[4];
				GameCanvas.nextAction = 1;
				GameCanvas.playSound(6);
				GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
				break;

			case 1:
				if (GameCanvas.takeReleased() != -1)
					GameCanvas.setKeysPressed(0x40020);
				// Page 1: a key ends the screen.
				if (((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) && (GameCanvas.flashTimer == 0)) {
					menuDelay = 0;
					GameCanvas.advanceState();
					GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
				}
				break;

			case 3:
				if (GameCanvas.scratch[10] <= 10 && (((GameCanvas.keysPressed | GameCanvas.keysRepeated) == 0) || GameCanvas.flashTimer != 0))
					GameCanvas.scratch[10]++;
				else {
					GameCanvas.timeElapsed = 0;
					GameCanvas.scratch[10] = 0;
					GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
				}
				break;

			case 4:
				if (GameCanvas.takeReleased() != -1)
					GameCanvas.setKeysPressed(0x40020);
				// Page 4: once the count is done, a key goes to the rating (page 5) when (target +
				// 1)/5 - 1 is at least 0, and otherwise to the bar chart. Target 8 gives 0 and
				// page 5; target 3 gives -1 and page 0.
				if ((((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) && (GameCanvas.flashTimer == 0))
						&& (GameCanvas.scratch[14] + GameCanvas.scratch[15]) == GameCanvas.scratch[13]) {
					if ((GameCanvas.scratch[13] + 1) / 5 - 1 < 0) {
						GameCanvas.nextAction = 0;
						GameCanvas.playSound(8);
					} else {
						GameCanvas.nextAction = 5;
						GameCanvas.initSequence();
						GameCanvas.setBarTarget(326, 480 - 48 - 36);
						GameCanvas.setTitle("", GameCanvas.strings[127]);
						GameCanvas.setCursorPosition(0, 386);
						GameCanvas.setCursorTarget(50, 386);
						GameCanvas.queueCommand(3, 1);
						GameCanvas.queueCommand(0, 0);
						GameCanvas.startSequence();
					}
					GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
					GameCanvas.setSoftKeys(-5, -5);
				} else if ((GameCanvas.scratch[14] + GameCanvas.scratch[15]) == GameCanvas.scratch[13]
						&& (GameCanvas.scratch[10] == 50)) {
					GameCanvas.scratch[15] = GameCanvas.scratch[13] - GameCanvas.scratch[14];
					GameCanvas.scratch[10] = -1;
				} else if ((GameCanvas.scratch[14] + GameCanvas.scratch[15]) != GameCanvas.scratch[13]) {
					GameCanvas.scratch[15] = ((GameCanvas.scratch[13] - GameCanvas.scratch[14]) * GameCanvas.timeElapsed) / 3000;
					if ((GameCanvas.timeElapsed += GameCanvas.frameDelta) > 3000)
						GameCanvas.timeElapsed = 3000;
					if ((GameCanvas.scratch[14] + GameCanvas.scratch[15]) == GameCanvas.scratch[13])
						GameCanvas.scratch[10] = 0;
				}
				GameCanvas.scratch[10]++;
				break;

			default:
				break;

			case 5:
				if (firstVisit >= 2)
					GameCanvas.stepCursor();
				if (GameCanvas.takeReleased() != -1)
					GameCanvas.setKeysPressed(0x40020);
				// Page 5 takes three presses: the first shows the rating glyph and text, the
				// second the title, and the third sets the title with the count + 1 (at most 100)
				// and moves to page 6.
				if ((((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) && (GameCanvas.flashTimer == 0))) {
					firstVisit++;
					if (firstVisit == 3) {
						int achieved = (GameCanvas.scratch[14] + GameCanvas.scratch[15]) + 1;
						if (achieved > 100)
							achieved = 100;
						String achievedText = (new StringBuffer())
								.append(achieved).toString();
						GameCanvas.setTitle("",
								GameCanvas.replaceText(GameCanvas.strings[641],
										"%1", achievedText));
						GameCanvas.nextAction = 6;

					}
					GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
				}

				break;

			case 6:
				if (GameCanvas.takeReleased() != -1)
					GameCanvas.setKeysPressed(0x40020);
				// Page 6: a key opens the bar chart.
				if ((((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) && (GameCanvas.flashTimer == 0))) {
					GameCanvas.nextAction = 0;
					GameCanvas.playSound(8);
					GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
				}
				break;
			}
		}
		if (t == 2) {
			// The label is string 88 for pages 0-3 and 90 from page 4. Page 5 shows 507 instead,
			// blinking until the first press.
			String s = GameCanvas.pageNumber < 4 ? GameCanvas.strings[88] : GameCanvas.strings[90];
			if (GameCanvas.pageNumber == 5) {
				s = GameCanvas.strings[507];
				if (firstVisit == 0 && GameCanvas.frameCount % 20 < 10)
					s = "";
			}
			GameCanvas.drawLabelBar(GameCanvas.gfx, s);
			if (GameCanvas.pageNumber == 5 || GameCanvas.pageNumber == 6) {
				ScreenHandlers.animateSlide(true, true);
				if (firstVisit >= 2)
					GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 20 + 70);
				if (firstFrame) {
					firstFrame = false;
				}
				int i1;
				// The rating index (count + 1)/5 - 1, at least 0, selects font 17 glyph i1 and
				// text strings[486 + i1].
				int achieved = GameCanvas.scratch[13] + 1;
				if ((i1 = achieved / 5 - 1) < 0)
					i1 = 0;
				if (firstVisit > 0) {
					GameCanvas.menuCards[17].drawGlyphs(GameCanvas.gfx, i1, 240 / 2, 64 + 6, 0, 0, 0);
					GameCanvas.menuCards[0].setPaletteIndex(6);
					GameCanvas.menuCards[0].layoutText(GameCanvas.gfx, GameCanvas.strings[486 + i1], 240 / 2, 110,
							218, 2 * (9 + GameCanvas.menuCards[0].getLineSpacing()), 0,
							true, Graphics.HCENTER | Graphics.TOP);
				}

			} else if (GameCanvas.pageNumber > 1) {
				if (GameCanvas.pageNumber >= 3 && GameCanvas.pageNumber <= 4) {
					GameCanvas.menuCards[0].setPaletteIndex(6);
					GameCanvas.gfx.setClip(0, 0, 240, 480 - 48);
					ScreenHandlers.animateSlide(GameCanvas.pageNumber >= 3 && GameCanvas.pageNumber < 5,
							GameCanvas.pageNumber >= 4);
					if (GameCanvas.pageNumber != 7 && (GameCanvas.scratch[14] + GameCanvas.scratch[15]) == GameCanvas.scratch[13]) {
						GameCanvas.menuCards[0].setPaletteIndex(6);
						GameCanvas.drawBlink(GameCanvas.menuCards[0], 240 / 2, 480 - 48 - 10, Graphics.HCENTER | Graphics.BOTTOM);
					}
				}
			} else {
				// Pages 0/1 paint five bars in barColors pairs and the total from scratch[16].
				GameCanvas.drawChart(21, 289, 99, 1500 / GameCanvas.scratch[9], false, true, 0, 5, 115, 39, false, -1, 1, "", "");
				for (int j1 = 0; j1 < 5; j1++) {
					GameCanvas.scratch[5] = GameCanvas.scratch[0] > GameCanvas.levelScores[j1] ? GameCanvas.levelScores[j1] : GameCanvas.scratch[0];
					GameCanvas.gfx.setColor(barColors[j1 << 1]);
					GameCanvas.scratch[8] = GameCanvas.scratch[5] / GameCanvas.scratch[9];
					GameCanvas.scratch[6] = 23 + 41 * j1;
					GameCanvas.scratch[7] = 290 - GameCanvas.scratch[8];
					GameCanvas.gfx.fillRect(GameCanvas.scratch[6], GameCanvas.scratch[7], 39, GameCanvas.scratch[8]);
					GameCanvas.gfx.setColor(0);
					GameCanvas.gfx.drawRect(GameCanvas.scratch[6], GameCanvas.scratch[7], 39, GameCanvas.scratch[8]);
					GameCanvas.gfx.setColor(barColors[(j1 << 1) + 1]);
					GameCanvas.gfx.fillRect(GameCanvas.scratch[6], GameCanvas.scratch[7] - 9 - 2 - 1, 39, 11);
					GameCanvas.gfx.setColor(0);
					GameCanvas.gfx.drawRect(GameCanvas.scratch[6], GameCanvas.scratch[7] - 9 - 2 - 1, 39, 11);
					GameCanvas.menuCards[0].setPaletteIndex(6);
					GameCanvas.menuCards[0].drawNumber(GameCanvas.gfx, GameCanvas.scratch[5], GameCanvas.scratch[6] + (39 / 2), GameCanvas.scratch[7] - 1,
							Graphics.HCENTER | Graphics.BOTTOM);
					GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, j1 + 9, (GameCanvas.scratch[6] + (39 / 2) - 19), 289 + 4, 0, 0, 0);
				}

				GameCanvas.menuCards[0].setPaletteIndex(6);
				GameCanvas.drawBlink(GameCanvas.menuCards[0], 240 / 2, 480 - 48 - 10, Graphics.HCENTER | Graphics.BOTTOM);
				GameCanvas.menuCards[3].setPaletteIndex(4);
				GameCanvas.menuCards[3].drawString(GameCanvas.gfx, GameCanvas.strings[37], 120, 75, Graphics.TOP
						| Graphics.HCENTER);
				GameCanvas.menuCards[3].setPaletteIndex(5);
				GameCanvas.menuCards[3].drawNumber(GameCanvas.gfx, GameCanvas.scratch[16], 120, 91, Graphics.TOP
						| Graphics.HCENTER);

			}
			if (GameCanvas.pageNumber == 5 || GameCanvas.pageNumber == 6) {
				if (firstVisit >= 2)
					GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 20 + 70);
				GameCanvas.menuCards[0].setPaletteIndex(6);
				GameCanvas.drawBlink(GameCanvas.menuCards[0], 240 / 2, 480 - 48 - 10, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
		if (t == 3) {
			GameCanvas.menuCards[17] = null;

			// On exit the newest row's sixth byte gets hoverIndex and byte 1367 is set, which
			// enables main-menu entries 1 and 2.
			GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 5] = (byte) hoverIndex;
			GameCanvas.setByte(1367, 1);
			GameCanvas.gameType = GameCanvas.worldIndex = GameCanvas.levelIndex = GameCanvas.difficultyLevel = -1;
			GameCanvas.setAnimating(false);
			GameCanvas.setAnimating(false);

		}
	}


    private static int scrollOffset2;
	
	private static int elapsedTime;

    private static int[] recordSelection;
    private static String[] recordLabels;

    // the outline flag is not passed on; the band is always drawn without it
    static void fillBand(final int color, final int top, final int bottom, final boolean outlined)
    {
        fillBandSpan(color, 0, 240, top, bottom, false);
    }

    // full-width colour band with a line above and below, plus optional black inner lines
    static void fillBandSpan(final int color, final int x, final int width, final int top, final int bottom, final boolean outlined)
    {
        GameCanvas.gfx.setColor(color);
        GameCanvas.gfx.fillRect(0, top, 240, bottom - top);
        GameCanvas.gfx.drawLine(0, top - 2, 240, top - 2);
        GameCanvas.gfx.drawLine(0, bottom + 1, 240, bottom + 1);
        if(outlined)
        {
            GameCanvas.gfx.setColor(0);
            GameCanvas.gfx.drawLine(0, top - 1, 240, top - 1);
            GameCanvas.gfx.drawLine(0, bottom, 240, bottom);
        }
    }

    // menuState: 0 init, 1 update, 2 paint, 3 cleanup
    public static void runIntroPhase(final int key)
    {
        // The choice result starts at 1 only when messageTitle is 213.
        if(key == 0)
        {
            // scratch[0] holds the prompt's answer.
            GameCanvas.scratch = new int[1];
            MenuScreen.frameCounter = 0;
			GameCanvas.scratch[0] = 0;
			if (messageTitle == 213) {
				GameCanvas.scratch[0] = 1;
			}
            MenuScreen.elapsedTime = 0;
            MenuScreen.phase = 0;
        }
        if(key == 1)
            if(MenuScreen.phase == 0)
            {
                // Phase 0 adds frameDelta until 4000 ms have passed, then switches to the prompt:
                // full clip off, soft keys -5/-3, and the two 120x41 dialog regions.
                MenuScreen.elapsedTime += GameCanvas.frameDelta;
                if(MenuScreen.elapsedTime > 4000)
                {
                    MenuScreen.phase = 1;
                    BitmapFont.fullClip = false;
                    GameCanvas.setSoftKeys(-5, -3);
                    placeDialogButtons(false);
                }
            } else
            {
                GameCanvas.updateInputState();
                if(GameCanvas.scratch[0] == 1)
                {
                    // frameCounter is 1 only for the duration of handleIntroChoice and only when
                    // scratch[0] is 1; it is 0 again right after.
                    MenuScreen.frameCounter = 1;
                } else
                {
                    MenuScreen.frameCounter = 0;
                }
                // handleIntroChoice both handles input and paints; phase 2 here draws only during
                // phase 0.
                handleIntroChoice();
                MenuScreen.frameCounter = 0;
            }
        if(key == 2 && MenuScreen.phase == 0)
        {
            GameCanvas.drawButtonRow(GameCanvas.worldIndex, 93, 339);
            GameCanvas.menuCards[0].setPaletteIndex(6);
            // Phase 0 paints string 210 wrapped in a 210-px box.
            GameCanvas.menuCards[0].layoutTextWidth(GameCanvas.gfx, GameCanvas.strings[210], 120, 216, 210, 246, 0, true);
        }
        if(key == 3)
        {
            GameCanvas.setSoftKeys(-5, -5);
            // Removes the dialog regions.
            placeDialogButtons(true);
        }
    }

    // Sound prompt: up/down flips scratch[0]; fire, the left soft key or a tapped box takes
    // it, and 1 turns sound off when the splash starts (splashOption). Phase 1 paints nothing
    // in runIntroPhase, so the prompt is drawn here.
    private static void handleIntroChoice()
    {
        // Tapping box 0 or 1 picks it and confirms in the same frame.
        int k = GameCanvas.takeReleased();
        if(k == 0 || k == 1)
        {
            GameCanvas.scratch[0] = k;
            GameCanvas.setKeysPressed(0x40020);
        }
        if(GameCanvas.inputState != 2 && (GameCanvas.keysPressed & 0x40020) == 0)
        {
            // Either vertical key pair flips between the two answers.
            if((GameCanvas.keysPressed & 0x20100) != 0 || (GameCanvas.keysPressed & 0x4004) != 0)
                GameCanvas.scratch[0] = (GameCanvas.scratch[0] + 1) % 2;
        } else
        {
            splashOption = GameCanvas.scratch[0];
            GameCanvas.advanceState();
        }
        GameCanvas.drawButtonRow(GameCanvas.worldIndex, 93, 339);
        GameCanvas.menuCards[0].setPaletteIndex(6);
        GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[41], 120, 110, Graphics.HCENTER | Graphics.TOP);
        for(int i = 0; i < 2; i++)
        {
            // The selected box uses style 6; the boxes at y 134 and 216 match placeDialogButtons.
            GameCanvas.drawTitleBox(120, 134 + 82 * i, 120, GameCanvas.scratch[0] != i ? 0 : 6, false);
            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[42 + i], 120, 154 + 82 * i, Graphics.HCENTER | Graphics.VCENTER);
        }
        GameCanvas.drawSoftKeys();
    }

    private static void placeButtons(final boolean flag)
    {
        // Ids 0/1 are the left and right halves of the category row at y 66; ids 2/3 are the left
        // and right halves of the lower area from y 134.
        if(flag)
        {
            GameCanvas.removeTouchRegion(0);
            GameCanvas.removeTouchRegion(1);
            GameCanvas.removeTouchRegion(2);
            GameCanvas.removeTouchRegion(3);
        } else
        {
            GameCanvas.addTouchRegion(10, 66, 110, 41, 0);
            GameCanvas.addTouchRegion(120, 66, 110, 41, 1);
            GameCanvas.addTouchRegion(0, 0x86, 120, 66, 2);
            GameCanvas.addTouchRegion(120, 0x86, 120, 66, 3);
        }
    }

    // menuState: 0 init, 1 update, 2 paint, 3 cleanup
    public static void helpScreen(final int menuState)
    {
        if(menuState == 0)
        {
            MenuScreen.itemLabels = new String[59];
            // selection holds: 0 the category, 1 the item within it, 2 the scroll position of the
            // description, 3 the row the up/down keys act on (0 category, 1 item), and 4 the
            // BitmapFont.textWidth value taken at the last change.
            MenuScreen.selection = new int[5];
            GameCanvas.setSoftKeys(-2, -5);
            if(!helpFromPause)
            {
                MenuScreen.selection[1] = MenuScreen.selection[0] = 0;
                placeButtons(false);
                // When help is not opened from pause, the category and item start at 0 and world
                // 0's cards are built for the backdrop.
                GameCanvas.worldIndex = 0;
                initSprites();
            } else
            if(GameCanvas.playMode == 1)
            {
                MenuScreen.selection[0] = 5;
                if(GameCanvas.worldIndex == 0)
                    MenuScreen.selection[1] = 0;
                if(GameCanvas.worldIndex == 3)
                    if(GameCanvas.levelIndex == 0)
                        MenuScreen.selection[1] = 1;
                    else
                        MenuScreen.selection[1] = 2;
            } else
            if(GameCanvas.playMode == 2)
            {
                MenuScreen.selection[0] = 6;
                if(GameCanvas.worldIndex == 1)
                    MenuScreen.selection[1] = 1;
                else
                if(GameCanvas.worldIndex == 4)
                    MenuScreen.selection[1] = 0;
                else
                if(GameCanvas.worldIndex == 0)
                    MenuScreen.selection[1] = 2;
            } else
            {
                MenuScreen.selection[0] = GameCanvas.worldIndex;
                MenuScreen.selection[1] = GameCanvas.levelIndex;
            }
            MenuScreen.itemLabels[0] = GameCanvas.strings[62];
            MenuScreen.itemLabels[1] = GameCanvas.strings[63];
            MenuScreen.itemLabels[2] = GameCanvas.strings[64];
            MenuScreen.itemLabels[3] = GameCanvas.strings[65];
            MenuScreen.itemLabels[4] = GameCanvas.strings[66];
            MenuScreen.itemLabels[5] = GameCanvas.strings[619];
            MenuScreen.itemLabels[6] = GameCanvas.strings[620];
            // Labels 7-26 are game names (strings 0-19, four per world), and 33-52 are their
            // descriptions, strings 162+i and 187+i joined by "||". Labels 27-32 and 53-58 are the
            // names and descriptions of the pack items.
            for(int i = 0; i < 20; i++)
            {
                MenuScreen.itemLabels[i + 7] = GameCanvas.strings[i + 0];
                MenuScreen.itemLabels[i + 33] = (new StringBuffer()).append(GameCanvas.strings[i + 162]).append("||").append(GameCanvas.strings[i + 187]).toString();
            }

            MenuScreen.itemLabels[27] = GameCanvas.strings[0];
            MenuScreen.itemLabels[28] = GameCanvas.strings[12];
            MenuScreen.itemLabels[29] = GameCanvas.strings[15];
            MenuScreen.itemLabels[30] = GameCanvas.strings[18];
            MenuScreen.itemLabels[31] = GameCanvas.strings[7];
            MenuScreen.itemLabels[32] = GameCanvas.strings[3];

			MenuScreen.itemLabels[53] = (new StringBuffer()).append(GameCanvas.strings[703]).append("||").append(GameCanvas.strings[187]).toString();
			MenuScreen.itemLabels[54] = (new StringBuffer()).append(GameCanvas.strings[701]).append("||").append(GameCanvas.strings[199]).toString();
			MenuScreen.itemLabels[55] = (new StringBuffer()).append(GameCanvas.strings[702]).append("||").append(GameCanvas.strings[202]).toString();
			MenuScreen.itemLabels[56] = (new StringBuffer()).append(GameCanvas.strings[180]).append("||").append(GameCanvas.strings[205]).toString();

			MenuScreen.itemLabels[57] = (new StringBuffer()).append(GameCanvas.strings[169]).append("||").append(GameCanvas.strings[194]).toString();
			MenuScreen.itemLabels[58] = (new StringBuffer()).append(GameCanvas.strings[165]).append("||").append(GameCanvas.strings[190]).toString();

            GameCanvas.menuCards[0].setPaletteIndex(6);
            // selection[4] takes the width of the category name.
            GameCanvas.menuCards[0].measureText(MenuScreen.itemLabels[0 + MenuScreen.selection[0]]);
            MenuScreen.selection[4] = BitmapFont.textWidth;
        }
        if(menuState == 1)
        {
            GameCanvas.updateInputState();
            int k = GameCanvas.getPressedRegion();
            if(k != -1)
            {
				GameCanvas.pendingPick = k;
				GameCanvas.buttonPressed = true;
            } else
            {
                GameCanvas.pendingPick = -1;
                GameCanvas.buttonPressed = false;
            }
            // Taps on ids 0/1 change the category and taps on 2/3 change the item, by injecting
            // 32768 or 65536. These bits lie inside the decrement (0x8010) and increment (0x10040)
            // masks below.
            k = GameCanvas.takeReleased();
            if(k != -1)
            {
                if(k == 0 || k == 1)
                {
                    MenuScreen.selection[3] = 0;
                    GameCanvas.setKeysPressed(k != 0 ? 65536 : 32768);
                } else
                if(k == 2 || k == 3)
                {
                    MenuScreen.selection[3] = 1;
                    GameCanvas.setKeysPressed(k != 2 ? 65536 : 32768);
                }
            }
            // Navigation runs only while helpFromPause is false; with helpFromPause set, the entry chosen at
            // init stays fixed.
            if((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && !helpFromPause)
            {
                BitmapFont.fullClip = false;
                byte flag = 2;
                if((GameCanvas.keysPressed & 0x8010) != 0)
                {
                    flag = 1;
                    // Changing category resets the item to 0. The keys only cycle categories 0-4,
                    // so 5 and 6 are reached only through init with helpFromPause set.
                    if(MenuScreen.selection[3] == 0)
                    {
                        MenuScreen.selection[1] = 0;
                        MenuScreen.selection[0]--;
                        if(MenuScreen.selection[0] < 0)
                            MenuScreen.selection[0] = 4;
                    } else
                    if(MenuScreen.selection[0] == 5 || MenuScreen.selection[0] == 6)
                    {
                        MenuScreen.selection[1]--;
                        if(MenuScreen.selection[1] < 0)
                            MenuScreen.selection[1] = 2;
                    } else
                    {
                        MenuScreen.selection[1]--;
                        if(MenuScreen.selection[1] < 0)
                            MenuScreen.selection[1] = 3;
                    }
                    MenuScreen.selection[2] = 0;
                } else
                if((GameCanvas.keysPressed & 0x10040) != 0)
                {
                    flag = 1;
                    if(MenuScreen.selection[3] == 0)
                    {
                        MenuScreen.selection[1] = 0;
                        MenuScreen.selection[0]++;
                        if(MenuScreen.selection[0] >= 5)
                            MenuScreen.selection[0] = 0;
                    } else
                    if(MenuScreen.selection[0] == 5 || MenuScreen.selection[0] == 6)
                    {
                        MenuScreen.selection[1]++;
                        if(MenuScreen.selection[1] >= 3)
                            MenuScreen.selection[1] = 0;
                    } else
                    {
                        MenuScreen.selection[1]++;
                        if(MenuScreen.selection[1] >= 4)
                            MenuScreen.selection[1] = 0;
                    }
                    MenuScreen.selection[2] = 0;
                } else
                if((GameCanvas.keysPressed & 0x4004) != 0)
                {
                    flag = 1;
                    MenuScreen.selection[3]--;
                    if(MenuScreen.selection[3] < 0)
                        MenuScreen.selection[3] = 1;
                } else
                if((GameCanvas.keysPressed & 0x20100) != 0)
                {
                    flag = 1;
                    MenuScreen.selection[3]++;
                    if(MenuScreen.selection[3] >= 2)
                        MenuScreen.selection[3] = 0;
                }
                // In inputState 0 each move waits 200 ms before its sound.
                if(GameCanvas.inputState == 0 && flag == 1)
                {
                    try
                    {
                        Thread.sleep(200L);
                    }
                    catch(final InterruptedException interruptedexception) { }
                    GameCanvas.playSound(flag);
                }
                GameCanvas.menuCards[0].setPaletteIndex(6);
                if(MenuScreen.selection[3] == 0)
                    GameCanvas.menuCards[0].measureText(MenuScreen.itemLabels[0 + MenuScreen.selection[0]]);
                else
                    GameCanvas.menuCards[0].measureText(MenuScreen.itemLabels[
                        7 + (MenuScreen.selection[0] >= 5 ? 20 + 3 * (MenuScreen.selection[0] - 5) : 4 * MenuScreen.selection[0]) + MenuScreen.selection[1]]);
                MenuScreen.selection[4] = BitmapFont.textWidth;
            }
            if(GameCanvas.inputState == 1)
            {
                // menuCursor is reset only when the screen was opened with helpFromPause false.
                if(!helpFromPause)
                    GameCanvas.textPage = 0;
                GameCanvas.advanceState();
                GameCanvas.setSoftKeys(-5, -5);
            }
        }
        if(menuState == 2)
        {
            int k = 0;
            if(helpFromPause)
            {
                // From pause, the label names the game two queue entries ahead, one further than
                // the pause menu's own label.
                GameCanvas.drawLabelBar(GameCanvas.gfx, GameCanvas.strings[0 + GameCanvas.stateQueue[(GameCanvas.queueHead + 2) % 32] - 15]);
                GameCanvas.drawTimer();
                GameCanvas.drawHud();
                GameCanvas.drawSelectionBand(37, 358);
            } else
            {
                GameCanvas.worldCards[0].drawGlyphs(GameCanvas.gfx, 0, 120, 196, 0, 0, 0);
            }
            // l matters only with helpFromPause false. It becomes 165, then 165 - 100 = 65 and i3 = 32,
            // giving y 216 + 32 + 50 = 298 and the bound 432 - 65 = 367 for drawWrapped. With
            // helpFromPause set, the fixed 218, 186 and 210 are used instead.
            int l = 61;
            if(!helpFromPause)
            {
                GameCanvas.menuCards[0].setPaletteIndex(6);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[34], 120, 8, Graphics.HCENTER | Graphics.TOP);
                if(MenuScreen.selection[0] < 5)
                    GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 9 + MenuScreen.selection[0], 101, 36, 0, 0, 0);
                // The category row and its arrows sit at y 66/86, and the item arrows at y 165.
                // Each arrow shifts while its region is pressed.
                GameCanvas.drawTitleBar(120, 66, 0, GameCanvas.pendingPick == 0 || GameCanvas.pendingPick == 1);
                GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 3, 20 + (GameCanvas.pendingPick != 0 ? 0 : -4), 86, 1, 0, GameCanvas.pendingPick != 0 ? 0 : 8);
                GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 2, 220 + (GameCanvas.pendingPick != 1 ? 0 : 4), 86, -1, 0, GameCanvas.pendingPick != 1 ? 0 : 8);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, (new StringBuffer()).append(GameCanvas.strings[74]).append(" :").toString(), 22, 86, Graphics.LEFT | Graphics.VCENTER);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, MenuScreen.itemLabels[0 + MenuScreen.selection[0]], 218, 86, Graphics.RIGHT | Graphics.VCENTER);
                GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 3, 12 + (GameCanvas.pendingPick != 2 ? 0 : -3), 165, 1, 0, 8);
                GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 2, 240 - (12 + (GameCanvas.pendingPick != 3 ? 0 : -3)), 165, -1, 0, 8);
                l = 165;
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, MenuScreen.itemLabels[
						7 + (MenuScreen.selection[0] >= 5 ? 20 + 3 * (MenuScreen.selection[0] - 5) : 4 * MenuScreen.selection[0]) + MenuScreen.selection[1]], 120, 165, Graphics.HCENTER | Graphics.VCENTER);
                MenuScreen.highlightColor = 0xf5812b;
                MenuScreen.outlineColor = 0x68a6cf;
            } else
            {
                l += 13;
            }
            GameCanvas.menuCards[0].setPaletteIndex(6);
            GameCanvas.menuCards[0].setPaletteIndex(6);
            int i3 = (l -= 100) / 2;
			// scrolls the description text while it does not fit
			if(GameCanvas.menuCards[0].layoutTextWidth(GameCanvas.gfx,
                    MenuScreen.itemLabels[
						33 + (MenuScreen.selection[0] >= 5 ? 20 + 3 * (MenuScreen.selection[0] - 5) : 4 * MenuScreen.selection[0]) + MenuScreen.selection[1]], 120, 216 + (!helpFromPause ? i3 + 50 : 2), !helpFromPause ? 216 : 186, !helpFromPause ? 432 - l : 210,
						MenuScreen.selection[2], true) > 0)
                MenuScreen.selection[2]++;
            else
                MenuScreen.selection[2] = 0;
            if(!helpFromPause)
                GameCanvas.gfx.setColor(0xffffff);
            GameCanvas.drawSoftKeys();
        }
        if(menuState == 3)
        {
            // Buttons are removed only when helpFromPause is false, matching init, which adds them only
            // in that case.
            if(!helpFromPause)
                placeButtons(true);
            helpFromPause = false;
            MenuScreen.itemLabels = null;
            MenuScreen.selection = null;
        }
    }

    private static void placeSubButtons(final boolean flag)
    {
        // The same four ids as placeButtons, placed for the records layout: arrows at y 51 and the
        // lower halves from y 141.
        if(flag)
        {
            GameCanvas.removeTouchRegion(0);
            GameCanvas.removeTouchRegion(1);
            GameCanvas.removeTouchRegion(2);
            GameCanvas.removeTouchRegion(3);
        } else
        {
            GameCanvas.addTouchRegion(10, 51, 110, 41, 0);
            GameCanvas.addTouchRegion(120, 51, 110, 41, 1);
            GameCanvas.addTouchRegion(0, 141, 120, 144, 2);
            GameCanvas.addTouchRegion(120, 141, 120, 144, 3);
        }
    }

    // menuState: 0 init, 1 update, 2 paint, 3 cleanup
    public static void recordsScreen(final int menuState)
    {
        if(menuState == 0)
        {
            // Labels 0-4 are world names (strings 62-66) and labels 5-24 game names (strings
            // 0-19). recordSelection uses index 0 for the world, 1 the level, 3 the active row and
            // 4 a width.
            MenuScreen.recordLabels = new String[25];
            MenuScreen.recordSelection = new int[15];
            GameCanvas.setSoftKeys(-2, -5);
            MenuScreen.recordSelection[1] = MenuScreen.recordSelection[0] = 0;
            MenuScreen.recordLabels[0] = GameCanvas.strings[62];
            MenuScreen.recordLabels[1] = GameCanvas.strings[63];
            MenuScreen.recordLabels[2] = GameCanvas.strings[64];
            MenuScreen.recordLabels[3] = GameCanvas.strings[65];
            MenuScreen.recordLabels[4] = GameCanvas.strings[66];
            int j = 5;
            for(int i = 0; i < 20; i++)
            {
                MenuScreen.recordLabels[j] = GameCanvas.strings[i + 0];
                j++;
            }

            GameCanvas.menuCards[0].measureText(MenuScreen.recordLabels[0 + MenuScreen.recordSelection[0]]);
            // The stored width is the world name's width plus 22.
            MenuScreen.recordSelection[4] = 22 + BitmapFont.textWidth;
            placeSubButtons(false);
        }
        if(menuState == 1)
        {
            // The intro cursor animation steps only when the screen was not opened from pause.
            if(!helpFromPause)
                GameCanvas.stepCursor();
            GameCanvas.updateInputState();
            if(GameCanvas.inputState == 1)
            {
                if(!helpFromPause)
                    GameCanvas.textPage = 0;
                GameCanvas.advanceState();
            }
            int k = GameCanvas.getPressedRegion();
            if(k != -1)
            {
				GameCanvas.pendingPick = k;
				GameCanvas.buttonPressed = true;
            } else
            {
                GameCanvas.pendingPick = -1;
                GameCanvas.buttonPressed = false;
            }
            k = GameCanvas.takeReleased();
            if(k != -1)
            {
                if(k == 0 || k == 1)
                {
                    MenuScreen.recordSelection[3] = 0;
                    GameCanvas.setKeysPressed(k != 0 ? 65536 : 32768);
                } else
                if(k == 2 || k == 3)
                {
                    MenuScreen.recordSelection[3] = 1;
                    GameCanvas.setKeysPressed(k != 2 ? 65536 : 32768);
                }
            }
            if((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0)
            {
                byte byte0 = 2;
                // Left/right change the world (resetting the level) or the level on the active
                // row, wrapping over 0-4 and 0-3; up/down switch rows. Each move plays sound 3 in
                // inputState 0.
                if((GameCanvas.keysPressed & 0x8010) != 0)
                {
                    byte0 = 3;
                    if(MenuScreen.recordSelection[3] == 0)
                    {
                        MenuScreen.recordSelection[1] = 0;
                        MenuScreen.recordSelection[0]--;
                        if(MenuScreen.recordSelection[0] < 0)
                            MenuScreen.recordSelection[0] = 4;
                    } else
                    {
                        MenuScreen.recordSelection[1]--;
                        if(MenuScreen.recordSelection[1] < 0)
                            MenuScreen.recordSelection[1] = 3;
                    }
                } else
                if((GameCanvas.keysPressed & 0x10040) != 0)
                {
                    byte0 = 3;
                    if(MenuScreen.recordSelection[3] == 0)
                    {
                        MenuScreen.recordSelection[1] = 0;
                        MenuScreen.recordSelection[0]++;
                        if(MenuScreen.recordSelection[0] >= 5)
                            MenuScreen.recordSelection[0] = 0;
                    } else
                    {
                        MenuScreen.recordSelection[1]++;
                        if(MenuScreen.recordSelection[1] >= 4)
                            MenuScreen.recordSelection[1] = 0;
                    }
                } else
                if((GameCanvas.keysPressed & 0x4004) != 0)
                {
                    byte0 = 3;
                    MenuScreen.recordSelection[3]--;
                    if(MenuScreen.recordSelection[3] < 0)
                        MenuScreen.recordSelection[3] = 1;
                } else
                if((GameCanvas.keysPressed & 0x20100) != 0)
                {
                    byte0 = 3;
                    MenuScreen.recordSelection[3]++;
                    if(MenuScreen.recordSelection[3] >= 2)
                        MenuScreen.recordSelection[3] = 0;
                }
                if(byte0 != -1 && GameCanvas.inputState == 0)
                    GameCanvas.playSound(byte0);
                // The title follows the active row: string 76 for the world, 75 for the level.
                if(MenuScreen.recordSelection[3] == 0)
                {
                    GameCanvas.menuCards[0].measureText(MenuScreen.recordLabels[0 + MenuScreen.recordSelection[0]]);
                    GameCanvas.setTitle("", GameCanvas.strings[76]);
                } else
                {
					// Level name index is 5 + 4*world + level: world 2, level 3 gives 16, which is
					// strings[11].
					GameCanvas.menuCards[0].measureText(MenuScreen.recordLabels[5 + 4 * MenuScreen.recordSelection[0] + MenuScreen.recordSelection[1]]);
					GameCanvas.setTitle("", GameCanvas.strings[75]);
                }
                MenuScreen.recordSelection[4] = 22 + BitmapFont.textWidth;
            }
        }
        if(menuState == 2)
        {
            if(helpFromPause)
            {
                GameCanvas.drawSelectionBand(37, 358);
            } else
            {
				GameCanvas.gfx.setClip(0, 0, 240, 432);
				GameCanvas.drawTopBar(0);
				GameCanvas.gfx.setClip(0, 25, 240, 407);
				GameCanvas.worldCards[0].drawGlyphs(GameCanvas.gfx, 0, 120, 216, 0, 0, 0);
				GameCanvas.gfx.setClip(0, 0, 240, 432);
				GameCanvas.menuCards[0].setPaletteIndex(6);
				GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.dateText, 238, 8, Graphics.TOP | Graphics.RIGHT);
            }
            if(MenuScreen.recordSelection[0] < 5)
                GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, 9 + MenuScreen.recordSelection[0], 101, 21, 0, 0, 0);
            GameCanvas.drawTitleBar(120, 51, 0, GameCanvas.pendingPick == 0 || GameCanvas.pendingPick == 1);
            GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 3, 20 + (GameCanvas.pendingPick != 0 ? 0 : -4), 71, 1, 0, GameCanvas.pendingPick != 0 ? 0 : 8);
            GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 2, 220 + (GameCanvas.pendingPick != 1 ? 0 : 4), 71, -1, 0, GameCanvas.pendingPick != 1 ? 0 : 8);
            GameCanvas.menuCards[0].setPaletteIndex(6);
            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, MenuScreen.recordLabels[0 + MenuScreen.recordSelection[0]], 120, 67, Graphics.HCENTER | Graphics.TOP);
            GameCanvas.menuCards[0].setPaletteIndex(6);
			GameCanvas.menuCards[0].drawString(GameCanvas.gfx, MenuScreen.recordLabels[5 + 4 * MenuScreen.recordSelection[0] + MenuScreen.recordSelection[1]], 120, 150, Graphics.HCENTER | Graphics.TOP);
            GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 3, 12 + (GameCanvas.pendingPick != 2 ? 0 : -3), 216, 1, 0, 8);
            GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 2, 240 - (12 + (GameCanvas.pendingPick != 3 ? 0 : -3)), 216, -1, 0, 8);
            GameCanvas.menuCards[0].setPaletteIndex(6);
            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[36], 120, 168, Graphics.HCENTER | Graphics.TOP);
            GameCanvas.menuCards[0].setPaletteIndex(6);
            // Three stat rows, labelled by strings 79-81 (the difficulty names of main-menu page
            // 12), with values from getStatText.
            for(int j = 0; j < 3; j++)
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[j + 79], 40, 186 + j * 13, Graphics.TOP | Graphics.LEFT);

            GameCanvas.menuCards[0].setPaletteIndex(6);
            for(int k = 0; k < 3; k++)
            {
				// The record layout is the same as on main-menu pages 12/13: offset 949 +
				// 4*(12*world + 3*level + k).
				GameCanvas.menuCards[0].drawString(GameCanvas.gfx, getStatText(949 + (((MenuScreen.recordSelection[0] << 2) + MenuScreen.recordSelection[1]) * 3 + k << 2)), 200, 186 + k * 13, Graphics.TOP | Graphics.RIGHT);
            }

            if(!helpFromPause)
                GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 90);
            GameCanvas.drawSoftKeys();
        }
        if(menuState == 3)
        {
            placeSubButtons(true);
            // Soft keys are set to -2/-5 again on leaving.
            GameCanvas.setSoftKeys(-2, -5);
            MenuScreen.recordLabels = null;
            MenuScreen.recordSelection = null;
        }
    }

    // a best-score record as text
    private static String getStatText(final int offset)
    {
        // The int at that offset is formatted in decimal.
        return (new StringBuffer()).append("").append(GameCanvas.readInt(offset)).toString();
    }

    static void drawUpperFrame(final boolean flag1, final boolean flag2)
    {
        // Passes the text keypad position (120, 80, 60) to setKeypadRegions, with both flags
        // handed on unchanged.
        GameCanvas.setKeypadRegions(120, 80, 60, true, flag1, flag2);
    }

    static void placeDialogButtons(final boolean flag)
    {
        // Two 120x41 regions at y 134 and 216, matching the boxes drawn by handleIntroChoice and
        // by handleDateScreen pages 2/3.
        if(flag)
        {
            GameCanvas.removeTouchRegion(0);
            GameCanvas.removeTouchRegion(1);
            return;
        }
        GameCanvas.addTouchRegion(60, 134, 120, 41, 0);
        GameCanvas.addTouchRegion(60, 216, 120, 41, 1);
    }

    static void drawLowerFrame(final boolean flag1, final boolean flag2)
    {
        // Passes the date keypad position (120, 81, 60) to setKeypadRegions, with both flags
        // handed on unchanged.
        GameCanvas.setKeypadRegions(120, 81, 60, true, flag1, flag2);
    }
	private static int[] lowBitMasks = {0, 1, 3, 7, 15};
	private static int stateIndex = 0;
	private static int selectionIndex;
	private static boolean toggled;
	/**
	 * Digit mask for the cursor slot, also passed to drawNumberKeypad.
	 */
	private static int validSlotMask;

	/**
	 * Direction arguments for the arrows drawn above (-1) and below (+1) the date cursor.
	 */
	private static final int SCROLL_UP = 1;
	private static final int SCROLL_DOWN = -1;


	/**
	 * dialogResult value meaning that no answer is waiting.
	 */
	private static final int IDLE = 0;

	/**
	 * menuPhase value that makes updateOptions open its info page when the options screen is
	 * entered again.
	 */
	private static final int REOPEN_INFO_PAGE = 4;

	
	/**
	 * Runs pages in GameCanvas.pageNumber order: 0/1 text entry, 2/3 a two-way choice, 4/5 date
	 * entry. Even pages set up and fall through to the odd page on the next frame. With resultCode
	 * >= 0, confirming a page closes the screen instead of advancing.
	 */
	public static void handleDateScreen(int screenAction)
	{
		if (screenAction == 0)
		{
			// State 6 is queued behind this screen unless it is already next.
			if (GameCanvas.peekState() != 6)
			{
				GameCanvas.pushState(6, true);
			}
			GameCanvas.nextAction = 0;

			GameCanvas.levelNames = new String[3];
			GameCanvas.scratch = new int[13];
			// A resultCode of -2 keeps whatever nextAction was set above.
			if (resultCode >= 0)
			{
				// Values 0, 2 and 4 from updateOptions open one page directly.
				GameCanvas.nextAction = resultCode;
			}
			else
			{
				if (resultCode == -2)
				{}
				else
				{
					GameCanvas.nextAction = 0;
				}
			}
			GameCanvas.clearInput();
			GameCanvas.initSequence();
			GameCanvas.setTitle("", "");
			GameCanvas.setBarTarget(326, 396);

			GameCanvas.setCursorPosition(50, 592);
			GameCanvas.setCursorTarget(50, 386);

			GameCanvas.queueCommand(0, 0);
			GameCanvas.startSequence();
			GameCanvas.setAnimating(true);
		}

		if (screenAction == 1)
		{
			GameCanvas.updateInputState();
			GameCanvas.updateInputState();

			int button = 0;
			// pageNumber is taken from nextAction once per frame, so a page change made below takes
			// effect on the following frame.
			switch (GameCanvas.pageNumber = GameCanvas.nextAction)
			{
			case 0: 

				if (GameCanvas.getByte(1367) == 1)
				{
					GameCanvas.setTitle("", GameCanvas.strings[343]);
				}
				else
				{
					GameCanvas.setTitle("", GameCanvas.strings[705]);
				}
				GameCanvas.setCursorPosition(50, 386);

				// Page 0 loads the stored name into the buffer and the text input, and resets
				// scratch[0..2] and the confirm flag scratch[12].
				if (entryBuffer == null)
				{
					entryBuffer = new StringBuffer(GameCanvas.readString(16));
				}
				else
				{
					entryBuffer.delete(0, entryBuffer.length());
					entryBuffer.append(GameCanvas.readString(16));
				}
				previousEntry = null;

				GameCanvas.textInput = GameCanvas.readString(16);
				

				GameCanvas.resetText();
				GameCanvas.scratch[0] = 0;
				GameCanvas.scratch[1] = 0;
				GameCanvas.scratch[2] = entryBuffer.length();
				
				GameCanvas.setSoftKeys(-5, -5);
				GameCanvas.scratch[12] = 0;

				GameCanvas.levelNames[0] = GameCanvas.strings[341];
				GameCanvas.levelNames[1] = GameCanvas.strings[218];
				GameCanvas.levelNames[2] = GameCanvas.strings[344];
				GameCanvas.nextAction = 1;
				// The keypad regions are added with the current non-empty flag.
				drawUpperFrame(false, entryNonEmpty);
				break;
			case 1: 

				if ((button = GameCanvas.getPressedRegion()) != -1 && button != 12345 
						&& button != 54321 
				)
				{
					GameCanvas.pendingPick = button;
					GameCanvas.buttonPressed = true;
				}
				else
				{
					GameCanvas.pendingPick = -1;
					GameCanvas.buttonPressed = true;
				}
				boolean previousNonEmpty = entryNonEmpty;
				if (entryBuffer.length() > 0)
				{
					entryNonEmpty = true;
				}
				else
				{
					entryNonEmpty = false;
				}
				if (entryNonEmpty != previousNonEmpty)
				{
					drawUpperFrame(true, true);
					drawUpperFrame(false, entryNonEmpty);
				}


				if ((button = GameCanvas.takeReleased()) != -1 && button != 12345 
						&& button != 54321 
				)
				{


					// Keypad ids 0-9 inject key bit 1 << id, id 11 injects 32768, and id 10 sets
					// scratch[12], which confirms below.
					if (button >= 0 && button <= 9)
					{
						GameCanvas.setKeysPressed(1 << button);
					}
					else
					{
						if (button == 11)
						{
							GameCanvas.setKeysPressed(32768);
						}
						else {
							if (button == 10)
							{
								GameCanvas.scratch[12] = 1;
							}
						}
					}
					GameCanvas.buttonPressed = false;
				}


				// An empty name is never saved. With resultCode >= 0 the screen closes after
				// saving, and menuPhase 4 reopens the info page; otherwise it goes on to page 2.
				// Back closes the screen only in single-page mode.
				if (entryBuffer.length() > 0
						&& (GameCanvas.inputState == 2 
						|| GameCanvas.scratch[12] == 1 
						))
				{
					GameCanvas.writeString(16, entryBuffer.toString());
					if (resultCode >= 0)
					{
						GameCanvas.menuPhase = REOPEN_INFO_PAGE;
						drawUpperFrame(true, entryNonEmpty);
						GameCanvas.advanceState();
					}
					else
					{
						GameCanvas.nextAction = 2;
					}
				}
				else if (GameCanvas.inputState == 1 
						&& resultCode >= 0
				)
				{
					GameCanvas.menuPhase = REOPEN_INFO_PAGE;
					drawUpperFrame(true, entryNonEmpty);
					GameCanvas.advanceState();
				}


				int len = entryBuffer.length();
				int prevLen = (previousEntry == null)? 0:previousEntry.length();

				// Soft keys are refreshed on the first frame and when the length changes from or
				// to zero: the left key is -2 in single-page mode and -5 otherwise.
				if (len != prevLen || previousEntry == null)
				{
					int leftKey = (resultCode >= 0)? -2:-5;

					boolean redraw = false;

					if (len == 0 && (prevLen > 0 || previousEntry == null))
					{
						redraw = true;
					}
					else
					{
						if (len >= 0 && prevLen == 0)
						{
							redraw = true;
						}
					}

					if (redraw)
					{
						GameCanvas.setSoftKeys(leftKey, -5);
					}
					previousEntry = entryBuffer.toString();
				}

				GameCanvas.handleTextInput();

				// Refilled after handleTextInput so that next frame's length checks see the edited
				// text.
				entryBuffer.delete(0, entryBuffer.length());
				entryBuffer.append(GameCanvas.textPreview);
				break;
			case 2: 
				GameCanvas.setTitle("", GameCanvas.strings[352]);
				GameCanvas.setSoftKeys(-2, -5);
				GameCanvas.levelNames[0] = GameCanvas.strings[347];
				GameCanvas.levelNames[1] = GameCanvas.strings[348];

				// A stored 2 is shown as choice 0; 2 is the value main-menu entry 0 treats as no
				// profile.
				GameCanvas.scratch[0] = (GameCanvas.getByte(31) == 2)? 0:GameCanvas.getByte(31);

				GameCanvas.nextAction = 3;
				drawUpperFrame(true, entryNonEmpty);
				placeDialogButtons(false);
				break;
			case 3: 

				if ((button = GameCanvas.getPressedRegion()) != -1 && button != 12345 
						&& button != 54321 
				)
				{
					GameCanvas.pendingPick = button;
					GameCanvas.buttonPressed = true;
				}
				else
				{
					GameCanvas.pendingPick = -1;
					GameCanvas.buttonPressed = true;
				}


				if ((button = GameCanvas.takeReleased()) != -1 && button != 12345 
						&& button != 54321 
				)
				{


					GameCanvas.scratch[0] = button;
					GameCanvas.setKeysPressed(262176);
					GameCanvas.buttonPressed = false;
				}

				// Confirm saves the choice to byte 31, then closes or moves to the date page. Back
				// closes when resultCode is positive and otherwise returns to the name page.
				if (GameCanvas.inputState == 2 
						|| (GameCanvas.keysPressed & 0x40020) != 0
				)
				{
					GameCanvas.setByte(31, GameCanvas.scratch[0]);
					if (resultCode >= 0)
					{
						GameCanvas.menuPhase = REOPEN_INFO_PAGE;
						GameCanvas.advanceState();
					}
					else
					{
						GameCanvas.nextAction = 4;
					}
					placeDialogButtons(true);
				}
				else if (GameCanvas.inputState == 1)
				{
					if (resultCode > 0)
					{
						GameCanvas.menuPhase = REOPEN_INFO_PAGE;
						GameCanvas.advanceState();
					}
					else
					{
						GameCanvas.nextAction = 0;
					}
					placeDialogButtons(true);
				}
				// Any navigation key switches between the two choices
				if ((GameCanvas.keysPressed & 0x4004) != 0
						|| (GameCanvas.keysPressed & 0x8010) != 0
						|| (GameCanvas.keysPressed & 0x20100) != 0
						|| (GameCanvas.keysPressed & 0x10040) != 0
				)
				{
					GameCanvas.scratch[0] = (GameCanvas.scratch[0] + 1) & 1;
				}


				break;
			case 4: 

				GameCanvas.setTitle("", GameCanvas.strings[350]);
				GameCanvas.setSoftKeys(-2, -5);
				GameCanvas.levelNames[0] = GameCanvas.strings[350];
				short n = GameCanvas.readShort(32); 
				// 1900 is the year main-menu entry 0 treats as unset, so the editor starts from
				// 1980 instead.
				if (n == 1900)
				{
					n = 1980;
				}
				// Splits the year into four digit slots. For 1980 that gives 1, 9, 8, 0 in
				// scratch[7..10].
				GameCanvas.scratch[7] = n / 1000;
				GameCanvas.scratch[8] = n / 100 % 10;
				GameCanvas.scratch[9] = n / 10 % 10;
				GameCanvas.scratch[10] = n % 10;

				// scratch[3..10] are eight digit slots and scratch[11] is the cursor (0..7). With
				// dateFormat 0 the month comes first (slots 0-1), otherwise the day does. Page 5
				// must use the same layout when rebuilding month and day.
				if (GameCanvas.dateFormat == 0)
				{
					byte b1 = GameCanvas.getByte(34);
					GameCanvas.scratch[5 - 2] = b1 / 10; 
					GameCanvas.scratch[6 - 2] = b1 % 10; 
					b1 = GameCanvas.getByte(35);
					GameCanvas.scratch[5] = b1 / 10;
					GameCanvas.scratch[6] = b1 % 10;
				}
				else
				{
					byte b1 = GameCanvas.getByte(34);
					GameCanvas.scratch[6 - 1] = b1 / 10;
					GameCanvas.scratch[5 + 1] = b1 % 10; 
					b1 = GameCanvas.getByte(35);
					GameCanvas.scratch[5 - 2] = b1 / 10; 
					GameCanvas.scratch[6 - 2] = b1 % 10; 
				}
				GameCanvas.scratch[11] = 0;

				GameCanvas.nextAction = 5;

				drawLowerFrame(false, true);
				break;
			case 5: 


				// Mask for the cursor slot. With the day first (dateFormat not 0), slot 0 allows
				// 0-3 and slot 2 allows 0-1; after a 3 in slot 0 the next digit allows only 0-1
				// (768), and after a 1 in slot 2 the next allows 0-2 (896).
				validSlotMask = -1;
				if (GameCanvas.dateFormat != 0)
				{
					positionTable[0] = 960;
					positionTable[2] = 768;
					if (GameCanvas.scratch[11] == 1
							&& GameCanvas.scratch[3] == 3)
					{
						validSlotMask = positionTable[2];
					}
					else if (GameCanvas.scratch[11] == 3
							&& GameCanvas.scratch[5] == 1)
					{
						validSlotMask = positionTable[4];
					}
					else
					{
						validSlotMask = positionTable[GameCanvas.scratch[11]];
					}
				}
				else
				{
					positionTable[0] = 768;
					positionTable[2] = 960;
					if (GameCanvas.scratch[11] == 1
							&& GameCanvas.scratch[3] == 1)
					{
						validSlotMask = positionTable[4];
					}
					else if (GameCanvas.scratch[11] == 3
							&& GameCanvas.scratch[5] == 3)
					{
						validSlotMask = positionTable[0];
					}
					else
					{
						validSlotMask = positionTable[GameCanvas.scratch[11]];
					}
				}


				// Hover ignores digits that the mask forbids.
				if ((button = GameCanvas.getPressedRegion()) != -1 && button != 12345 
						&& button != 54321 
				)
				{
					if (button == 10 || button == 11)
					{
						GameCanvas.pendingPick = button;
						GameCanvas.buttonPressed = true;
					}
					else if ((1 << (9 - button) 
							& validSlotMask) == (1 << (9 - button))
					)
					{
						GameCanvas.pendingPick = button;
						GameCanvas.buttonPressed = true;
					}
				}
				else
				{
					GameCanvas.pendingPick = -1;
					GameCanvas.buttonPressed = true;
				}


				if ((button = GameCanvas.takeReleased()) != -1 && button != 12345 
						&& button != 54321 
				)
				{

					// Id 10 jumps to the last slot and injects 0x40000, which saves below. Id 11
					// injects 0x8000, moving the cursor back. An allowed digit is written at the
					// cursor, and 0x10000 then moves the cursor on.
					if (button == 10)
					{
						
						GameCanvas.scratch[11] = 7;
						GameCanvas.setKeysPressed(262144);
					}
					else if (button == 11)
					{
						GameCanvas.setKeysPressed(32768);
					}
					else
					{
						if ((1 << (9 - button) 
								& validSlotMask) == (1 << (9 - button))
						)
						{
							GameCanvas.scratch[3 + GameCanvas.scratch[11]] = button;


							GameCanvas.setKeysPressed(65536);
						}
					}
					GameCanvas.buttonPressed = false;
				}

				// The year and the two-digit month and day are rebuilt from the slots on every
				// frame, in the order dateFormat sets.
				n = (short)(GameCanvas.scratch[7] * 1000 + GameCanvas.scratch[8] * 100
						+ GameCanvas.scratch[9] * 10 + GameCanvas.scratch[10]);
				int month = 0; 
				int day = 0; 

				if (GameCanvas.dateFormat == 0)
				{

					month = GameCanvas.scratch[3] * 10
							+ GameCanvas.scratch[4];
					day = GameCanvas.scratch[5] * 10
							+ GameCanvas.scratch[6];
				}
				else 
				{

					month = GameCanvas.scratch[5] * 10
							+ GameCanvas.scratch[6];
					day = GameCanvas.scratch[3] * 10
							+ GameCanvas.scratch[4];
				}
				boolean previousDateValid = dateValid;
				dateValid = (day != 0 && month != 0 && n != 0);

				// The month is capped for the length lookup, and the capped value is also what
				// gets stored.
				if (month > 12)
				{
					month = 12;
				}

				// Reject days beyond the month's length and years before 1901
				try
				{
					// Day 31 with month 4, for example, fails because daysInMonth[3] is 30.
					if (dateValid &&
							day > daysInMonth[month - 1] || n < 1901)
					{
						dateValid = false;
					}
				} catch (Exception e)
				{
					System.out.println( e.toString());
				}
				
				if (dateValid != previousDateValid)
				{
					drawLowerFrame(true, dateValid);
					drawLowerFrame(false, dateValid);
				}

				// Saves on inputState 2, or on 0x40000 with the cursor on the last slot. Nothing
				// is written while the date is invalid.
				if (GameCanvas.inputState == 2 || GameCanvas.scratch[11] == 7 
						&& (GameCanvas.keysPressed & 0x40000) != 0
				)
				{
					// Writes the year to short 32, the month to byte 34 and the day to byte 35,
					// then closes. In single-page mode the keypad regions are removed first and
					// menuPhase 4 reopens the info page.
					if (dateValid)
					{
						GameCanvas.writeShort(32, n);
						GameCanvas.setByte(34, month);
						GameCanvas.setByte(35, day);
						if (resultCode >= 0)
						{
							GameCanvas.menuPhase = REOPEN_INFO_PAGE;
							drawLowerFrame(true, dateValid);
						}
						GameCanvas.advanceState();
					}
				}
				else if (GameCanvas.inputState == 1)
				{
					if (resultCode > 0)
					{
						GameCanvas.menuPhase = REOPEN_INFO_PAGE;
						GameCanvas.advanceState();
					}
					else
					{
						GameCanvas.nextAction = 2;
					}
					drawLowerFrame(true, dateValid);
				}
				if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0)
				{
					if ((GameCanvas.keysPressed & 
							0x4000) != 0 
							|| (GameCanvas.keysRepeated & 
									0x4000) != 0 
									|| (GameCanvas.keysPressed & 0x20000) != 0 
									|| (GameCanvas.keysRepeated & 0x20000) != 0
					)
					{
						// Vertical keys roll the digit: 0x4000 adds 1 and 0x20000 subtracts 1, mod
						// 10, so 9 + 1 gives 0. clampDate is then applied to that slot.
						int direction = ((GameCanvas.keysPressed & 
								0x4000) != 0 
								|| (GameCanvas.keysRepeated & 
										0x4000) != 0)? 1:-1;
						n = 10;
						int n2 = GameCanvas.scratch[11]; 
						GameCanvas.scratch[n2 + 3] = (GameCanvas.scratch[n2 + 3] + 
								direction + n) % n;
						GameCanvas.clampDate(n2);
					}
					else
					{
						if ((GameCanvas.keysPressed & 
								0x8000) != 0
						)
						{
							if (--GameCanvas.scratch[11] < 0)
							{
								GameCanvas.scratch[11] = 0;
							}
						}
						else if ((GameCanvas.keysPressed & 
								0x10000) == 0 
								&& (GameCanvas.keysPressed & 
										0x40000) == 0
						)
						{
							// Numeric keys (bits 0-9) replace the digit with countKeyDigit's
							// result and move the cursor right, stopping at slot 7.
							if ((GameCanvas.keysPressed & 0x3ff) != 0)
							{



								int index = GameCanvas.scratch[11];
								GameCanvas.setNumberEntry(GameCanvas.scratch[index + 3]);
								GameCanvas.scratch[index + 3] = GameCanvas.countKeyDigit(9);
								GameCanvas.clampDate(index);
								if (++GameCanvas.scratch[11] > 7)
								{
									GameCanvas.scratch[11] = 7;
								}
							}
						}
						else
						{
							GameCanvas.clampDate(GameCanvas.scratch[11]);
							if (++GameCanvas.scratch[11] > 7)
							{
								GameCanvas.scratch[11] = 7;
							}
						}
					}
				}
				break;
			}
		}

		if (screenAction == 2)
		{

			GameCanvas.drawTopBar(0);
			GameCanvas.gfx.setClip(0, 25, 240, 407);
			GameCanvas.worldCards[0].drawGlyphs(GameCanvas.gfx, 0, 120, 216, 0, 0, 0);
			GameCanvas.gfx.setClip(0, 0, 240, 432);

			switch (GameCanvas.pageNumber)
			{
			case 0:
			case 1:
				// Name page paint: a 90x13 field at y 49, with the text placed from textPreview's
				// width. textPreview and textInput alternate on each frame.
				int y = 49;

				GameCanvas.menuCards[0].setPaletteIndex(6);
				GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[0], 120, 36, Graphics.HCENTER | Graphics.TOP);

				GameCanvas.gfx.setClip(75, y, 90, 13);

				GameCanvas.gfx.setColor(3165023);
				GameCanvas.gfx.drawRect(75, y, 89, 12);

				GameCanvas.gfx.setColor(10470638);
				GameCanvas.gfx.fillRect(76, y + 1, 88, 11);
				
				String str = (GameCanvas.frameCount % 2 == 0)? GameCanvas.textPreview:GameCanvas.textInput;


				GameCanvas.menuCards[0].measureText(GameCanvas.textPreview);
				int w = BitmapFont.textWidth;
				GameCanvas.menuCards[0].drawString(GameCanvas.gfx, str, 120 - w / 2, y + 2, Graphics.TOP | Graphics.LEFT);
				GameCanvas.gfx.setClip(0, 0, 240, 432);
				GameCanvas.drawKeypad(120, 80, 60, true, null, false, GameCanvas.pendingPick, entryNonEmpty);
				break;

			case 2:
			case 3:
				GameCanvas.drawTitleBox(120, 134, 120, 0, (GameCanvas.pendingPick == 0));
				GameCanvas.drawTitleBox(120, 216, 120, 0, (GameCanvas.pendingPick == 1));

				GameCanvas.menuCards[0].setPaletteIndex(6);
				GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[0], 120, 154, Graphics.HCENTER | Graphics.VCENTER);
				GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[1], 120, 236, Graphics.HCENTER | Graphics.VCENTER);
				break;
			case 4:
			case 5:
				GameCanvas.menuCards[0].setPaletteIndex(6);

				// Ten columns from x 45, 15 px apart. Columns 2 and 5 are dots and the other eight
				// show slots scratch[3..10]; the cursor slot is filled darker, with arrows above
				// and below.
				int x = 45;
				int n = 0;

				int id;
				for (id = 0; id < 10; id++)
				{
					if (id == 2 || id == 5)
					{
						GameCanvas.menuCards[0].drawString(GameCanvas.gfx, ".", x, 58, Graphics.HCENTER | Graphics.TOP);
					}
					else
					{
						GameCanvas.gfx.setColor(10066346);
						GameCanvas.gfx.drawRect(x - 5, 57, 10 + 1, 9 + 1);

						if (n == GameCanvas.scratch[11])
						{
							GameCanvas.gfx.setColor(10066346);
						}
						else
						{
							GameCanvas.gfx.setColor(16777164);
						}
						GameCanvas.gfx.fillRect(x - 5 + 1, 58, 10, 9);

						GameCanvas.menuCards[0].drawNumber(GameCanvas.gfx, GameCanvas.scratch[3 + n++], x, 58, Graphics.HCENTER | Graphics.TOP);
						if (n - 1 == GameCanvas.scratch[11])
						{
							GameCanvas.drawSpriteOffset(GameCanvas.menuCards[1], 5, x, 51, 0,
									SCROLL_DOWN, 8);
							
							GameCanvas.drawSpriteOffset(GameCanvas.menuCards[1], 4, x, 73, 0, SCROLL_UP, 8);
						}
					}
					x += 15;
				}

				GameCanvas.drawNumberKeypad(120, 81, 60, true, 
						validSlotMask, GameCanvas.pendingPick, dateValid);
				break;
			}
			GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 90);
			GameCanvas.drawSoftKeys();
		}

		if (screenAction == 3)
		{
			// Cleanup removes every region this screen may have added, saves, and restores
			// resultCode to -1.
			drawUpperFrame(true, true);
			placeDialogButtons(true);
			drawLowerFrame(true, dateValid);
			GameCanvas.persistSave(true);
			resultCode = -1;
			previousEntry = null;
			dateValid = false;
		}
	}

	/**
	 * true removes touch areas 0 and 1 and clears hover and pending state. false registers the two
	 * 100x41 button areas that confirmScreen reads.
	 */
	private static void showButtons(boolean hover)
	{
		if (hover)
		{
			GameCanvas.removeTouchRegion(0);
			GameCanvas.removeTouchRegion(1);
			GameCanvas.pendingPick = -1;
			GameCanvas.buttonPressed = false;
		}
		else
		{
			GameCanvas.addTouchRegion(70, 199, 100, 41, 0);
			GameCanvas.addTouchRegion(70, 252, 100, 41, 1);
		}
	}

	public static void confirmScreen(int screenAction)
	{

		if (screenAction == 0)
		{
			// Clears any old answer before the dialog starts.
			dialogResult = IDLE;
			// Button 0 answers yes (2), button 1 no (1): the on/off pair 42/43.
			upperLabelIndex = 42;
			lowerLabelIndex = 43;
			showButtons(false);
		}

		if (screenAction == 1)
		{
			GameCanvas.setSoftKeys(-5, -5);
			GameCanvas.updateInputState();

			int btn;
			if ((btn = GameCanvas.getPressedRegion()) != -1)
			{
				GameCanvas.pendingPick = btn;
				GameCanvas.buttonPressed = true;
			}
			else
			{
				GameCanvas.pendingPick = -1;
				GameCanvas.buttonPressed = false;
			}

			// Button 0 sets dialogResult 2 and button 1 sets 1. Key bit 12 below overrides both
			// with 1. Any non-idle value leaves in the same frame, back to the screen below without
			// entering it again, so it reads the answer with its cursor kept.
			if ((btn = GameCanvas.takeReleased()) != -1)
			{
				if (btn == 0)
				{
					dialogResult = 2;
				}
				else if (btn == 1)
				{
					dialogResult = 1;
				}
				GameCanvas.buttonPressed = true;
			}
			else
			{
				dialogResult = IDLE;
			}
			if ((GameCanvas.keysPressed & (1 << 12)) != 0)
			{
				dialogResult = 1;
			}
			if (dialogResult != IDLE)
			{
				GameCanvas.requestAdvance();
			}
		}

		if (screenAction == 2)
		{
			
			int temp = GameCanvas.queueHead;
			GameCanvas.queueHead = (GameCanvas.queueHead + 1) % 32;
			GameCanvas.queueHead = temp;
			// Draws the band, wraps strings[messageIndex] in a 145-px box, then the two answer
			// boxes at y 199 and 252, matching showButtons.
			GameCanvas.drawSelectionBand(37, 358);

			GameCanvas.menuCards[0].setPaletteIndex(6);
			GameCanvas.menuCards[0].layoutTextWidth(GameCanvas.gfx,
					GameCanvas.strings[messageIndex], 120, 163, 15 + 130,
					29 + 284, 0, true);
			// levelIndexes is indexed only for worldIndex below 6. Larger values use palette 0.
			int btnTextIndex = (GameCanvas.worldIndex < 6) ? GameCanvas.levelIndexes[GameCanvas.worldIndex] : 0;
			GameCanvas.drawTitleBox(120, 199, 100, btnTextIndex,
					(GameCanvas.pendingPick == 0));

			GameCanvas.menuCards[0].drawString(GameCanvas.gfx,
					GameCanvas.strings[upperLabelIndex], 120, 215, Graphics.HCENTER | Graphics.TOP);
			btnTextIndex = (GameCanvas.worldIndex < 6) ? GameCanvas.levelIndexes[GameCanvas.worldIndex] : 0;
			GameCanvas.drawTitleBox(120, 252, 100, btnTextIndex,
					(GameCanvas.pendingPick == 1));
			GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[lowerLabelIndex], 120, 268, Graphics.HCENTER | Graphics.TOP);
			GameCanvas.drawSoftKeys();
		}

		if (screenAction == 3)
		{

			showButtons(true);
		}
	}

	private static int upperLabelIndex;

	private static int lowerLabelIndex;


	public static void bonusScreen(int screenAction)
	{
		if (screenAction == 0)
		{

			// Save byte 36 is cleared and saved before DeviceUtil.open is called.
			GameCanvas.setByte(36, 0);
			GameCanvas.persistSave(true);
			GameCanvas.setSoftKeys(-2, -5);
			int score = 0;
			
			
			// Maps dateFormat to the value passed to DeviceUtil.open. Languages 1 and 2 swap; the
			// rest pass through, and an unlisted language gives 0.
			switch (GameCanvas.dateFormat)
			{
			case 0:
				score = 0;
				break;
			case 1:
				score = 2;
				break;
			case 2:
				score = 1;
				break;
			case 3:
				score = 3;
				break;
			case 4:
				score = 4;
				break;
			case 5: 
				score = 5;
				break;
			case 6:
				score = 6;
				break;
			}
			DeviceUtil.open("", score);
		}
		if (screenAction == 1)
		{

			GameCanvas.updateInputState();
			int eventID = 0;

			boolean isSolved = false;
			// Only the first matching key bit is used, and with none, event 0 is passed. The queue
			// advances when DeviceUtil.handleKey returns true.
			if ((GameCanvas.keysPressed & (1 << 14)) != 0)
			{
				eventID = 21; 
			}
			else if ((GameCanvas.keysPressed & (1 << 17)) != 0)
			{
				eventID = 32; 
			}
			else if ((GameCanvas.keysPressed & (1 << 15)) != 0)
			{
				eventID = 23; 
			}
			else if ((GameCanvas.keysPressed & (1 << 16)) != 0)
			{
				eventID = 24; 
			}
			else if ((GameCanvas.keysPressed & (1 << 13)) != 0)
			{
				eventID = 25; 
			}
			else if ((GameCanvas.keysPressed & (1 << 18)) != 0)
			{
				eventID = 25; 
			}
			else if ((GameCanvas.keysPressed & (1 << 12)) != 0)
			{
				eventID = 26; 
			}
			else if ((GameCanvas.keysPressed & (1 << 2)) != 0) 
			{
				eventID = 21; 
			}
			else if ((GameCanvas.keysPressed & (1 << 4)) != 0) 
			{
				eventID = 23; 
			}
			else if ((GameCanvas.keysPressed & (1 << 5)) != 0) 
			{
				eventID = 25; 
			}
			else if ((GameCanvas.keysPressed & (1 << 6)) != 0) 
			{
				eventID = 24; 
			}
			else if ((GameCanvas.keysPressed & (1 << 8)) != 0) 
			{
				eventID = 32; 
			}

			if (isSolved = DeviceUtil.handleKey(eventID))
			{
				GameCanvas.advanceState();
			}
		}

		if (screenAction == 2)
		{
			DeviceUtil.paint(GameCanvas.gfx);
		}
	}

	public static void serviceScreen(int screenAction)
	{

		if (screenAction == 0)
		{

			// Opens DeviceUtil's default view; the update and paint phases work as in bonusScreen.
			DeviceUtil.openDefault();
		}
		if (screenAction == 1)
		{

			int eventID = 0;

			boolean isSolved = false;
			// Same key-to-event priority as bonusScreen. The two chains must change
			// together.
			if ((GameCanvas.keysPressed & (1 << 14)) != 0)
			{
				eventID = 21; 
			}
			else if ((GameCanvas.keysPressed & (1 << 17)) != 0)
			{
				eventID = 32; 
			}
			else if ((GameCanvas.keysPressed & (1 << 15)) != 0)
			{
				eventID = 23; 
			}
			else if ((GameCanvas.keysPressed & (1 << 16)) != 0)
			{
				eventID = 24; 
			}
			else if ((GameCanvas.keysPressed & (1 << 13)) != 0)
			{
				eventID = 25; 
			}
			else if ((GameCanvas.keysPressed & (1 << 18)) != 0)
			{
				eventID = 25; 
			}
			else if ((GameCanvas.keysPressed & (1 << 12)) != 0)
			{
				eventID = 26; 
			}
			else if ((GameCanvas.keysPressed & (1 << 2)) != 0) 
			{
				eventID = 21; 
			}
			else if ((GameCanvas.keysPressed & (1 << 4)) != 0) 
			{
				eventID = 23; 
			}
			else if ((GameCanvas.keysPressed & (1 << 5)) != 0) 
			{
				eventID = 25; 
			}
			else if ((GameCanvas.keysPressed & (1 << 6)) != 0) 
			{
				eventID = 24; 
			}
			else if ((GameCanvas.keysPressed & (1 << 8)) != 0) 
			{
				eventID = 32; 
			}

			if (isSolved = DeviceUtil.handleKey(eventID))
			{
				GameCanvas.advanceState();
			}
		}

		if (screenAction == 2)
		{
			DeviceUtil.paint(GameCanvas.gfx);
		}
	}

}
