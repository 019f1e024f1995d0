/*
 * Runs the game's menu, result, help, records, profile and confirm screens as static handlers that
 * each take a phase number. Phase 0 sets a screen up, 1 runs its update and input, 2 paints it,
 * and 3 tears it down; confirmScreen repaints the screen below by calling GameCore.paintState(2).
 * Handlers share state through GameCore's scratch and labels arrays, its nextState/currentState
 * pair and save bytes, plus the static fields here. Navigation goes through GameCore's screen
 * stack, and a confirm answer comes back through pendingAction, which the calling screen reads on
 * its next update. Helpers at the end draw stepped gradients, bands and thermometer gauges on a
 * 128 by 116 canvas.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Every member is static. Screens talk to each other by writing these fields before a screen
 * change and reading them in the next screen's phase 0 or 1.
 */
public final class ScreenManager
{
    /**
     * Screen id read from GameCore.currentScreen() in loadingScreen phase 0. Phase 3 and
     * unloadScreen test it again later, so nothing should change it between those phases.
     */
    public static int screenId;
    /**
     * World index whose background layers and colours were last set up. loadingScreen compares it
     * with GameCore.worldIndex to decide whether to rebuild them and stores the world in phase 3.
     * mainMenuScreen sets it to 6 together with worldIndex 6, so the menu's world counts as
     * already loaded.
     */
    public static int lastLevelId;
    /**
     * Two colours per world. Entry worldIndex*2 becomes GameCore.highlightColor and the next entry
     * becomes GameCore.panelColor, so the ten values cover world indices 0 to 4. World 3, for
     * example, uses entries 6 and 7.
     */
    public static final int[] colorPalette = {
            18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967
    };
    /**
     * Counts phase 1 calls of unloadScreen after phase 0 zeroes it. The screen advances once the
     * counter has reached 5.
     */
    public static int idleTicks;
    /**
     * Bit pattern of the cheat steps matched so far; it always holds one of the cheatKeyStates
     * values. A wrong key does not reset it. It goes back to 0 only after the whole sequence
     * completes.
     */
    static int cheatProgress;
    /**
     * Progress value that means the sequence is complete; it equals cheatKeyStates[4].
     */
    static int cheatTarget = 15;
    /**
     * Key bits tested by step number. The matching loop starts at step 1, so entry 0 is never
     * read. Steps 1 and 2 test the same bit, 2.
     */
    static int[] cheatKeyMasks = {
            2, 2, 8, 64, 512
    };
    /**
     * Progress expected after step i. Step i is accepted when the progress masked with entry i
     * equals entry i-1. From progress 3, a press of bit 8 gives 3 & 7 == 3, so progress becomes 7.
     */
    static int[] cheatKeyStates = {
            0, 1, 3, 7, 15
    };
    /**
     * Frames left for the cheat on/off banner painted by mainMenuScreen. It is set to 10 when the
     * sequence completes and counted down in phase 2.
     */
    static int cheatFlashTicks = 0;
    /**
     * True while the pause menu is open. helpScreen and recordsScreen test it to draw over the
     * game and to keep their navigation state. pauseMenuScreen clears it around calls to
     * playSound(13) and then sets it again.
     */
    public static boolean menuOpen;
    /**
     * Seven pause-menu labels, built in pauseMenuScreen phase 0 and dropped in phase 3.
     */
    public static String[] menuItems;
    /**
     * Scroll offset of the about text. It grows while drawWrapped reports more text and returns to
     * 0 at the end, so the text loops.
     */
    public static int scrollOffset;
    /**
     * Application version property followed by a "|" separator. aboutScreen puts it in place of
     * the "X.X.X" marker. It is evaluated during class initialisation, so the application instance
     * must already exist the first time ScreenManager is used.
     */
    public static final String versionSuffix = new StringBuffer()
            .append(((MIDlet) GloftMBRC.instance).getAppProperty("MIDlet-Version")).append("|").toString();
    /**
     * Index of the first of the three visible rows in the options list. It is used when the list
     * has more than three items.
     */
    public static int listScrollTop;
    /**
     * Colour table read at even indices (category << 1) for the five category bars and graph
     * lines; category 2, for example, uses entry 4.
     */
    public static int[] levelColors = {
            44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199, 16711935, 0
    };
    /**
     * Set in dailyResultScreen phase 2. It is true when the new rank index is above the old one
     * and not negative, or when cheat mode is on, and it gates the rank panel in state 5.
     */
    public static boolean canScrollDown;
    /**
     * Highlighted option, shared by the statistics pager (0 to 3) and by the two-option prompt at
     * the end of the result screens (0 or 1). Those prompts reset it to 0 when it lies outside
     * 0..1.
     */
    public static int pagerSelection;
    /**
     * Extra rank steps added to maxRankIndex by left/right keys while cheat mode is on in
     * dailyResultScreen state 5.
     */
    public static int rankOffset;
    /**
     * X position of the scrolling rank title. It is decremented once per paint and reset to 128
     * when the text has fully left the strip or lies right of the screen.
     */
    public static int textScrollX = 128;
    /**
     * Running sum of GameCore.frameDelta in soundPromptScreen. When it passes 1000, the screen
     * moves from its message to the choice.
     */
    public static int introTimer;
    /**
     * 0 while the sound prompt's opening message shows, 1 once the two-option choice is active.
     */
    public static int introPhase;
    /**
     * Choice confirmed on the sound prompt: 1 for the second option. titleScreen then turns sound
     * off when it starts.
     */
    public static int resumeFlag;
    /**
     * Text ids for the sound prompt's question and its two option lines, set to 196, 197 and 198
     * by startupScreen. soundPromptScreen preselects the second option when the first id is 196.
     */
    public static int menuTextIdA;
    public static int menuTextIdB;
    public static int menuTextIdC;
    /**
     * Help page state: [0] category 0..6, [1] entry within that category, [2] scroll offset of the
     * body text, [3] which header row has focus (0 category, 1 entry), [4] pixel width of the
     * focused title, used to place the arrows.
     */
    public static int[] menuState;
    /**
     * Help strings: 0–6 category titles, 7–25 entry names, 26–44 body texts, each built from two
     * texts joined by "||".
     */
    public static String[] menuLabels;
    /**
     * Records page state: [0] world 0..4, [1] stage 0..2, [3] focused row, [4] title width plus
     * 14, used to place the arrows.
     */
    public static int[] submenuState;
    /**
     * Records strings: 0–4 world titles and 5–19 level names, indexed as 5 + 3 * world + stage.
     */
    public static String[] submenuLabels;
    /**
     * Answer returned by confirmScreen: 0 none, 1 left soft key, 2 right soft key or the timed
     * close of notice 278. The caller reads it on its next update and sets it back to 0.
     */
    public static int pendingAction;
    /**
     * Text id that confirmScreen shows. Callers also test it to tell which question was answered:
     * 277 is the reset question in optionsScreen, and 278 is the timed notice that follows a
     * reset.
     */
    public static int pendingScreen;
    /**
     * Running frameDelta total for the timed confirm notice; the notice closes after the total
     * passes 1500.
     */
    public static int timerAccum;
    /**
     * Editable copy of the profile name. It is reused across visits by clearing and refilling it,
     * and refreshed from GameCore.nameEdit after each updateTextInput call.
     */
    public static StringBuffer nameBuffer;
    /**
     * Name as it was on the previous update, or null right after setup. Its length is compared
     * with the buffer's to detect the name becoming empty or non-empty.
     */
    public static String nameSnapshot;
    /**
     * Profile sub-state to open and return from. It is -1 by default and -2 on the first-play
     * path. It is 0, 2 or 4 (menuSelection * 2) when optionsScreen edits a single field.
     * profileScreen sets it back to -1 in phase 3.
     */
    public static int returnScreen = -1;
    public static final byte[] daysInMonth;
    /**
     * Title paints counted so far; titleScreen accepts a key once this count has passed 5.
     */
    static int frameTicks;
    static boolean introDone;
    /**
     * Set when the main menu's last item opens confirm 274. While it is set, phase 2 draws no
     * highlight on the scrolling item.
     */
    static boolean hintShown;
    /**
     * World index for which updateThemeGradient last set the gradient; -1 forces the next call to
     * recompute it.
     */
    static int lastLevelShown;
    /**
     * True when the current day differs from the day stored in save byte 641, which
     * dailyResultScreen writes. It is passed to the main menu score badge.
     */
    static boolean isNewRecord;
    /**
     * Save byte 545. It is the enable mask for the one-entry list scoreSlotsA, and state 3 refuses
     * to pick that list while it is 0.
     */
    static int prevLevelCount;
    /**
     * Save byte 546, with the same two roles for the three-entry list scoreSlotsB.
     */
    static int selectedIndex;
    /**
     * 100 minus the average of the newest pair of test bytes, drawn as the small thermometer in
     * main menu state 5.
     */
    static int meterValue;
    /**
     * Level screen ids offered when state 3 confirms with isContinue true.
     */
    static int[] scoreSlotsA;
    /**
     * Level screen ids offered by the other option of state 3.
     */
    static int[] scoreSlotsB;
    /**
     * The list chosen in state 3. State 8 compares it by reference with scoreSlotsA to pick the
     * enable mask.
     */
    static int[] activeSlots;
    /**
     * Main menu state that the back key in the difficulty menu returns to during a new game: 10
     * after choosing a world, 2 after the random choice.
     */
    static int nextStage;
    /**
     * Horizontal offset added to the theme icons. A turn sets it to 29 or -29, and later updates
     * halve it toward 0, so the row slides into place.
     */
    static int pulseOffset;
    /**
     * Position in the six-icon theme ring, 0..5. selectedTheme adds 2 to get the icon in the
     * middle slot.
     */
    static int rotationIndex;
    /**
     * True when the play menu's first option was chosen; it switches states 2 and 3 to the theme
     * ring.
     */
    static boolean isNewGame;
    /**
     * Which of the two level lists is highlighted in state 3 when not starting a new game.
     */
    static boolean isContinue;
    /**
     * Level screen id about to be started, equal to 15 + world * 3 + stage.
     */
    static int pendingSlot;
    /**
     * Marks that the second daily prompt text has been shown; the next key then leaves state 14.
     */
    static boolean promptShown;
    /**
     * Set when the pause menu acts on a confirm answer. The next paint is skipped once and clears
     * it.
     */
    static boolean actionDone;
    /**
     * True while nextLevelScreen plays the award animation on reaching world 3; it gates that
     * screen's paint.
     */
    static boolean bonusPending;
    /**
     * Pairs of level screen id and game variant, set up in the static block.
     */
    static int[] unlockSequence;
    /**
     * Index of the current pair in unlockSequence. It is -1 before the first pair because
     * unlockScreen increments it before reading.
     */
    static int unlockIndex;
    /**
     * Tutorial pairs of level screen id and game variant.
     */
    static int[] startSequence;
    /**
     * Current tutorial pair. -1 makes tutorialScreen show its introduction before the first step.
     */
    static int startIndex;
    /**
     * Counter advanced on each tutorial update and set back to 0 if it overflows to a negative
     * value.
     */
    static int idleAnimTicks;
    /**
     * Set when the last tutorial step is queued. The main menu then restarts its music even when
     * arriving from screen 44, and clears the flag.
     */
    static boolean tutorialPending;
    /**
     * False until the first key on the graph screen. Before that, left/right do not change the
     * graph and the title with arrows is hidden.
     */
    static boolean inputArmed;
    /**
     * Nine test history values computed as 100 minus save bytes 547..555.
     */
    static byte[] bestTimes;
    /**
     * Nine values computed the same way from save bytes 556..564.
     */
    static byte[] bestScores;
    /**
     * Set by graphScreen before returning to screen 14 or 140. The result screens then skip
     * saving, jump straight to their final prompt and clear the flag.
     */
    static boolean isRetry;
    /**
     * Statistics labels, left aligned, with "|" between lines.
     */
    static String statsTextA;
    /**
     * Statistics values, right aligned, each placed one line below its label.
     */
    static String statsTextB;
    /**
     * Scroll offset of the statistics text; it grows while text remains and then restarts at 0.
     */
    static int statsScroll;
    /**
     * Wraps within 0..2 on left/right in stats sub-state 2.
     */
    static int inputState;
    static int playerStats;
    static String playerName;
    /**
     * Rank title index computed as (rating + 1) / 5 - 1. Ratings 4 to 8 give 0, and 99 or 100 give
     * 19. Below 4 the result is -1 and no title applies.
     */
    static int bestLevelIndex;
    /**
     * Rating stored in the newest history entry.
     */
    static int bestRating;
    /**
     * statsScreen page: 0 builds the pager labels, 1 is the pager, 2 the statistics text, 3 the
     * player rank.
     */
    static int subState;
    /**
     * True when the score matched or beat a record that was already above zero.
     */
    static boolean isNewBest;
    /**
     * Stored record for the level, stage and difficulty just played.
     */
    static int bestScoreTarget;
    /**
     * True until the award animation in dailyResultScreen has finished.
     */
    static boolean celebratePending;
    /**
     * Set when a result screen opens and cleared on the first paint of its rank state.
     */
    static boolean introActive;
    /**
     * Category indices with the lowest and highest daily score, and those scores. They start at 6,
     * Integer.MAX_VALUE and 0, so the first category always replaces the minimum.
     */
    static int minLevelIndex;
    static int maxLevelIndex;
    static int minScore;
    static int maxScore;
    /**
     * True while dailyResultScreen is open, from its phase 0 to its phase 3.
     */
    static boolean scoreScreenActive;
    /**
     * Set once sound 7 has played as the current-score badge reaches the centre.
     */
    static boolean barWarned;
    /**
     * Rank index of the new rating plus rankOffset; dailyResultScreen forces it to 0 when it falls
     * outside 0..19.
     */
    static int maxRankIndex;
    /**
     * Rank index of the previous rating.
     */
    static int rankIndex;
    /**
     * Key presses counted in the rank state: 1 starts the marquee, 2 restarts it and shows the
     * dialog, 3 moves on.
     */
    static int confirmCount;
    /**
     * Slide distance of the score badges. After the rating animation ends it grows faster the
     * larger it gets, up to 128.
     */
    static int barOffset;
    /**
     * Values of the two test result bars. testResultScreen overwrites both entries with save ints
     * 568 and 574 divided by 3.
     */
    static final int[] barTargets;
    static final int[] barColors;
    static final int[] barAccents;
    /**
     * Percent the test meter settles on: 100 minus the average of the newest pair of test bytes,
     * clamped to 0..100.
     */
    static int targetPercent;
    /**
     * Percent currently shown. It starts at 100 and eases toward targetPercent.
     */
    static int displayPercent;
    /**
     * Percent derived from the tutorial score. firstTestResultScreen stores it for all five
     * categories and as the new rating.
     */
    static int basePercent;
    /**
     * Start colour channels, scaled by 256 (8.8 fixed point) by initGradientArea.
     */
    static int fillR;
    static int fillG;
    static int fillB;
    /**
     * End colour channels in the same scaled form.
     */
    static int fillEndR;
    static int fillEndG;
    static int fillEndB;
    /**
     * Band height in pixels; initGradientArea stores 1 when 0 is passed.
     */
    static int stepSize;
    /**
     * Left and right edges of the gradient bands.
     */
    static int gradX0;
    static int gradX1;
    /**
     * Top and bottom of the gradient range.
     */
    static int gradY0;
    static int gradY1;
    /**
     * Number of whole bands in the range, used as the divisor for the per-band colour steps.
     */
    static int stepCount;
    /**
     * Amount subtracted from each scaled channel per band.
     */
    static int stepR;
    static int stepG;
    static int stepB;
    /**
     * Checked by helpScreen phase 2 before it draws the backdrop and body text.
     */
    static boolean ready;

    static {
        final String[] letters = {
                "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
                "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
                "U", "V", "W", "X", "Y", "Z", "0", "1", "2", "3",
                "4", "5", "6", "7", "8", "9"
        };
        daysInMonth = new byte[] {
                31, 29, 31, 30, 31, 30, 31, 31, 30, 31,
                30, 31
        };
        final String[] linkUrls = {
                ((MIDlet) GloftMBRC.instance).getAppProperty("URL-PHBJ"),
                ((MIDlet) GloftMBRC.instance).getAppProperty("URL-LMNS"),
                ((MIDlet) GloftMBRC.instance).getAppProperty("URL-PSDK"),
                ((MIDlet) GloftMBRC.instance).getAppProperty("URL-BRAIN"),
                ((MIDlet) GloftMBRC.instance).getAppProperty("URL-OPERATOR")
        };
        ScreenManager.hintShown = false;
        // -1 makes the first updateThemeGradient call set the gradient whatever the world index
        // is.
        ScreenManager.lastLevelShown = -1;
        ScreenManager.scoreSlotsA = new int[] { 26 };
        ScreenManager.scoreSlotsB = new int[] { 28, 20, 17 };
        ScreenManager.rotationIndex = 0;
        ScreenManager.actionDone = false;
        // Four pairs of (level screen id, game variant). unlockScreen reads pair unlockIndex, and
        // the fourth pair, at index 3, is followed by screen 140 instead of 100.
        ScreenManager.unlockSequence = new int[] { 26, 1, 28, 2, 20, 2, 17, 2 };
        // Five tutorial pairs of (level screen id, game variant). nextTutorialStep reads pair
        // startIndex, and the fifth, at index 4, is followed by screens 141 and 44.
        ScreenManager.startSequence = new int[] { 24, 0, 19, 0, 23, 0, 16, 0, 27, 0 };
        ScreenManager.tutorialPending = false;
        // testResultScreen replaces these start values before the bars are drawn.
        barTargets = new int[] { 800, 500 };
        barColors = new int[] { 16776960, 16711680 };
        barAccents = new int[] { 16777114, 16751258 };
        final int[] levelColor0 = { 3692177, 8794430, 7689500, 2973241, 9253345 };
        final int[] levelColor1 = { 3957247, 10892089, 14925343, 3397177, 10050038 };
        final int[] levelColor2 = { 6210303, 16729689, 16765505, 9699169, 6098851 };
        final int[] levelColor3 = { 435199, 14241374, 11824433, 1292120, 10050038 };
        final int[] levelColor4 = { 418553, 12331838, 8668439, 166461, 6098851 };
        final int[] levelColor5 = { 7328255, 15967151, 15969657, 6091920, 13280255 };
        ScreenManager.ready = true;
    }

