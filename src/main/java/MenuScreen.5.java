import javax.microedition.midlet.MIDlet;

public final class MenuScreen
{
    private static int frameCounter;
    private static int[] colorTable = { 18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967 };
    private static int savedPage;
    private static int savedSelection;
    private static int tick = 0;
    public static boolean enabled;
    private static String[] lines;
    private static int scrollOffset;
    private static int scrollSpeed;
    /**
     * The trailing "|" becomes part of the text spliced in for the "x.x.x" marker in updateAbout.
     */
    private static String versionText = ((MIDlet) GloftMBRC.instance).getAppProperty("MIDlet-Version") + "|";
    private static int itemTotal;
    private static int[] highlightColors = { 44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199, 16711935, 0 };
    private static int currentSelection;
    private static int stepCount;
    private static int stepLimit;
    private static int pageIndex;
    private static int pageCount;
    private static int lineCount;
    private static String[] messages;
    private static int confirmResult;
    private static int pendingAction;
    private static int chosenIndex = -1;
    public static final byte[] dataTable;
    static boolean active3;
    public static boolean ready;
    static int[] values;
    private static int animFrame;
    static boolean paused;
    private static boolean visible;
    private static int offsetX;
    private static int offsetY;
    private static int offsetLimit;
    private static boolean dragging;
    static boolean soundPending;
    static boolean refreshNeeded;
    private static int[] rowStarts;
    private static int[] rowEnds;
    private static int lastKey;

    /**
     * About screen. Phase 0 sets it up, 1 reads input and moves the scroll, 2 draws, and 3 frees
     * touch areas 0 and 1, which are the two areas phase 0 adds.
     */
    public static void updateAbout(int phase)
    {
        if (phase == 0)
        {
            GameCore.setSoftKeys(-2, -5);
            GameCore.texts[0] = GameCore.currentMode[212];
            // The text must contain "x.x.x". Otherwise indexOf returns -1 and the substring call
            // below throws.
            int indexOf = GameCore.texts[0].indexOf("x.x.x");
            scrollOffset = 0;
            // Put the version in place of the "x.x.x" marker
            GameCore.texts[0] = GameCore.texts[0].substring(0, indexOf) + versionText
                    + GameCore.texts[0].substring(indexOf + 5, GameCore.texts[0].length());
            GameCore.addArea(0, 20, 240, 163, 0);
            GameCore.addArea(0, 183, 240, 180, 1);
            // Automatic scrolling of 1 per frame. Any key or touch in phase 1 sets this to 0, so
            // auto-scroll stays off for the rest of the visit.
            scrollSpeed = 1;
        }
        if (phase == 1)
        {
            GameCore.pollInput();
            if (GameCore.stateChanged == 1)
            {
                GameCore.nextPage = 0;
                GameCore.resetScreen();
            }
            int key;
            // -1 means no key. 12345 and 54321 are treated the same as no key.
            if ((key = GameCore.readKey()) != -1 && key != 12345 && key != 54321)
            {
                GameCore.touch_currentSelection = key;
                GameCore.selectionActive = true;
                scrollSpeed = 0;
                if (scrollOffset >= 0)
                { scrollOffset -= (key << 1 << 2) - 4; }
                else
                { scrollOffset = 0; }
            }
            else
            {
                GameCore.touch_currentSelection = -1;
                GameCore.selectionActive = true;
            }
            int touch;
            if ((touch = GameCore.readTouch()) != -1 && touch != 12345 && touch != 54321)
            {
                GameCore.consumeKeys(262176);
                GameCore.selectionActive = false;
                GameCore.selected = touch;
                scrollSpeed = 0;
                if (scrollOffset >= 0)
                { scrollOffset -= (GameCore.selected << 1 << 2) - 4; }
                else
                { scrollOffset = 0; }
            }
            if (GameCore.wasPressed())
            {
                currentSelection = GameCore.selected;
                if (scrollOffset >= 0)
                { scrollOffset -= (currentSelection << 1 << 2) - 4; }
                else
                { scrollOffset = 0; }
            }
        }
        if (phase == 2)
        {
            GameCore.fillBackground(GameCore.backgroundColor, 0, 432);
            GameCore.drawTitleBar(0);
            GameCore.fonts[0].setMode(6);
            GameCore.fonts[0].draw(GameCore.g, GameCore.currentMode[30], 120, 8, 17);
            // drawScrolling returning 0 or less means the text has scrolled out, so the offset
            // restarts at 0 and the text loops.
            if (GameCore.fonts[0].drawScrolling(GameCore.g, GameCore.texts[0], 120, 228, 240, 332, scrollOffset, true) > 0)
            {
                scrollOffset += scrollSpeed;
                if (GameCore.touch_currentSelection == -1 && GameCore.selected < 2)
                {
                    System.out.println("touch_currentSelection == " + GameCore.touch_currentSelection);
                    // When no key is held and selection 0 or 1 is kept, this adds 2 - selected*4
                    // each frame: selection 0 gives +2 and selection 1 gives -2.
                    scrollOffset += 2 - (GameCore.selected << 2);
                }
            }
            else
            { scrollOffset = 0; }
            GameCore.flush();
        }
        if (phase == 3)
        {
            GameCore.setSoftKeys(-5, -5);
            for (int area = 0; area < 2; area++)
            { GameCore.removeArea(area); }
        }
    }

    /**
     * Removal always clears areas 0..6 and resets the selection, whatever itemCount is. Adding
     * makes one area per item at the same y as the rows drawn in updateOptions phase 2.
     */
    private static void setOptionsTouchAreas(boolean remove)
    {
        if (remove)
        {
            for (int area = 0; area < 7; area++)
            { GameCore.removeArea(area); }
            GameCore.touch_currentSelection = -1;
            GameCore.selectionActive = false;
            return;
        }
        int y = 45;
        // Rows start at y 45 and are 41 apart, so row 2 sits at y 127. Keep this in step with the
        // draw loop.
        for (int area = 0; area < GameCore.itemCount; area++)
        {
            GameCore.addArea(50, y, 140, 20, area);
            y += 41;
        }
    }

    public static void updateOptions(int phase)
    {
        if (phase == 0)
        {
            GameCore.colors = new int[3];
            GameCore.texts = new String[15];
            GameCore.nextPage = 0;
            GameCore.menuStep = 0;
        }
        if (phase == 1)
        {
            // The page is taken from nextPage before input, so a page change set here takes effect
            // on the next call. Pages 0, 2 and 4 build a list and then move on to their input
            // pages 1, 3 and 5.
            GameCore.currentPage = GameCore.nextPage;
            GameCore.pollInput();
            switch (GameCore.currentPage)
            {
                case 0:
                    GameCore.setListRange(326, 396);
                    GameCore.loadSprites(0, 6, 0, 255);
                    GameCore.texts[4] = GameCore.currentMode[41] + GameCore.currentMode[GameCore.musicEnabled ? 42 : 43];
                    GameCore.texts[5] = GameCore.currentMode[40] + GameCore.currentMode[GameCore.useEffects ? 42 : 43];
                    GameCore.texts[6] = GameCore.currentMode[44] + GameCore.currentMode[GameCore.opt[1290] == 0 ? 42 : 43];
                    GameCore.texts[7] = GameCore.currentMode[45];
                    GameCore.texts[8] = GameCore.currentMode[47];
                    GameCore.texts[9] = GameCore.currentMode[55];
                    GameCore.texts[0] = GameCore.currentMode[29];
                    GameCore.setSoftKeyLabels("", GameCore.currentMode[213]);
                    GameCore.menuStep = 0;
                    GameCore.setSoftKeys(-2, -5);
                    setOptionsTouchAreas(false);
                    // pendingPage reopens a sub-page on entry: 3 opens the language list (page 2)
                    // and 4 opens the info page (page 4). It is cleared so this happens once.
                    if (GameCore.pendingPage == 3)
                    {
                        GameCore.nextPage = 2;
                        GameCore.pendingPage = 0;
                        break;
                    }
                    if (GameCore.pendingPage == 4)
                    {
                        GameCore.nextPage = 4;
                        GameCore.pendingPage = 0;
                        break;
                    }
                    GameCore.nextPage = 1;
                    break;
                case 1:
                {
                    int key;
                    if ((key = GameCore.readKey()) != -1)
                    {
                        GameCore.touch_currentSelection = key;
                        GameCore.selectionActive = true;
                    }
                    else
                    {
                        GameCore.touch_currentSelection = -1;
                        GameCore.selectionActive = false;
                    }
                    int touch;
                    // Entries 3 and 5 only react while the byte at 1367 is set
                    if ((touch = GameCore.readTouch()) != -1 && (GameCore.getByte(1367) != 0 || touch != 3 && touch != 5))
                    {
                        GameCore.selected = touch;
                        currentSelection = touch;
                        GameCore.consumeKeys(262176);
                    }
                    else
                    {
                        currentSelection = -1;
                        GameCore.selected = -1;
                    }
                    if (GameCore.stateChanged == 1)
                    {
                        GameCore.nextPage = 0;
                        GameCore.resetScreen();
                        setOptionsTouchAreas(true);
                    }
                    int choice = GameCore.selected;
                    // A confirm answer for the reset request. Only 2 clears and rewrites the save.
                    // Any other positive answer just closes the dialog, and the touch areas come
                    // back in both cases.
                    if (confirmResult > 0 && pendingAction == 311)
                    {
                        GameCore.setSoftKeys(-2, -5);
                        if (confirmResult == 2)
                        {
                            GameCore.clearSave(true);
                            GameCore.writeSave(true);
                            pendingAction = 312;
                        }
                        confirmResult = 0;
                        setOptionsTouchAreas(false);
                    }
                    if (confirmResult != 0 && pendingAction == 312)
                    { GameCore.setSoftKeys(-2, -5); }
                    if (GameCore.wasPressed())
                    {
                        if (choice == 0)
                        {
                            // The assignment toggles the flag and tests its new value. Turning it
                            // on plays sound 3 and turning it off stops sound.
                            if (GameCore.musicEnabled = !GameCore.musicEnabled)
                            { GameCore.setSound(3); }
                            else
                            { GameCore.stopSound(); }
                            GameCore.texts[4] = GameCore.currentMode[41] + GameCore.currentMode[GameCore.musicEnabled ? 42 : 43];
                            break;
                        }
                        if (choice == 1)
                        {
                            GameCore.useEffects = !GameCore.useEffects;
                            GameCore.applyEffects();
                            GameCore.texts[5] = GameCore.currentMode[40] + GameCore.currentMode[GameCore.useEffects ? 42 : 43];
                            break;
                        }
                        if (choice == 2)
                        {
                            // 1 - x flips between 0 and 1 only when the byte holds 0 or 1. The
                            // label shows entry 42 for 0.
                            GameCore.opt[1290] = (byte)(1 - GameCore.opt[1290]);
                            GameCore.texts[6] = GameCore.currentMode[44] + GameCore.currentMode[GameCore.opt[1290] == 0 ? 42 : 43];
                            break;
                        }
                        // Items 3 and 4 open the info and language pages. Their areas are removed
                        // because those pages add their own.
                        if (choice == 3)
                        {
                            GameCore.setSound(3);
                            GameCore.nextPage = 4;
                            setOptionsTouchAreas(true);
                            break;
                        }
                        if (choice == 4)
                        {
                            GameCore.setSound(3);
                            GameCore.nextPage = 2;
                            setOptionsTouchAreas(true);
                            break;
                        }
                        // Item 5 asks for confirmation. Touch areas and soft keys stay off until
                        // the answer is handled above with pendingAction 311.
                        if (choice == 5)
                        {
                            GameCore.setSound(3);
                            pendingAction = 311;
                            GameCore.showConfirm(41);
                            GameCore.setSoftKeys(-5, -5);
                            setOptionsTouchAreas(true);
                        }
                    }
                    break;
                }
                case 2:
                    GameCore.setListRange(346, 386);
                    GameCore.loadSprites(0, 7, 0, 255);
                    GameCore.texts[4] = GameCore.currentMode[48];
                    GameCore.texts[5] = GameCore.currentMode[49];
                    GameCore.texts[6] = GameCore.currentMode[50];
                    GameCore.texts[7] = GameCore.currentMode[51];
                    GameCore.texts[8] = GameCore.currentMode[53];
                    GameCore.texts[9] = GameCore.currentMode[52];
                    GameCore.texts[10] = GameCore.currentMode[54];
                    GameCore.texts[0] = GameCore.currentMode[47];
                    GameCore.setSoftKeyLabels("", GameCore.currentMode[59]);
                    GameCore.setSoftKeys(-2, -5);
                    setOptionsTouchAreas(false);
                    GameCore.nextPage = 3;
                    break;
                case 3:
                {
                    if (GameCore.stateChanged == 1)
                    {
                        GameCore.nextPage = 0;
                        setOptionsTouchAreas(true);
                    }
                    int key;
                    if ((key = GameCore.readKey()) != -1 && key != 12345 && key != 54321)
                    {
                        GameCore.touch_currentSelection = key;
                        GameCore.selectionActive = true;
                    }
                    else
                    {
                        GameCore.touch_currentSelection = -1;
                        GameCore.selectionActive = true;
                    }
                    int touch;
                    if ((touch = GameCore.readTouch()) != -1 && touch != 12345 && touch != 54321)
                    {
                        GameCore.consumeKeys(262176);
                        GameCore.selectionActive = false;
                        GameCore.selected = touch;
                    }
                    if (GameCore.wasPressed())
                    {
                        int choice = GameCore.selected;
                        // Nothing is saved if the chosen language is already active. Otherwise the
                        // index is stored at byte 38 and written at once.
                        if (GameCore.language != choice + 0)
                        {
                            GameCore.language = choice + 0;
                            GameCore.putByte(38, GameCore.language);
                            GameCore.writeSave(true);
                            GameCore.applyChanges();
                            // Any language but 4 clears active3. Language 4 sets it only when
                            // cheatStep returns true and otherwise leaves it as it was.
                            if (GameCore.language != 4)
                            { active3 = false; }
                            else if (NativeGameCore.cheatStep())
                            { active3 = true; }
                            GameCore.setFlag(42, true);
                            GameCore.commitChanges();
                        }
                    }
                    break;
                }
                case 4:
                {
                    GameCore.loadSprites(0, 3, 0, 255);
                    setOptionsTouchAreas(false);
                    // On the info page only areas 0-2, and any beyond 5, stay touchable.
                    GameCore.removeArea(3);
                    GameCore.removeArea(4);
                    GameCore.removeArea(5);
                    GameCore.texts[4] = GameCore.currentMode[349];
                    GameCore.texts[5] = GameCore.currentMode[354];
                    GameCore.texts[6] = GameCore.currentMode[355];
                    GameCore.texts[7] = GameCore.currentMode[351];
                    GameCore.texts[8] = GameCore.getString(16);
                    GameCore.texts[9] = GameCore.getByte(31) == 0 ? GameCore.currentMode[347] : GameCore.currentMode[348];
                    short year = GameCore.getShort(32);
                    byte day = GameCore.getByte(34);
                    byte month = GameCore.getByte(35);
                    // There is no zero padding: day 5 and month 3 give "5/3/" followed by the
                    // year.
                    GameCore.texts[10] = day + "/" + month + "/" + year;
                    GameCore.texts[0] = GameCore.currentMode[45];
                    GameCore.setSoftKeyLabels("", GameCore.currentMode[58]);
                    GameCore.setSoftKeys(-2, -5);
                    GameCore.nextPage = 5;
                    break;
                }
                case 5:
                {
                    if (GameCore.stateChanged == 1)
                    { GameCore.nextPage = 0; }
                    int key;
                    if ((key = GameCore.readKey()) != -1 && key != 12345 && key != 54321)
                    {
                        GameCore.touch_currentSelection = key;
                        GameCore.selectionActive = true;
                    }
                    else
                    {
                        GameCore.touch_currentSelection = -1;
                        GameCore.selectionActive = true;
                    }
                    int touch;
                    if ((touch = GameCore.readTouch()) != -1 && touch != 12345 && touch != 54321)
                    {
                        GameCore.consumeKeys(262176);
                        GameCore.selectionActive = false;
                        GameCore.selected = touch;
                    }
                    if (GameCore.wasPressed())
                    {
                        GameCore.setSound(3);
                        // Stores twice the chosen row, so row 3 gives 6.
                        chosenIndex = GameCore.selected << 1;
                        GameCore.nextPage = 6;
                        setOptionsTouchAreas(true);
                    }
                    break;
                }
                case 6:
                {
                    // Page 6 does not set nextPage, so it repeats every frame, and phase 2 draws
                    // nothing for it.
                    GameCore.applyChanges();
                    GameCore.setFlag(44, false);
                    GameCore.setFlag(6, false);
                    GameCore.commitChanges();
                    break;
                }
                default:
                    break;
            }
        }
        // Drawing happens only once the page has settled, so set-up frames that change nextPage
        // are not drawn.
        if (phase == 2 && GameCore.currentPage == GameCore.nextPage && GameCore.currentPage != 6)
        {
            GameCore.g.setClip(0, 0, 240, 432);
            GameCore.drawTitleBar(0);
            GameCore.fonts[0].draw(GameCore.g, GameCore.currentMode[29], 120, 8, 17);
            GameCore.g.setClip(0, 25, 240, 407);
            GameCore.sprites[0].drawSprite(GameCore.g, 0, 120, 216, 0, 0, 0);
            GameCore.fonts[0].setMode(6);
            int y = 45;
            GameCore.fonts[0].setMode(6);
            for (int row = 0; row < GameCore.itemCount; row++)
            {
                // The plain highlight style is used only for language indexes outside 0-6 or on
                // the language page. Every other case takes the branch below.
                if (GameCore.language != 5 && GameCore.language != 4 && GameCore.language != 6 && GameCore.language != 3
                        && GameCore.language != 1 && GameCore.language != 0 && GameCore.language != 2 || GameCore.currentPage == 3)
                {
                    if (row == GameCore.touch_currentSelection)
                    { GameCore.drawButton(120, y + 2, 0, true); }
                    else
                    { GameCore.drawButton(120, y + 2, 0, false); }
                    // y + 8 + 1 - 2 puts the text 7 below the row top.
                    GameCore.fonts[0].draw(GameCore.g, GameCore.texts[row + 4], 120, y + 8 + 1 - 2, 17);
                }
                else
                {
                    if (row == GameCore.touch_currentSelection)
                    { GameCore.selectionActive = true; }
                    else
                    { GameCore.selectionActive = false; }
                    // Rows 3 and 5 use button style 5 while byte 1367 is 0, the same condition
                    // under which page 1 ignores touches on them.
                    if (row != 5 && row != 3 || GameCore.getByte(1367) != 0)
                    { GameCore.drawButton(120, y + 2, 0, true); }
                    else
                    { GameCore.drawButton(120, y + 2, 5, true); }
                    GameCore.fonts[0].draw(GameCore.g, GameCore.texts[row + 4], 120, y + 8 + 1 - 2, 17);
                }
                y += 41;
            }
            GameCore.flush();
        }
        if (phase == 3)
        {
            setOptionsTouchAreas(true);
            GameCore.setSoftKeys(-5, -5);
        }
    }

    /**
     * Both adding and removing reset the selection and the drag state. Four areas 220 by 41 start
     * at x 10 and y 90, 53 apart: y 90, 143, 196 and 249.
     */
    private static void setFourButtonTouchAreas(boolean remove)
    {
        GameCore.touch_currentSelection = -1;
        GameCore.selectionActive = false;
        dragging = false;
        if (remove)
        {
            for (int area = 0; area < 4; area++)
            { GameCore.removeArea(area); }
        }
        else
        {
            int y = 90;
            for (int area = 0; area < 4; area++)
            {
                GameCore.addArea(10, y, 220, 41, area);
                y += 53;
            }
        }
    }

    private static void setHalfScreenTouchAreas(boolean remove)
    {
        if (remove)
        {
            GameCore.removeArea(0);
            GameCore.removeArea(1);
            return;
        }
        // Area 0 starts at x 0 and area 1 at x 120. Removal frees exactly these two ids.
        GameCore.addArea(0, 0, 120, 396, 0);
        GameCore.addArea(120, 0, 240, 396, 1);
    }
}