    /**
     * Prepares GameCore's loading lists for the screen being entered. Phase 0 decides which
     * background, colours, resources and animations to request, phase 1 waits for
     * GameCore.isLoaded(), phase 2 draws the loading view, and phase 3 records the loaded world so
     * a later load of the same world can skip the rebuild.
     */
    public static final void loadingScreen(final int phase) {
        if (phase == 0) {
            ScreenManager.screenId = GameCore.currentScreen();
            // Background and colours are rebuilt when entering screen 6, when the world changed
            // since the last load, or for screens 8 to 12. Otherwise the previous setup stays in
            // place.
            if (ScreenManager.screenId == 6 || ScreenManager.lastLevelId != GameCore.worldIndex || (ScreenManager.screenId >= 8 && ScreenManager.screenId <= 12)) {
                // Three cases: game worlds, screen 8 with its own fixed colours, and screens 6 and
                // 9 to 12 with a different fixed highlight.
                if (ScreenManager.screenId != 6 && (ScreenManager.screenId < 8 || ScreenManager.screenId > 12)) {
                    if (GameCore.worldIndex < 6) {
                        int unused = 0;
                        GameCore.backgroundLayerCount = 1;
                        GameCore.backgroundLayers = new int[] { 21, 1 };
                        // Worlds 0 to 4 get their own gradient pair. Any other world keeps
                        // whatever gradient was set before, unlike updateThemeGradient, which
                        // falls back to world 0's pair.
                        switch (GameCore.worldIndex) {
                            case 0: {
                                GameCore.gradientTop = 12254207;
                                GameCore.gradientBottom = 3187197;
                                break;
                            }
                            case 1: {
                                GameCore.gradientTop = 16376288;
                                GameCore.gradientBottom = 15557710;
                                break;
                            }
                            case 2: {
                                GameCore.gradientTop = 16377803;
                                GameCore.gradientBottom = 12290841;
                                break;
                            }
                            case 3: {
                                GameCore.gradientTop = 13434850;
                                GameCore.gradientBottom = 445573;
                                break;
                            }
                            case 4: {
                                GameCore.gradientTop = 15523580;
                                GameCore.gradientBottom = 13392636;
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        // Guards the palette lookup: a negative world index would index before the
                        // array.
                        if (GameCore.worldIndex >= 0) {
                            GameCore.highlightColor = ScreenManager.colorPalette[GameCore.worldIndex << 1];
                            GameCore.panelColor = ScreenManager.colorPalette[(GameCore.worldIndex << 1) + 1];
                        }
                    }
                }
                else if (ScreenManager.screenId == 8) {
                    GameCore.backgroundLayerCount = 1;
                    GameCore.backgroundLayers = new int[] { 21, 1 };
                    GameCore.highlightColor = 5328205;
                    GameCore.panelColor = 6858447;
                }
                else {
                    GameCore.backgroundLayerCount = 1;
                    GameCore.backgroundLayers = new int[] { 21, 1 };
                    GameCore.highlightColor = 16089387;
                    GameCore.panelColor = 6858447;
                }
            }
            // Per-screen loading lists. resources holds two ints per resource, and resourceCount
            // says how many of those pairs to use. Case 6, for example, lists three pairs.
            switch (ScreenManager.screenId) {
                case 2: {
                    GameCore.soundCount = 16;
                    // soundTable holds two ints per counted sound: 16 sounds in 32 entries.
                    GameCore.soundTable = new int[] { 5, 11, 15, 255, 2, 1, 9, 4, 8, 5, 7, 5, 4, 1, 3, 15, 6, 4, 10, 1, 11, 3, 14, 1, -1, 0, 18, -1, 1, 1, 19, -1 };
                    break;
                }
                case 3: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 0, 1 };
                    GameCore.extraResourceCount = 2;
                    // The first extra resource id depends on save byte 20: 42 plus that byte.
                    GameCore.extraResources = new int[] { 42 + GameCore.getByte(20), 16 };
                    GameCore.cacheEnabled = false;
                    break;
                }
                case 5: {
                    GameCore.resourceCount = 2;
                    GameCore.resources = new int[] { 43, 1, 44, 1 };
                    GameCore.animationCount = 1;
                    // animationIds and animationSlots are parallel arrays sized by animationCount.
                    // Entries not assigned below stay 0.
                    GameCore.animationIds = new int[GameCore.animationCount];
                    GameCore.animationSlots = new int[GameCore.animationCount];
                    GameCore.animationIds[0] = 24;
                    GameCore.animationSlots[0] = 0;
                    GameCore.cacheEnabled = false;
                    break;
                }
                case 6: {
                    GameCore.resourceCount = 3;
                    GameCore.resources = new int[] { 22, 1, 23, 1, 49, 1 };
                    GameCore.animationCount = 5;
                    GameCore.animationIds = new int[GameCore.animationCount];
                    GameCore.animationSlots = new int[GameCore.animationCount];
                    GameCore.animationIds[0] = 24;
                    GameCore.animationSlots[0] = 3;
                    GameCore.animationIds[1] = 60;
                    GameCore.animationSlots[1] = 0;
                    GameCore.animationSlots[2] = 1;
                    GameCore.animationIds[3] = 61;
                    GameCore.animationSlots[3] = 2;
                    break;
                }
                case 8: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 22, 1 };
                    GameCore.animationCount = 2;
                    GameCore.animationIds = new int[GameCore.animationCount];
                    GameCore.animationSlots = new int[GameCore.animationCount];
                    GameCore.animationIds[0] = 60;
                    GameCore.animationSlots[0] = 0;
                    break;
                }
                case 9: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 22, 1 };
                    GameCore.animationCount = 2;
                    GameCore.animationIds = new int[GameCore.animationCount];
                    GameCore.animationSlots = new int[GameCore.animationCount];
                    GameCore.animationIds[0] = 60;
                    GameCore.animationSlots[0] = 0;
                    break;
                }
                case 10: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 22, 1 };
                    GameCore.animationCount = 2;
                    GameCore.animationIds = new int[GameCore.animationCount];
                    GameCore.animationSlots = new int[GameCore.animationCount];
                    GameCore.animationIds[0] = 60;
                    GameCore.animationSlots[0] = 0;
                    break;
                }
                case 13: {
                    GameCore.resourceCount = 2;
                    GameCore.resources = new int[] { 46, 1, 47, 3 };
                    break;
                }
                // Screens 14, 140 and 141 share one list. With resourceCount 3, the fourth pair
                // (49, 1) is read only for screen 140, which raises the count to 4.
                case 14:
                case 140:
                case 141: {
                    GameCore.resourceCount = 3;
                    if (ScreenManager.screenId == 140) {
                        ++GameCore.resourceCount;
                    }
                    GameCore.resources = new int[] { 22, 1, 13, 1, 48, 1, 49, 1 };
                    GameCore.animationCount = 10;
                    GameCore.animationIds = new int[GameCore.animationCount];
                    GameCore.animationSlots = new int[GameCore.animationCount];
                    GameCore.animationIds = new int[GameCore.animationCount];
                    GameCore.animationSlots = new int[GameCore.animationCount];
                    GameCore.animationIds[1] = 60;
                    GameCore.animationSlots[1] = 0;
                    GameCore.animationIds[3] = 61;
                    GameCore.animationSlots[3] = 2;
                    GameCore.animationIds[8] = 62;
                    GameCore.animationSlots[8] = 4;
                    break;
                }
                case 15: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 28, 1 };
                    break;
                }
                case 16: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 27, 255 };
                    break;
                }
                case 17: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 51, 1 };
                    break;
                }
                case 18: {
                    GameCore.resourceCount = 3;
                    GameCore.resources = new int[] { 36, 255, 37, 255, 38, 255 };
                    break;
                }
                case 19: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 40, 1 };
                    break;
                }
                case 20: {
                    GameCore.resourceCount = 2;
                    GameCore.resources = new int[] { 25, 255, 26, 15 };
                    break;
                }
                case 21: {
                    GameCore.resourceCount = 2;
                    GameCore.resources = new int[] { 33, 255, 34, 1 };
                    break;
                }
                case 22: {
                    GameCore.resourceCount = 2;
                    GameCore.resources = new int[] { 30, 1, 31, 1 };
                    break;
                }
                // These screens load no resources.
                case 23:
                case 28:
                case 29: {
                    GameCore.resourceCount = 0;
                    GameCore.resources = new int[0];
                    break;
                }
                case 24: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 39, 255 };
                    break;
                }
                case 25: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 32, 255 };
                    break;
                }
                case 26: {
                    GameCore.resourceCount = 1;
                    GameCore.resources = new int[] { 41, 1 };
                    break;
                }
                case 27: {
                    GameCore.resourceCount = 0;
                    GameCore.resources = new int[0];
                    break;
                }
                // Screens with no case of their own, and screens 3, 5, 55 and 105, turn
                // GameCore.cacheEnabled off. The other listed cases leave it as it was.
                case 55: {
                    GameCore.cacheEnabled = false;
                    break;
                }
                case 105: {
                    GameCore.soundCount = 16;
                    GameCore.soundTable = new int[] { 5, 11, 15, 255, 2, 1, -1, 4, -1, 5, -1, 5, -1, 1, -1, 15, -1, 4, -1, 1, -1, 3, -1, 1, -1, 0, -1, -1, -1, 1, -1, -1 };
                    GameCore.cacheEnabled = false;
                    break;
                }
                default: {
                    GameCore.cacheEnabled = false;
                    break;
                }
            }
            // Level screens 15 to 29 replace the animation table with 15 slots and stop the music.
            // This runs after the switch, so it overrides any animation list set there.
            if (ScreenManager.screenId >= 15 && ScreenManager.screenId <= 29) {
                GameCore.animationCount = 15;
                GameCore.animationIds = new int[GameCore.animationCount];
                GameCore.animationSlots = new int[GameCore.animationCount];
                GameCore.animationIds[0] = 53;
                GameCore.animationSlots[0] = 7;
                GameCore.animationIds[1] = 54;
                GameCore.animationSlots[1] = 6;
                GameCore.animationIds[2] = 55;
                GameCore.animationSlots[2] = 8;
                GameCore.animationIds[3] = 56;
                GameCore.animationSlots[3] = 4;
                GameCore.animationIds[4] = 57;
                GameCore.animationSlots[4] = 5;
                GameCore.animationIds[5] = 58;
                GameCore.animationSlots[5] = 2;
                GameCore.animationIds[6] = 59;
                GameCore.animationSlots[6] = 2;
                GameCore.animationIds[11] = 60;
                GameCore.animationSlots[11] = 0;
                GameCore.animationIds[13] = 61;
                GameCore.animationSlots[13] = 1;
                GameCore.stopSound();
            }
        }
        // Phase 1 advances as soon as GameCore reports that loading has finished.
        if (phase == 1 && GameCore.isLoaded()) {
            GameCore.nextScreen();
        }
        if (phase == 2) {
            // Hides both soft keys while the loading view shows.
            GameCore.setSoftKeys(-5, -5);
            GameCore.drawLoading(GameCore.graphics);
        }
        if (phase == 3) {
            // Repeats the phase 0 condition with the saved screenId and stores the world, so the
            // next load of the same world skips the rebuild.
            if (ScreenManager.screenId == 6 || ScreenManager.lastLevelId != GameCore.worldIndex || (ScreenManager.screenId >= 8 && ScreenManager.screenId <= 12)) {
                ScreenManager.lastLevelId = GameCore.worldIndex;
            }
            // Clears UiHelper's cache once loading is complete.
            UiHelper.flushCache();
        }
    }
    
    /**
     * Frees what the previous screen loaded. Phase 0 releases resources and, on screen 6 or after
     * a world change, drops animation image data and background layers. Phase 1 then waits before
     * advancing.
     */
    public static final void unloadScreen(final int phase) {
        if (phase == 0) {
            GameCore.releaseResources();
            if (ScreenManager.screenId == 6 || ScreenManager.lastLevelId != GameCore.worldIndex) {
                // Clears each animation's image data before dropping the array.
                for (int i = 0; GameCore.animations != null && i < GameCore.animations.length; ++i) {
                    if (GameCore.animations[i] != null) {
                        GameCore.animations[i].imageData = null;
                    }
                }
                GameCore.animations = null;
                GameCore.backgroundLayers = null;
            }
            UiHelper.flushCache();
            ScreenManager.idleTicks = 0;
        }
        // Post-increment: calls seeing 0 to 4 return, and the sixth phase 1 call, which sees 5,
        // advances.
        if (phase == 1 && ScreenManager.idleTicks++ >= 5) {
            GameCore.nextScreen();
        }
    }
    
    /**
     * Advances to the next screen as soon as it is entered.
     */
    public static final void skipScreen(final int phase) {
        if (phase == 0) {
            GameCore.nextScreen();
        }
    }
    
    /**
     * Sets the sound prompt's three text ids and pushes screens 55, 2 and 5 before advancing.
     */
    public static final void startupScreen(final int phase) {
        if (phase == 0) {
            // soundPromptScreen checks menuTextIdA against 196 to preselect the second option.
            ScreenManager.menuTextIdA = 196;
            ScreenManager.menuTextIdB = 197;
            ScreenManager.menuTextIdC = 198;
            GameCore.pushScreen(55, true);
            GameCore.pushScreen(2, true);
            GameCore.pushScreen(5, true);
            GameCore.nextScreen();
        }
    }
    
    /**
     * Shows the splash image on black until a counter passes 500, then queues screen 105.
     */
    public static final void splashScreen(final int phase) {
        if (phase == 0) {
            // scratch[0] is the splash counter; phase 0 replaces the scratch array so the counter
            // starts at 0.
            GameCore.scratch = new int[1];
            GameCore.scratch[0] = 0;
            GameCore.graphics.setClip(0, 0, 128, 116);
            // Initialises PlatformLinks with the application instance early, so its hasMoreGames
            // flag is ready before the main menu builds its list.
            PlatformLinks.init(GloftMBRC.instance);
        }
        if (phase == 1) {
            GameCore.scratch[0]++;
            // The first 35 updates add 1 each. After that each update adds 1 plus frameDelta, so
            // the end depends on elapsed time. With a frameDelta of 50, about ten more updates
            // reach 500.
            if (GameCore.scratch[0] > 34) {
                GameCore.scratch[0] = (int) (GameCore.scratch[0] + GameCore.frameDelta);
                if (GameCore.scratch[0] > 500) {
                    GameCore.pushScreen(105, true);
                    GameCore.nextScreen();
                }
            }
        }
        if (phase == 2) {
            GameCore.graphics.setColor(0);
            GameCore.graphics.fillRect(0, 0, 128, 116);
            GameCore.graphics.setClip(0, 0, 128, 116);
            // Frame 0 of the first sprite, centred at (64, 58) on the 128 by 116 canvas.
            GameCore.sprites[0].paintFrame(GameCore.graphics, 0, 64, 58, 0, 0, 0);
        }
    }
    
    /**
     * Title screen: plays the title music, draws the title image with a press-key prompt, and
     * moves to screen 6 on a key once enough frames have been painted.
     */
    public static final void titleScreen(final int phase) {
        if (phase == 0) {
            // A confirmed second option on the sound prompt turns sound off here.
            if (ScreenManager.resumeFlag == 1) {
                GameCore.soundOn = false;
            }
            GameCore.graphics.setClip(0, 0, 128, 116);
            GameCore.playSound(0);
        }
        // Keys are ignored until phase 2 has set introDone, so an early press does not skip the
        // title.
        if (phase == 1 && ScreenManager.introDone && (GameCore.keysPressed | GameCore.keysHeld) != 0) {
            GameCore.stopSound();
            GameCore.pushScreen(6, true);
            GameCore.nextScreen();
        }
        if (phase == 2) {
            GameCore.graphics.setClip(0, 0, 128, 116);
            GameCore.sprites[0].drawFrame(GameCore.graphics, 0, 64, 58, 0, 0, 0);
            // frameTicks is checked before its increment, so the seventh paint, seeing 6, is the
            // first that sets introDone.
            if (ScreenManager.frameTicks > 5) {
                ScreenManager.introDone = true;
            }
            GameCore.fonts[0].setPalette(6);
            GameCore.drawPressKey(GameCore.fonts[0], 64, 98, 17);
            ++ScreenManager.frameTicks;
        }
    }
    
    /**
     * Sets GameCore's gradient pair for the current world, skipping the work when the world has
     * not changed since the last call. World indices other than 0 to 4, such as 5, 6 or -1, fall
     * back to world 0's pair, which is written before the switch.
     */
    static final void updateThemeGradient() {
        if (GameCore.worldIndex != ScreenManager.lastLevelShown) {
            GameCore.gradientTop = 12254207;
            GameCore.gradientBottom = 3187197;
            switch (GameCore.worldIndex) {
                case 0: {
                    GameCore.gradientTop = 12254207;
                    GameCore.gradientBottom = 3187197;
                    break;
                }
                case 1: {
                    GameCore.gradientTop = 16376288;
                    GameCore.gradientBottom = 15557710;
                    break;
                }
                case 2: {
                    GameCore.gradientTop = 16377803;
                    GameCore.gradientBottom = 12290841;
                    break;
                }
                case 3: {
                    GameCore.gradientTop = 13434850;
                    GameCore.gradientBottom = 445573;
                    break;
                }
                case 4: {
                    GameCore.gradientTop = 15523580;
                    GameCore.gradientBottom = 13392636;
                    break;
                }
                default: {
                    break;
                }
            }
            // Remembers the world so repeated calls from phase 2 return at once.
            ScreenManager.lastLevelShown = GameCore.worldIndex;
        }
    }
    
    /**
     * Maps a level screen id to its world: ids 15–17 give 0, 18–20 give 1, and so on up to 27–29,
     * which give 4. Any other id gives 6. Together with (id - 15) % 3 for the stage, screen 22
     * gives world 2, stage 1.
     */
    static final int themeForLevel(final int level) {
        switch (level) {
            case 15:
            case 16:
            case 17: {
                return 0;
            }
            case 18:
            case 19:
            case 20: {
                return 1;
            }
            case 21:
            case 22:
            case 23: {
                return 2;
            }
            case 24:
            case 25:
            case 26: {
                return 3;
            }
            case 27:
            case 28:
            case 29: {
                return 4;
            }
            default: {
                return 6;
            }
        }
    }
    
    /**
     * Icon index in the middle of the three shown theme icons. rotationIndex 3 gives 5, the random
     * choice; rotationIndex 4 gives 0.
     */
    static final int selectedTheme() {
        return (ScreenManager.rotationIndex + 2) % 6;
    }
    
    /**
     * Applies the theme picked in the new-game ring. Theme 5 picks a random world and stage and
     * jumps straight to the difficulty menu (state 12). Other themes set that world and open its
     * stage list (state 10). nextStage records where the difficulty menu's back key should lead.
     */
    static final void applyThemeChoice() {
        final int theme;
        if ((theme = selectedTheme()) == 5) {
            ScreenManager.nextStage = 2;
            // Masking with 0xFFFF makes the random value non-negative, so % 5 gives a world from 0
            // to 4.
            GameCore.worldIndex = (GameCore.random.nextInt() & 0xFFFF) % 5;
            int unused = 0;
            do {
                // Draws stages until the stage's bit is set in 0xF. Stages 0 to 2 all have their
                // bit set, so the first draw is kept.
                GameCore.stageIndex = (GameCore.random.nextInt() & 0xFFFF) % 3;
            } while ((0xF & 1 << GameCore.stageIndex) == 0);
            // labels[1] holds the chosen stage's name, here a fixed text for the random pick.
            // scratch[2] = 1 marks the random path.
            GameCore.labels[1] = GameCore.texts[73];
            GameCore.scratch[2] = 1;
            ScreenManager.pendingSlot = 15 + GameCore.worldIndex * 3 + GameCore.stageIndex;
            GameCore.nextState = 12;
        }
        else {
            ScreenManager.nextStage = 10;
            GameCore.worldIndex = theme;
            GameCore.scratch[2] = 0;
            GameCore.nextState = 10;
        }
        // Brings the gradient in line with the new world right away.
        updateThemeGradient();
    }
    
    /**
     * Starts the tutorial flow. startIndex -1 makes tutorialScreen phase 0 show its introduction
     * before the first step.
     */
    static final void startTutorial() {
        GameCore.tutorialMode = true;
        ScreenManager.startIndex = -1;
        GameCore.playMode = 0;
        GameCore.pushScreen(101, false);
        GameCore.nextScreen();
    }
    
    /**
     * Draws count menu rows 20 pixels apart from y down. The selected row uses buttonStyle and the
     * others style 5. Labels come from labels[4 + i], and rows whose bit in GameCore.unlockedMask
     * is clear get lock frame 30.
     */
    static final void drawLevelList(int y, final int buttonStyle, final int count) {
        int offsetX = 0;
        int anyLocked = 0;
        for (int i = 0; i < count; ++i) {
            // A row counts as locked when its own bit is missing from the mask. For example, mask
            // 5 locks row 1.
            if ((GameCore.unlockedMask & 1 << i) != 1 << i) {
                anyLocked = 1;
            }
        }
        // In state 9 with a locked row, the whole column moves 15 pixels left.
        if (9 == GameCore.currentState && anyLocked != 0) {
            offsetX = -15;
        }
        GameCore.fonts[0].setPalette(6);
        for (int i = 0; i < count; ++i) {
            if (i == GameCore.menuSelection) {
                GameCore.drawButton(110 + offsetX, y + 2 + 1, buttonStyle, true);
            }
            else {
                GameCore.drawButton(110 + offsetX, y + 2 + 1, 5, false);
            }
            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[4 + i], 55 + offsetX, y + 3 + 2, 20);
            if ((GameCore.unlockedMask & 1 << i) != 1 << i) {
                GameCore.sprites[0].drawFrame(GameCore.graphics, 30, 112, y + 2 - 2, 0, 0, 0);
            }
            y += 20;
        }
    }
    
    /**
     * Main menu and the new-game flow as one state machine in GameCore.nextState. Phase 1 copies
     * nextState into currentState first, so a state set on one update takes effect on the next.
     * States 0–1 are the main list, 2–3 the new/continue or theme choice, 4–5 the play/test menu,
     * 6–7 the new/continue question, 8–13 level, stage and difficulty choice, 14 the daily
     * message, and 15 the first-play path.
     */
    public static final void mainMenuScreen(final int phase) {
        if (phase == 0) {
            // Setup replaces scratch and labels, so their values from other screens are lost here.
            GameCore.animations[0].setPalette(0);
            GameCore.scratch = new int[3];
            GameCore.labels = new String[14];
            GameCore.nextState = 0;
            GameCore.worldIndex = 6;
            ScreenManager.lastLevelId = 6;
            GameCore.setSoftKeys(-5, -3);
            GameCore.updateClock();
            // Music restarts unless arriving from screen 44; tutorialPending forces the restart
            // even then.
            if (GameCore.lastScreen() != 44 || ScreenManager.tutorialPending) {
                ScreenManager.tutorialPending = false;
                GameCore.playSound(0);
            }
            GameCore.gameActive = false;
            GameCore.clearDialog();
            GameCore.setDialogPosition(85, 106);
            GameCore.setTextPosition(22, 137);
            GameCore.setCharacterPosition(22, 107);
            // The character list is built before openDialog; later states change only the dialog
            // text and positions.
            GameCore.addCharacter(0, 1);
            GameCore.addCharacter(3, 1);
            GameCore.addCharacter(0, 0);
            GameCore.openDialog();
            GameCore.setDialogFont(GameCore.fonts[0], 10);
            GameCore.tutorialMode = false;
            GameCore.gameVariant = 0;
            GameCore.testMode = false;
            ScreenManager.promptShown = false;
        }
        if (phase == 1) {
            GameCore.currentState = GameCore.nextState;
            GameCore.updateDialog();
            GameCore.updateSoftKeys();
            switch (GameCore.currentState) {
                case 0: {
                    GameCore.setSoftKeys(-5, -3);
                    // Rating stored in the newest history entry: entries are six bytes from save
                    // offset 481, with the rating at offset 5 and the entry count in byte 535.
                    GameCore.lastScore = GameCore.saveData[481 + GameCore.saveData[535] * 6 + 5];
                    int unused = 0;
                    // 2041 clears bits 1 and 2 of the 2047 mask, so menu items 1 and 2 stay
                    // disabled until save byte 646 is 1.
                    int enabledMask = 2041;
                    if (GameCore.getByte(646) == 1) {
                        enabledMask = 2047;
                    }
                    // The item count drops to 7 when PlatformLinks offers no extra-games link;
                    // that label is then left out of the list below.
                    GameCore.initMenu(0, 8 - (PlatformLinks.hasMoreGames ? 0 : 1), 0, enabledMask);
                    int itemCount = 0;
                    GameCore.labels[4 + itemCount++] = GameCore.texts[15];
                    GameCore.labels[4 + itemCount++] = GameCore.texts[20];
                    GameCore.labels[4 + itemCount++] = GameCore.texts[21];
                    if (PlatformLinks.hasMoreGames) {
                        GameCore.labels[4 + itemCount++] = GameCore.texts[293];
                    }
                    GameCore.labels[4 + itemCount++] = GameCore.texts[24];
                    GameCore.labels[4 + itemCount++] = GameCore.texts[25];
                    GameCore.labels[4 + itemCount++] = GameCore.texts[29];
                    GameCore.labels[4 + itemCount] = GameCore.texts[273];
                    // labels[2] is the placeholder name that state 10 gives to stages that are
                    // still locked.
                    GameCore.labels[2] = GameCore.texts[305];
                    // scratch[0] is the first item shown in the single scrolling slot of phase 2;
                    // it starts at 2.
                    GameCore.scratch[0] = 2;
                    GameCore.showDialog(false);
                    // pendingReturn 2, set by profileScreen, sends the menu straight back to
                    // options screen 12.
                    if (GameCore.pendingReturn == 2) {
                        GameCore.gotoScreen(12);
                    }
                    else if (GameCore.hasDailyMessage && GameCore.saveData[584] == 0) {
                        GameCore.nextState = 14;
                        GameCore.labels[3] = GameCore.getDailyMessage();
                        GameCore.scratch[1] = 0;
                        GameCore.hasDailyMessage = false;
                    }
                    else {
                        GameCore.nextState = 1;
                    }
                    GameCore.textScroll = 0;
                    break;
                }
                case 1: {
                    // A fixed key sequence toggles cheat mode and unlocks all content.
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0) {
                        for (int step = 1; step <= 4; ++step) {
                            // After a step matches, the loop goes on to the next step in the same
                            // update. Steps 1 and 2 share bit 2, so from progress 0 a single press
                            // of that key gives 1 and then 3.
                            if (((GameCore.keysPressed | GameCore.keysHeld) & ScreenManager.cheatKeyMasks[step]) != 0 && (ScreenManager.cheatProgress & ScreenManager.cheatKeyStates[step]) == ScreenManager.cheatKeyStates[step - 1]) {
                                ScreenManager.cheatProgress = ScreenManager.cheatKeyStates[step];
                                if (ScreenManager.cheatProgress == ScreenManager.cheatTarget) {
                                    GameCore.cheatEnabled = !GameCore.cheatEnabled;
                                    // Writes the unlock values straight into the save bytes and
                                    // rebuilds the menu with every item enabled.
                                    GameCore.setInt(541, -1);
                                    GameCore.setByte(545, 255);
                                    GameCore.setByte(546, 255);
                                    GameCore.setByte(646, 1);
                                    GameCore.initMenu(0, 8 - (PlatformLinks.hasMoreGames ? 0 : 1), 0, 2047);
                                    for (int slot = 0; slot < 4; ++slot) {
                                        GameCore.setByte(585 + slot, 15);
                                    }
                                    ScreenManager.cheatProgress = 0;
                                    // Shows the cheat banner for ten paints.
                                    ScreenManager.cheatFlashTicks = 10;
                                }
                            }
                        }
                    }
                    int selection = GameCore.menuSelection;
                    // Without the extra-games item every later label moves up by one, so the
                    // selection is shifted back to the full list's numbering: shown item 3 becomes
                    // case 4.
                    if (!PlatformLinks.hasMoreGames && selection >= 3) {
                        ++selection;
                    }
                    // A confirm answer is pending from the menu's own confirm screen. Only the
                    // right soft key on item 7 clears system flag bit 0 and stops the sound;
                    // either answer clears hintShown.
                    if (ScreenManager.pendingAction > 0) {
                        if (selection == 7) {
                            ScreenManager.hintShown = false;
                        }
                        if (ScreenManager.pendingAction == 2 && selection == 7) {
                            GameCore.systemFlags &= ~1;
                            GameCore.stopSound();
                        }
                        ScreenManager.pendingAction = 0;
                        GameCore.setSoftKeys(-5, -3);
                    }
                    else if (GameCore.isSelectPressed()) {
                        // Item 3 leaves for screen 56, so no click sound is played for it.
                        if (selection != 3) {
                            GameCore.playSound(3);
                        }
                        if (selection == 0) {
                            // After save byte 646 is 1, the first item opens the play/test menu.
                            // Before that it starts the tutorial if a profile exists, or goes to
                            // state 15.
                            if (GameCore.getByte(646) == 1) {
                                GameCore.nextState = 4;
                                break;
                            }
                            // A profile counts as complete when the name is not empty, byte 13 is
                            // not 2 and the year is not 1900; state 15 uses the same three checks.
                            if (GameCore.getString(7).length() != 0 && GameCore.getByte(13) != 2 && GameCore.getShort(14) != 1900) {
                                startTutorial();
                                break;
                            }
                            GameCore.nextState = 15;
                            GameCore.textScroll = 0;
                            GameCore.setSoftKeys(-5, -5);
                        }
                        else if (selection == 1) {
                            GameCore.playSound(3);
                            GameCore.playMode = 1;
                            GameCore.nextState = 6;
                        }
                        else if (selection == 2) {
                            GameCore.gotoScreen(1000);
                        }
                        else if (selection == 3) {
                            // Queues screen 56 and then screen 6 before advancing.
                            GameCore.pushScreen(56, false);
                            GameCore.pushScreen(6, true);
                            GameCore.nextScreen();
                        }
                        else if (selection == 4) {
                            GameCore.gotoScreen(12);
                            GameCore.textScroll = 0;
                        }
                        else if (selection == 5) {
                            GameCore.gotoScreen(11);
                        }
                        else if (selection == 6) {
                            GameCore.gotoScreen(10);
                        }
                        else if (selection == 7) {
                            // Records which confirm question is open, so the answer in the
                            // pendingAction branch above is read against item 7.
                            ScreenManager.hintShown = true;
                            ScreenManager.pendingScreen = 274;
                            GameCore.gotoScreen(41);
                        }
                    }
                    break;
                }
                case 2: {
                    // States 2 and 3 show world 0's gradient.
                    GameCore.worldIndex = 0;
                    updateThemeGradient();
                    // isContinue is reset each time state 2 runs, so the continue choice starts on
                    // the second option.
                    ScreenManager.isContinue = false;
                    GameCore.textScroll = 0;
                    GameCore.showDialog(true);
                    if (ScreenManager.isNewGame) {
                        GameCore.setDialogText("", GameCore.texts[586]);
                    }
                    else if (ScreenManager.isContinue) {
                        GameCore.setDialogText("", GameCore.texts[587]);
                    }
                    else {
                        GameCore.setDialogText("", GameCore.texts[588]);
                    }
                    GameCore.nextState = 3;
                    GameCore.setSoftKeys(-2, -3);
                    // Bytes 545 and 546 decide which of the two level lists may be chosen.
                    ScreenManager.prevLevelCount = GameCore.getByte(545);
                    ScreenManager.selectedIndex = GameCore.getByte(546);
                    GameCore.textScroll = 0;
                    break;
                }
                case 3: {
                    if (ScreenManager.isNewGame) {
                        GameCore.gameVariant = 0;
                    }
                    else {
                        // gameVariant is 0 for a new game, 1 for the isContinue list and 2 for the
                        // other list.
                        GameCore.gameVariant = (ScreenManager.isContinue ? 1 : 2);
                    }
                    if (GameCore.softKey == 1) {
                        GameCore.nextState = 6;
                    }
                    else if (ScreenManager.isNewGame) {
                        // Keys in mask 0x10040 turn the ring forward, and the icons start 29
                        // pixels to the right; mask 0x8010 turns it back from the left.
                        if ((GameCore.keysPressed & 0x10040) != 0) {
                            if (++ScreenManager.rotationIndex > 5) {
                                ScreenManager.rotationIndex = 0;
                            }
                            ScreenManager.pulseOffset = 29;
                            GameCore.playSound(1);
                        }
                        else if ((GameCore.keysPressed & 0x8010) != 0) {
                            ScreenManager.pulseOffset = -29;
                            if (--ScreenManager.rotationIndex < 0) {
                                ScreenManager.rotationIndex = 5;
                            }
                            GameCore.playSound(1);
                        }
                        else {
                            // Halves the offset toward 0. For negative values the shift rounds
                            // down, so 1 is added back: -29 goes to -14, -6, -2 and then 0; 29
                            // goes to 14, 7, 3, 1 and 0.
                            if (-1 == ScreenManager.pulseOffset) {
                                ScreenManager.pulseOffset = 0;
                            }
                            ScreenManager.pulseOffset >>= 1;
                            if (ScreenManager.pulseOffset < 0) {
                                ++ScreenManager.pulseOffset;
                            }
                        }
                        // The ring waits for the confirm keys (mask 0x40020) or the right soft key
                        // before applying the theme.
                        if ((GameCore.keysPressed & 0x40020) == 0 && GameCore.softKey != 2) {
                            break;
                        }
                        GameCore.playSound(3);
                        applyThemeChoice();
                    }
                    else if ((GameCore.keysPressed & 0x8010) != 0 && ScreenManager.prevLevelCount != 0) {
                        GameCore.playSound(1);
                        ScreenManager.isContinue = true;
                        GameCore.setDialogText("", GameCore.texts[587]);
                    }
                    else if ((GameCore.keysPressed & 0x10040) != 0 && ScreenManager.selectedIndex != 0) {
                        GameCore.playSound(1);
                        ScreenManager.isContinue = false;
                        GameCore.setDialogText("", GameCore.texts[588]);
                    }
                    else if ((GameCore.keysPressed & 0x40020) != 0 || GameCore.softKey == 2) {
                        if (ScreenManager.isContinue) {
                            ScreenManager.activeSlots = ScreenManager.scoreSlotsA;
                        }
                        else {
                            ScreenManager.activeSlots = ScreenManager.scoreSlotsB;
                        }
                        GameCore.nextState = 8;
                        GameCore.playSound(3);
                    }
                    break;
                }
                case 4: {
                    GameCore.initMenu(0, 2, 0, 255);
                    GameCore.labels[4] = GameCore.texts[613];
                    GameCore.labels[5] = GameCore.texts[614];
                    GameCore.textScroll = 0;
                    GameCore.showDialog(true);
                    GameCore.setTextPosition(22, 107);
                    GameCore.setDialogText("", GameCore.texts[612]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.nextState = 5;
                    GameCore.gameVariant = 0;
                    // Byte 565 is the index of the newest test result; bytes 547+i and 556+i hold
                    // its two parts.
                    final byte testSlot = GameCore.getByte(565);
                    // + binds tighter than >>, so the two bytes are averaged first. 40 and 20
                    // average to 30, giving a meter of 70.
                    ScreenManager.meterValue = 100 - (GameCore.getByte(547 + testSlot) + GameCore.getByte(556 + testSlot) >> 1);
                    GameCore.textScroll = 0;
                    break;
                }
                case 5: {
                    if (GameCore.isSelectPressed()) {
                        GameCore.playSound(3);
                        if (GameCore.soundOn) {
                            try {
                                // Blocks the thread for 500 ms while sound is on, before the
                                // screen changes.
                                Thread.sleep(500L);
                            }
                            catch (Exception ex) {}
                        }
                        final int selection;
                        if ((selection = GameCore.menuSelection) == 0) {
                            GameCore.playMode = 0;
                            // worldIndex -1 is set before queueing screen 7.
                            GameCore.worldIndex = -1;
                            GameCore.setTransition(1, 60);
                            GameCore.pushScreen(7, false);
                            GameCore.nextScreen();
                        }
                        else {
                            GameCore.playMode = 0;
                            // unlockIndex -1 makes unlockScreen's first increment start at pair 0.
                            ScreenManager.unlockIndex = -1;
                            GameCore.setTransition(1, 60);
                            GameCore.testMode = true;
                            // Zeroes the save values that testResultScreen later divides by 3 to
                            // get its two bar values and history bytes.
                            GameCore.setInt(568, 0);
                            GameCore.setShort(566, 0);
                            GameCore.setInt(574, 0);
                            GameCore.setShort(572, 0);
                            GameCore.pushScreen(100, true);
                            GameCore.nextScreen();
                        }
                    }
                    else if (GameCore.softKey == 1) {
                        GameCore.nextState = 0;
                    }
                    break;
                }
                case 6: {
                    GameCore.initMenu(0, 2, 0, 255);
                    GameCore.labels[4] = GameCore.texts[582];
                    GameCore.labels[5] = GameCore.texts[583];
                    GameCore.showDialog(true);
                    GameCore.setTextPosition(22, 107);
                    GameCore.setDialogText("", GameCore.texts[612]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.nextState = 7;
                    GameCore.gameVariant = 0;
                    GameCore.textScroll = 0;
                    break;
                }
                case 7: {
                    if (GameCore.isSelectPressed()) {
                        // The first option starts a new game, the second the continue flow.
                        ScreenManager.isNewGame = (GameCore.menuSelection == 0);
                        GameCore.nextState = 2;
                        GameCore.playSound(3);
                        break;
                    }
                    if (GameCore.softKey == 1) {
                        GameCore.nextState = 0;
                        break;
                    }
                    break;
                }
                case 8: {
                    GameCore.nextState = 8;
                    // The list picked in state 3 decides which save byte enables its entries.
                    final int enabledMask = (ScreenManager.activeSlots == ScreenManager.scoreSlotsA) ? ScreenManager.prevLevelCount : ScreenManager.selectedIndex;
                    GameCore.initMenu(0, ScreenManager.activeSlots.length, 0, enabledMask);
                    for (int slot = 0; slot < ScreenManager.activeSlots.length; ++slot) {
                        // Level screen id minus 15 gives the index of the level's name text.
                        GameCore.labels[4 + slot] = GameCore.texts[0 + (ScreenManager.activeSlots[slot] - 15)];
                    }
                    GameCore.showDialog(true);
                    GameCore.setTextPosition(22, 107);
                    GameCore.setDialogText("", GameCore.texts[70]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.worldIndex = 0;
                    updateThemeGradient();
                    GameCore.nextState = 9;
                    GameCore.textScroll = 0;
                    break;
                }
                case 9: {
                    if (GameCore.isSelectPressed()) {
                        GameCore.playSound(3);
                        final int selection = GameCore.menuSelection;
                        GameCore.nextState = 12;
                        // A level screen id gives both world and stage. Screen 20 gives world 1
                        // and stage (20 - 15) % 3 = 2.
                        GameCore.worldIndex = themeForLevel(ScreenManager.activeSlots[selection]);
                        ScreenManager.pendingSlot = ScreenManager.activeSlots[selection];
                        GameCore.stageIndex = (ScreenManager.pendingSlot - 15) % 3;
                        updateThemeGradient();
                    }
                    else if (GameCore.softKey == 1) {
                        GameCore.nextState = 2;
                    }
                    break;
                }
                case 10: {
                    // Each world has three stage bits in save int 541, starting at bit world * 3.
                    // For world 1 with the int at 56, 56 >> 3 = 7, so all three stages are
                    // enabled. The cheat writes -1 to this int, which enables every bit.
                    final int stageMask = GameCore.getInt(541) >> GameCore.worldIndex * 3 & 0xF;
                    GameCore.initMenu(0, 3, 0, stageMask);
                    GameCore.labels[4] = GameCore.labels[2];
                    GameCore.labels[5] = GameCore.labels[2];
                    GameCore.labels[6] = GameCore.labels[2];
                    if ((stageMask & 0x1) != 0) {
                        GameCore.labels[4] = GameCore.texts[GameCore.worldIndex * 3 + 0];
                    }
                    if ((stageMask & 0x2) != 0) {
                        GameCore.labels[5] = GameCore.texts[GameCore.worldIndex * 3 + 0 + 1];
                    }
                    if ((stageMask & 0x4) != 0) {
                        GameCore.labels[6] = GameCore.texts[GameCore.worldIndex * 3 + 0 + 2];
                    }
                    GameCore.showDialog(true);
                    GameCore.setTextPosition(22, 107);
                    // Text 70 is used when all three stages are open, text 173 otherwise.
                    GameCore.setDialogText("", GameCore.texts[((stageMask & 0x7) == 0x7) ? 70 : 173]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.nextState = 11;
                    GameCore.textScroll = 0;
                    break;
                }
                case 11: {
                    if (GameCore.isSelectPressed()) {
                        GameCore.playSound(3);
                        GameCore.stageIndex = GameCore.menuSelection;
                        GameCore.labels[1] = GameCore.labels[4 + GameCore.stageIndex];
                        // Same formula as state 9 in reverse: world 2, stage 1 gives screen 22.
                        ScreenManager.pendingSlot = 15 + GameCore.worldIndex * 3 + GameCore.stageIndex;
                        GameCore.nextState = 12;
                    }
                    else if (GameCore.softKey == 1) {
                        GameCore.nextState = 2;
                    }
                    break;
                }
                case 12: {
                    GameCore.initMenu(0, 3, 0, 255);
                    GameCore.labels[4] = GameCore.texts[74];
                    GameCore.labels[5] = GameCore.texts[75];
                    GameCore.labels[6] = GameCore.texts[76];
                    GameCore.showDialog(true);
                    GameCore.setCharacterPosition(22, 107);
                    GameCore.setDialogText("", GameCore.texts[72]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.nextState = 13;
                    GameCore.textScroll = 0;
                    break;
                }
                case 13: {
                    if (GameCore.isSelectPressed()) {
                        GameCore.setTransition(1, 90);
                        // menuSelection 0 to 2 is the difficulty and indexes the stored records.
                        GameCore.difficultyIndex = GameCore.menuSelection;
                        // Queues the level screen, then screens 13 and 6, before advancing.
                        GameCore.pushScreen(ScreenManager.pendingSlot, true);
                        GameCore.pushScreen(13, true);
                        GameCore.pushScreen(6, true);
                        GameCore.nextScreen();
                        GameCore.playSound(3);
                        if (GameCore.soundOn) {
                            try {
                                Thread.sleep(500L);
                            }
                            catch (Exception ex2) {}
                        }
                    }
                    else if (GameCore.softKey == 1) {
                        if (ScreenManager.isNewGame) {
                            // Back from the difficulty menu returns to the stage list or to the
                            // theme ring (nextStage). The continue flow returns to its level list
                            // instead.
                            GameCore.nextState = ScreenManager.nextStage;
                        }
                        else {
                            GameCore.nextState = 8;
                        }
                    }
                    break;
                }
                case 14: {
                    // scratch[1] makes the dialog setup run once on entering this state.
                    if (GameCore.scratch[1] == 0) {
                        GameCore.showDialog(true);
                        if (GameCore.getByte(646) == 1) {
                            GameCore.setDialogText("", GameCore.labels[3]);
                        }
                        else {
                            GameCore.setDialogText("", GameCore.texts[610]);
                        }
                        GameCore.setTextPosition(22, 137);
                        GameCore.setCharacterPosition(22, 107);
                        GameCore.scratch[1]++;
                    }
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0) {
                        // The first key shows text 611, unless byte 646 is set; after that, a key
                        // returns to the main list.
                        if (GameCore.getByte(646) == 1 || ScreenManager.promptShown) {
                            GameCore.showDialog(false);
                            GameCore.nextState = 1;
                        }
                        else {
                            GameCore.setDialogText("", GameCore.texts[611]);
                            ScreenManager.promptShown = true;
                        }
                    }
                    break;
                }
                case 15: {
                    // startTutorial queues the tutorial screen and advances. nextState is then set
                    // to the main menu state matching the first missing profile field.
                    startTutorial();
                    if (GameCore.getString(7).length() == 0) {
                        GameCore.nextState = 0;
                    }
                    else if (GameCore.getByte(13) == 2) {
                        GameCore.nextState = 2;
                    }
                    else if (GameCore.getShort(14) == 1900) {
                        GameCore.nextState = 4;
                    }
                    // -2 keeps profileScreen from forcing a sub-state when it opens.
                    ScreenManager.returnScreen = -2;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (phase == 2) {
            // No paint while a return to options is pending or while state 15 hands over to the
            // tutorial.
            if (GameCore.pendingReturn > 0) {
                return;
            }
            if (GameCore.currentState == 15) {
                return;
            }
            final int itemCount = GameCore.menuItemCount;
            final int selection = GameCore.menuSelection;
            int unused = 0;
            int theme;
            // Worlds 5 and 6 and negative indices draw world 0's background.
            if (GameCore.worldIndex >= 0 && GameCore.worldIndex != 5 && GameCore.worldIndex != 6) {
                theme = GameCore.worldIndex;
            }
            else {
                theme = 0;
            }
            GameCore.graphics.setClip(0, 0, 128, 116);
            GameCore.drawBackground(theme, false);
            // The gradient fills everything below the 14-pixel header.
            GameCore.graphics.setClip(0, 14, 128, 102);
            updateThemeGradient();
            fillGradient(GameCore.graphics, GameCore.gradientTop, GameCore.gradientBottom, 0, 116, 0);
            GameCore.graphics.setClip(0, 0, 128, 116);
            switch (GameCore.currentState) {
                case 0:
                case 1:
                case 14: {
                    GameCore.fonts[0].setPalette(6);
                    GameCore.fonts[10].setPalette(0);
                    int y = 18;
                    if (selection == 0) {
                        GameCore.drawWideButton(64, 18, 0, true);
                    }
                    else {
                        GameCore.drawWideButton(64, 18, 5, false);
                    }
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[4], 82, 28, 3);
                    // Compares today's day with the last daily result day for the badge.
                    ScreenManager.isNewRecord = (GameCore.currentDay != GameCore.getByte(641));
                    GameCore.compactDigits = true;
                    GameCore.drawScoreBadge(30, 27, GameCore.lastScore, ScreenManager.isNewRecord);
                    GameCore.compactDigits = false;
                    y += 30;
                    if (selection == 1) {
                        GameCore.drawWideButton(64, 48, 0, true);
                    }
                    else {
                        GameCore.drawWideButton(64, 48, 5, false);
                    }
                    int unusedOffset = 0;
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[5], 46, 59, 3);
                    if (GameCore.getByte(646) != 0) {
                        GameCore.sprites[0].drawFrame(GameCore.graphics, 17, 85, 44, 0, 0, 0);
                    }
                    if (GameCore.getByte(646) == 0) {
                        GameCore.sprites[0].drawFrame(GameCore.graphics, 30, 105, 50, 0, 0, 0);
                    }
                    // Keeps the single scrolling slot on the selected item once the selection
                    // reaches 2; above that it shows item 2. Selection 5 shows item 5, and
                    // selection 1 shows item 2.
                    if (selection >= GameCore.scratch[0] + 1) {
                        GameCore.scratch[0] = selection - 1 + 1;
                    }
                    else if (selection < GameCore.scratch[0]) {
                        GameCore.scratch[0] = ((selection < 2) ? 2 : selection);
                    }
                    y += 36;
                    y++;
                    for (int item = GameCore.scratch[0]; item < GameCore.scratch[0] + 1; ++item) {
                        --y;
                        // Items 0 and 1 are highlighted by their own buttons above, so the
                        // scrolling slot is highlighted only for selections of 2 or more.
                        if (selection >= 2 && item == selection && !ScreenManager.hintShown) {
                            GameCore.drawButton(64, y, 0, true);
                        }
                        else {
                            GameCore.drawButton(64, y, 5, false);
                        }
                        int unusedX = 0;
                        int unusedY = 0;
                        if (PlatformLinks.hasMoreGames) {
                            if (item == 3) {
                                GameCore.fonts[0].setPalette(10);
                            }
                            else {
                                GameCore.fonts[0].setPalette(6);
                            }
                        }
                        // Save byte 18, cleared by moreGamesScreen, shifts the extra-games label
                        // right by 2 pixels and blinks an icon beside it, four frames on and four
                        // off.
                        GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[4 + item], 64 + ((PlatformLinks.hasMoreGames && item == 3 && GameCore.getByte(18) == 1) ? 2 : 0), y + 2 + 0, 17);
                        if (PlatformLinks.hasMoreGames && item == 3 && GameCore.getByte(18) == 1 && GameCore.frameCounter % 8 < 4) {
                            GameCore.sprites[1].drawFrame(GameCore.graphics, 0, 7, y + 2, 0, 0, 0);
                        }
                        if (GameCore.getByte(646) == 0 && item == 2) {
                            GameCore.sprites[0].drawFrame(GameCore.graphics, 30, 105, y + 2 - 5, 0, 0, 0);
                        }
                        y += 18;
                    }
                    if (selection > 0) {
                        GameCore.drawArrow(GameCore.fonts[10], 0, 64, 78, 0, 0, 8);
                    }
                    if (selection < itemCount - 1) {
                        GameCore.drawArrow(GameCore.fonts[10], 1, 64, y - 3 + 2, 0, 0, 8);
                    }
                    GameCore.graphics.setClip(0, 0, 128, 116);
                    break;
                }
                case 2:
                case 3: {
                    if (ScreenManager.isNewGame) {
                        drawBand(9283295, 20, 41, false);
                    }
                    if (ScreenManager.isNewGame) {
                        GameCore.fonts[0].drawWrapped(GameCore.graphics, GameCore.texts[582], 64, 30, 128, 21, 0, true);
                        int unusedIndex = 0;
                        for (int icon = 1; icon < 4; ++icon) {
                            // Shows three ring icons at x 29, 55 and 81 plus the slide offset. The
                            // middle one, at i = 2, is index (rotationIndex + 2) % 6, the same
                            // value selectedTheme returns.
                            GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + (ScreenManager.rotationIndex + icon) % 6, 1 + 26 * icon + 2 + ScreenManager.pulseOffset, 53, 0, 0, 0);
                        }
                        GameCore.drawArrow(GameCore.fonts[10], 3, 20, 60, 1, 0, 8);
                        GameCore.drawArrow(GameCore.fonts[10], 2, 108, 60, -1, 0, 8);
                        // A blinking frame marks the middle slot, 10 paints on and 10 off.
                        if (ScreenManager.isNewGame && GameCore.blinkTicks % 20 < 10) {
                            GameCore.drawFrame(54, 53, 22, 15, 2, 15658734);
                        }
                        if (ScreenManager.isNewGame) {
                            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[57 + (ScreenManager.rotationIndex + 2) % 6], 64, 74, 17);
                        }
                    }
                    else {
                        drawBandArea(9283295, 0, 128, 20, 41, false);
                        GameCore.fonts[0].drawWrapped(GameCore.graphics, GameCore.texts[583], 64, 30, 128, 21, 0, true);
                        for (int option = 0; option < 2; ++option) {
                            final int x = 40 + 26 * option;
                            int unusedFrame = 0;
                            GameCore.sprites[0].drawFrame(GameCore.graphics, 15 + option, x, 53, 0, 0, 0);
                            // The blinking frame marks the left icon while isContinue is set and
                            // the right icon otherwise.
                            if (!ScreenManager.isNewGame && ((option == 0 && ScreenManager.isContinue) || (option == 1 && !ScreenManager.isContinue)) && GameCore.blinkTicks % 20 < 10) {
                                GameCore.drawFrame(x - 1, 53, 22, 15, 2, 15658734);
                            }
                            int available;
                            // Byte 545 or 546 at 0 puts lock frame 30 over that option's icon.
                            if ((available = (option == 0) ? ScreenManager.prevLevelCount : ScreenManager.selectedIndex) == 0) {
                                GameCore.sprites[0].drawFrame(GameCore.graphics, 30, x, 53, 0, 0, 0);
                            }
                        }
                        GameCore.fonts[0].drawString(GameCore.graphics, ScreenManager.isContinue ? GameCore.texts[584] : GameCore.texts[585], 64, 71, 17);
                    }
                    GameCore.setSoftKeys(-2, -3);
                    break;
                }
                case 4:
                case 5:
                case 6:
                case 7: {
                    int y = 15;
                    // The dialog text follows the highlighted item: text 615 for item 0 and 616
                    // for item 1.
                    GameCore.keepDialogState = true;
                    switch (selection) {
                        case 0: {
                            GameCore.setDialogText("", GameCore.texts[615]);
                            break;
                        }
                        case 1: {
                            GameCore.setDialogText("", GameCore.texts[616]);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    GameCore.keepDialogState = false;
                    for (int item = 0; item < itemCount; ++item) {
                        if (item == selection) {
                            GameCore.drawWideButton(64, y + 2 + 1, 0, true);
                        }
                        else {
                            GameCore.drawWideButton(64, y + 2 + 1, 5, false);
                        }
                        int textX = 64;
                        int textY = y + 7 + 4;
                        int align = 1;
                        // In state 5 the first button carries the score badge and the second the
                        // small thermometer, so their labels move aside.
                        if (GameCore.currentState == 5) {
                            if (item == 0) {
                                GameCore.compactDigits = true;
                                GameCore.drawScoreBadge(30, 27, GameCore.lastScore, true);
                                GameCore.compactDigits = false;
                                textX = 113;
                                align = 8;
                            }
                            else if (item == 1) {
                                drawThermometer(GameCore.sprites[2], 113, 67, ScreenManager.meterValue, false);
                                textX = 15;
                                align = 4;
                            }
                        }
                        textY += 2;
                        final int anchor = align | 2;
                        int shift = 0;
                        if (GameCore.currentState == 5) {
                            if (item == 0) {
                                // Assuming 7 pixels per character, this puts the label's centre at
                                // x 75 for item 0 (right anchored at 113) and at x 60 for item 1
                                // (left anchored at 15). A 6-letter label on item 0 gets shift 75
                                // + 21 - 113 = -17.
                                shift = 75 + (GameCore.labels[4 + item].length() * 7 >> 1) - textX;
                            }
                            else {
                                shift = 60 - (GameCore.labels[4 + item].length() * 7 >> 1) - textX;
                            }
                        }
                        GameCore.fonts[0].setPalette(6);
                        GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[4 + item], textX + shift + 0, textY, anchor);
                        y += 32;
                    }
                    break;
                }
                case 8:
                case 9: {
                    int unusedIndex = 0;
                    drawLevelList(15, 0, itemCount);
                    break;
                }
                case 10:
                case 11: {
                    GameCore.graphics.setClip(0, 0, 128, 116);
                    int unusedIndex = 0;
                    GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + GameCore.worldIndex, 15, 38, 0, 0, 0);
                    drawLevelList(15, GameCore.worldIndex, itemCount);
                    break;
                }
                case 12:
                case 13: {
                    final int levelIndex = ScreenManager.pendingSlot - 15;
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[0 + levelIndex], 64, 17, 17);
                    int y = 27;
                    GameCore.fonts[0].setPalette(6);
                    for (int item = 0; item < itemCount; ++item) {
                        if (item == selection) {
                            GameCore.drawLevelButton(64, y + 2 + 1, GameCore.worldIndex, true);
                        }
                        else {
                            GameCore.drawLevelButton(64, y + 2 + 1, 5, false);
                        }
                        final int textY = y + 3 + 4 - 2 - 0;
                        GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[4 + item], 31, textY, 20);
                        // Records are 4-byte ints from save offset 301, indexed world * 9 + stage
                        // * 3 + difficulty. World 1, stage 2, item 0 reads offset 301 + 15 * 4 =
                        // 361.
                        final int bestScore = GameCore.getInt(301 + (GameCore.worldIndex * 3 * 3 + GameCore.stageIndex * 3 + item) * 4);
                        int unusedScore = 0;
                        GameCore.fonts[0].drawNumber(GameCore.graphics, bestScore, 97, textY, 24);
                        y += 18;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
            if (ScreenManager.cheatFlashTicks > 0) {
                GameCore.fonts[0].setPalette(10);
                // The banner rises one pixel per paint from y 116 to y 107 as the count drops from
                // 10 to 1.
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.cheatEnabled ? "cheat is on" : "cheat is off", 64, 116 - (10 - ScreenManager.cheatFlashTicks), 3);
                --ScreenManager.cheatFlashTicks;
            }
            GameCore.flushScreen();
        }
    }
    
    /**
     * In-game pause menu with seven items. Items 1, 2 and 6 ask for confirmation through screen
     * 41, and item 5 opens screen 10. The left soft key or item 0 pops back to the game. Items 3
     * and 4 toggle sound and vibration in place.
     */
    public static final void pauseMenuScreen(final int phase) {
        if (phase == 0) {
            GameCore.stopSound();
            // Seven items, with all bits of the enable mask set.
            GameCore.initMenu(0, 7, 0, 255);
            ScreenManager.menuItems = new String[7];
            ScreenManager.menuItems[0] = GameCore.texts[26];
            ScreenManager.menuItems[1] = GameCore.texts[28];
            ScreenManager.menuItems[2] = GameCore.texts[27];
            ScreenManager.menuItems[3] = GameCore.texts[36];
            ScreenManager.menuItems[4] = GameCore.texts[35];
            ScreenManager.menuItems[5] = GameCore.texts[29];
            ScreenManager.menuItems[6] = GameCore.texts[273];
            ScreenManager.menuOpen = true;
        }
        if (phase == 1) {
            GameCore.setSoftKeys(-2, -3);
            GameCore.updateSoftKeys();
            int resume = 0;
            if (GameCore.softKey == 1) {
                resume = 1;
            }
            final int selection = GameCore.menuSelection;
            ScreenManager.actionDone = false;
            // A confirm answer has arrived. Only answer 2 acts: item 1 advances, item 6 clears
            // system flag bit 0, and item 2 resets the profile and queues screen 6. Answer 1 is
            // simply cleared.
            if (ScreenManager.pendingAction > 0) {
                if (ScreenManager.pendingAction == 2) {
                    if (selection == 1) {
                        GameCore.nextScreen();
                        GameCore.setSoftKeys(-5, -5);
                    }
                    else if (selection == 6) {
                        GameCore.systemFlags &= ~1;
                        GameCore.setSoftKeys(-5, -5);
                    }
                    else if (selection == 2) {
                        GameCore.resetProfile();
                        GameCore.pushScreen(6, true);
                        GameCore.nextScreen();
                        GameCore.setSoftKeys(-5, -5);
                    }
                    ScreenManager.actionDone = true;
                }
                ScreenManager.pendingAction = 0;
            }
            else if (GameCore.isSelectPressed()) {
                if (selection == 0) {
                    // Resumes in either case. menuOpen is cleared, and sound 13 plays, only when
                    // more than 15 seconds remain on the level's limit.
                    if (GameCore.timeLimit - GameCore.elapsedMillis / 1000 > 15) {
                        ScreenManager.menuOpen = false;
                        GameCore.playSound(13);
                    }
                    resume = 1;
                }
                else if (selection == 2) {
                    ScreenManager.menuOpen = false;
                    GameCore.playSound(13);
                    ScreenManager.menuOpen = true;
                    // Forces the next updateThemeGradient call to recompute.
                    ScreenManager.lastLevelShown = -1;
                    ScreenManager.pendingScreen = 275;
                    GameCore.gotoScreen(41);
                }
                else if (selection == 1) {
                    ScreenManager.menuOpen = false;
                    GameCore.playSound(13);
                    ScreenManager.menuOpen = true;
                    ScreenManager.pendingScreen = 276;
                    GameCore.gotoScreen(41);
                }
                else if (selection == 3) {
                    GameCore.soundOn = !GameCore.soundOn;
                    if (!GameCore.soundOn) {
                        GameCore.stopSound();
                    }
                    else {
                        ScreenManager.menuOpen = false;
                        GameCore.stopSound();
                        GameCore.playSound(13);
                        ScreenManager.menuOpen = true;
                    }
                }
                else if (selection == 4) {
                    GameCore.vibrationOn = !GameCore.vibrationOn;
                    if (GameCore.vibrationOn) {
                        GameCore.vibrate();
                    }
                }
                else if (selection == 5) {
                    ScreenManager.menuOpen = false;
                    GameCore.playSound(13);
                    ScreenManager.menuOpen = true;
                    GameCore.gotoScreen(10);
                }
                else if (selection == 6) {
                    ScreenManager.menuOpen = false;
                    GameCore.playSound(13);
                    ScreenManager.menuOpen = true;
                    ScreenManager.pendingScreen = 274;
                    GameCore.gotoScreen(41);
                }
            }
            if (resume != 0) {
                GameCore.setSoftKeys(-5, -1);
                GameCore.popScreen();
            }
        }
        if (phase == 2) {
            if (ScreenManager.actionDone) {
                ScreenManager.actionDone = false;
                return;
            }
            if (GameCore.currentScreen() == 6) {
                return;
            }
            // stateHistory one step back holds the paused level's screen id; minus 15 gives the
            // index of its name text.
            GameCore.drawHeader(GameCore.graphics, GameCore.texts[0 + GameCore.stateHistory[(GameCore.stateHistoryIndex + 1) % 32] - 15]);
            GameCore.drawGameBackground();
            GameCore.drawGameLayer();
            GameCore.drawPanel(0, 16, 128, 90);
            if (!GameCore.overlayShown) {
                GameCore.flushScreen();
            }
            final int selection;
            if ((selection = GameCore.menuSelection) > 0) {
                GameCore.drawArrow(GameCore.fonts[10], 0, 64, 25, 0, -2, 8);
            }
            if (selection < 6) {
                GameCore.drawArrow(GameCore.fonts[10], 1, 64, 97, 0, 2, 8);
            }
            GameCore.fonts[0].setPalette(6);
            for (int item = 0; item < 7; ++item) {
                if (item == selection) {
                    // Selected row background: 11 pixels tall, 10 pixels apart, starting at y 26.
                    GameCore.graphics.setColor(GameCore.selectionColors[GameCore.worldIndex]);
                    GameCore.graphics.fillRect(0, 10 * item + 24 + 2, 128, 11);
                }
                if (item == 3) {
                    // Items 3 and 4 append the on/off word, text 37 or 38, for the current
                    // setting.
                    GameCore.fonts[0].drawString(GameCore.graphics, ScreenManager.menuItems[0 + item] + GameCore.texts[GameCore.soundOn ? 37 : 38], 64, 10 * item + 29 - 1, 17);
                }
                else if (item == 4) {
                    GameCore.fonts[0].drawString(GameCore.graphics, ScreenManager.menuItems[0 + item] + GameCore.texts[GameCore.vibrationOn ? 37 : 38], 64, 10 * item + 29 - 1, 17);
                }
                else {
                    GameCore.fonts[0].drawString(GameCore.graphics, ScreenManager.menuItems[0 + item], 64, 10 * item + 29 - 1, 17);
                }
            }
        }
        if (phase == 3) {
            // Drops the labels and clears the open flag, so help and records screens stop drawing
            // over the game.
            ScreenManager.menuItems = null;
            ScreenManager.menuOpen = false;
        }
    }
    
    /**
     * Moves play on to the next world. It picks that world's next stage from a per-world counter,
     * queues the level and then screen 14 after world 4 or screen 7 otherwise, and plays the award
     * animation on reaching world 3.
     */
    public static final void nextLevelScreen(final int phase) {
        if (phase == 0) {
            ++GameCore.worldIndex;
            if (GameCore.worldIndex == 3) {
                if (GameCore.animations == null) {
                    GameCore.animations = new UiHelper[1];
                }
                GameCore.gradientTop = 12254207;
                GameCore.gradientBottom = 3187197;
                ScreenManager.bonusPending = true;
            }
            GameCore.textScroll = 0;
            GameCore.nextState = 5;
            GameCore.animationMode = 0;
            GameCore.clearDialog();
            GameCore.setDialogPosition(2, 80);
            GameCore.setTextPosition(0, 107);
            GameCore.setCharacterPosition(22, 107);
            GameCore.addCharacter(7, 1);
            GameCore.addCharacter(8, 1);
            GameCore.addCharacter(0, 0);
            GameCore.openDialog();
            // Post-increments the world's saved counter and takes it modulo 3, so stages rotate on
            // each visit: counter 4 gives stage 1 and the counter becomes 5.
            GameCore.stageIndex = GameCore.saveData[536 + GameCore.worldIndex]++ % 3;
            GameCore.pushScreen(15 + GameCore.worldIndex * 3 + GameCore.stageIndex, true);
            if (GameCore.worldIndex == 4) {
                GameCore.pushScreen(14, true);
            }
            else {
                GameCore.pushScreen(7, true);
            }
        }
        if (phase == 1) {
            if (GameCore.worldIndex == 3) {
                // At world 3 the screen waits for the animation to finish before advancing.
                if (GameCore.updateAnimation()) {
                    GameCore.nextScreen();
                    ScreenManager.bonusPending = false;
                }
            }
            else {
                GameCore.nextScreen();
            }
        }
        if (phase == 2 && ScreenManager.bonusPending) {
            GameCore.drawHeader(GameCore.graphics, GameCore.texts[34]);
            GameCore.drawAward(false);
        }
    }
    
    /**
     * Queues the next pair in unlockSequence: its level with the game variant, followed by screen
     * 100, or by screen 140 after the fourth pair.
     */
    public static final void unlockScreen(final int phase) {
        if (phase == 0) {
            ++ScreenManager.unlockIndex;
            // Pair 0 is screen 26: world 3, stage (26 - 15) % 3 = 2, variant 1.
            GameCore.stageIndex = (ScreenManager.unlockSequence[2 * ScreenManager.unlockIndex] - 15) % 3;
            GameCore.worldIndex = themeForLevel(ScreenManager.unlockSequence[2 * ScreenManager.unlockIndex]);
            GameCore.gameVariant = ScreenManager.unlockSequence[2 * ScreenManager.unlockIndex + 1];
            GameCore.pushScreen(ScreenManager.unlockSequence[2 * ScreenManager.unlockIndex], true);
            if (ScreenManager.unlockIndex == 3) {
                GameCore.pushScreen(140, true);
            }
            else {
                GameCore.pushScreen(100, true);
            }
        }
        if (phase == 1) {
            GameCore.nextScreen();
        }
    }
    
    /**
     * Queues the next tutorial level from startSequence, followed by screen 101. After the fifth
     * pair, screens 141 and 44 follow instead and tutorialPending is set.
     */
    static final void nextTutorialStep() {
        GameCore.setTransition(0, 60);
        GameCore.nextState = 1;
        ++ScreenManager.startIndex;
        // Pair 0 is screen 24: world 3, stage 0, variant 0.
        GameCore.stageIndex = (ScreenManager.startSequence[2 * ScreenManager.startIndex] - 15) % 3;
        GameCore.worldIndex = themeForLevel(ScreenManager.startSequence[2 * ScreenManager.startIndex]);
        GameCore.playMode = 0;
        GameCore.gameVariant = ScreenManager.startSequence[2 * ScreenManager.startIndex + 1];
        GameCore.pushScreen(ScreenManager.startSequence[2 * ScreenManager.startIndex], true);
        if (ScreenManager.startIndex == 4) {
            GameCore.pushScreen(141, true);
            GameCore.pushScreen(44, true);
            ScreenManager.tutorialPending = true;
        }
        else {
            GameCore.pushScreen(101, true);
        }
        GameCore.nextScreen();
    }
    
    /**
     * Tutorial hub. With startIndex -1 it shows the introduction and waits for a key. Otherwise
     * phase 0 starts the next step at once.
     */
    public static final void tutorialScreen(final int phase) {
        if (phase == 0) {
            if (ScreenManager.startIndex == -1) {
                GameCore.worldIndex = 0;
                updateThemeGradient();
                GameCore.clearDialog();
                GameCore.setTextPosition(22, 137);
                GameCore.setCharacterPosition(22, 107);
                GameCore.setDialogPosition(85, 106);
                GameCore.addCharacter(0, 1);
                GameCore.addCharacter(3, 1);
                GameCore.addCharacter(0, 0);
                GameCore.openDialog();
                GameCore.setDialogFont(GameCore.fonts[0], 10);
                GameCore.setDialogText("", GameCore.texts[665]);
                GameCore.showDialog(true);
                GameCore.nextState = 0;
                // Clears the score that firstTestResultScreen later turns into basePercent.
                GameCore.tutorialScore = 0;
            }
            else {
                nextTutorialStep();
            }
        }
        if (phase == 1) {
            ++ScreenManager.idleAnimTicks;
            if (ScreenManager.idleAnimTicks < 0) {
                ScreenManager.idleAnimTicks = 0;
            }
            if (GameCore.nextState == 0) {
                GameCore.updateDialog();
                if ((GameCore.keysPressed | GameCore.keysHeld) != 0) {
                    // A key in the introduction raises startIndex from -1 to 0 and starts the
                    // first step.
                    nextTutorialStep();
                }
            }
        }
        if (phase == 2 && GameCore.nextState == 0) {
            GameCore.drawHeader(GameCore.graphics, "");
            GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
            if (GameCore.blinkTicks % 20 < 10) {
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[203], 64, 18, 1);
            }
        }
    }
    
    /**
     * Plots count + 1 values from values[start] as a red line graph with points 12 pixels apart
     * from x 24.
     */
    static final void drawHistoryGraph(final int count, final byte[] values, final int start) {
        int unusedA = 0;
        int unusedB = 0;
        GameCore.fonts[0].setPalette(6);
        GameCore.drawGraphAxes(25, 68, 84, 37, true, true, 7, 5, 10, 10, true, 0, 2, "T", "%");
        int unusedC = 0;
        GameCore.graphics.setColor(16711680);
        int unusedD = 0;
        // Maps a percent to a y position: 0 gives 66, 50 gives 47, and 100 gives 28, using integer
        // steps (102 * 103 * 116 / 320 / 100 = 38).
        GameCore.scratch[1] = 66 - (0 + values[start] + 2) * 103 * 116 / 320 / 100;
        GameCore.graphics.fillArc(24, GameCore.scratch[1], 4, 4, 0, 360);
        GameCore.scratch[2] = 24;
        GameCore.scratch[3] = GameCore.scratch[1];
        for (int point = 1; point <= count; ++point) {
            GameCore.scratch[1] = 66 - (0 + values[start + point] + 2) * 103 * 116 / 320 / 100;
            GameCore.scratch[0] = 24 + point * 12;
            // The newest point gets a pulsing ring once 3000 ms have elapsed.
            if (point == count && GameCore.elapsedMillis >= 3000) {
                final int pulse = GameCore.blinkTicks % 8;
                GameCore.graphics.drawArc(GameCore.scratch[0] - (pulse >> 1), GameCore.scratch[1] - (pulse >> 1), 4 + pulse, 4 + pulse, 0, 360);
            }
            // Draws each segment three times, one pixel apart, to make a 3-pixel line.
            for (int offset = -1; offset < 2; ++offset) {
                GameCore.graphics.drawLine(GameCore.scratch[0], GameCore.scratch[1] + 2 + offset, GameCore.scratch[2], GameCore.scratch[3] + 2 + offset);
            }
            GameCore.graphics.fillArc(GameCore.scratch[0], GameCore.scratch[1], 4, 4, 0, 360);
            // scratch[2] and scratch[3] keep the previous point for the next segment.
            GameCore.scratch[2] = GameCore.scratch[0];
            GameCore.scratch[3] = GameCore.scratch[1];
        }
    }
    
    /**
     * Draws the five current category percents (save bytes 481–485) as bars 22 pixels apart, each
     * with its category icon below.
     */
    static final void drawCategoryBars() {
        GameCore.drawGraphAxes(10, 65, 109, 35, false, true, 0, 4, 7, 5, false, -1, 0, "", "%");
        for (int category = 0; category < 5; ++category) {
            final byte value;
            // A 35-pixel axis for 100 percent: 60 percent gives a bar 21 pixels tall with its top
            // at y 44.
            final int height = (value = GameCore.saveData[481 + category]) * 35 / 100;
            final int x = 7 + 22 * category + 3;
            final int y = 65 - height;
            GameCore.graphics.setColor(ScreenManager.levelColors[category << 1]);
            GameCore.graphics.fillRect(x, y, 20, height);
            GameCore.graphics.setColor(0);
            GameCore.graphics.drawRect(x, y, 20, height);
            int unused = 0;
            GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + category, x + 10 - 10, 69, 0, 0, 0);
        }
    }
    
    /**
     * Progress graphs. States 0–4 each show one category's history, 5 shows the newest category
     * values as points, 6 shows the five current bars, and 7 and 8 show the two test histories.
     * Left/right cycle through the nine states once a key has armed the screen.
     */
    public static final void graphScreen(final int phase) {
        if (phase == 0) {
            ScreenManager.bestTimes = new byte[9];
            ScreenManager.bestScores = new byte[9];
            for (int i = 0; i < 9; ++i) {
                // Stored bytes are inverted, so the graphs plot 100 minus the saved value.
                ScreenManager.bestTimes[i] = (byte) (100 - GameCore.getByte(547 + i));
                ScreenManager.bestScores[i] = (byte) (100 - GameCore.getByte(556 + i));
            }
            if (GameCore.currentScreen() == 6) {
                GameCore.highlightColor = 5328205;
                GameCore.setSoftKeys(-2, -5);
            }
            else {
                GameCore.highlightColor = 1079149;
                GameCore.setSoftKeys(-2, -5);
            }
            GameCore.panelColor = 6858447;
            GameCore.scratch = new int[8];
            GameCore.labels = new String[14];
            // Test mode opens on state 7 and normal play on state 5.
            if (GameCore.testMode) {
                GameCore.currentState = 7;
                GameCore.nextState = 7;
            }
            else {
                GameCore.currentState = 5;
                GameCore.nextState = 5;
            }
            GameCore.labels[0] = GameCore.texts[57];
            GameCore.labels[1] = GameCore.texts[58];
            GameCore.labels[2] = GameCore.texts[59];
            GameCore.labels[3] = GameCore.texts[60];
            GameCore.labels[4] = GameCore.texts[61];
            GameCore.labels[5] = GameCore.texts[339];
            GameCore.labels[6] = GameCore.texts[279];
            // labels index the nine states. Labels 7 and 8 take texts 585 and 584 in that order,
            // the reverse of their ids.
            GameCore.labels[8] = GameCore.texts[584];
            GameCore.labels[7] = GameCore.texts[585];
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].measure(GameCore.labels[0 + GameCore.currentState]);
            GameCore.scratch[4] = UiHelper.textWidth;
            // scratch[7] = 1 enables painting. It is cleared just before the screen pops, so
            // nothing is drawn after that.
            GameCore.scratch[7] = 1;
            GameCore.clearDialog();
            GameCore.setDialogText("", GameCore.texts[172]);
            GameCore.setDialogPosition(85, 106);
            GameCore.setTextPosition(22, 137);
            GameCore.setCharacterPosition(22, 107);
            GameCore.addCharacter(0, 1);
            GameCore.addCharacter(3, 1);
            GameCore.addCharacter(0, 0);
            GameCore.openDialog();
            GameCore.showDialog(true);
            ScreenManager.inputArmed = false;
        }
        if (phase == 1) {
            GameCore.currentState = GameCore.nextState;
            GameCore.updateDialog();
            if ((GameCore.keysPressed | GameCore.keysHeld) != 0) {
                int sound = -1;
                // A direction bit that is also in keysHeld wins over keysPressed and changes
                // nothing.
                if ((GameCore.keysHeld & 0x8010) != 0 || (GameCore.keysHeld & 0x10040) != 0) {
                    sound = -1;
                }
                else if ((GameCore.keysPressed & 0x8010) != 0) {
                    sound = 1;
                    if (ScreenManager.inputArmed) {
                        // Wraps backwards through the nine states: state 0 goes to 8.
                        GameCore.nextState = (GameCore.currentState - 1 + 9) % 9;
                    }
                }
                else if ((GameCore.keysPressed & 0x10040) != 0) {
                    sound = 1;
                    if (ScreenManager.inputArmed) {
                        GameCore.nextState = (GameCore.currentState + 1) % 9;
                    }
                }
                else if (GameCore.updateSoftKeys()) {
                    sound = -1;
                    if (GameCore.softKey == 2) {
                        if (GameCore.currentScreen() == 6) {
                            GameCore.scratch[7] = 0;
                            GameCore.nextState = 0;
                            GameCore.popScreen();
                        }
                    }
                    else if (GameCore.softKey == 1) {
                        // The left soft key continues. From screens 14 and 140 it sets isRetry, so
                        // the result screen shows only its final prompt again. Elsewhere it queues
                        // screen 6, unless the entry two steps back in the history is screen 1000.
                        if (GameCore.currentScreen() != 14 && GameCore.currentScreen() != 140) {
                            if (GameCore.currentScreen() != 6) {
                                if (GameCore.stateHistory[(GameCore.stateHistoryTop - 2 + 32) % 32] != 1000) {
                                    GameCore.pushScreen(6, true);
                                }
                                GameCore.nextScreen();
                            }
                        }
                        else {
                            GameCore.setSoftKeys(-5, -5);
                            ScreenManager.isRetry = true;
                            GameCore.nextScreen();
                        }
                    }
                }
                // The first key only arms the screen; later presses change the graph.
                ScreenManager.inputArmed = true;
                if (sound != -1) {
                    GameCore.playSound(sound);
                }
                if (GameCore.nextState == 7 || GameCore.nextState == 8) {
                    GameCore.setDialogText("", GameCore.texts[714]);
                }
                if (GameCore.nextState >= 0 && GameCore.nextState <= 5) {
                    GameCore.setDialogText("", GameCore.texts[715]);
                }
                final byte lastRating;
                // Rank index of the newest rating, using the same formula as statsScreen.
                ScreenManager.bestLevelIndex = ((lastRating = GameCore.saveData[481 + GameCore.saveData[535] * 6 + 5]) + 1) / 5 - 1;
                if (ScreenManager.bestLevelIndex < 0) {
                    GameCore.setDialogText("", "");
                }
                else {
                    GameCore.setDialogText("", "");
                }
                GameCore.fonts[0].setPalette(6);
                // Measures the next title, so phase 2 can put the arrows just outside it.
                GameCore.fonts[0].measure(GameCore.labels[0 + GameCore.nextState]);
                GameCore.scratch[4] = UiHelper.textWidth;
            }
        }
        if (phase == 2 && GameCore.scratch[7] == 1) {
            GameCore.drawHeader(GameCore.graphics, GameCore.texts[23]);
            GameCore.drawBackground(0, false);
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.clockText, 126, 3, 24);
            GameCore.fonts[0].setPalette(6);
            if (ScreenManager.inputArmed) {
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[0 + GameCore.nextState], 75, 20, 17);
                GameCore.fonts[10].setPalette(0);
                GameCore.drawArrow(GameCore.fonts[10], 3, 75 - GameCore.scratch[4] / 2 - 2, 23, -1, 0, 8);
                GameCore.drawArrow(GameCore.fonts[10], 2, 75 + GameCore.scratch[4] / 2 + 2, 23, 1, 0, 8);
            }
            if (GameCore.currentState == 6) {
                drawCategoryBars();
            }
            else {
                GameCore.drawGraphAxes(25, 68, 84, 37, true, true, 7, 5, 10, 10, true, 0, 2, "T", "%");
            }
            // scratch[5] and scratch[6] bound the category loop below; both equal the state, so
            // one category's line is drawn.
            GameCore.scratch[5] = (GameCore.scratch[6] = GameCore.currentState);
            if (GameCore.currentState == 7) {
                drawHistoryGraph(GameCore.getByte(565), ScreenManager.bestScores, 0);
            }
            if (GameCore.currentState == 8) {
                drawHistoryGraph(GameCore.getByte(565), ScreenManager.bestTimes, 0);
            }
            if (GameCore.currentState <= 5) {
                for (int category = GameCore.scratch[5]; category <= GameCore.scratch[6]; ++category) {
                    GameCore.graphics.setColor(ScreenManager.levelColors[category << 1]);
                    int firstEntry = 0;
                    // When the eight history slots are full, the line starts at entry 1 and later
                    // entries move one slot left. Otherwise it starts from a zero point at y 66,
                    // and entry n sits at x 24 + 12 * n.
                    if (GameCore.saveData[535] >= 8) {
                        GameCore.scratch[1] = 66 - (0 + GameCore.saveData[487 + category] + 2) * 103 * 116 / 320 / 100;
                        firstEntry = 1;
                    }
                    else {
                        GameCore.scratch[1] = 66;
                    }
                    GameCore.graphics.fillArc(24, GameCore.scratch[1], 4, 4, 0, 360);
                    GameCore.scratch[2] = 24;
                    GameCore.scratch[3] = GameCore.scratch[1];
                    for (int entry = 1 + firstEntry; entry <= GameCore.saveData[535]; ++entry) {
                        // History entry n stores its five category bytes at save offset 481 + 6 *
                        // n.
                        GameCore.scratch[1] = 66 - (0 + GameCore.saveData[481 + 6 * entry + category] + 2) * 103 * 116 / 320 / 100;
                        GameCore.scratch[0] = 24 + 12 * (entry - firstEntry);
                        GameCore.graphics.drawLine(GameCore.scratch[0], GameCore.scratch[1] + 2, GameCore.scratch[2], GameCore.scratch[3] + 2);
                        GameCore.graphics.fillArc(GameCore.scratch[0], GameCore.scratch[1], 4, 4, 0, 360);
                        GameCore.scratch[2] = GameCore.scratch[0];
                        GameCore.scratch[3] = GameCore.scratch[1];
                    }
                }
            }
            GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
            if (ScreenManager.inputArmed && GameCore.currentState < 5) {
                GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + GameCore.currentState, 79, 89, 0, 0, 0);
            }
            GameCore.flushScreen();
        }
        if (phase == 3) {
            // Puts back the colours that other screens expect.
            GameCore.highlightColor = 16089387;
            GameCore.panelColor = 6858447;
        }
    }
    
    /**
     * Shows the about text with the application version inserted, scrolling it up and looping. The
     * left soft key pops back.
     */
    public static final void aboutScreen(final int phase) {
        if (phase == 0) {
            GameCore.setSoftKeys(-2, -5);
            GameCore.labels[0] = GameCore.texts[195];
            final int index = GameCore.labels[0].indexOf("X.X.X");
            ScreenManager.scrollOffset = 0;
            // Splices versionSuffix over the five characters of "X.X.X".
            GameCore.labels[0] = GameCore.labels[0].substring(0, index) + ScreenManager.versionSuffix + GameCore.labels[0].substring(index + 5, GameCore.labels[0].length());
        }
        if (phase == 1) {
            GameCore.updateSoftKeys();
            if (GameCore.softKey == 1) {
                GameCore.nextState = 0;
                GameCore.popScreen();
            }
        }
        if (phase == 2) {
            int unusedA = 0;
            int unusedB = 0;
            GameCore.drawBackdrop(GameCore.worldIndex, 0, 116);
            GameCore.drawBackground(0, false);
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[30], 64, 3, 17);
            // drawWrapped returns a positive value while text remains below, so the offset grows
            // by 1 per paint. Holding the confirm keys (mask 0x40020) adds 4 more.
            if (GameCore.fonts[0].drawWrapped(GameCore.graphics, GameCore.labels[0], 64, 65, 128, 88, ScreenManager.scrollOffset, true) > 0) {
                ++ScreenManager.scrollOffset;
                if (((GameCore.keysPressed | GameCore.keysHeld) & 0x40020) != 0) {
                    ScreenManager.scrollOffset += 4;
                }
            }
            else {
                ScreenManager.scrollOffset = 0;
            }
            GameCore.flushScreen();
        }
    }
    
    /**
     * Options menu and profile summary. State 0 builds the four options, and state 1 toggles sound
     * and vibration, opens the profile summary or asks to reset. States 2 and 3 list the profile
     * fields and pick one, and state 4 hands that field to the profile editor.
     */
    public static final void optionsScreen(final int phase) {
        if (phase == 0) {
            GameCore.scratch = new int[3];
            GameCore.labels = new String[14];
            GameCore.clearDialog();
            GameCore.setTextPosition(18, 137);
            GameCore.setCharacterPosition(18, 107);
            GameCore.addCharacter(0, 1);
            GameCore.addCharacter(3, 1);
            GameCore.addCharacter(0, 0);
            GameCore.openDialog();
            GameCore.showDialog(true);
            GameCore.nextState = 0;
            GameCore.textScroll = 0;
        }
        if (phase == 1) {
            GameCore.currentState = GameCore.nextState;
            GameCore.updateDialog();
            GameCore.updateSoftKeys();
            switch (GameCore.currentState) {
                case 0: {
                    GameCore.setDialogPosition(85, 106);
                    GameCore.initMenu(0, 4, 0, 255);
                    GameCore.labels[4] = GameCore.texts[36] + GameCore.texts[GameCore.soundOn ? 37 : 38];
                    GameCore.labels[5] = GameCore.texts[35] + GameCore.texts[GameCore.vibrationOn ? 37 : 38];
                    // Option labels join a setting's name with its on/off word, text 37 or 38.
                    GameCore.labels[6] = GameCore.texts[39] + GameCore.texts[(GameCore.saveData[584] == 0) ? 37 : 38];
                    GameCore.labels[6] = GameCore.texts[40];
                    GameCore.labels[7] = GameCore.texts[50];
                    GameCore.labels[0] = GameCore.texts[24];
                    GameCore.setDialogText("", GameCore.texts[196]);
                    GameCore.textScroll = 0;
                    GameCore.setSoftKeys(-2, -3);
                    // Coming back from profileScreen with pendingReturn 2 goes straight to the
                    // profile summary and clears the flag.
                    if (GameCore.pendingReturn == 2) {
                        GameCore.nextState = 2;
                        GameCore.pendingReturn = 0;
                        break;
                    }
                    GameCore.nextState = 1;
                    break;
                }
                case 1: {
                    if (GameCore.softKey == 1) {
                        GameCore.nextState = 0;
                        GameCore.popScreen();
                    }
                    final int selection = GameCore.menuSelection;
                    // Answer to the reset question 277. The right soft key with the reset item
                    // selected wipes and saves the profile, then shows notice 278.
                    if (ScreenManager.pendingAction > 0 && ScreenManager.pendingScreen == 277) {
                        GameCore.setSoftKeys(-2, -3);
                        if (ScreenManager.pendingAction == 2 && selection == 3) {
                            GameCore.resetSave(true);
                            GameCore.save(true);
                            ScreenManager.pendingScreen = 278;
                            GameCore.gotoScreen(41);
                        }
                        ScreenManager.pendingAction = 0;
                    }
                    // The notice's timed answer is only cleared.
                    if (ScreenManager.pendingAction != 0 && ScreenManager.pendingScreen == 278) {
                        GameCore.setSoftKeys(-2, -3);
                        ScreenManager.pendingAction = 0;
                    }
                    if (GameCore.isSelectPressed()) {
                        if (selection == 0) {
                            GameCore.soundOn = !GameCore.soundOn;
                            if (GameCore.soundOn) {
                                GameCore.playSound(0);
                            }
                            else {
                                GameCore.stopSound();
                            }
                            GameCore.labels[4] = GameCore.texts[36] + GameCore.texts[GameCore.soundOn ? 37 : 38];
                        }
                        else if (selection == 1) {
                            GameCore.vibrationOn = !GameCore.vibrationOn;
                            if (GameCore.vibrationOn) {
                                GameCore.vibrate();
                            }
                            GameCore.labels[5] = GameCore.texts[35] + GameCore.texts[GameCore.vibrationOn ? 37 : 38];
                        }
                        else if (selection == 2) {
                            GameCore.playSound(3);
                            GameCore.nextState = 2;
                        }
                        else if (selection == 3) {
                            GameCore.playSound(3);
                            ScreenManager.pendingScreen = 277;
                            GameCore.gotoScreen(41);
                        }
                    }
                    // Each hovered option sets its help text, but only when the dialog shows a
                    // different text, so the same text is not set again on every update.
                    if (selection == 0) {
                        if (!GameCore.getDialogText().equals(GameCore.texts[196])) {
                            GameCore.setDialogText("", GameCore.texts[196]);
                        }
                        break;
                    }
                    if (selection == 2) {
                        if (!GameCore.getDialogText().equals(GameCore.texts[53])) {
                            GameCore.setDialogText("", GameCore.texts[53]);
                        }
                        break;
                    }
                    if (selection == 3) {
                        if (!GameCore.getDialogText().equals(GameCore.texts[55])) {
                            GameCore.setDialogText("", GameCore.texts[55]);
                        }
                        break;
                    }
                    if (selection == 1 && !GameCore.getDialogText().equals(GameCore.texts[51])) {
                        GameCore.setDialogText("", GameCore.texts[51]);
                        break;
                    }
                    break;
                }
                case 2: {
                    GameCore.initMenu(0, 3, 0, 255);
                    GameCore.labels[4] = GameCore.texts[314];
                    GameCore.labels[5] = GameCore.texts[319];
                    GameCore.labels[6] = GameCore.texts[320];
                    GameCore.labels[7] = GameCore.texts[316];
                    // labels 8 to 10 hold the current name, the text for byte 13, and the birth
                    // date as day/month/year.
                    GameCore.labels[8] = GameCore.getString(7);
                    GameCore.labels[9] = ((GameCore.getByte(13) == 0) ? GameCore.texts[312] : GameCore.texts[313]);
                    final short year = GameCore.getShort(14);
                    final byte day = GameCore.getByte(16);
                    final byte month = GameCore.getByte(17);
                    GameCore.labels[10] = new StringBuffer().append(day).append("/").append(month).append("/").append(year).toString();
                    GameCore.labels[0] = GameCore.texts[40];
                    GameCore.setDialogText("", GameCore.texts[53]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.nextState = 3;
                    break;
                }
                case 3: {
                    if (GameCore.softKey == 1) {
                        GameCore.nextState = 0;
                    }
                    if (GameCore.isSelectPressed()) {
                        GameCore.playSound(3);
                        // Selections 0, 1 and 2 become profile sub-states 0, 2 and 4, which edit
                        // the name, the two-way choice and the date.
                        ScreenManager.returnScreen = GameCore.menuSelection * 2;
                        GameCore.nextState = 4;
                        break;
                    }
                    break;
                }
                case 4: {
                    // resetProfile runs before screens 44 and 6 are queued and the profile editor
                    // opens.
                    GameCore.resetProfile();
                    GameCore.pushScreen(44, false);
                    GameCore.pushScreen(6, false);
                    GameCore.nextScreen();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (phase == 2) {
            // No paint on the update where the state changed, or while handing over to the profile
            // editor.
            if (GameCore.currentState != GameCore.nextState) {
                return;
            }
            if (GameCore.currentState == 4) {
                return;
            }
            GameCore.graphics.setClip(0, 0, 128, 116);
            GameCore.drawBackground(0, false);
            int unused = 0;
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.clockText, 126, 3, 24);
            GameCore.graphics.setClip(0, 14, 128, 102);
            // Gradient bands 6 pixels tall over the area below the header.
            fillGradient(GameCore.graphics, 12254207, 3187197, 0, 116, 6);
            GameCore.fonts[0].setPalette(6);
            int y = 15;
            if (GameCore.menuItemCount > 3) {
                y += 10;
            }
            GameCore.fonts[0].setPalette(6);
            for (int i = 0; i < GameCore.menuItemCount; ++i) {
                if (GameCore.menuItemCount > 3) {
                    if (GameCore.menuSelection > 0) {
                        GameCore.drawArrow(GameCore.fonts[10], 0, 98, 24, 0, -2, 8);
                    }
                    if (GameCore.menuSelection < GameCore.menuItemCount - 1) {
                        GameCore.drawArrow(GameCore.fonts[10], 1, 98, 70, 0, 2, 8);
                    }
                    // With more than three items, the window top moves one row per loop pass
                    // toward the selection. Four items with selection 3 and top 0 make top 1,
                    // showing rows 1 to 3.
                    if (ScreenManager.listScrollTop + 3 <= GameCore.menuSelection) {
                        ++ScreenManager.listScrollTop;
                    }
                    if (ScreenManager.listScrollTop > GameCore.menuSelection) {
                        --ScreenManager.listScrollTop;
                    }
                    if (i >= ScreenManager.listScrollTop && i < ScreenManager.listScrollTop + 3) {
                        if (i == GameCore.menuSelection) {
                            GameCore.drawButton(92, y + 2 + 1, 0, true);
                        }
                        else {
                            GameCore.drawButton(92, y + 2 + 1, 5, false);
                        }
                        GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[4 + i], 38, y + 3 + 4 - 2, 20);
                    }
                    else {
                        // Rows outside the window subtract the 15 pixels added below, so the
                        // visible rows stay packed.
                        y -= 15;
                    }
                }
                else {
                    if (i == GameCore.menuSelection) {
                        GameCore.drawButton(92, y + 2 + 1, 0, true);
                    }
                    else {
                        GameCore.drawButton(92, y + 2 + 1, 5, false);
                    }
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[4 + i], 38, y + 3 + 4 - 2, 20);
                }
                y += 15;
            }
            GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
            GameCore.flushScreen();
        }
    }
    
    /**
     * Player statistics. Phase 0 computes and formats totals, times, accuracy, average answer time
     * and favourites. A four-item pager then opens screens 8 and 9, the statistics text, or the
     * player's rank title.
     */
    public static final void statsScreen(final int phase) {
        if (phase == 0) {
            ScreenManager.inputState = 0;
            ScreenManager.playerName = GameCore.getString(7);
            ScreenManager.bestRating = GameCore.saveData[481 + GameCore.saveData[535] * 6 + 5];
            ScreenManager.bestLevelIndex = (ScreenManager.bestRating + 1) / 5 - 1;
            GameCore.updateClock();
            GameCore.computeStats();
            GameCore.statCountText = new StringBuffer().append("").append(GameCore.totalAnswers).toString();
            // Splits total seconds for the zero-padded time: 3725 seconds gives "01:02:05".
            final int hours = GameCore.totalSeconds / 3600;
            final int minutes = GameCore.totalSeconds % 3600 / 60;
            final int seconds = GameCore.totalSeconds % 3600 % 60;
            GameCore.statTimeText = new StringBuffer().append((hours < 10) ? "0" : "").append(hours).append(":").append((minutes < 10) ? "0" : "").append(minutes).append(":").append((seconds < 10) ? "0" : "").append(seconds).toString();
            // Accuracy percent, with "0%" when no answers exist to avoid dividing by zero.
            GameCore.statPercentText = ((GameCore.totalAnswers == 0) ? "0%" : new StringBuffer().append(GameCore.correctAnswers * 100 / GameCore.totalAnswers).append("%").toString());
            final int averageSeconds = (GameCore.totalAnswers == 0) ? 0 : (GameCore.totalAnswerMillis / GameCore.totalAnswers / 1000);
            final int averageMillis = (GameCore.totalAnswers == 0) ? 0 : (GameCore.totalAnswerMillis / GameCore.totalAnswers % 1000);
            // Average answer time with three-digit milliseconds after a comma: 12345 ms over 3
            // answers is 4115, giving "4,115". An average of 7 ms gives "0,007".
            GameCore.statAverageText = new StringBuffer().append((GameCore.totalAnswers == 0) ? "0" : new StringBuffer().append(averageSeconds).append(",").append((averageMillis < 100) ? ((averageMillis < 10) ? "00" : "0") : "").append(averageMillis).toString()).append(" ").append(GameCore.texts[600]).toString();
            GameCore.statBestText = ((GameCore.bestCategoryCount == 0) ? GameCore.texts[601] : GameCore.texts[57 + GameCore.bestCategory]);
            GameCore.statFavoriteText = ((GameCore.favoriteGameCount == 0) ? GameCore.texts[601] : GameCore.texts[0 + GameCore.favoriteGame]);
            ScreenManager.statsScroll = 0;
            // Labels and values are built as two parallel columns. Each value sits one "|" line
            // below its label, and "|||" leaves blank lines between groups.
            ScreenManager.statsTextA = new StringBuffer().append(GameCore.texts[591]).append("|").toString();
            ScreenManager.statsTextA = new StringBuffer().append(ScreenManager.statsTextA).append("|").append(GameCore.texts[593]).append("|").toString();
            ScreenManager.statsTextA = new StringBuffer().append(ScreenManager.statsTextA).append("|").append(GameCore.texts[592]).append("|").toString();
            ScreenManager.statsTextA = new StringBuffer().append(ScreenManager.statsTextA).append("|||").append(GameCore.texts[597]).append("|").toString();
            ScreenManager.statsTextA = new StringBuffer().append(ScreenManager.statsTextA).append("|").append(GameCore.texts[598]).append("|").toString();
            ScreenManager.statsTextA = new StringBuffer().append(ScreenManager.statsTextA).append("|||").append(GameCore.texts[594]).append("|").toString();
            ScreenManager.statsTextA = new StringBuffer().append(ScreenManager.statsTextA).append("|").append(GameCore.texts[595]).append("|").toString();
            ScreenManager.statsTextA = new StringBuffer().append(ScreenManager.statsTextA).append("|").append(GameCore.texts[596]).append("||").toString();
            // "^8" prefixes each value line in the same way; the right column is drawn with right
            // alignment at x 125.
            ScreenManager.statsTextB = new StringBuffer().append("|^8").append(GameCore.statDateText).append("|").toString();
            ScreenManager.statsTextB = new StringBuffer().append(ScreenManager.statsTextB).append("|^8").append(GameCore.statTimeText).append("|").toString();
            ScreenManager.statsTextB = new StringBuffer().append(ScreenManager.statsTextB).append("|^8").append(GameCore.statDaysText).append("|").toString();
            ScreenManager.statsTextB = new StringBuffer().append(ScreenManager.statsTextB).append("|||^8").append(GameCore.statBestText).append("|").toString();
            ScreenManager.statsTextB = new StringBuffer().append(ScreenManager.statsTextB).append("|^8").append(GameCore.statFavoriteText).append("|").toString();
            ScreenManager.statsTextB = new StringBuffer().append(ScreenManager.statsTextB).append("|||^8").append(GameCore.statCountText).append("|").toString();
            ScreenManager.statsTextB = new StringBuffer().append(ScreenManager.statsTextB).append("|^8").append(GameCore.statPercentText).append("|").toString();
            ScreenManager.statsTextB = new StringBuffer().append(ScreenManager.statsTextB).append("|^8").append(GameCore.statAverageText).append("|").toString();
            GameCore.scratch = new int[3];
            GameCore.labels = new String[14];
            GameCore.setSoftKeys(-2, -3);
            GameCore.initMenu(0, 4, 0, 255);
            ScreenManager.subState = 0;
        }
        if (phase == 1) {
            // Counts statistics screen updates.
            ++ScreenManager.playerStats;
            GameCore.updateClock();
            GameCore.currentState = GameCore.nextState;
            GameCore.updateSoftKeys();
            switch (ScreenManager.subState) {
                case 0: {
                    GameCore.labels[4] = GameCore.texts[603];
                    GameCore.labels[5] = GameCore.texts[23];
                    GameCore.labels[6] = GameCore.texts[604];
                    GameCore.labels[7] = GameCore.texts[31];
                    GameCore.setSoftKeys(-2, -3);
                    ScreenManager.subState = 1;
                    break;
                }
                case 1: {
                    ScreenManager.pagerSelection = GameCore.menuSelection;
                    if (GameCore.isSelectPressed()) {
                        GameCore.playSound(3);
                        // Pager items: 1 opens screen 8, 3 opens screen 9, 2 shows the statistics
                        // text, and 0 shows the rank page.
                        if (ScreenManager.pagerSelection == 1) {
                            GameCore.gotoScreen(8);
                            break;
                        }
                        if (ScreenManager.pagerSelection == 3) {
                            GameCore.gotoScreen(9);
                            break;
                        }
                        if (ScreenManager.pagerSelection == 2) {
                            ScreenManager.subState = 2;
                            GameCore.setSoftKeys(-2, -5);
                            break;
                        }
                        if (ScreenManager.pagerSelection == 0) {
                            ScreenManager.subState = 3;
                            GameCore.setSoftKeys(-2, -5);
                        }
                        break;
                    }
                    if (GameCore.softKey == 1) {
                        GameCore.nextState = 0;
                        GameCore.popScreen();
                    }
                    break;
                }
                case 2: {
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0) {
                        if ((GameCore.keysPressed & 0x8010) != 0) {
                            GameCore.playSound(1);
                            --ScreenManager.inputState;
                        }
                        else if ((GameCore.keysPressed & 0x10040) != 0) {
                            GameCore.playSound(1);
                            ++ScreenManager.inputState;
                        }
                    }
                    // Wraps the value within 0..2.
                    if (ScreenManager.inputState > 2) {
                        ScreenManager.inputState = 0;
                    }
                    else if (ScreenManager.inputState < 0) {
                        ScreenManager.inputState = 2;
                    }
                    if (GameCore.softKey == 1) {
                        ScreenManager.subState = 0;
                    }
                    break;
                }
                case 3: {
                    // With cheat mode on, left/right step the rank shown between -1 and 19. All
                    // key states are then cleared, so one press moves one step.
                    if (GameCore.cheatEnabled && ((GameCore.keysPressed & 0x8010) != 0 || (GameCore.keysPressed & 0x10040) != 0)) {
                        if ((GameCore.keysPressed & 0x8010) != 0) {
                            if (ScreenManager.bestLevelIndex >= 0) {
                                --ScreenManager.bestLevelIndex;
                            }
                        }
                        else if ((GameCore.keysPressed & 0x10040) != 0 && ScreenManager.bestLevelIndex < 19) {
                            ++ScreenManager.bestLevelIndex;
                        }
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                        break;
                    }
                    if (GameCore.softKey == 1) {
                        ScreenManager.subState = 0;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (phase == 2) {
            GameCore.drawBackground(0, false);
            GameCore.graphics.setClip(0, 0, 128, 116);
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.clockText, 126, 3, 24);
            GameCore.graphics.setClip(0, 14, 128, 102);
            fillGradient(GameCore.graphics, 12254207, 3187197, 0, 116, 6);
            switch (ScreenManager.subState) {
                case 1: {
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[21], 123, 22, 10);
                    int y = 36;
                    for (int item = 0; item < 4; ++item) {
                        if (item == ScreenManager.pagerSelection) {
                            GameCore.drawButton(64, y, 0, true);
                        }
                        else {
                            GameCore.drawButton(64, y, 5, false);
                        }
                        GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[4 + item], 64, y + 2 + 0, 17);
                        y += 18;
                    }
                    break;
                }
                case 2: {
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[604], 123, 22, 10);
                    GameCore.fonts[0].setPalette(6);
                    GameCore.fonts[0].drawWrappedAligned(GameCore.graphics, ScreenManager.statsTextA, 4, 32, 128, 74, ScreenManager.statsScroll, true, 20);
                    // Both columns share one scroll offset; the value column decides when the
                    // scroll restarts.
                    if (GameCore.fonts[0].drawWrappedAligned(GameCore.graphics, ScreenManager.statsTextB, 125, 32, 128, 74, ScreenManager.statsScroll, true, 24) > 0) {
                        ++ScreenManager.statsScroll;
                        break;
                    }
                    ScreenManager.statsScroll = 0;
                    break;
                }
                case 3: {
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[603], 123, 22, 10);
                    GameCore.fonts[0].drawString(GameCore.graphics, ScreenManager.playerName, 64, 36, 17);
                    // A rank below 0 shows text 601 in place of a title; ranks 0 to 19 use texts
                    // 451 to 470.
                    if (ScreenManager.bestLevelIndex < 0) {
                        GameCore.fonts[0].drawWrapped(GameCore.graphics, new StringBuffer().append(GameCore.texts[602]).append("|").append(GameCore.texts[601]).toString(), 64, 64, 122, 116, 0, true);
                        break;
                    }
                    GameCore.fonts[0].drawWrapped(GameCore.graphics, new StringBuffer().append(GameCore.texts[602]).append("|").append(GameCore.texts[ScreenManager.bestLevelIndex + 451]).toString(), 64, 64, 122, 116, 0, true);
                    break;
                }
                default: {
                    break;
                }
            }
            GameCore.flushScreen();
        }
    }
    
    /**
     * Level result screen. It counts up the score, shows the grade with a sound, and stores the
     * record when the score matches or beats it. It then gives a comment by grade and leaves on a
     * key, first showing an unlock when one is reported.
     */
    public static final void resultScreen(final int phase) {
        if (phase == 0) {
            GameCore.scratch = new int[7];
            GameCore.scratch[0] = 0;
            GameCore.scratch[2] = 0;
            GameCore.scratch[3] = 1;
            // Negative scores count as 0 for display and record keeping.
            if (GameCore.score < 0) {
                GameCore.score = 0;
            }
            GameCore.scratch[1] = 0;
            if (GameCore.correctCount + GameCore.wrongCount > 0) {
                // Percent correct: 7 right and 3 wrong give 70. With no answers it stays 0.
                GameCore.scratch[1] = 100 * GameCore.correctCount / (GameCore.correctCount + GameCore.wrongCount);
            }
            GameCore.fonts[7].measure(GameCore.texts[81]);
            // Width of the score caption, used for the underline in phase 2.
            GameCore.scratch[4] = UiHelper.textWidth;
            GameCore.nextState = 0;
            GameCore.scratch[5] = 0;
            GameCore.scratch[6] = 0;
            // Same record offset as the main menu's difficulty list and the records screen: world
            // * 9 + stage * 3 + difficulty, 4 bytes per record.
            ScreenManager.bestScoreTarget = GameCore.getInt(301 + 4 * (GameCore.worldIndex * 3 * 3 + GameCore.stageIndex * 3 + GameCore.difficultyIndex));
            // The first clear of a level, with a stored record of 0, does not count as a new best.
            ScreenManager.isNewBest = (GameCore.score >= ScreenManager.bestScoreTarget && ScreenManager.bestScoreTarget > 0);
            // Ties rewrite the record. The grade byte at offset 596 plus the same index is stored
            // with it before saving.
            if (GameCore.score >= ScreenManager.bestScoreTarget) {
                GameCore.setInt(301 + 4 * (GameCore.worldIndex * 3 * 3 + GameCore.stageIndex * 3 + GameCore.difficultyIndex), GameCore.score);
                GameCore.setByte(596 + (GameCore.worldIndex * 3 * 3 + GameCore.stageIndex * 3 + GameCore.difficultyIndex), GameCore.grade);
                GameCore.save(true);
            }
            GameCore.clearDialog();
            GameCore.setDialogText("", "");
            GameCore.setDialogPosition(85, 106);
            GameCore.setTextPosition(22, 137);
            GameCore.setCharacterPosition(22, 107);
            GameCore.addCharacter(0, 0);
            GameCore.openDialog();
            GameCore.showDialog(true);
        }
        if (phase == 1) {
            GameCore.currentState = GameCore.nextState;
            GameCore.updateDialog();
            switch (GameCore.currentState) {
                case 0: {
                    // Waits until more than 2000 frameDelta units have passed before counting the
                    // score.
                    GameCore.scratch[0] = (int) (GameCore.scratch[0] + GameCore.frameDelta);
                    if (GameCore.scratch[0] > 2000) {
                        GameCore.scratch[0] = 0;
                        GameCore.nextState = 1;
                    }
                    break;
                }
                case 1: {
                    // Adds 1, 2, 3 and so on, so the shown value follows triangular numbers. For a
                    // score of 50, the ninth update shows 45 and the tenth reaches 55 and snaps to
                    // 50. A fresh key press also snaps it.
                    GameCore.scratch[2] += GameCore.scratch[3];
                    GameCore.scratch[3]++;
                    if (GameCore.scratch[2] < GameCore.score && ((GameCore.keysPressed | GameCore.keysHeld) == 0 || GameCore.keyCooldown != 0)) {
                        break;
                    }
                    GameCore.scratch[2] = GameCore.score;
                    GameCore.nextState = 2;
                    GameCore.playSound(6);
                    break;
                }
                case 2: {
                    // scratch[5] steps from 0 to 1 after sound 1, and to 2 once scratch[6] reaches
                    // 1000 and the grade sound has played.
                    if (GameCore.scratch[5] == 0) {
                        GameCore.playSound(1);
                        GameCore.scratch[5] = 1;
                    }
                    else if (GameCore.scratch[5] == 1) {
                        GameCore.scratch[6] = (int) (GameCore.scratch[6] + GameCore.frameDelta);
                        if (GameCore.scratch[6] >= 1000 && GameCore.scratch[5] == 1) {
                            GameCore.scratch[5] = 2;
                            switch (GameCore.grade) {
                                case 0:
                                case 1: {
                                    GameCore.playSound(4);
                                    break;
                                }
                                case 2:
                                case 3: {
                                    GameCore.playSound(3);
                                    break;
                                }
                                case 4:
                                case 5: {
                                    GameCore.playSound(2);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }
                    }
                    // scratch[0] was reset on leaving state 0, so this 2000 wait counts from
                    // entering state 2.
                    GameCore.scratch[0] = (int) (GameCore.scratch[0] + GameCore.frameDelta);
                    if (GameCore.scratch[0] > 2000) {
                        GameCore.scratch[0] = 0;
                        GameCore.nextState = 3;
                    }
                    break;
                }
                case 3: {
                    // scratch[0] is 0 on entry, so the comment dialog is built once before moving
                    // to state 4.
                    if (GameCore.scratch[0] == 0) {
                        GameCore.clearDialog();
                        if (ScreenManager.isNewBest && (GameCore.grade == 0 || GameCore.grade == 1 || GameCore.grade == 2)) {
                            GameCore.setDialogText("", GameCore.texts[606]);
                        }
                        else {
                            // Three random comments per grade, starting at text 136: grade 4 gives
                            // texts 148 to 150.
                            GameCore.setDialogText("", GameCore.texts[136 + 3 * GameCore.grade + (GameCore.random.nextInt() & 0xFF) % 3]);
                        }
                        GameCore.setTextPosition(22, 107);
                        // The character pair shown depends on the grade band.
                        if (GameCore.grade == 0) {
                            GameCore.addCharacter(3, 1);
                            GameCore.addCharacter(6, 1);
                            GameCore.addCharacter(0, 0);
                        }
                        else if (GameCore.grade == 1 || GameCore.grade == 2) {
                            GameCore.addCharacter(3, 1);
                            GameCore.addCharacter(0, 0);
                        }
                        else if (GameCore.grade == 3 || GameCore.grade == 4) {
                            GameCore.addCharacter(5, 1);
                            GameCore.addCharacter(2, 0);
                        }
                        else {
                            GameCore.addCharacter(4, 1);
                            GameCore.addCharacter(1, 0);
                        }
                        GameCore.openDialog();
                        GameCore.showDialog(true);
                        GameCore.scratch[0]++;
                    }
                    GameCore.nextState = 4;
                    break;
                }
                case 4: {
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        // A reported unlock shows the unlock view (state 6) before the screen can
                        // be left.
                        if (GameCore.hasNewUnlock()) {
                            GameCore.nextState = 6;
                            break;
                        }
                        if (GameCore.saveData[584] == 1) {
                            GameCore.nextScreen();
                            break;
                        }
                        if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                            GameCore.nextScreen();
                        }
                    }
                    break;
                }
                case 5: {
                    if (GameCore.updateAnimation()) {
                        GameCore.nextScreen();
                    }
                    break;
                }
                case 6: {
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        GameCore.nextScreen();
                    }
                    break;
                }
                case 7: {
                    GameCore.textScroll = 0;
                    GameCore.nextState = 5;
                    GameCore.animationMode = 2;
                    GameCore.clearDialog();
                    GameCore.setDialogPosition(2, 80);
                    GameCore.setTextPosition(0, 107);
                    GameCore.setCharacterPosition(22, 107);
                    GameCore.addCharacter(7, 1);
                    GameCore.addCharacter(8, 1);
                    GameCore.addCharacter(0, 0);
                    GameCore.openDialog();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (phase == 2) {
            if (GameCore.currentState <= 4) {
                GameCore.drawHeader(GameCore.graphics, GameCore.texts[33]);
                int unusedA = 0;
                int unusedB = 0;
                GameCore.graphics.setColor(GameCore.panelColor);
                GameCore.graphics.fillRect(0, 15, 128, 49);
                GameCore.graphics.setColor(16777215);
                // White lines frame the panel's top and bottom edges.
                GameCore.graphics.fillRect(0, 16, 128, 1);
                GameCore.graphics.fillRect(0, 62, 128, 1);
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[78], 12, 22, 0);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[79], 12, 36, 0);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[80], 12, 50, 0);
                GameCore.fonts[0].drawNumber(GameCore.graphics, GameCore.correctCount, 96, 22, 24);
                GameCore.fonts[0].drawNumber(GameCore.graphics, GameCore.wrongCount, 96, 36, 24);
                GameCore.fonts[0].drawNumber(GameCore.graphics, GameCore.scratch[1], 96, 50, 24);
                GameCore.fonts[0].drawString(GameCore.graphics, "%", 97, 50, 0);
                if (GameCore.currentState >= 1) {
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[81], 32, 65, 17);
                    GameCore.fonts[0].drawNumber(GameCore.graphics, GameCore.scratch[2], 32, 75, 17);
                    GameCore.graphics.setColor(GameCore.highlightColor);
                    // Underline centred under the score at x 32, as wide as the caption measured
                    // in phase 0.
                    GameCore.graphics.fillRect(32 - (GameCore.scratch[4] >> 1) + 0, 73, GameCore.scratch[4], 1);
                }
                if (GameCore.currentState >= 2) {
                    // Grade 0 uses frame 1 in palette 1. Other grades draw frame 0 with frame
                    // grade - 1 of the first sprite over it.
                    if (GameCore.grade == 0) {
                        GameCore.sprites[1].setPalette(1);
                        GameCore.sprites[1].drawFrame(GameCore.graphics, 1, 96, 73, 0, 0, 0);
                    }
                    else {
                        GameCore.sprites[1].setPalette(0);
                        GameCore.sprites[1].drawFrame(GameCore.graphics, 0, 96, 73, 0, 0, 0);
                        GameCore.sprites[0].drawFrame(GameCore.graphics, GameCore.grade - 1, 96, 73, 0, 0, 0);
                    }
                }
            }
            else if (GameCore.currentState == 5 || GameCore.currentState == 7) {
                GameCore.drawHeader(GameCore.graphics, GameCore.texts[34]);
                GameCore.drawAward(true);
            }
            else if (GameCore.currentState == 6) {
                GameCore.drawHeader(GameCore.graphics, "");
                GameCore.drawUnlock();
            }
            if (GameCore.currentState != 5) {
                GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
            }
            if (GameCore.currentState != 5 && GameCore.currentState >= 3) {
                GameCore.fonts[0].setPalette(6);
                GameCore.drawPressKey(GameCore.fonts[0], 64, 108, 17);
            }
        }
        if (phase == 3) {
            // Clears the play indices so the next flow starts from -1.
            GameCore.playMode = -1;
            GameCore.worldIndex = -1;
            GameCore.stageIndex = -1;
            GameCore.difficultyIndex = -1;
            GameCore.showDialog(false);
        }
    }
    
    /**
     * Draws the previous rating badge and the current one from scratch[14] (previous), scratch[15]
     * (animated gain) and scratch[13] (target). Once the gain animation ends, both badges slide
     * left: the previous one off screen, the current one up to the centre.
     */
    static final void drawScoreComparison(final boolean showPrevious, final boolean showCurrent) {
        int slide;
        // Badges start moving only after barOffset passes 18.
        if ((slide = ScreenManager.barOffset - 18) < 0) {
            slide = 0;
        }
        if (GameCore.scratch[14] + GameCore.scratch[15] == GameCore.scratch[13] && ScreenManager.barOffset < 128) {
            // Growth speeds up with the offset: 0 goes to 1, 2, 3, 4, 5, then 7, 9, 11, 14, 17,
            // 21, stopping once past 128.
            ScreenManager.barOffset += ScreenManager.barOffset * 20 / 100 * 20 / 18 + 1;
        }
        if (showPrevious) {
            GameCore.drawScoreBadge(32 - slide, 38, GameCore.scratch[14], false);
        }
        if (showCurrent) {
            int x;
            // The current badge stops at the centre, x 64; sound 7 plays the first time it
            // arrives.
            if ((x = 96 - slide) < 64) {
                x = 64;
                if (!ScreenManager.barWarned) {
                    ScreenManager.barWarned = true;
                    GameCore.playSound(7);
                }
            }
            // With no gain over the previous rating the normal badge is drawn. Otherwise a gauge
            // frame 3 + value / 10 is drawn with the percent, capped at 100: 57 gives frame 8 and
            // "57%".
            if (GameCore.scratch[14] >= GameCore.scratch[13]) {
                GameCore.drawScoreBadge(x, 38, GameCore.scratch[14] + GameCore.scratch[15], false);
            }
            else {
                int unused = 0;
                int value;
                if ((value = GameCore.scratch[14] + GameCore.scratch[15]) > 100) {
                    value = 100;
                }
                GameCore.fonts[2].drawFrame(GameCore.graphics, 0, x, 38, 0, 0, 0);
                GameCore.fonts[2].drawFrame(GameCore.graphics, 3 + value / 10, x, 38, 0, 0, 0);
                GameCore.fonts[0].setPalette(6);
                GameCore.sprites[1].drawString(GameCore.graphics, new StringBuffer().append("").append(value > 0 ? value : 0).append("%").toString(), x, 36, 17);
            }
        }
        // In state 4, before the slide starts, an arrow shows on every third update.
        if (GameCore.currentState == 4 && GameCore.scratch[10] % 3 == 0 && ScreenManager.barOffset == 0) {
            GameCore.fonts[10].setPalette(0);
            GameCore.fonts[10].drawFrame(GameCore.graphics, 2, 64, 38, 0, 0, 0);
        }
    }
    
    /**
     * True when the new rating reaches a higher rank index than the previous one, using (rating +
     * 1) / 5 - 1. Previous 8 (rank 0) and new 9 (rank 1) give true.
     */
    static final boolean hasRankUp() {
        final int previousRank = (GameCore.scratch[14] + 1) / 5 - 1;
        final int currentRank = (GameCore.scratch[13] + 1) / 5 - 1;
        return previousRank < currentRank && currentRank > -1;
    }
    
    /**
     * Daily result flow. Phase 0 appends today's category values to the history, computes a rating
     * and advice texts and saves. Phase 1 runs these states: 4 animates the rating from the
     * previous one, 5 shows the rank title when it rose, 0 and 1 grow the category bars, 2 shows
     * an unlock, 7, 9 and 8 the award, and 10 asks what to do next. A retry enters at state 10.
     */
    public static final void dailyResultScreen(final int phase) {
        if (phase == 0) {
            ScreenManager.rankOffset = 0;
            ScreenManager.introActive = true;
            ScreenManager.barWarned = false;
            ScreenManager.scoreScreenActive = true;
            if (GameCore.animations == null) {
                GameCore.animations = new UiHelper[1];
            }
            GameCore.gradientTop = 12254207;
            GameCore.gradientBottom = 3187197;
            ScreenManager.celebratePending = true;
            GameCore.textScroll = 0;
            GameCore.nextState = 5;
            GameCore.animationMode = 2;
            GameCore.clearDialog();
            GameCore.setDialogPosition(2, 80);
            GameCore.setTextPosition(0, 107);
            GameCore.setCharacterPosition(22, 107);
            GameCore.addCharacter(7, 1);
            GameCore.addCharacter(8, 1);
            GameCore.addCharacter(0, 0);
            GameCore.openDialog();
            if (!ScreenManager.isRetry) {
                // Stores today's day for the main menu badge, and days since 1970 in save int 774:
                // 480000 hours since the epoch give 20000.
                GameCore.setByte(641, GameCore.currentDay);
                GameCore.setInt(774, (int) (System.currentTimeMillis() / 1000L / 60L / 60L) / 24);
                GameCore.save(true);
            }
            GameCore.scratch = new int[41];
            GameCore.labels = new String[5];
            GameCore.scratch[0] = 0;
            GameCore.scratch[1] = 1;
            GameCore.nextState = 4;
            GameCore.elapsedMillis = 0;
            GameCore.scratch[10] = 0;
            GameCore.scratch[2] = 0;
            GameCore.scratch[3] = 0;
            GameCore.scratch[4] = 0;
            for (int i = 0; i < 5; ++i) {
                if (GameCore.scratch[4] < GameCore.categoryScores[i]) {
                    GameCore.scratch[4] = GameCore.categoryScores[i];
                }
            }
            // scratch[4] is the largest category score with a floor of 1500, and scratch[9] the
            // divisor that scales bars to about 48 pixels: a top score of 2400 gives 50, so 2400 /
            // 50 = 48. Below the floor, 1500 / 31 also gives 48.
            if (GameCore.scratch[4] > 1500) {
                GameCore.scratch[9] = GameCore.scratch[4] / 48;
            }
            else {
                GameCore.scratch[4] = 1500;
                GameCore.scratch[9] = 31;
            }
            GameCore.labels[0] = GameCore.texts[63];
            GameCore.labels[1] = GameCore.texts[64];
            GameCore.labels[2] = GameCore.texts[65];
            GameCore.labels[3] = GameCore.texts[66];
            GameCore.labels[4] = GameCore.texts[67];
            if (!ScreenManager.isRetry) {
                // Keep at most eight history entries, dropping the oldest.
                if (GameCore.saveData[535] < 8) {
                    GameCore.saveData[535]++;
                }
                else {
                    // Shifts history entries 2 to 8 (42 bytes, 7 entries of 6) down one slot, so
                    // slot 8 is free for the new entry.
                    System.arraycopy(GameCore.saveData, 493, GameCore.saveData, 487, 42);
                }
                // The new entry copies the five current category bytes from save offset 481. Its
                // rating starts at 0 and is written further down.
                GameCore.saveData[481 + GameCore.saveData[535] * 6 + 0] = GameCore.saveData[481];
                GameCore.saveData[481 + GameCore.saveData[535] * 6 + 1] = GameCore.saveData[482];
                GameCore.saveData[481 + GameCore.saveData[535] * 6 + 2] = GameCore.saveData[483];
                GameCore.saveData[481 + GameCore.saveData[535] * 6 + 3] = GameCore.saveData[484];
                GameCore.saveData[481 + GameCore.saveData[535] * 6 + 4] = GameCore.saveData[485];
                GameCore.saveData[481 + GameCore.saveData[535] * 6 + 5] = 0;
                GameCore.save(true);
            }
            GameCore.scratch[17] = 0;
            GameCore.scratch[18] = 0;
            for (int i = 0; i < 5; ++i) {
                // scratch[18] sums the five current percents for the rating; scratch[17] sums the
                // raw category scores for the total.
                GameCore.scratch[18] += GameCore.saveData[481 + i];
                GameCore.scratch[17] += GameCore.categoryScores[i];
            }
            final int previousTotal = GameCore.getInt(642);
            final int total = GameCore.scratch[17];
            int unused = 0;
            byte rating1 = 0;
            byte rating2 = 0;
            byte rating3 = 0;
            final int average = GameCore.scratch[18] / 5;
            if (GameCore.saveData[535] > 1) {
                // Ratings one, two and three entries back. They stay 0 when the history is too
                // short.
                rating1 = GameCore.saveData[481 + (GameCore.saveData[535] - 1) * 6 + 5];
            }
            if (GameCore.saveData[535] > 2) {
                rating2 = GameCore.saveData[481 + (GameCore.saveData[535] - 2) * 6 + 5];
            }
            if (GameCore.saveData[535] > 3) {
                rating3 = GameCore.saveData[481 + (GameCore.saveData[535] - 3) * 6 + 5];
            }
            GameCore.clearAdvice();
            // First advice line: total equal to (text 648) or above (649) the last stored total.
            // If the total fell, text 650 is added when the average beats the last rating.
            if (total == previousTotal) {
                GameCore.addAdvice(GameCore.texts[648]);
            }
            else if (total > previousTotal) {
                GameCore.addAdvice(GameCore.texts[649]);
            }
            else if (average > rating1) {
                GameCore.addAdvice(GameCore.texts[650]);
            }
            // Second advice line: the average fell below the last rating, with longer declining
            // streaks giving texts 651 or 652.
            if (average < rating1 && rating1 < rating2 && rating2 < rating3) {
                GameCore.addAdvice(GameCore.texts[651]);
            }
            else if (average < rating1 && rating1 < rating2) {
                GameCore.addAdvice(GameCore.texts[652]);
            }
            else if (average < rating1) {
                GameCore.addAdvice(GameCore.texts[653]);
            }
            ScreenManager.minLevelIndex = 6;
            ScreenManager.maxLevelIndex = 6;
            ScreenManager.minScore = Integer.MAX_VALUE;
            ScreenManager.maxScore = 0;
            for (int i = 0; i < 5; ++i) {
                // Strict comparisons keep the first category on ties.
                if (GameCore.categoryScores[i] < ScreenManager.minScore) {
                    ScreenManager.minLevelIndex = i;
                    ScreenManager.minScore = GameCore.categoryScores[i];
                }
                if (GameCore.categoryScores[i] > ScreenManager.maxScore) {
                    ScreenManager.maxLevelIndex = i;
                    ScreenManager.maxScore = GameCore.categoryScores[i];
                }
            }
            String advice = "";
            // Praise for the strongest category needs a score above 800, and a hint for the
            // weakest needs one below 600. They are joined with "|", so a hint alone starts with
            // the separator.
            if (ScreenManager.maxScore > 800) {
                advice = GameCore.texts[654 + ScreenManager.maxLevelIndex];
            }
            if (ScreenManager.minScore < 600) {
                advice = new StringBuffer().append(advice).append("|").append(GameCore.texts[659 + ScreenManager.minLevelIndex]).toString();
            }
            GameCore.addAdvice(advice);
            if (!ScreenManager.isRetry) {
                GameCore.setInt(642, GameCore.scratch[17]);
                GameCore.scratch[16] = 0;
                // The rating is the average of the five percents, stored in the newest history
                // entry.
                GameCore.saveData[481 + GameCore.saveData[535] * 6 + 5] = (byte) (GameCore.scratch[18] / 5);
                GameCore.scratch[10] = 0;
                GameCore.save(true);
            }
            // scratch[13] is the new rating and scratch[14] the previous entry's rating, or 0 when
            // only one entry exists. scratch[15], the animated gain, starts at 0.
            GameCore.scratch[14] = (GameCore.scratch[13] = GameCore.saveData[481 + GameCore.saveData[535] * 6 + 5]);
            if (GameCore.saveData[535] > 1) {
                GameCore.scratch[14] = GameCore.saveData[481 + (GameCore.saveData[535] - 1) * 6 + 5];
            }
            else {
                GameCore.scratch[14] = 0;
            }
            GameCore.clearDialog();
            GameCore.setDialogText("", "");
            GameCore.setDialogPosition(85, 106);
            GameCore.setTextPosition(22, 137);
            GameCore.setCharacterPosition(22, 107);
            GameCore.addCharacter(0, 0);
            GameCore.openDialog();
            GameCore.showDialog(true);
            ScreenManager.confirmCount = 0;
            ScreenManager.barOffset = 0;
            if (ScreenManager.isRetry) {
                // A retry skips the animations and opens the final two-option prompt.
                GameCore.nextState = 10;
                ScreenManager.isRetry = false;
            }
        }
        if (phase == 1) {
            GameCore.currentState = GameCore.nextState;
            switch (GameCore.currentState) {
                case 0: {
                    if (GameCore.scratch[0] == 0) {
                        GameCore.playSound(8);
                    }
                    GameCore.scratch[0] += GameCore.scratch[1];
                    GameCore.scratch[1]++;
                    // The total counter grows in proportion to the bar growth step. The state ends
                    // when the total is reached, the bars are full, or a fresh key is pressed.
                    GameCore.scratch[16] += GameCore.scratch[17] * GameCore.scratch[1] / GameCore.scratch[4];
                    if (GameCore.scratch[16] < GameCore.scratch[17] && GameCore.scratch[0] < GameCore.scratch[4] && ((GameCore.keysPressed | GameCore.keysHeld) == 0 || GameCore.keyCooldown != 0)) {
                        break;
                    }
                    GameCore.scratch[16] = GameCore.scratch[17];
                    GameCore.scratch[0] = GameCore.scratch[4];
                    GameCore.nextState = 1;
                    GameCore.playSound(6);
                    // Clears all key states, so the same press is not seen again by the next
                    // state.
                    GameCore.keysHeld = 0;
                    GameCore.keysPressed = 0;
                    GameCore.keysReleased = 0;
                    GameCore.keysPrevious = 0;
                    GameCore.keysRaw = 0;
                    GameCore.keysQueued = 0;
                    break;
                }
                case 1: {
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        GameCore.textScroll = 0;
                        if (GameCore.hasNewUnlock()) {
                            GameCore.nextState = 2;
                        }
                        else {
                            GameCore.nextState = 7;
                        }
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                    }
                    break;
                }
                case 2: {
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        GameCore.nextState = 7;
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                    }
                    break;
                }
                case 3: {
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        GameCore.nextState = 7;
                        GameCore.elapsedMillis = 0;
                        GameCore.scratch[10] = 0;
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                        break;
                    }
                    GameCore.scratch[10]++;
                    break;
                }
                case 4: {
                    // After the gain animation ends, a key goes on to the rank title when the rank
                    // rose (or cheat mode is on), or to the bar chart otherwise.
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0 && GameCore.scratch[14] + GameCore.scratch[15] == GameCore.scratch[13]) {
                        if (!hasRankUp() && !GameCore.cheatEnabled) {
                            GameCore.nextState = 0;
                        }
                        else {
                            GameCore.nextState = 5;
                        }
                        GameCore.setDialogText("", GameCore.texts[GameCore.getProgressTextId(GameCore.scratch[14], GameCore.scratch[13])]);
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                    }
                    else if (GameCore.scratch[14] + GameCore.scratch[15] == GameCore.scratch[13] && GameCore.scratch[10] == 50) {
                        GameCore.scratch[15] = GameCore.scratch[13] - GameCore.scratch[14];
                        GameCore.scratch[10] = -1;
                    }
                    else if (GameCore.scratch[14] + GameCore.scratch[15] != GameCore.scratch[13]) {
                        // Gain grows linearly over 3000 ms: previous 40, target 52 and 1500 ms
                        // elapsed give 6. The gain is computed before elapsed time is advanced, so
                        // it lags one update behind.
                        GameCore.scratch[15] = (GameCore.scratch[13] - GameCore.scratch[14]) * GameCore.elapsedMillis / 3000;
                        GameCore.elapsedMillis = (int) (GameCore.elapsedMillis + GameCore.frameDelta);
                        if (GameCore.elapsedMillis > 3000) {
                            GameCore.elapsedMillis = 3000;
                        }
                        if (GameCore.scratch[14] + GameCore.scratch[15] == GameCore.scratch[13]) {
                            GameCore.scratch[10] = 0;
                        }
                    }
                    GameCore.scratch[10]++;
                    break;
                }
                case 5: {
                    // From the second press on, the dialog runs under the rank title.
                    if (ScreenManager.confirmCount >= 2) {
                        GameCore.updateDialog();
                        GameCore.setTextPosition(22, 107);
                    }
                    if (GameCore.cheatEnabled && ((GameCore.keysPressed & 0x8010) != 0 || (GameCore.keysPressed & 0x10040) != 0)) {
                        if ((GameCore.keysPressed & 0x8010) != 0) {
                            // Cheat mode steps rankOffset while maxRankIndex stays inside 1..19
                            // going down or 0..18 going up.
                            if (ScreenManager.maxRankIndex > 0) {
                                --ScreenManager.rankOffset;
                            }
                        }
                        else if ((GameCore.keysPressed & 0x10040) != 0 && ScreenManager.maxRankIndex < 19) {
                            ++ScreenManager.rankOffset;
                        }
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                        break;
                    }
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        ++ScreenManager.confirmCount;
                        // Press 2 restarts the marquee from the right edge; press 3 opens the bar
                        // chart with its sound.
                        if (ScreenManager.confirmCount == 2) {
                            ScreenManager.textScrollX = 128;
                        }
                        if (ScreenManager.confirmCount == 3) {
                            GameCore.nextState = 0;
                            GameCore.playSound(8);
                        }
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                    }
                    break;
                }
                case 7: {
                    GameCore.setDialogPosition(2, 80);
                    GameCore.setTextPosition(-35, 107);
                    GameCore.updateAward();
                    GameCore.nextState = 9;
                    break;
                }
                case 8: {
                    if (ScreenManager.celebratePending && GameCore.updateAnimation()) {
                        GameCore.textScroll = 0;
                        GameCore.clearDialog();
                        GameCore.setDialogPosition(85, 106);
                        GameCore.setTextPosition(22, 137);
                        GameCore.setCharacterPosition(22, 107);
                        GameCore.addCharacter(0, 1);
                        GameCore.addCharacter(3, 1);
                        GameCore.addCharacter(0, 0);
                        GameCore.openDialog();
                        GameCore.showDialog(true);
                        // After the animation the dialog is rebuilt twice; the second setup, with
                        // the single character, is the one left in place.
                        GameCore.nextState = 10;
                        ScreenManager.celebratePending = false;
                        GameCore.clearDialog();
                        GameCore.setDialogText("", "");
                        GameCore.setDialogPosition(85, 106);
                        GameCore.setTextPosition(22, 137);
                        GameCore.setCharacterPosition(22, 107);
                        GameCore.addCharacter(0, 0);
                        GameCore.openDialog();
                        GameCore.showDialog(true);
                    }
                    break;
                }
                case 9: {
                    GameCore.updateDialog();
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        // When the award reports done and the animation is still pending, the
                        // animation state follows.
                        if (GameCore.updateAward() && ScreenManager.celebratePending) {
                            GameCore.nextState = 8;
                        }
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                    }
                    break;
                }
                case 10: {
                    GameCore.updateDialog();
                    GameCore.setTextPosition(22, 107);
                    GameCore.setSoftKeys(-5, -3);
                    // Keys in mask 0x4004 pick option 0 and mask 0x20100 picks option 1. The
                    // confirm keys queue screens 8 and 14 for option 0, or screen 6 for option 1.
                    if ((GameCore.keysPressed & 0x4004) != 0 && ScreenManager.pagerSelection == 1) {
                        ScreenManager.pagerSelection = 0;
                        GameCore.playSound(1);
                    }
                    if ((GameCore.keysPressed & 0x20100) != 0 && ScreenManager.pagerSelection == 0) {
                        ScreenManager.pagerSelection = 1;
                        GameCore.playSound(1);
                    }
                    if ((GameCore.keysPressed & 0x40020) != 0) {
                        if (ScreenManager.pagerSelection == 0) {
                            GameCore.pushScreen(8, false);
                            GameCore.pushScreen(14, false);
                        }
                        else {
                            GameCore.pushScreen(6, true);
                        }
                        GameCore.nextScreen();
                        GameCore.playSound(3);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (phase == 2) {
            String header = (GameCore.currentState < 4) ? GameCore.texts[83] : GameCore.texts[85];
            if (GameCore.currentState == 5) {
                header = GameCore.texts[472];
                // The rank header blinks until the first press.
                if (ScreenManager.confirmCount == 0 && GameCore.blinkTicks % 20 < 10) {
                    header = "";
                }
            }
            GameCore.drawHeader(GameCore.graphics, header);
            if (GameCore.currentState == 5 && ScreenManager.introActive) {
                ScreenManager.introActive = false;
            }
            ScreenManager.rankIndex = (GameCore.scratch[14] + 1) / 5 - 1;
            // Rank of the new rating plus any cheat offset; values outside 0..19 fall back to 0.
            ScreenManager.maxRankIndex = (GameCore.scratch[13] + 1) / 5 - 1 + ScreenManager.rankOffset;
            if (ScreenManager.maxRankIndex < 0 || ScreenManager.maxRankIndex > 19) {
                ScreenManager.maxRankIndex = 0;
            }
            ScreenManager.canScrollDown = ((ScreenManager.rankIndex < ScreenManager.maxRankIndex && ScreenManager.maxRankIndex > -1) || GameCore.cheatEnabled);
            if (GameCore.currentState == 5 && ScreenManager.canScrollDown) {
                drawScoreComparison(true, true);
                if (ScreenManager.confirmCount > 0) {
                    GameCore.fonts[0].setPalette(6);
                    // The clip is saved, narrowed to a strip at y 68 for the marquee, and restored
                    // afterwards.
                    final int[] clip = { GameCore.graphics.getClipX(), GameCore.graphics.getClipY(), GameCore.graphics.getClipWidth(), GameCore.graphics.getClipHeight() };
                    GameCore.fonts[0].measure(GameCore.texts[451 + ScreenManager.maxRankIndex]);
                    GameCore.graphics.setClip(0, 68, 128, UiHelper.lineHeight + 10);
                    // The title restarts at x 128 once its right end plus 10 has passed x 0: a
                    // 60-pixel title restarts when x drops below -70.
                    if (UiHelper.textWidth + ScreenManager.textScrollX + 10 < 0 || ScreenManager.textScrollX > 128) {
                        ScreenManager.textScrollX = 128;
                    }
                    --ScreenManager.textScrollX;
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[451 + ScreenManager.maxRankIndex], ScreenManager.textScrollX, 73, 20);
                    GameCore.graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
                }
                if (ScreenManager.confirmCount >= 2) {
                    GameCore.showDialog(true);
                    GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
                }
                GameCore.fonts[0].setPalette(6);
                GameCore.drawPressKey(GameCore.fonts[0], 64, 115, 33);
            }
            if (GameCore.currentState <= 1) {
                GameCore.drawGraphAxes(11, 98, 105, 1500 / GameCore.scratch[9], false, true, 0, 5, 10, 20, false, -1, 1, "", "");
                for (int category = 0; category < 5; ++category) {
                    // Bars grow together, each capped at its own score. Bar height is score /
                    // scale, with bars 22 pixels apart from x 13 and bottoms at y 99.
                    GameCore.scratch[5] = ((GameCore.scratch[0] > GameCore.categoryScores[category]) ? GameCore.categoryScores[category] : GameCore.scratch[0]);
                    GameCore.graphics.setColor(ScreenManager.levelColors[category << 1]);
                    GameCore.scratch[8] = GameCore.scratch[5] / GameCore.scratch[9];
                    GameCore.scratch[6] = 13 + 22 * category;
                    GameCore.scratch[7] = 99 - GameCore.scratch[8];
                    GameCore.graphics.fillRect(GameCore.scratch[6], GameCore.scratch[7], 20, GameCore.scratch[8]);
                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(GameCore.scratch[6], GameCore.scratch[7], 20, GameCore.scratch[8]);
                    GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + category, GameCore.scratch[6] + 10 - 10, 102, 0, 0, 0);
                }
                GameCore.drawPressKey(GameCore.fonts[0], 64, 115, 33);
                GameCore.fonts[3].setPalette(4);
                GameCore.fonts[3].drawString(GameCore.graphics, GameCore.texts[32], 64, 15, 17);
                GameCore.fonts[3].setPalette(5);
                GameCore.fonts[3].drawNumber(GameCore.graphics, GameCore.scratch[16], 64, 24, 17);
            }
            else if ((GameCore.currentState >= 3 && GameCore.currentState <= 4) || (GameCore.currentState == 5 && ScreenManager.maxRankIndex < 0)) {
                int unused = 0;
                GameCore.fonts[0].setPalette(6);
                GameCore.graphics.setClip(0, 0, 128, 116);
                drawScoreComparison(GameCore.currentState >= 3 && GameCore.currentState < 5, GameCore.currentState == 4);
                if (GameCore.currentState != 10 && GameCore.scratch[14] + GameCore.scratch[15] == GameCore.scratch[13]) {
                    GameCore.fonts[0].setPalette(6);
                    GameCore.drawPressKey(GameCore.fonts[0], 64, 114, 33);
                }
            }
            else if (GameCore.currentState == 2) {
                GameCore.drawHeader(GameCore.graphics, "");
                GameCore.drawUnlock();
                GameCore.updateDialog();
                GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
                GameCore.fonts[0].setPalette(9);
                GameCore.drawPressKey(GameCore.fonts[0], 64, 109, 17);
            }
            if (GameCore.currentState == 9) {
                GameCore.showDialog(true);
                GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 5);
                GameCore.fonts[0].setPalette(6);
                GameCore.drawPressKey(GameCore.fonts[0], 64, 114, 33);
            }
            else if (GameCore.currentState == 8) {
                GameCore.drawHeader(GameCore.graphics, GameCore.texts[34]);
                GameCore.drawAward(false);
            }
            else if (GameCore.currentState == 10) {
                // Keeps the selection to 0 or 1 before using it for the dialog text and buttons.
                if (ScreenManager.pagerSelection > 1 || ScreenManager.pagerSelection < 0) {
                    ScreenManager.pagerSelection = 0;
                }
                GameCore.keepDialogState = true;
                if (ScreenManager.pagerSelection == 0) {
                    GameCore.setDialogText("", GameCore.texts[712]);
                }
                else {
                    GameCore.setDialogText("", GameCore.texts[713]);
                }
                GameCore.keepDialogState = false;
                GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 42);
                int unused = 0;
                int y = 29;
                GameCore.fonts[0].setPalette(6);
                for (int option = 0; option < 2; ++option) {
                    if (ScreenManager.pagerSelection == option) {
                        GameCore.drawButton(64, y, 0, true);
                    }
                    else {
                        GameCore.drawButton(64, y, 5, false);
                    }
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[473 + option], 64, y + 2, 17);
                    y += 18;
                }
            }
        }
        if (phase == 3) {
            // Clears the active flag and the play indices.
            ScreenManager.scoreScreenActive = false;
            GameCore.playMode = -1;
            GameCore.worldIndex = -1;
            GameCore.stageIndex = -1;
            GameCore.difficultyIndex = -1;
            GameCore.showDialog(false);
        }
    }
    
    /**
     * Test result flow. Phase 0 appends the new test pair to the nine-slot test history unless
     * retrying and sets the meter target. State 0 eases the meter to the target, states 1 and 2
     * grow the two bars, and state 3 asks what to do next.
     */
    public static final void testResultScreen(final int phase) {
        if (phase == 0) {
            GameCore.scratch = new int[41];
            GameCore.scratch[0] = 0;
            GameCore.scratch[1] = 1;
            // Save ints 568 and 574, zeroed when a test starts, are divided by 3 for the bar
            // values.
            ScreenManager.barTargets[0] = GameCore.getInt(568) / 3;
            ScreenManager.barTargets[1] = GameCore.getInt(574) / 3;
            int slot = GameCore.getByte(565);
            if (!ScreenManager.isRetry) {
                // Byte 565 is the newest slot, 0 to 8. With all nine slots used, slots 1 to 8 move
                // down one and the new pair overwrites slot 8. Otherwise the slot index grows.
                if (slot == 8) {
                    for (int i = 0; i < 8; ++i) {
                        GameCore.setByte(547 + i, GameCore.getByte(547 + i + 1));
                        GameCore.setByte(556 + i, GameCore.getByte(556 + i + 1));
                    }
                }
                else {
                    ++slot;
                    GameCore.setByte(565, slot);
                }
                GameCore.setByte(547 + slot, GameCore.getShort(566) / 3);
                GameCore.setByte(556 + slot, GameCore.getShort(572) / 3);
            }
            GameCore.scratch[4] = 0;
            for (int i = 0; i < 2; ++i) {
                if (GameCore.scratch[4] < ScreenManager.barTargets[i]) {
                    GameCore.scratch[4] = ScreenManager.barTargets[i];
                }
            }
            if (GameCore.scratch[4] > 1500) {
                GameCore.scratch[9] = GameCore.scratch[4] / 48;
            }
            else {
                GameCore.scratch[4] = 1500;
                GameCore.scratch[9] = 31;
            }
            GameCore.elapsedMillis = 0;
            GameCore.nextState = 0;
            final byte currentSlot = GameCore.getByte(565);
            // Averages the newest two bytes first, then inverts: bytes 40 and 20 give 70.
            ScreenManager.targetPercent = 100 - (GameCore.getByte(547 + currentSlot) + GameCore.getByte(556 + currentSlot) >> 1);
            ScreenManager.displayPercent = 100;
            if (ScreenManager.targetPercent < 0) {
                ScreenManager.targetPercent = 0;
            }
            if (ScreenManager.targetPercent > 100) {
                ScreenManager.targetPercent = 100;
            }
            int messageId;
            // Message by band: 0 gives text 105, 1–5 give 106, 6–10 give 107, and higher values
            // give 108 plus tens minus one, so 47 gives 111 and 100 gives 117.
            if (ScreenManager.targetPercent == 0) {
                messageId = 105;
            }
            else if (ScreenManager.targetPercent <= 5) {
                messageId = 106;
            }
            else if (ScreenManager.targetPercent <= 10) {
                messageId = 107;
            }
            else {
                messageId = 108 + (ScreenManager.targetPercent / 10 - 1);
            }
            GameCore.clearDialog();
            GameCore.setDialogPosition(85, 106);
            GameCore.setTextPosition(22, 137);
            GameCore.setCharacterPosition(22, 107);
            GameCore.setDialogText("", GameCore.texts[messageId]);
            GameCore.addCharacter(0, 1);
            GameCore.addCharacter(3, 1);
            GameCore.addCharacter(0, 0);
            GameCore.openDialog();
            GameCore.showDialog(true);
            if (ScreenManager.isRetry) {
                GameCore.nextState = 3;
                ScreenManager.isRetry = false;
            }
        }
        if (phase == 1) {
            GameCore.currentState = GameCore.nextState;
            switch (GameCore.currentState) {
                case 0: {
                    GameCore.updateDialog();
                    if (ScreenManager.displayPercent != ScreenManager.targetPercent) {
                        // Moves by one thirty-second of the gap, then one more step toward the
                        // target. From 100 toward 36, the first update lands on 97. Shifting a
                        // small negative gap gives -1, so descending ends two per update;
                        // ascending ends one per update, and both land exactly on the target.
                        ScreenManager.displayPercent += ScreenManager.targetPercent - ScreenManager.displayPercent >> 5;
                        if (ScreenManager.displayPercent < ScreenManager.targetPercent) {
                            ++ScreenManager.displayPercent;
                            break;
                        }
                        if (ScreenManager.displayPercent > ScreenManager.targetPercent) {
                            --ScreenManager.displayPercent;
                        }
                        break;
                    }
                    // Input is read only once the meter has settled.
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        GameCore.nextState = 1;
                        GameCore.playSound(8);
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                    }
                    break;
                }
                case 1: {
                    if (GameCore.elapsedMillis < 3000) {
                        GameCore.elapsedMillis = (int) (GameCore.elapsedMillis + GameCore.frameDelta);
                    }
                    GameCore.scratch[0] += GameCore.scratch[1];
                    GameCore.scratch[1]++;
                    GameCore.scratch[16] += GameCore.scratch[17] * GameCore.scratch[1] / GameCore.scratch[4];
                    // The bars grow until scratch[0] reaches the scale top, or a fresh key is
                    // pressed.
                    if (GameCore.scratch[0] < GameCore.scratch[4] && ((GameCore.keysPressed | GameCore.keysHeld) == 0 || GameCore.keyCooldown != 0)) {
                        break;
                    }
                    GameCore.scratch[16] = GameCore.scratch[17];
                    GameCore.scratch[0] = GameCore.scratch[4];
                    GameCore.nextState = 2;
                    GameCore.playSound(6);
                    GameCore.elapsedMillis = 0;
                    GameCore.keysHeld = 0;
                    GameCore.keysPressed = 0;
                    GameCore.keysReleased = 0;
                    GameCore.keysPrevious = 0;
                    GameCore.keysRaw = 0;
                    GameCore.keysQueued = 0;
                    break;
                }
                case 2: {
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        GameCore.clearDialog();
                        GameCore.setDialogPosition(85, 106);
                        GameCore.setTextPosition(22, 137);
                        GameCore.setCharacterPosition(22, 107);
                        GameCore.addCharacter(0, 1);
                        GameCore.addCharacter(3, 1);
                        GameCore.addCharacter(0, 0);
                        GameCore.openDialog();
                        GameCore.showDialog(true);
                        GameCore.textScroll = 0;
                        GameCore.nextState = 3;
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                    }
                    break;
                }
                case 3: {
                    GameCore.updateDialog();
                    if ((GameCore.keysPressed & 0x4004) != 0 && ScreenManager.pagerSelection == 1) {
                        ScreenManager.pagerSelection = 0;
                        GameCore.playSound(1);
                    }
                    if ((GameCore.keysPressed & 0x20100) != 0 && ScreenManager.pagerSelection == 0) {
                        ScreenManager.pagerSelection = 1;
                        GameCore.playSound(1);
                    }
                    if ((GameCore.keysPressed & 0x40020) != 0) {
                        // Option 0 queues screens 8 and 140; option 1 queues screen 6.
                        if (ScreenManager.pagerSelection == 0) {
                            GameCore.pushScreen(8, false);
                            GameCore.pushScreen(140, false);
                        }
                        else {
                            GameCore.pushScreen(6, true);
                        }
                        GameCore.nextScreen();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (phase == 2) {
            // Forces world 0 on every paint, so the header and gradient use that theme.
            GameCore.worldIndex = 0;
            updateThemeGradient();
            GameCore.drawHeader(GameCore.graphics, GameCore.texts[83]);
            if (GameCore.currentState == 0) {
                drawTestMeter();
            }
            else if (GameCore.currentState == 1 || GameCore.currentState == 2) {
                GameCore.drawGraphAxes(11, 98, 105, 1500 / GameCore.scratch[9], false, true, 0, 5, 10, 20, false, -1, 1, "", "");
                for (int bar = 0; bar < 2; ++bar) {
                    // Two bars, each capped at its own value, with a value tag drawn above in the
                    // accent colour.
                    GameCore.scratch[5] = ((GameCore.scratch[0] > ScreenManager.barTargets[bar]) ? ScreenManager.barTargets[bar] : GameCore.scratch[0]);
                    GameCore.graphics.setColor(ScreenManager.barColors[bar]);
                    GameCore.scratch[8] = GameCore.scratch[5] / GameCore.scratch[9];
                    GameCore.scratch[6] = 13 + 22 * bar;
                    GameCore.scratch[7] = 99 - GameCore.scratch[8];
                    GameCore.graphics.fillRect(GameCore.scratch[6], GameCore.scratch[7], 20, GameCore.scratch[8]);
                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(GameCore.scratch[6], GameCore.scratch[7], 20, GameCore.scratch[8]);
                    GameCore.graphics.setColor(ScreenManager.barAccents[bar]);
                    GameCore.graphics.fillRect(GameCore.scratch[6], GameCore.scratch[7] - 7 - 2 - 1, 20, 9);
                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(GameCore.scratch[6], GameCore.scratch[7] - 7 - 2 - 1, 20, 9);
                    GameCore.fonts[0].setPalette(6);
                    GameCore.fonts[0].drawNumber(GameCore.graphics, GameCore.scratch[5], GameCore.scratch[6] + 10, GameCore.scratch[7] - 1, 33);
                    // Bar icons use frames 15 and 16.
                    GameCore.sprites[0].drawFrame(GameCore.graphics, 15 + bar, GameCore.scratch[6] + 10 - 10, 102, 0, 0, 0);
                }
                GameCore.drawPressKey(GameCore.fonts[0], 64, 115, 33);
            }
            else if (GameCore.currentState == 3) {
                if (ScreenManager.pagerSelection > 1 || ScreenManager.pagerSelection < 0) {
                    ScreenManager.pagerSelection = 0;
                }
                GameCore.keepDialogState = true;
                if (ScreenManager.pagerSelection == 0) {
                    GameCore.setDialogText("", GameCore.texts[712]);
                }
                else {
                    GameCore.setDialogText("", GameCore.texts[713]);
                }
                GameCore.keepDialogState = false;
                int y = 29;
                GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
                GameCore.fonts[0].setPalette(6);
                for (int option = 0; option < 2; ++option) {
                    if (ScreenManager.pagerSelection == option) {
                        GameCore.drawButton(64, y, 0, true);
                    }
                    else {
                        GameCore.drawButton(64, y, 5, false);
                    }
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[473 + option], 64, y + 2, 17);
                    y += 18;
                }
            }
        }
        if (phase == 3) {
            GameCore.playMode = -1;
            GameCore.worldIndex = -1;
            GameCore.stageIndex = -1;
            GameCore.difficultyIndex = -1;
            GameCore.showDialog(false);
        }
    }
    
    /**
     * Draws the large test thermometer with the percent shown beside it. Once the shown value
     * reaches the target, a result frame and the press-key prompt are added.
     */
    static final void drawTestMeter() {
        GameCore.sprites[2].drawFrame(GameCore.graphics, 3, 35, 15, 0, 0, 0);
        drawThermometer(GameCore.sprites[3], 29, 77, ScreenManager.displayPercent, true);
        GameCore.fonts[0].setPalette(6);
        GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[86], 37, 17, 20);
        if (ScreenManager.displayPercent == ScreenManager.targetPercent) {
            // Three result frames by band: 0–33 give 0, 34–67 give 1, and 68–100 give 2.
            final int frame = 0 + ScreenManager.targetPercent / 34;
            GameCore.sprites[2].drawFrame(GameCore.graphics, frame, 92, 27, 0, 0, 0);
        }
        GameCore.fonts[4].setPalette(1);
        GameCore.fonts[4].drawString(GameCore.graphics, new StringBuffer().append("").append(ScreenManager.displayPercent).toString(), 67, 37, 3);
        GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
        if (ScreenManager.displayPercent == ScreenManager.targetPercent) {
            GameCore.drawPressKey(GameCore.fonts[0], 64, 115, 33);
        }
    }
    
    /**
     * Draws a gauge sprite: the empty frame in full, then the full frame clipped to the lower
     * percent part. The large gauge adds a 20–100 scale, and the small one prints the number in
     * its middle. Only values above 100 are clamped, so callers must pass a value of at least 0.
     */
    static final void drawThermometer(final UiHelper sprite, final int x, final int y, int percent, final boolean large) {
        if (percent > 100) {
            percent = 100;
        }
        int emptyFrame;
        int fullFrame;
        int height;
        int top;
        if (large) {
            emptyFrame = 0;
            fullFrame = 1;
            height = 69;
            int unusedA = 0;
            int unusedB = 0;
            top = -65;
        }
        else {
            emptyFrame = 2;
            fullFrame = 3;
            height = 17;
            int unusedA = 0;
            int unusedB = 0;
            top = -13;
        }
        GameCore.graphics.setColor(16711680);
        sprite.drawFrame(GameCore.graphics, emptyFrame, x, y, 0, 0, 0);
        if (percent > 0) {
            final int clipX = GameCore.graphics.getClipX();
            final int clipY = GameCore.graphics.getClipY();
            final int clipWidth = GameCore.graphics.getClipWidth();
            final int clipHeight = GameCore.graphics.getClipHeight();
            // Large gauge at 25 percent: the empty part is 69 * 75 / 100 = 51 pixels, so the clip
            // starts at y - 14 and is 18 pixels tall.
            final int emptyHeight = height * (100 - percent) / 100;
            GameCore.graphics.setClip(x - 3, y + top + emptyHeight, 6, height - emptyHeight);
            sprite.drawFrame(GameCore.graphics, fullFrame, x, y, 0, 0, 0);
            // Restores the caller's clip.
            GameCore.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        if (large) {
            // The scale label colour comes from themeColors, so worldIndex must be a valid index
            // there.
            final int color = GameCore.themeColors[GameCore.worldIndex];
            for (int mark = 20; mark <= 100; mark += 20) {
                GameCore.fonts[0].setPalette((mark == 100) ? 0 : 6);
                // Scale positions use y 77, the value drawTestMeter passes: mark 20 lands at y 69
                // and mark 100 at y 17.
                final int markY = 77 - mark * (height - 4) / 100 + 5;
                ShapeRenderer.fillRoundRect(GameCore.graphics, color, 3, markY - 6, 20, 12, true);
                GameCore.fonts[0].drawString(GameCore.graphics, new StringBuffer().append("").append(mark).toString(), 13, markY, 3);
            }
        }
        else {
            // The number uses palette 0 at 100 percent and palette 8 otherwise.
            GameCore.fonts[0].setPalette((percent == 100) ? 0 : 8);
            GameCore.fonts[0].drawString(GameCore.graphics, new StringBuffer().append("").append(percent).toString(), x, y - height / 2, 3);
        }
    }
    
    /**
     * First test result after the tutorial. The tutorial score becomes a percent that is written
     * for all five categories and appended to the history; the rating then animates up from 0 to
     * it. Phase 3 stores that rating and sets save byte 646, which unlocks the full main menu.
     */
    public static final void firstTestResultScreen(final int phase) {
        if (phase == 0) {
            ScreenManager.introActive = true;
            GameCore.worldIndex = 0;
            if (GameCore.animations == null) {
                GameCore.animations = new UiHelper[1];
            }
            GameCore.gradientTop = 12254207;
            GameCore.gradientBottom = 3187197;
            GameCore.scratch = new int[41];
            GameCore.labels = new String[5];
            GameCore.scratch[0] = 0;
            GameCore.scratch[1] = 1;
            GameCore.nextState = 4;
            GameCore.scratch[2] = 0;
            GameCore.scratch[3] = 0;
            GameCore.scratch[4] = 0;
            for (int i = 0; i < 5; ++i) {
                if (GameCore.scratch[4] < GameCore.categoryScores[i]) {
                    GameCore.scratch[4] = GameCore.categoryScores[i];
                }
            }
            if (GameCore.scratch[4] > 1500) {
                GameCore.scratch[9] = GameCore.scratch[4] / 48;
            }
            else {
                GameCore.scratch[4] = 1500;
                GameCore.scratch[9] = 31;
            }
            GameCore.labels[0] = GameCore.texts[63];
            GameCore.labels[1] = GameCore.texts[64];
            GameCore.labels[2] = GameCore.texts[65];
            GameCore.labels[3] = GameCore.texts[66];
            GameCore.labels[4] = GameCore.texts[67];
            // 8 * score / 15: a tutorial score of 60 gives 32 percent.
            ScreenManager.basePercent = 8 * GameCore.tutorialScore / 15;
            for (int i = 0; i < 5; ++i) {
                GameCore.saveData[481 + i] = (byte) ScreenManager.basePercent;
            }
            // Same append as dailyResultScreen: the count grows to 8, after which the oldest entry
            // drops out.
            if (GameCore.saveData[535] < 8) {
                GameCore.saveData[535]++;
            }
            else {
                System.arraycopy(GameCore.saveData, 493, GameCore.saveData, 487, 42);
            }
            GameCore.saveData[481 + GameCore.saveData[535] * 6 + 0] = GameCore.saveData[481];
            GameCore.saveData[481 + GameCore.saveData[535] * 6 + 1] = GameCore.saveData[482];
            GameCore.saveData[481 + GameCore.saveData[535] * 6 + 2] = GameCore.saveData[483];
            GameCore.saveData[481 + GameCore.saveData[535] * 6 + 3] = GameCore.saveData[484];
            GameCore.saveData[481 + GameCore.saveData[535] * 6 + 4] = GameCore.saveData[485];
            GameCore.saveData[481 + GameCore.saveData[535] * 6 + 5] = 0;
            GameCore.scratch[17] = 0;
            GameCore.scratch[18] = 0;
            for (int i = 0; i < 5; ++i) {
                GameCore.scratch[18] += GameCore.saveData[481 + i];
                GameCore.scratch[17] += GameCore.categoryScores[i];
            }
            GameCore.scratch[16] = 0;
            GameCore.scratch[10] = 0;
            // The previous rating is 0 and the target is the base percent, so the gain animates
            // from zero.
            GameCore.scratch[14] = 0;
            GameCore.scratch[13] = ScreenManager.basePercent;
            ScreenManager.confirmCount = 0;
        }
        if (phase == 1) {
            GameCore.currentState = GameCore.nextState;
            switch (GameCore.currentState) {
                case 0: {
                    if (GameCore.scratch[0] == 0) {
                        GameCore.playSound(8);
                    }
                    GameCore.scratch[0] += GameCore.scratch[1];
                    GameCore.scratch[1]++;
                    GameCore.scratch[16] += GameCore.scratch[17] * GameCore.scratch[1] / GameCore.scratch[4];
                    if (GameCore.scratch[16] < GameCore.scratch[17] && GameCore.scratch[0] < GameCore.scratch[4] && ((GameCore.keysPressed | GameCore.keysHeld) == 0 || GameCore.keyCooldown != 0)) {
                        break;
                    }
                    GameCore.scratch[16] = GameCore.scratch[17];
                    GameCore.scratch[0] = GameCore.scratch[4];
                    GameCore.nextState = 1;
                    GameCore.playSound(6);
                    GameCore.keysHeld = 0;
                    GameCore.keysPressed = 0;
                    GameCore.keysReleased = 0;
                    GameCore.keysPrevious = 0;
                    GameCore.keysRaw = 0;
                    GameCore.keysQueued = 0;
                    break;
                }
                case 1: {
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        GameCore.textScroll = 0;
                        GameCore.nextScreen();
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                    }
                    break;
                }
                case 3: {
                    if (GameCore.scratch[10] <= 10 && ((GameCore.keysPressed | GameCore.keysHeld) == 0 || GameCore.keyCooldown != 0)) {
                        GameCore.scratch[10]++;
                        break;
                    }
                    GameCore.elapsedMillis = 0;
                    GameCore.scratch[10] = 0;
                    GameCore.keysHeld = 0;
                    GameCore.keysPressed = 0;
                    GameCore.keysReleased = 0;
                    GameCore.keysPrevious = 0;
                    GameCore.keysRaw = 0;
                    GameCore.keysQueued = 0;
                    break;
                }
                case 4: {
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0 && GameCore.scratch[14] + GameCore.scratch[15] == GameCore.scratch[13]) {
                        // A percent below 4 has no rank title, so the flow goes straight to the
                        // bar chart.
                        if ((GameCore.scratch[13] + 1) / 5 - 1 < 0) {
                            GameCore.nextState = 0;
                            GameCore.playSound(8);
                        }
                        else {
                            GameCore.nextState = 5;
                            GameCore.clearDialog();
                            GameCore.setDialogPosition(85, 106);
                            GameCore.setDialogText("", GameCore.texts[122]);
                            GameCore.setTextPosition(0, 107);
                            GameCore.setCharacterPosition(22, 107);
                            GameCore.addCharacter(3, 1);
                            GameCore.addCharacter(0, 0);
                            GameCore.openDialog();
                        }
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                        GameCore.setSoftKeys(-5, -3);
                    }
                    else if (GameCore.scratch[14] + GameCore.scratch[15] == GameCore.scratch[13] && GameCore.scratch[10] == 50) {
                        GameCore.scratch[15] = GameCore.scratch[13] - GameCore.scratch[14];
                        GameCore.scratch[10] = -1;
                    }
                    else if (GameCore.scratch[14] + GameCore.scratch[15] != GameCore.scratch[13]) {
                        GameCore.scratch[15] = (GameCore.scratch[13] - GameCore.scratch[14]) * GameCore.elapsedMillis / 3000;
                        GameCore.elapsedMillis = (int) (GameCore.elapsedMillis + GameCore.frameDelta);
                        if (GameCore.elapsedMillis > 3000) {
                            GameCore.elapsedMillis = 3000;
                        }
                        if (GameCore.scratch[14] + GameCore.scratch[15] == GameCore.scratch[13]) {
                            GameCore.scratch[10] = 0;
                        }
                    }
                    GameCore.scratch[10]++;
                    break;
                }
                case 5: {
                    if (ScreenManager.confirmCount >= 2) {
                        GameCore.updateDialog();
                    }
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        ++ScreenManager.confirmCount;
                        if (ScreenManager.confirmCount == 2) {
                            ScreenManager.textScrollX = 128;
                        }
                        if (ScreenManager.confirmCount == 3) {
                            // The third press shows text 605 with "%1" replaced by the reached
                            // percent, capped at 100.
                            GameCore.setDialogText("", GameCore.replace(GameCore.texts[605], "%1", new StringBuffer().append("").append((GameCore.scratch[14] + GameCore.scratch[15] > 100) ? 100 : (GameCore.scratch[14] + GameCore.scratch[15])).toString()));
                            GameCore.nextState = 6;
                        }
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                    }
                    break;
                }
                case 6: {
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && GameCore.keyCooldown == 0) {
                        GameCore.nextState = 0;
                        GameCore.playSound(8);
                        GameCore.keysHeld = 0;
                        GameCore.keysPressed = 0;
                        GameCore.keysReleased = 0;
                        GameCore.keysPrevious = 0;
                        GameCore.keysRaw = 0;
                        GameCore.keysQueued = 0;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (phase == 2) {
            String header = (GameCore.currentState < 4) ? GameCore.texts[83] : GameCore.texts[85];
            if (GameCore.currentState == 5) {
                header = GameCore.texts[472];
                if (ScreenManager.confirmCount == 0 && GameCore.blinkTicks % 20 < 10) {
                    header = "";
                }
            }
            GameCore.drawHeader(GameCore.graphics, header);
            if (GameCore.currentState != 5 && GameCore.currentState != 6) {
                if (GameCore.currentState <= 1) {
                    GameCore.drawGraphAxes(11, 98, 105, 1500 / GameCore.scratch[9], false, true, 0, 5, 10, 20, false, -1, 1, "", "");
                    for (int category = 0; category < 5; ++category) {
                        GameCore.scratch[5] = ((GameCore.scratch[0] > GameCore.categoryScores[category]) ? GameCore.categoryScores[category] : GameCore.scratch[0]);
                        GameCore.graphics.setColor(ScreenManager.levelColors[category << 1]);
                        GameCore.scratch[8] = GameCore.scratch[5] / GameCore.scratch[9];
                        GameCore.scratch[6] = 13 + 22 * category;
                        GameCore.scratch[7] = 99 - GameCore.scratch[8];
                        GameCore.graphics.fillRect(GameCore.scratch[6], GameCore.scratch[7], 20, GameCore.scratch[8]);
                        GameCore.graphics.setColor(0);
                        GameCore.graphics.drawRect(GameCore.scratch[6], GameCore.scratch[7], 20, GameCore.scratch[8]);
                        int unused = 0;
                        GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + category, GameCore.scratch[6] + 10 - 10, 102, 0, 0, 0);
                    }
                    GameCore.fonts[0].setPalette(6);
                    GameCore.drawPressKey(GameCore.fonts[0], 64, 114, 33);
                    GameCore.fonts[3].setPalette(4);
                    GameCore.fonts[3].drawString(GameCore.graphics, GameCore.texts[32], 64, 30, 17);
                    GameCore.fonts[3].setPalette(5);
                    GameCore.fonts[3].drawNumber(GameCore.graphics, GameCore.scratch[16], 64, 39, 17);
                }
                else if (GameCore.currentState >= 3 && GameCore.currentState <= 4) {
                    int unusedA = 0;
                    int unusedB = 0;
                    GameCore.fonts[0].setPalette(6);
                    GameCore.graphics.setClip(0, 0, 128, 116);
                    drawScoreComparison(GameCore.currentState >= 3 && GameCore.currentState < 5, GameCore.currentState >= 4);
                    if (GameCore.currentState != 7 && GameCore.scratch[14] + GameCore.scratch[15] == GameCore.scratch[13]) {
                        GameCore.fonts[0].setPalette(6);
                        GameCore.drawPressKey(GameCore.fonts[0], 64, 115, 33);
                    }
                }
            }
            else {
                drawScoreComparison(true, true);
                if (ScreenManager.confirmCount >= 2) {
                    GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
                }
                int unused = 0;
                if (ScreenManager.introActive) {
                    ScreenManager.introActive = false;
                }
                int rank;
                // Rank index from the target, floored at 0 for the marquee text.
                if ((rank = (GameCore.scratch[13] + 1) / 5 - 1) < 0) {
                    rank = 0;
                }
                if (ScreenManager.confirmCount > 0) {
                    GameCore.fonts[0].setPalette(6);
                    final int[] clip = { GameCore.graphics.getClipX(), GameCore.graphics.getClipY(), GameCore.graphics.getClipWidth(), GameCore.graphics.getClipHeight() };
                    GameCore.fonts[0].measure(GameCore.texts[451 + rank]);
                    GameCore.graphics.setClip(0, 68, 128, UiHelper.lineHeight + 10);
                    if (UiHelper.textWidth + ScreenManager.textScrollX + 10 < 0 || ScreenManager.textScrollX > 128) {
                        ScreenManager.textScrollX = 128;
                    }
                    --ScreenManager.textScrollX;
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[451 + rank], ScreenManager.textScrollX, 73, 20);
                    GameCore.graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
                }
            }
            if (GameCore.currentState == 5 || GameCore.currentState == 6) {
                if (ScreenManager.confirmCount >= 2) {
                    GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
                }
                GameCore.fonts[0].setPalette(6);
                GameCore.drawPressKey(GameCore.fonts[0], 64, 114, 33);
            }
        }
        if (phase == 3) {
            // Writes the base percent as the entry's rating, replacing the 0 placed in phase 0,
            // and sets byte 646. The main menu then enables items 1 and 2 and sends its first item
            // to the play/test menu.
            GameCore.saveData[481 + GameCore.saveData[535] * 6 + 5] = (byte) ScreenManager.basePercent;
            GameCore.setByte(646, 1);
            GameCore.playMode = -1;
            GameCore.worldIndex = -1;
            GameCore.stageIndex = -1;
            GameCore.difficultyIndex = -1;
            GameCore.showDialog(false);
        }
    }
    
    /**
     * Full-width gradient from x 0 to 128.
     */
    static final void initGradient(final int topColor, final int bottomColor, final int top, final int bottom, final int step) {
        initGradientArea(topColor, bottomColor, 0, 128, top, bottom, step);
    }
    
    // Colour channels are kept in 8.8 fixed point while stepping down the gradient.
    static final void initGradientArea(final int topColor, final int bottomColor, final int left, final int right, final int gradY0, final int gradY1, final int stepSize) {
        // An empty range returns without touching the stored gradient state.
        if (gradY0 == gradY1) {
            return;
        }
        // Each channel is scaled by 256: red is shifted down by 8 from bit 16, green keeps its
        // place, and blue is shifted up by 8.
        ScreenManager.fillR = ((topColor & 0xFF0000) >> 8);
        ScreenManager.fillG = (topColor & 0xFF00);
        ScreenManager.fillB = ((topColor & 0xFF) << 8);
        ScreenManager.fillEndR = ((bottomColor & 0xFF0000) >> 8);
        ScreenManager.fillEndG = (bottomColor & 0xFF00);
        ScreenManager.fillEndB = ((bottomColor & 0xFF) << 8);
        // A band height of 0 would stop the drawing loop from advancing, so 1 is used instead.
        ScreenManager.stepSize = ((stepSize == 0) ? 1 : stepSize);
        ScreenManager.gradX0 = left;
        ScreenManager.gradX1 = right;
        ScreenManager.gradY0 = gradY0;
        ScreenManager.gradY1 = gradY1;
        // Bands from y 0 to 116 at 6 pixels give 19 steps. Red from 200 to 100 scales to 51200 and
        // 25600, a step of 1347, and after 19 steps 25607 >> 8 gives 100.
        ScreenManager.stepCount = (ScreenManager.gradY1 - ScreenManager.gradY0) / ScreenManager.stepSize;
        ScreenManager.stepCount = (ScreenManager.gradY1 - ScreenManager.gradY0) / ScreenManager.stepSize;
        ScreenManager.stepR = (ScreenManager.fillR - ScreenManager.fillEndR) / ScreenManager.stepCount;
        ScreenManager.stepG = (ScreenManager.fillG - ScreenManager.fillEndG) / ScreenManager.stepCount;
        ScreenManager.stepB = (ScreenManager.fillB - ScreenManager.fillEndB) / ScreenManager.stepCount;
    }
    
    /**
     * Full-width band from x 0 to 128.
     */
    static final void drawBand(final int color, final int top, final int bottom, final boolean outlined) {
        drawBandArea(color, 0, 128, top, bottom, outlined);
    }
    
    /**
     * Fills a band in one colour with an extra line two pixels above it and one below. The
     * outlined form adds black lines at top - 1 and bottom.
     */
    static final void drawBandArea(final int color, final int left, final int right, final int top, final int bottom, final boolean outlined) {
        GameCore.graphics.setColor(color);
        GameCore.graphics.fillRect(left, top, right - left, bottom - top);
        GameCore.graphics.drawLine(left, top - 2, right, top - 2);
        GameCore.graphics.drawLine(left, bottom + 1, right, bottom + 1);
        if (outlined) {
            GameCore.graphics.setColor(0);
            GameCore.graphics.drawLine(left, top - 1, right, top - 1);
            GameCore.graphics.drawLine(left, bottom, right, bottom);
        }
    }
    
    /**
     * Paints the gradient as horizontal bands stepSize tall, starting from the top colour and
     * subtracting the per-band step. The last band can reach past the bottom when the height is
     * not a multiple of stepSize, so callers set a clip first.
     */
    static final void fillGradient(final Graphics graphics, final int topColor, final int bottomColor, final int top, final int bottom, final int step) {
        initGradient(topColor, bottomColor, top, bottom, step);
        int red = ScreenManager.fillR;
        int green = ScreenManager.fillG;
        int blue = ScreenManager.fillB;
        int y = ScreenManager.gradY0;
        while (y < ScreenManager.gradY1) {
            // Shifting back by 8 turns the scaled channels into 0..255 values.
            graphics.setColor(red >> 8, green >> 8, blue >> 8);
            graphics.fillRect(ScreenManager.gradX0, y, ScreenManager.gradX1 - ScreenManager.gradX0, ScreenManager.stepSize);
            y += ScreenManager.stepSize;
            red -= ScreenManager.stepR;
            green -= ScreenManager.stepG;
            blue -= ScreenManager.stepB;
        }
    }
    
    /**
     * Sound prompt: a message for about 1000 frameDelta units, then a two-line choice. The choice
     * toggles on keys in masks 0x20100 and 0x4004 and is confirmed with the right soft key or mask
     * 0x40020. The result goes to resumeFlag for titleScreen.
     */
    public static final void soundPromptScreen(final int phase) {
        if (phase == 0) {
            GameCore.scratch = new int[1];
            ScreenManager.resumeFlag = 0;
            GameCore.scratch[0] = 0;
            // The ids set by startupScreen preselect the second line.
            if (ScreenManager.menuTextIdA == 196) {
                GameCore.scratch[0] = 1;
            }
            ScreenManager.introTimer = 0;
            ScreenManager.introPhase = 0;
        }
        if (phase == 1) {
            if (ScreenManager.introPhase == 0) {
                ScreenManager.introTimer = (int) (ScreenManager.introTimer + GameCore.frameDelta);
                if (ScreenManager.introTimer > 1000) {
                    ScreenManager.introPhase = 1;
                    // Key repeat is turned off when the choice appears.
                    UiHelper.repeatEnabled = false;
                    GameCore.setSoftKeys(-5, -3);
                }
            }
            else {
                GameCore.updateSoftKeys();
                if (GameCore.softKey != 2 && (GameCore.keysPressed & 0x40020) == 0) {
                    if ((GameCore.keysPressed & 0x20100) != 0 || (GameCore.keysPressed & 0x4004) != 0) {
                        GameCore.scratch[0] = (GameCore.scratch[0] + 1) % 2;
                    }
                }
                else {
                    if (GameCore.scratch[0] == 1) {
                        ScreenManager.resumeFlag = 1;
                    }
                    else {
                        ScreenManager.resumeFlag = 0;
                    }
                    GameCore.nextScreen();
                }
            }
        }
        if (phase == 2) {
            GameCore.graphics.setClip(0, 0, 128, 116);
            GameCore.graphics.setColor(0);
            GameCore.graphics.fillRect(0, 0, 128, 116);
            if (ScreenManager.introPhase == 0) {
                int unused = 0;
                GameCore.drawBackdrop(GameCore.worldIndex, 9, 107);
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawWrapped(GameCore.graphics, GameCore.texts[194], 64, 58, 112, 98, 0, true);
            }
            else {
                int unused = 0;
                GameCore.drawBackdrop(GameCore.worldIndex, 30, 86);
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawWrapped(GameCore.graphics, GameCore.texts[ScreenManager.menuTextIdA], 64, 44, 128, 50, 0, true);
                GameCore.graphics.setColor(11250603);
                int highlightOffset = -1;
                if (GameCore.scratch[0] == 1) {
                    // The highlight bar sits at y 57 for the first line and y 67 for the second.
                    highlightOffset = 9;
                }
                GameCore.graphics.fillRect(0, 58 + highlightOffset, 128, 9);
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[ScreenManager.menuTextIdB], 64, 58, 17);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[ScreenManager.menuTextIdC], 64, 68, 17);
                GameCore.flushScreen();
            }
        }
        if (phase == 3) {
            GameCore.setSoftKeys(-5, -5);
        }
    }
    
    /**
     * Help pages by category and entry. From the pause menu it opens on the current game's page
     * and cannot be navigated; from the main menu, left/right change the focused header row and
     * up/down move the focus between rows.
     */
    public static final void helpScreen(final int phase) {
        if (phase == 0) {
            ScreenManager.menuLabels = new String[45];
            ScreenManager.menuState = new int[5];
            GameCore.setSoftKeys(-2, -5);
            if (!ScreenManager.menuOpen) {
                ScreenManager.menuState[1] = 0;
                ScreenManager.menuState[0] = 0;
            }
            else if (GameCore.gameVariant == 1) {
                ScreenManager.menuState[0] = 5;
                ScreenManager.menuState[1] = 0;
            }
            else if (GameCore.gameVariant == 2) {
                ScreenManager.menuState[0] = 6;
                if (GameCore.worldIndex == 1) {
                    ScreenManager.menuState[1] = 1;
                }
                else if (GameCore.worldIndex == 4) {
                    ScreenManager.menuState[1] = 0;
                }
                else if (GameCore.worldIndex == 0) {
                    ScreenManager.menuState[1] = 2;
                }
            }
            else {
                ScreenManager.menuState[0] = GameCore.worldIndex;
                ScreenManager.menuState[1] = GameCore.stageIndex;
            }
            ScreenManager.menuLabels[0] = GameCore.texts[57];
            ScreenManager.menuLabels[1] = GameCore.texts[58];
            ScreenManager.menuLabels[2] = GameCore.texts[59];
            ScreenManager.menuLabels[3] = GameCore.texts[60];
            ScreenManager.menuLabels[4] = GameCore.texts[61];
            ScreenManager.menuLabels[5] = GameCore.texts[584];
            ScreenManager.menuLabels[6] = GameCore.texts[585];
            for (int i = 0; i < 15; ++i) {
                ScreenManager.menuLabels[7 + i] = GameCore.texts[0 + i];
                // Entry name i is text i and entry help is text 157 + i with text 177 + i.
                ScreenManager.menuLabels[26 + i] = new StringBuffer().append(GameCore.texts[157 + i]).append("||").append(GameCore.texts[177 + i]).toString();
            }
            ScreenManager.menuLabels[22] = GameCore.texts[11];
            ScreenManager.menuLabels[23] = GameCore.texts[13];
            ScreenManager.menuLabels[24] = GameCore.texts[5];
            ScreenManager.menuLabels[25] = GameCore.texts[2];
            ScreenManager.menuLabels[41] = new StringBuffer().append(GameCore.texts[664]).append("||").append(GameCore.texts[188]).toString();
            ScreenManager.menuLabels[42] = new StringBuffer().append(GameCore.texts[170]).append("||").append(GameCore.texts[190]).toString();
            ScreenManager.menuLabels[43] = new StringBuffer().append(GameCore.texts[162]).append("||").append(GameCore.texts[182]).toString();
            ScreenManager.menuLabels[44] = new StringBuffer().append(GameCore.texts[159]).append("||").append(GameCore.texts[179]).toString();
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].measure(ScreenManager.menuLabels[0 + ScreenManager.menuState[0]]);
            ScreenManager.menuState[4] = UiHelper.textWidth;
        }
        if (phase == 1) {
            GameCore.updateSoftKeys();
            if ((GameCore.keysPressed | GameCore.keysHeld) != 0 && !ScreenManager.menuOpen) {
                UiHelper.repeatEnabled = false;
                int sound = 2;
                if ((GameCore.keysPressed & 0x8010) != 0) {
                    sound = 1;
                    if (ScreenManager.menuState[3] == 0) {
                        ScreenManager.menuState[1] = 0;
                        // The category wraps from 0 to 6, and the entry resets to 0.
                        if (--ScreenManager.menuState[0] < 0) {
                            ScreenManager.menuState[0] = 6;
                        }
                    }
                    else if (ScreenManager.menuState[0] != 5 && ScreenManager.menuState[0] != 6) {
                        if (--ScreenManager.menuState[1] < 0) {
                            ScreenManager.menuState[1] = 2;
                        }
                    }
                    else if (--ScreenManager.menuState[1] < 0) {
                        if (ScreenManager.menuState[0] == 5) {
                            ScreenManager.menuState[1] = 0;
                        }
                        else {
                            ScreenManager.menuState[1] = 2;
                        }
                    }
                    // The body text scrolls from the top again after a page change.
                    ScreenManager.menuState[2] = 0;
                    ScreenManager.ready = true;
                }
                else if ((GameCore.keysPressed & 0x10040) != 0) {
                    sound = 1;
                    if (ScreenManager.menuState[3] == 0) {
                        ScreenManager.menuState[1] = 0;
                        if (++ScreenManager.menuState[0] >= 7) {
                            ScreenManager.menuState[0] = 0;
                        }
                    }
                    else if (ScreenManager.menuState[0] != 5 && ScreenManager.menuState[0] != 6) {
                        if (++ScreenManager.menuState[1] >= 3) {
                            ScreenManager.menuState[1] = 0;
                        }
                    }
                    else if (ScreenManager.menuState[0] == 5) {
                        if (++ScreenManager.menuState[1] >= 1) {
                            ScreenManager.menuState[1] = 0;
                        }
                    }
                    else if (++ScreenManager.menuState[1] >= 3) {
                        ScreenManager.menuState[1] = 0;
                    }
                    ScreenManager.menuState[2] = 0;
                    ScreenManager.ready = true;
                }
                else if ((GameCore.keysPressed & 0x4004) != 0) {
                    sound = 1;
                    if (--ScreenManager.menuState[3] < 0) {
                        ScreenManager.menuState[3] = 1;
                    }
                }
                else if ((GameCore.keysPressed & 0x20100) != 0) {
                    sound = 1;
                    if (++ScreenManager.menuState[3] >= 2) {
                        ScreenManager.menuState[3] = 0;
                    }
                }
                // Direction moves without a soft key pause 200 ms before the click sound.
                if (GameCore.softKey == 0 && sound == 1) {
                    try {
                        Thread.sleep(200L);
                    }
                    catch (InterruptedException ex) {}
                    GameCore.playSound(sound);
                }
                GameCore.fonts[0].setPalette(6);
                if (ScreenManager.menuState[3] == 0) {
                    GameCore.fonts[0].measure(ScreenManager.menuLabels[0 + ScreenManager.menuState[0]]);
                }
                else {
                    // An entry's base index is 3 * category for categories 0–4 and 15 + 2 *
                    // (category - 5) for 5 and 6. Category 5 takes its name from index 22;
                    // category 6 takes names 23–25 because its index starts from 6, not 7.
                    GameCore.fonts[0].measure(ScreenManager.menuState[0] == 6 ? ScreenManager.menuLabels[6 + (ScreenManager.menuState[0] < 5 ? 3 * ScreenManager.menuState[0] : 15 + 2 * (ScreenManager.menuState[0] - 5)) + ScreenManager.menuState[1]]
                            : ScreenManager.menuLabels[7 + (ScreenManager.menuState[0] < 5 ? 3 * ScreenManager.menuState[0] : 15 + 2 * (ScreenManager.menuState[0] - 5)) + ScreenManager.menuState[1]]);
                }
                ScreenManager.menuState[4] = UiHelper.textWidth;
            }
            if (GameCore.softKey == 1) {
                // From the main menu, the left soft key also resets its state before popping.
                if (!ScreenManager.menuOpen) {
                    GameCore.nextState = 0;
                }
                GameCore.popScreen();
                GameCore.setSoftKeys(-5, -3);
            }
        }
        if (phase == 2) {
            int headerHeight = 0;
            if (ScreenManager.menuOpen) {
                // The history is read two steps back, one further than the pause menu reads,
                // because help sits above the pause menu.
                GameCore.drawHeader(GameCore.graphics, GameCore.texts[0 + GameCore.stateHistory[(GameCore.stateHistoryIndex + 2) % 32] - 15]);
                GameCore.drawGameBackground();
                GameCore.drawGameLayer();
                GameCore.drawPanel(0, 16, 128, 90);
            }
            else {
                int unusedA = 0;
                int unusedB = 0;
                if (ScreenManager.ready) {
                    GameCore.drawBackdrop(GameCore.worldIndex, 0, 116);
                }
                else {
                    GameCore.setGradient(4355327, 4553983, 90, 175, 43, 65, 2);
                    GameCore.drawGradient();
                }
                GameCore.drawBackground(0, false);
            }
            if (!ScreenManager.menuOpen) {
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[30], 64, 3, 17);
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawString(GameCore.graphics, ScreenManager.menuLabels[0 + ScreenManager.menuState[0]], 64, 17, 17);
                GameCore.fonts[10].setPalette(0);
                if (ScreenManager.menuState[3] == 0) {
                    GameCore.drawArrow(GameCore.fonts[10], 3, 64 - ScreenManager.menuState[4] / 2 - 3, 20, -1, 0, 8);
                    GameCore.drawArrow(GameCore.fonts[10], 2, 64 + ScreenManager.menuState[4] / 2 + 2, 20, 1, 0, 8);
                }
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawString(GameCore.graphics,
                        ScreenManager.menuState[0] == 6 ? ScreenManager.menuLabels[6 + (ScreenManager.menuState[0] < 5 ? 3 * ScreenManager.menuState[0] : 15 + 2 * (ScreenManager.menuState[0] - 5)) + ScreenManager.menuState[1]]
                        : ScreenManager.menuLabels[7 + (ScreenManager.menuState[0] < 5 ? 3 * ScreenManager.menuState[0] : 15 + 2 * (ScreenManager.menuState[0] - 5)) + ScreenManager.menuState[1]], 64, 27, 17);
                if (ScreenManager.menuState[3] == 1) {
                    if (GameCore.deviceType == 7) {
                        // Device type 7 moves the left arrow 15 more pixels left.
                        GameCore.drawArrow(GameCore.fonts[10], 3, 64 - ScreenManager.menuState[4] / 2 - 3 - 15, 30, -1, 0, 8);
                    }
                    else {
                        GameCore.drawArrow(GameCore.fonts[10], 3, 64 - ScreenManager.menuState[4] / 2 - 3, 30, -1, 0, 8);
                    }
                    GameCore.drawArrow(GameCore.fonts[10], 2, 64 + ScreenManager.menuState[4] / 2 + 2, 30, 1, 0, 8);
                }
                headerHeight = 14;
                GameCore.highlightColor = 16089387;
                GameCore.panelColor = 6858447;
            }
            if (ScreenManager.ready) {
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].setPalette(6);
                // Body index is 26 + base + entry, minus 1 for category 6, so category 6 entries
                // use help 42 to 44 and category 5 uses 41.
                if (GameCore.fonts[0].drawWrapped(GameCore.graphics,
                        ScreenManager.menuState[0] == 6 ? ScreenManager.menuLabels[26 + (ScreenManager.menuState[0] < 5 ? 3 * ScreenManager.menuState[0] : 15 + 2 * (ScreenManager.menuState[0] - 5)) + ScreenManager.menuState[1] - 1]
                        : ScreenManager.menuLabels[26 + (ScreenManager.menuState[0] < 5 ? 3 * ScreenManager.menuState[0] : 15 + 2 * (ScreenManager.menuState[0] - 5)) + ScreenManager.menuState[1]],
                        64, 58 + (ScreenManager.menuOpen ? 2 : (41 - headerHeight) / 2), ScreenManager.menuOpen ? 115 : 115,
                        ScreenManager.menuOpen ? 56 : 116 - headerHeight - 41, ScreenManager.menuState[2], true) > 0) {
                    ScreenManager.menuState[2]++;
                }
                else {
                    ScreenManager.menuState[2] = 0;
                }
                ScreenManager.ready = true;
            }
            GameCore.flushScreen();
        }
        if (phase == 3) {
            ScreenManager.menuLabels = null;
            ScreenManager.menuState = null;
            ScreenManager.ready = true;
        }
    }
    
    /**
     * Records screen: the top row picks a world, the second row a stage of it, and three rows
     * below list the stored records for the three difficulties. It works the same whether or not
     * it was opened from the pause menu.
     */
    public static final void recordsScreen(final int phase) {
        if (phase == 0) {
            ScreenManager.submenuLabels = new String[20];
            ScreenManager.submenuState = new int[14];
            GameCore.setSoftKeys(-2, -5);
            GameCore.clearDialog();
            GameCore.setDialogPosition(85, 106);
            GameCore.setTextPosition(22, 137);
            GameCore.setCharacterPosition(22, 107);
            GameCore.setDialogText("", GameCore.texts[71]);
            GameCore.addCharacter(0, 1);
            GameCore.addCharacter(3, 1);
            GameCore.addCharacter(0, 0);
            GameCore.openDialog();
            GameCore.showDialog(true);
            ScreenManager.submenuState[1] = 0;
            ScreenManager.submenuState[0] = 0;
            ScreenManager.submenuLabels[0] = GameCore.texts[57];
            ScreenManager.submenuLabels[1] = GameCore.texts[58];
            ScreenManager.submenuLabels[2] = GameCore.texts[59];
            ScreenManager.submenuLabels[3] = GameCore.texts[60];
            ScreenManager.submenuLabels[4] = GameCore.texts[61];
            for (int i = 0; i < 15; ++i) {
                ScreenManager.submenuLabels[5 + i] = GameCore.texts[0 + i];
            }
            GameCore.fonts[0].measure(ScreenManager.submenuLabels[0 + ScreenManager.submenuState[0]]);
            // The extra 14 pixels give the arrows room beside the title.
            ScreenManager.submenuState[4] = UiHelper.textWidth + 14;
        }
        if (phase == 1) {
            if (!ScreenManager.menuOpen) {
                GameCore.updateDialog();
            }
            GameCore.updateSoftKeys();
            if (GameCore.softKey == 1) {
                if (!ScreenManager.menuOpen) {
                    GameCore.nextState = 0;
                }
                GameCore.popScreen();
            }
            if ((GameCore.keysPressed | GameCore.keysHeld) != 0) {
                int sound = 2;
                if ((GameCore.keysPressed & 0x8010) != 0) {
                    sound = 1;
                    if (ScreenManager.submenuState[3] == 0) {
                        ScreenManager.submenuState[1] = 0;
                        // World changes wrap within 0..4 and reset the stage to 0.
                        if (--ScreenManager.submenuState[0] < 0) {
                            ScreenManager.submenuState[0] = 4;
                        }
                    }
                    else if (--ScreenManager.submenuState[1] < 0) {
                        ScreenManager.submenuState[1] = 2;
                    }
                }
                else if ((GameCore.keysPressed & 0x10040) != 0) {
                    sound = 1;
                    if (ScreenManager.submenuState[3] == 0) {
                        ScreenManager.submenuState[1] = 0;
                        if (++ScreenManager.submenuState[0] >= 5) {
                            ScreenManager.submenuState[0] = 0;
                        }
                    }
                    else if (++ScreenManager.submenuState[1] >= 3) {
                        ScreenManager.submenuState[1] = 0;
                    }
                }
                else if ((GameCore.keysPressed & 0x4004) != 0) {
                    sound = 1;
                    if (--ScreenManager.submenuState[3] < 0) {
                        ScreenManager.submenuState[3] = 1;
                    }
                }
                else if ((GameCore.keysPressed & 0x20100) != 0) {
                    sound = 1;
                    if (++ScreenManager.submenuState[3] >= 2) {
                        ScreenManager.submenuState[3] = 0;
                    }
                }
                if (sound != -1 && GameCore.softKey == 0) {
                    GameCore.playSound(sound);
                }
                if (ScreenManager.submenuState[3] == 0) {
                    GameCore.fonts[0].measure(ScreenManager.submenuLabels[0 + ScreenManager.submenuState[0]]);
                    // The dialog text follows which row has focus: text 71 for the world row, 70
                    // for the stage row.
                    GameCore.setDialogText("", GameCore.texts[71]);
                }
                else {
                    GameCore.fonts[0].measure(ScreenManager.submenuLabels[5 + 3 * ScreenManager.submenuState[0] + ScreenManager.submenuState[1]]);
                    GameCore.setDialogText("", GameCore.texts[70]);
                }
                ScreenManager.submenuState[4] = UiHelper.textWidth + 14;
            }
        }
        if (phase == 2) {
            if (ScreenManager.menuOpen) {
                // From the pause menu a narrower panel is drawn over the game.
                GameCore.drawPanel(20, 16, 88, 90);
            }
            else {
                GameCore.graphics.setClip(0, 0, 128, 116);
                GameCore.drawBackground(0, false);
                GameCore.graphics.setClip(0, 14, 128, 102);
                fillGradient(GameCore.graphics, 12254207, 3187197, 0, 116, 6);
                GameCore.graphics.setClip(0, 0, 128, 116);
            }
            if (ScreenManager.submenuState[3] == 0) {
                GameCore.fonts[0].setPalette(10);
            }
            else {
                GameCore.fonts[0].setPalette(6);
            }
            GameCore.fonts[0].drawString(GameCore.graphics, ScreenManager.submenuLabels[0 + ScreenManager.submenuState[0]], 64, 17, 17);
            GameCore.fonts[10].setPalette(0);
            if (ScreenManager.submenuState[3] == 0) {
                GameCore.drawArrow(GameCore.fonts[10], 3, 64 - ScreenManager.submenuState[4] / 2 - 2, 20, -1, 0, 8);
                GameCore.drawArrow(GameCore.fonts[10], 2, 64 + ScreenManager.submenuState[4] / 2 + 2, 20, 1, 0, 8);
            }
            if (ScreenManager.submenuState[3] == 1) {
                GameCore.fonts[0].setPalette(10);
            }
            else {
                GameCore.fonts[0].setPalette(6);
            }
            GameCore.fonts[0].drawString(GameCore.graphics, ScreenManager.submenuLabels[5 + 3 * ScreenManager.submenuState[0] + ScreenManager.submenuState[1]], 64, 27, 17);
            if (ScreenManager.submenuState[3] == 1) {
                GameCore.drawArrow(GameCore.fonts[10], 3, 64 - ScreenManager.submenuState[4] / 2 - 2, 30, -1, 0, 8);
                GameCore.drawArrow(GameCore.fonts[10], 2, 64 + ScreenManager.submenuState[4] / 2 + 2, 30, 1, 0, 8);
            }
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[31], 64, 41, 17);
            GameCore.fonts[0].setPalette(6);
            for (int row = 0; row < 3; ++row) {
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[74 + row], 21, 55 + row * 10, 20);
            }
            GameCore.fonts[0].setPalette(6);
            for (int row = 0; row < 3; ++row) {
                // Same record offset as resultScreen: world 2, stage 1, difficulty 2 gives ((2 * 3
                // + 1) * 3 + 2) * 4 = 92, so offset 393.
                GameCore.fonts[0].drawNumber(GameCore.graphics, GameCore.getInt(301 + ((ScreenManager.submenuState[0] * 3 + ScreenManager.submenuState[1]) * 3 + row) * 4), 107, 55 + row * 10, 24);
            }
            if (!ScreenManager.menuOpen) {
                GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
            }
            GameCore.flushScreen();
        }
        if (phase == 3) {
            // Puts back the soft keys that the pause and main menus use.
            GameCore.setSoftKeys(-2, -3);
            ScreenManager.submenuLabels = null;
            ScreenManager.submenuState = null;
        }
    }
    
    /**
     * Profile editor. State 1 edits the name, state 3 the two-way choice in save byte 13, and
     * state 5 the eight-digit date. States 0, 2 and 4 set each editor up. Opened from options for
     * one field (returnScreen 0, 2 or 4), it returns after that field with pendingReturn 2;
     * otherwise it goes through all three fields in order.
     */
    public static final void profileScreen(final int phase) {
        if (phase == 0) {
            // Queues screen 6 to return to, unless the current screen is already screen 6.
            if (GameCore.currentScreen() != 6) {
                GameCore.pushScreen(6, true);
            }
            GameCore.nextState = 0;
            GameCore.labels = new String[3];
            GameCore.scratch = new int[13];
            if (ScreenManager.returnScreen >= 0) {
                GameCore.nextState = ScreenManager.returnScreen;
            }
            else if (ScreenManager.returnScreen != -2) {
                GameCore.nextState = 0;
            }
            GameCore.updateClock();
            GameCore.clearDialog();
            GameCore.setDialogText("", "");
            GameCore.setDialogPosition(85, 106);
            GameCore.setTextPosition(22, 137);
            GameCore.setCharacterPosition(22, 107);
            GameCore.addCharacter(0, 0);
            GameCore.openDialog();
            GameCore.showDialog(true);
        }
        if (phase == 1) {
            GameCore.updateSoftKeys();
            GameCore.updateDialog();
            GameCore.currentState = GameCore.nextState;
            switch (GameCore.currentState) {
                case 0: {
                    if (GameCore.getByte(646) == 1) {
                        GameCore.setDialogText("", GameCore.texts[308]);
                    }
                    else {
                        GameCore.setDialogText("", GameCore.texts[666]);
                    }
                    GameCore.setTextPosition(22, 107);
                    // Reuses the buffer between visits by clearing and refilling it from save
                    // string 7.
                    if (ScreenManager.nameBuffer == null) {
                        ScreenManager.nameBuffer = new StringBuffer(GameCore.getString(7));
                    }
                    else {
                        ScreenManager.nameBuffer.delete(0, ScreenManager.nameBuffer.length());
                        ScreenManager.nameBuffer.append(GameCore.getString(7));
                    }
                    // A null snapshot forces the soft keys to be set on the first editing update.
                    ScreenManager.nameSnapshot = null;
                    GameCore.nameOriginal = GameCore.getString(7);
                    GameCore.startTextInput();
                    GameCore.scratch[0] = 0;
                    GameCore.scratch[1] = 0;
                    GameCore.scratch[2] = ScreenManager.nameBuffer.length();
                    GameCore.setSoftKeys(-5, -5);
                    GameCore.scratch[12] = 0;
                    GameCore.labels[0] = GameCore.texts[306];
                    GameCore.labels[1] = GameCore.texts[201];
                    GameCore.labels[2] = GameCore.texts[309];
                    GameCore.nextState = 1;
                    break;
                }
                case 1: {
                    // The name is committed when it is not empty and either the right soft key is
                    // pressed or scratch[12] is 1.
                    if (ScreenManager.nameBuffer.length() > 0 && (GameCore.softKey == 2 || GameCore.scratch[12] == 1)) {
                        GameCore.setString(7, ScreenManager.nameBuffer.toString());
                        if (ScreenManager.returnScreen >= 0) {
                            GameCore.pendingReturn = 2;
                            GameCore.nextScreen();
                        }
                        else {
                            GameCore.nextState = 2;
                        }
                    }
                    else if (GameCore.softKey == 1 && ScreenManager.returnScreen >= 0) {
                        GameCore.pendingReturn = 2;
                        GameCore.nextScreen();
                    }
                    final int length = ScreenManager.nameBuffer.length();
                    final int previousLength = ScreenManager.nameSnapshot == null ? 0 : ScreenManager.nameSnapshot.length();
                    // Soft keys change only when the length crosses zero. An empty name hides the
                    // right key, and from options the left key stays as a back key.
                    if (length != previousLength || ScreenManager.nameSnapshot == null) {
                        final int leftKey = ScreenManager.returnScreen >= 0 ? -2 : -5;
                        int rightKey = -3;
                        int changed = 0;
                        if (length == 0 && (previousLength > 0 || ScreenManager.nameSnapshot == null)) {
                            rightKey = -5;
                            changed = 1;
                        }
                        else if (length >= 0 && previousLength == 0) {
                            changed = 1;
                        }
                        if (changed != 0) {
                            GameCore.setSoftKeys(leftKey, rightKey);
                        }
                        ScreenManager.nameSnapshot = ScreenManager.nameBuffer.toString();
                    }
                    // The buffer is refreshed after input, so the checks above see the previous
                    // update's name.
                    GameCore.updateTextInput();
                    ScreenManager.nameBuffer.delete(0, ScreenManager.nameBuffer.length());
                    ScreenManager.nameBuffer.append(GameCore.nameEdit);
                    break;
                }
                case 2: {
                    GameCore.setDialogText("", GameCore.texts[317]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.labels[0] = GameCore.texts[312];
                    GameCore.labels[1] = GameCore.texts[313];
                    // Byte value 2, the unset value that the main menu checks for, shows as the
                    // first option.
                    GameCore.scratch[0] = GameCore.getByte(13) == 2 ? 0 : (int) GameCore.getByte(13);
                    GameCore.nextState = 3;
                    break;
                }
                case 3: {
                    if (GameCore.softKey != 2 && (GameCore.keysPressed & 0x40020) == 0) {
                        if (GameCore.softKey == 1) {
                            if (ScreenManager.returnScreen > 0) {
                                GameCore.pendingReturn = 2;
                                GameCore.nextScreen();
                            }
                            else {
                                GameCore.nextState = 0;
                            }
                        }
                    }
                    else {
                        GameCore.setByte(13, GameCore.scratch[0]);
                        if (ScreenManager.returnScreen >= 0) {
                            GameCore.pendingReturn = 2;
                            GameCore.nextScreen();
                        }
                        else {
                            GameCore.nextState = 4;
                        }
                    }
                    if ((GameCore.keysPressed & 0x4004) == 0 && (GameCore.keysPressed & 0x8010) == 0 && (GameCore.keysPressed & 0x20100) == 0 && (GameCore.keysPressed & 0x10040) == 0) {
                        break;
                    }
                    // Any direction key toggles between the two options.
                    GameCore.scratch[0] = GameCore.scratch[0] + 1 & 1;
                    break;
                }
                case 4: {
                    GameCore.setDialogText("", GameCore.texts[315]);
                    GameCore.setSoftKeys(-2, -3);
                    GameCore.labels[0] = GameCore.texts[315];
                    short year;
                    // Year 1900, which the main menu treats as unset, starts the editor at 1980.
                    if ((year = GameCore.getShort(14)) == 1900) {
                        year = 1980;
                    }
                    // Splits the year into digits: 1987 gives 1, 9, 8 and 7 in scratch[7] to
                    // scratch[10].
                    GameCore.scratch[7] = year / 1000;
                    GameCore.scratch[8] = year / 100 % 10;
                    GameCore.scratch[9] = year / 10 % 10;
                    GameCore.scratch[10] = year % 10;
                    final byte day = GameCore.getByte(16);
                    GameCore.scratch[3] = day / 10;
                    GameCore.scratch[4] = day % 10;
                    final byte month = GameCore.getByte(17);
                    GameCore.scratch[5] = month / 10;
                    GameCore.scratch[6] = month % 10;
                    GameCore.scratch[11] = 0;
                    GameCore.nextState = 5;
                    break;
                }
                case 5: {
                    // The date is committed by the right soft key, or by mask 0x40000 when the
                    // cursor is on the last digit, position 7.
                    if (GameCore.softKey != 2 && (GameCore.scratch[11] != 7 || (GameCore.keysPressed & 0x40000) == 0)) {
                        if (GameCore.softKey == 1) {
                            if (ScreenManager.returnScreen > 0) {
                                GameCore.pendingReturn = 2;
                                GameCore.nextScreen();
                            }
                            else {
                                GameCore.nextState = 2;
                            }
                        }
                    }
                    else {
                        // Rebuilds the values: scratch[3] and [4] make the day, [5] and [6] the
                        // month, [7] to [10] the year.
                        final int year = GameCore.scratch[7] * 1000 + GameCore.scratch[8] * 100 + GameCore.scratch[9] * 10 + GameCore.scratch[10];
                        final int day = GameCore.scratch[3] * 10 + GameCore.scratch[4];
                        final int month = GameCore.scratch[5] * 10 + GameCore.scratch[6];
                        GameCore.setShort(14, year);
                        GameCore.setByte(16, day);
                        GameCore.setByte(17, month);
                        if (ScreenManager.returnScreen >= 0) {
                            GameCore.pendingReturn = 2;
                        }
                        // Advances in both cases; pendingReturn tells options to reopen its
                        // summary.
                        GameCore.nextScreen();
                    }
                    if ((GameCore.keysPressed | GameCore.keysHeld) != 0) {
                        if ((GameCore.keysPressed & 0x4000) == 0 && (GameCore.keysHeld & 0x4000) == 0 && (GameCore.keysPressed & 0x20000) == 0
                                && (GameCore.keysHeld & 0x20000) == 0) {
                            // Mask 0x8000 moves the cursor left, stopping at 0.
                            if ((GameCore.keysPressed & 0x8000) != 0) {
                                if (--GameCore.scratch[11] < 0) {
                                    GameCore.scratch[11] = 0;
                                }
                                break;
                            }
                            if ((GameCore.keysPressed & 0x10000) == 0 && (GameCore.keysPressed & 0x40000) == 0) {
                                if ((GameCore.keysPressed & 0x3FF) != 0) {
                                    // The cursor runs day, month, year; the digits are stored month first.
                                    int digit;
                                    // Cursor positions 0–1 edit scratch[5] and [6], 2–3 edit
                                    // scratch[3] and [4], and 4–7 edit scratch[7] to [10].
                                    if ((digit = GameCore.scratch[11]) <= 1) {
                                        digit += 2;
                                    }
                                    else if (digit <= 3) {
                                        digit -= 2;
                                    }
                                    GameCore.beginDigitInput(GameCore.scratch[3 + digit]);
                                    GameCore.scratch[3 + digit] = GameCore.getPressedDigit(9);
                                    GameCore.clampDate(digit);
                                    // A typed digit moves the cursor right, stopping at 7.
                                    if (++GameCore.scratch[11] > 7) {
                                        GameCore.scratch[11] = 7;
                                    }
                                }
                                break;
                            }
                            if (++GameCore.scratch[11] > 7) {
                                GameCore.scratch[11] = 7;
                            }
                            break;
                        }
                        int delta;
                        if ((GameCore.keysPressed & 0x4000) == 0 && (GameCore.keysHeld & 0x4000) == 0) {
                            delta = -1;
                        }
                        else {
                            delta = 1;
                        }
                        int digit;
                        if ((digit = GameCore.scratch[11]) <= 1) {
                            digit += 2;
                        }
                        else if (digit <= 3) {
                            digit -= 2;
                        }
                        // Masks 0x4000 and 0x20000 step the digit up or down, wrapping through 10:
                        // 0 stepped down gives (0 - 1 + 10) % 10 = 9.
                        GameCore.scratch[3 + digit] = (GameCore.scratch[3 + digit] + delta + 10) % 10;
                        // clampDate receives the edited digit's index after every change.
                        GameCore.clampDate(digit);
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (phase == 2) {
            GameCore.drawBackground(0, false);
            GameCore.graphics.setClip(0, 14, 128, 102);
            fillGradient(GameCore.graphics, 12254207, 3187197, 0, 116, 6);
            GameCore.graphics.setClip(0, 0, 128, 116);
            switch (GameCore.currentState) {
                case 0:
                case 1: {
                    int unused = 0;
                    GameCore.fonts[0].setPalette(6);
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[0], 64, 5, 17);
                    GameCore.graphics.setClip(35, 15, 58, 11);
                    GameCore.graphics.setColor(3165023);
                    GameCore.graphics.drawRect(35, 15, 57, 10);
                    GameCore.graphics.setColor(10470638);
                    GameCore.graphics.fillRect(36, 16, 56, 9);
                    // Alternates between the edited and the original name as the cursor blinks,
                    // centring by the edited name's width.
                    final String shown = GameCore.cursorBlink % 2 == 0 ? GameCore.nameEdit : GameCore.nameOriginal;
                    GameCore.fonts[0].measure(GameCore.nameEdit);
                    final int width = UiHelper.textWidth;
                    GameCore.fonts[0].drawString(GameCore.graphics, shown, 64 - width / 2, 17, 20);
                    GameCore.graphics.setClip(0, 0, 128, 116);
                    GameCore.fonts[0].drawWrappedAligned(GameCore.graphics, GameCore.texts[307], 64, 58, 115, 116, 0, true, 17);
                    break;
                }
                case 2:
                case 3: {
                    int unused = 0;
                    GameCore.fonts[0].setPalette(6);
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[0], 60, 30, 40);
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[1], 60, 36, 24);
                    GameCore.graphics.setColor(10066346);
                    GameCore.graphics.drawRect(68, 25, 6, 6);
                    GameCore.graphics.drawRect(68, 36, 6, 6);
                    GameCore.graphics.setColor(16777164);
                    GameCore.graphics.fillRect(69, 26, 5, 5);
                    GameCore.graphics.fillRect(69, 37, 5, 5);
                    if (GameCore.scratch[0] == 0) {
                        GameCore.fonts[1].drawFrame(GameCore.graphics, 2, 69, 24, 0, 0, 0);
                        break;
                    }
                    GameCore.fonts[1].drawFrame(GameCore.graphics, 2, 69, 35, 0, 0, 0);
                    break;
                }
                case 4:
                case 5: {
                    GameCore.fonts[0].setPalette(6);
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.labels[0], 64, 28, 3);
                    int x = 9;
                    int unused = 0;
                    int digit = 0;
                    for (int column = 0; column < 10; ++column) {
                        // Ten columns, with dots in columns 2 and 5, leave eight digit boxes 11
                        // pixels apart from x 9, in the same order as the cursor.
                        if (column != 2 && column != 5) {
                            GameCore.graphics.setColor(10066346);
                            GameCore.graphics.drawRect(x - 3, 48, 8, 8);
                            if (digit == GameCore.scratch[11]) {
                                GameCore.graphics.setColor(10066346);
                            }
                            else {
                                GameCore.graphics.setColor(16777164);
                            }
                            GameCore.graphics.fillRect(x - 3 + 1, 49, 7, 7);
                            x++;
                            if (column <= 1) {
                                // The first two boxes show scratch[5] and [6] and the next two
                                // scratch[3] and [4], matching the cursor mapping in phase 1.
                                GameCore.fonts[0].drawNumber(GameCore.graphics, GameCore.scratch[3 + digit + 2], x, 49, 17);
                            }
                            else if (column <= 4) {
                                GameCore.fonts[0].drawNumber(GameCore.graphics, GameCore.scratch[3 + digit - 2], x, 49, 17);
                            }
                            else {
                                GameCore.fonts[0].drawNumber(GameCore.graphics, GameCore.scratch[3 + digit], x, 49, 17);
                            }
                            digit++;
                            x--;
                            if (digit - 1 == GameCore.scratch[11]) {
                                GameCore.drawArrow(GameCore.fonts[1], 5, x - 0, 42, 0, -1, 8);
                                GameCore.drawArrow(GameCore.fonts[1], 4, x - 0, 62, 0, 1, 8);
                            }
                        }
                        else {
                            GameCore.fonts[0].drawString(GameCore.graphics, ".", x, 49, 17);
                        }
                        x += 11;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            GameCore.drawSoftKeys(GameCore.graphics, GameCore.worldIndex, 37);
            GameCore.flushScreen();
        }
        if (phase == 3) {
            // Saves the profile and clears the return target and name snapshot for the next visit.
            GameCore.save(true);
            ScreenManager.returnScreen = -1;
            ScreenManager.nameSnapshot = null;
        }
    }
    
    /**
     * Question or notice overlay showing text pendingScreen over the previous screen. The answer
     * goes to pendingAction, and the screen pops back to the caller. Notice 278 closes by itself
     * and reports 2.
     */
    public static final void confirmScreen(final int phase) {
        if (phase == 0) {
            ScreenManager.pendingAction = 0;
            ScreenManager.timerAccum = 0;
        }
        if (phase == 1) {
            if (ScreenManager.pendingScreen == 278) {
                GameCore.setSoftKeys(-5, -5);
                ScreenManager.timerAccum = (int) (ScreenManager.timerAccum + GameCore.frameDelta);
                // The notice closes once more than 1500 frameDelta units have passed.
                if (ScreenManager.timerAccum > 1500) {
                    ScreenManager.pendingAction = 2;
                    GameCore.popScreen();
                }
            }
            else {
                GameCore.setSoftKeys(-2, -3);
                GameCore.updateSoftKeys();
                if (GameCore.softKey != 0) {
                    // A soft key counts only when it is shown, not hidden by -5.
                    if (GameCore.softKey == 2 && GameCore.rightSoftKey != -5) {
                        ScreenManager.pendingAction = 2;
                        GameCore.popScreen();
                    }
                    else if (GameCore.softKey == 1 && GameCore.leftSoftKey != -5) {
                        ScreenManager.pendingAction = 1;
                        GameCore.popScreen();
                    }
                }
            }
        }
        if (phase == 2) {
            // Paint the screen underneath by temporarily stepping back in the history.
            final int historyIndex = GameCore.stateHistoryIndex;
            GameCore.stateHistoryIndex = (GameCore.stateHistoryIndex + 1) % 32;
            GameCore.paintState(2);
            // Restoring the index straight after the paint leaves the history pointing at this
            // screen again.
            GameCore.stateHistoryIndex = historyIndex;
            GameCore.drawPanel(0, 16, 128, 90);
            GameCore.fonts[0].setPalette(6);
            int unused = 0;
            // Text wrapped in a 92 by 78 box centred at (64, 58).
            GameCore.fonts[0].drawWrapped(GameCore.graphics, GameCore.texts[ScreenManager.pendingScreen], 64, 58, 92, 78, 0, true);
            GameCore.flushScreen();
        }
    }
    
    /**
     * Opens the extra-games link view from PlatformLinks. It turns keys into that view's codes,
     * sends any URL it requests to the platform, and advances when the view reports it is
     * finished.
     */
    public static final void moreGamesScreen(final int phase) {
        if (phase == 0) {
            // Clears save byte 18, which makes the main menu's extra-games label blink, and saves.
            GameCore.setByte(18, 0);
            GameCore.save(true);
            PlatformLinks.init(GloftMBRC.instance);
            int platform = 0;
            // Maps the device type to the platform code passed to PlatformLinks; types 1 and 2
            // swap codes.
            switch (GameCore.deviceType) {
                case 0: {
                    platform = 0;
                    break;
                }
                case 1: {
                    platform = 2;
                    break;
                }
                case 2: {
                    platform = 1;
                    break;
                }
                case 3: {
                    platform = 3;
                    break;
                }
                case 4: {
                    platform = 4;
                    break;
                }
                case 5: {
                    platform = 5;
                    break;
                }
                case 6: {
                    platform = 6;
                    break;
                }
                default: {
                    break;
                }
            }
            PlatformLinks.open(GameCore.texts[206], platform);
        }
        if (phase == 1) {
            // Checks key bits in a fixed order and sends the first match's code; masks 0x2000 and
            // 0x40000 both send 25, and 0 means no key.
            int key = 0;
            if ((GameCore.keysPressed & 0x4000) != 0) {
                key = 21;
            }
            else if ((GameCore.keysPressed & 0x20000) != 0) {
                key = 32;
            }
            else if ((GameCore.keysPressed & 0x8000) != 0) {
                key = 23;
            }
            else if ((GameCore.keysPressed & 0x10000) != 0) {
                key = 24;
            }
            else if ((GameCore.keysPressed & 0x2000) != 0) {
                key = 25;
            }
            else if ((GameCore.keysPressed & 0x40000) != 0) {
                key = 25;
            }
            else if ((GameCore.keysPressed & 0x1000) != 0) {
                key = 26;
            }
            else if ((GameCore.keysPressed & 1) != 0) {
                key = 1;
            }
            else if ((GameCore.keysPressed & 2) != 0) {
                key = 2;
            }
            else if ((GameCore.keysPressed & 4) != 0) {
                key = 3;
            }
            else if ((GameCore.keysPressed & 8) != 0) {
                key = 4;
            }
            else if ((GameCore.keysPressed & 0x10) != 0) {
                key = 5;
            }
            else if ((GameCore.keysPressed & 0x20) != 0) {
                key = 6;
            }
            else if ((GameCore.keysPressed & 0x40) != 0) {
                key = 7;
            }
            else if ((GameCore.keysPressed & 0x80) != 0) {
                key = 8;
            }
            else if ((GameCore.keysPressed & 0x100) != 0) {
                key = 9;
            }
            else if ((GameCore.keysPressed & 0x200) != 0) {
                key = 10;
            }
            else if ((GameCore.keysPressed & 0x400) != 0) {
                key = 11;
            }
            final boolean finished = PlatformLinks.handleKey(key);
            if (PlatformLinks.pendingUrl != null) {
                // Clears system flag bit 0 before the platform request; a failed request is
                // ignored, and the URL is dropped either way.
                GameCore.systemFlags &= ~1;
                try {
                    ((MIDlet) GloftMBRC.instance).platformRequest(PlatformLinks.pendingUrl);
                }
                catch (Exception ex) {}
                PlatformLinks.pendingUrl = null;
            }
            if (finished) {
                GameCore.nextScreen();
            }
        }
        if (phase == 2) {
            PlatformLinks.paint(GameCore.graphics);
        }
    }
    
    /**
     * Draws text in font 0 with palette 6 at the given anchor.
     */
    static final void drawText(final String text, final int x, final int y, final int anchor) {
        GameCore.fonts[0].setPalette(6);
        GameCore.fonts[0].drawString(GameCore.graphics, text, x, y, anchor);
    }
}
