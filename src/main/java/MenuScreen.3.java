import javax.microedition.lcdui.Image;

public final class MenuScreen
{
    private static int currentMode;
    public static int lastLevel;
    private static int accentColors[] =
        {
            18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967
        };
    private static int cheatProgress;
    /**
     * This is the progress value after the full four-key sequence, equal to bitMasks[4].
     */
    private static int cheatTarget = 0x0000000f;
    /**
     * Key bit expected at each step; index 0 is never read, since the loop starts at 1.
     */
    private static int bitFlags[] =
        {
            2, 2, 8, 64, 512
        };
    /**
     * Progress is bitMasks[m - 1] before step m and bitMasks[m] after it, so each step adds one
     * low bit.
     */
    private static int bitMasks[] =
        {
            0, 1, 3, 7, 15
        };
    /**
     * Frames left to show the cheat on/off text; it is set to 10 when the sequence completes.
     */
    private static int cheatFlashTimer = 0;
    public static boolean active;
    private static String labels[];
    private static int currentSlot;
    private static int highlightColors[] =
        {
            44530, 11067896, 15539236, 16754572, 16750848, 16776405, 3979384, 12448438, 8323199,
            16711935, 0
        };
    private static boolean redrawNeeded;
    private static int choice;
    private static int bonusLevel;
    private static int bonusCounter;
    private static int fontIndex;
    private static int scrollPosition;
    private static String textLines[];
    private static int pendingCommand;
    private static int nextMessage;
    private static String messageText;
    private static int resultCode = -1;
    public static final byte fontData[];
    static boolean extraMenuItem;
    private static Image logoImage;
    private static int leftValue;
    private static int rightValue;
    private static int progressPercent;
    public static boolean showDebug;
    static int levelCoords[];
    static int stepCoords[];
    private static int currentOptions[];
    private static int nextState;
    private static int scrollOffset;
    private static int selectedIndex;
    private static boolean newGame;
    private static boolean hardMode;
    private static int animTick;
    private static boolean warningShown;
    private static boolean loaded;
    static boolean visible;
    static int stepCount;
    private static boolean waiting;
    private static byte buffer[];
    private static String statusText;
    private static int cursorX;
    private static int cursorY;
    private static int frameIndex;
    private static int frameDelay;
    private static int counter;
    private static boolean blinkOn;
    private static boolean locked;
    private static int lastKey;
    static boolean requested;
    private static int targetIndex;
    private static boolean finished;
    private static int startX;
    private static int startY;
    static boolean pending;
    private static int areaWidth;
    private static int areaHeight;
    private static int spacing;
    private static int values[];
    private static int total;

    /**
     * Menu driver by phase: 0 resets the state once, 1 handles input for the current menu state, 2
     * draws it, and 3 runs the exit transition.
     */
    public static void processPhase(int phaseId)
    {
        if(phaseId == 0)
        {
            // Phase 0 puts the menu at state 0 with category 6. Clearing warningShown makes state
            // 14 show its warning again.
            showDebug = false;
            GameCore.backgrounds[0].setPalette(0);
            GameCore.menuValues = new int[3];
            GameCore.menuTexts = new String[15];
            GameCore.nextMenuState = 0;
            GameCore.category = 6;
            lastLevel = 6;
            GameCore.setSoftKeys(-5, -5);
            GameCore.resetCursor();
            GameCore.inputLocked = false;
            GameCore.clearInput();
            GameCore.setMenuBounds(326, 396);
            GameCore.setTextOrigin(50, 592);
            GameCore.setListOrigin(50, 386);
            GameCore.loadSpriteSet(0, 1);
            GameCore.loadSpriteSet(3, 1);
            GameCore.loadSpriteSet(0, 0);
            GameCore.initMenuLayout();
            GameCore.setLineSpacing(GameCore.fonts[0], 10);
            GameCore.dialogOpen = false;
            GameCore.menuMode = 0;
            GameCore.startFresh = false;
            warningShown = false;
        }
       
        if(phaseId == 1)
        {
            // nextMenuState is copied at the start of every update. A state set below therefore
            // takes effect next frame, and this frame's draw pass still uses the state copied
            // here.
            GameCore.currentMenuState = GameCore.nextMenuState;
            GameCore.pollInput();
            int loopIndex = 0;
            int f7 = 0;
            
            
            GameCore.updateMenu();
            // Even states 0 to 12 fill the list and headers once, then move to the next odd state,
            // which handles input every frame. States 14 to 16 are single special states.
            switch(GameCore.currentMenuState)
            {
            case 0: // '\0'
                GameCore.setSoftKeys(-5, -5);
                GameCore.setSoftKeys(-5, -5);
                // Six-byte records start at 1189 and are indexed by the slot stored at 1243; the
                // avatar is the sixth byte. Slot 2 reads index 1206.
                GameCore.avatarId = GameCore.saveData[1189 + GameCore.saveData[1243] * 6 + 5];
                int imageId = 2297;
                int d4 = 0;
                if(GameCore.readByte(1367) == 1)
                {
                    imageId = 2303;
                    d4 = 0;
                }
                GameCore.setupList(d4, 9, 0, imageId);
                int kb = 0;
                // List entry j is shown from menuTexts[j + 4]. menuTexts[2] is the placeholder
                // that state 10 uses for locked levels.
                GameCore.menuTexts[4] = GameCore.strings[20];
                GameCore.menuTexts[5] = GameCore.strings[25];
                GameCore.menuTexts[6] = GameCore.strings[26];
                GameCore.menuTexts[7] = GameCore.strings[327];
                GameCore.menuTexts[8] = GameCore.strings[328];
                GameCore.menuTexts[9] = GameCore.strings[29];
                GameCore.menuTexts[10] = GameCore.strings[30];
                GameCore.menuTexts[11] = GameCore.strings[34];
                GameCore.menuTexts[12] = GameCore.strings[307];
                GameCore.menuTexts[2] = GameCore.strings[340];
                // This is the first visible row of the scrolling grid. Rows 0 and 1 are drawn
                // separately above it, so it never drops below 2.
                GameCore.menuValues[0] = 2;
                GameCore.setListVisible(false);
                // Launch modes 3 and 4 skip the menu entirely and go straight to screen 12.
                if(GameCore.launchMode == 3 || GameCore.launchMode == 4)
                {
                    GameCore.changeScreen(12);
                    break;
                }
                // The notice is shown at most once, because noticePending is cleared here and it
                // appears only while save byte 1290 is 0. menuValues[1] = 0 makes state 14 set its
                // header on its first frame.
                if(GameCore.noticePending && (GameCore.saveData[1290] == 0))
                {
                    GameCore.nextMenuState = 14;
                    GameCore.menuTexts[3] = GameCore.getNoticeText();
                    GameCore.menuValues[1] = 0;
                    GameCore.noticePending = false;
                    noticeTransition(false);
                } else
                {
                    GameCore.nextMenuState = 1;
                    noticeTransition(true);
                    mainMenuTransition(false);
                }
                GameCore.frameCounter = 0;
                break;

            case 1: // '\001'
                // key sequence that toggles the cheat mode
                if((GameCore.keysPressed | GameCore.keysReleased) != 0)
                    for(int m = 1; m <= 4; m++)
                        if((((GameCore.keysPressed | GameCore.keysReleased) & bitFlags[m]) != 0) && ((cheatProgress & bitMasks[m]) == bitMasks[m - 1]))
                        {
                            cheatProgress = bitMasks[m];
                            if(cheatProgress == cheatTarget)
                            {
                                GameCore.cheatEnabled = !GameCore.cheatEnabled;
                                // These writes run on every toggle, so switching the cheat off
                                // keeps them. Writing -1 at 1249 sets every bit of the unlock word
                                // read in state 10. Writing 255 at 1253 and 1254 makes both values
                                // nonzero, so state 3 allows switching to either mode.
                                GameCore.writeInt(1249, -1);
                                GameCore.writeByte(1253, 255);
                                GameCore.writeByte(1254, 255);
                                for(int i5 = 0; i5 < 4; i5++)
                                    GameCore.writeByte(i5 + 1291, 15);

                                cheatProgress = 0;
                                cheatFlashTimer = 10;
                            }
                        }

                // shift indices past the entries this build does not show
                int keyCode = GameCore.selection;
                // Without the bonus entry, selection 3 and up maps one higher. Without the extra
                // entry, 4 and up maps one higher again. Example with neither entry: selection 3
                // becomes 4 and then 5, which opens screen 12.
                if(!DeviceUtil.hasBonusItem() && keyCode >= 3)
                    keyCode++;
                if (keyCode >= 4 && !extraMenuItem)
                    keyCode++;
                int hoverItem = GameCore.getHoverItem();
                // Pointer indices get only the bonus shift, not the extra-entry one. Item 8 maps
                // to -1, because shifting it would give 9, which no select branch handles.
                if(!DeviceUtil.hasBonusItem() && hoverItem >= 3)
                    if(hoverItem == 8)
                        hoverItem = -1;
                    else
                        hoverItem++;
                if(hoverItem != -1)
                {
                    // While byte 1367 is 0, entries 1 and 2 ignore hover and taps, and the draw
                    // pass shows them with button style 5.
                    if(GameCore.readByte(1367) != 0 || hoverItem != 1 && hoverItem != 2)
                    {
                        GameCore.hoverIndex = hoverItem;
                        GameCore.pointerActive = true;
                    } else
                    {
                        GameCore.hoverIndex = -1;
                        GameCore.pointerActive = false;
                    }
                } else
                {
                    GameCore.hoverIndex = -1;
                    GameCore.pointerActive = false;
                }
                int tappedItem = GameCore.getTappedItem();
                if(!DeviceUtil.hasBonusItem() && tappedItem >= 3)
                    if(tappedItem == 8)
                        tappedItem = -1;
                    else
                        tappedItem++;
                if(tappedItem != -1 && (GameCore.readByte(1367) != 0 || tappedItem != 1 && tappedItem != 2))
                {
                    GameCore.selection = tappedItem;
                    keyCode = tappedItem;
                    GameCore.pointerActive = true;
                    // 262176 is 0x40020, the same key bits that state 3 tests as confirm.
                    GameCore.consumeKeys(262176);
                }
                // A pending command is handled on its own, and the break skips select handling for
                // this frame. Command 2 clears bit 0 of stateFlags before resuming.
                if(pendingCommand > 0)
                {
                    if(pendingCommand == 2)
                    {
                        GameCore.stateFlags &= 0xfffffffe;
                        GameCore.resumeGame();
                    } else
                    if(pendingCommand == 1)
                        mainMenuTransition(false);
                    pendingCommand = 0;
                    GameCore.setSoftKeys(-5, -5);
                    break;
                }
                if(GameCore.isSelectPressed())
                {
                   
                    if(keyCode != 3)
                        GameCore.playSound(3);
                     
                    if(keyCode == 0)
                    {
                        // If byte 1367 is 1, this goes to the continue/new choice in state 4.
                        // Otherwise, with a non-empty string at 16, byte 31 not 2 and short 32 not
                        // 1900, the profile is checked directly. Every other case waits in state
                        // 15.
                        if(GameCore.readByte(1367) == 1)
                            GameCore.nextMenuState = 4;
                        else
                        if(GameCore.readString(16).length() != 0 && GameCore.readByte(31) != 2 && GameCore.readShort(32) != 1900)
                        {
                           
                            checkProfile();
                        } else
                        {
                            
                            GameCore.nextMenuState = 15;
                            GameCore.frameCounter = 0;
                            GameCore.setSoftKeys(-5, -5);
                        }
                        mainMenuTransition(true);
                    } else
                    if(keyCode == 1)
                    {
                         GameCore.playSound(3);
                        GameCore.tutorialShown = false;
                        GameCore.gameMode = 1;
                        mainMenuTransition(true);
                        GameCore.nextMenuState = 6;
                    } else
                    if(keyCode == 2)
                    {
                         GameCore.changeScreen(1000);
                        mainMenuTransition(true);
                    } else
                    if(keyCode == 3)
                    {
                         if(DeviceUtil.hasBonusItem())
                        {
                            // Queued screens take effect only when applyScreens runs. Screen 56 is
                            // queued ahead of 6 only when the bonus item is present.
                            GameCore.queueScreen(56, false);
                           
                        }
                        System.out.println("LLLLLLLLLLLLLLLLLL");
                        GameCore.queueScreen(6, true);
                        GameCore.applyScreens();
                    	
                        mainMenuTransition(true);
                        
                    } else
                    if(keyCode == 4)
                    {
                        System.out.println("");
                        if(extraMenuItem)
                            GameCore.queueScreen(57, false);
                        GameCore.queueScreen(6, true);
                        GameCore.applyScreens();
                        mainMenuTransition(true);
                    } else
                    if(keyCode == 5)
                    {
                        GameCore.changeScreen(12);
                        mainMenuTransition(true);
                        GameCore.frameCounter = 0;
                    } else
                    if(keyCode == 6)
                    {
                        GameCore.changeScreen(11);
                        mainMenuTransition(true);
                    } else
                    if(keyCode == 7)
                    {
                        GameCore.changeScreen(10);
                        mainMenuTransition(true);
                    } else
                    if(keyCode == 8)
                    {
                        nextMessage = 308;
                        GameCore.changeScreen(41);
                        mainMenuTransition(true);
                    }
                }
                break;

            case 2: // '\002'
                GameCore.category = 0;
                refreshCategory();
                hardMode = false;
                GameCore.frameCounter = 0;
                GameCore.setListVisible(true);
                if(newGame)
                    GameCore.setHeader("", GameCore.strings[621]);
                else
                if(hardMode)
                    GameCore.setHeader("", GameCore.strings[622]);
                else
                    GameCore.setHeader("", GameCore.strings[623]);
                GameCore.nextMenuState = 3;
                GameCore.setSoftKeys(-2, -5);
                if(newGame)
                    categoryTransition(false);
                else
                    packTransition(false);
                leftValue = GameCore.readByte(1253);
                rightValue = GameCore.readByte(1254);
                GameCore.frameCounter = 0;
                break;

            case 3: // '\003'
                int i1;
                // In every list state, 12345 is treated the same as -1, meaning no item.
                if((i1 = GameCore.getHoverItem()) != -1 && i1 != 12345)
                    GameCore.hoverIndex = i1;
                else
                    GameCore.hoverIndex = -1;
                if((i1 = GameCore.getTappedItem()) != -1 && i1 != 12345)
                {
                    selectedIndex = i1;
                    GameCore.consumeKeys(262176);
                }
                // menuMode is 0 for the category picker, 1 for hard mode and 2 otherwise.
                GameCore.menuMode = newGame ? 0 : hardMode ? 1 : 2;
                if(GameCore.softKey == 1)
                {
                    GameCore.nextMenuState = 6;
                    categoryTransition(true);
                    packTransition(true);
                    break;
                }
                if(newGame)
                {
                    if((GameCore.keysPressed & 0x10040) != 0)
                    {
                        // The six entries wrap around: 0 to 4 are categories and 5 picks at
                        // random. scrollOffset starts a 47 px slide that decays further down.
                        if(++selectedIndex > 5)
                            selectedIndex = 0;
                        scrollOffset = 47;
                        GameCore.playSound(1);
                    } else
                    if((GameCore.keysPressed & 0x8010) != 0)
                    {
                        scrollOffset = -47;
                        if(--selectedIndex < 0)
                            selectedIndex = 5;
                        GameCore.playSound(1);
                    } else
                    if((scrollOffset >>= 1) < 0)
                        scrollOffset++;
                    if((GameCore.keysPressed & 0x40020) != 0 || GameCore.softKey == 2)
                    {
                        GameCore.playSound(3);
                        if((i1 = selectedIndex % 6) == 5)
                        {
                            // nextState records where Back from state 13 returns: state 2 after a
                            // random pick, state 10 after a chosen category.
                            nextState = 2;
                            // Masking to 16 bits makes the value non-negative before %, so
                            // category is 0 to 4 and subCategory is 0 to 3. Mask 0xf accepts every
                            // subCategory, so the loop body runs once.
                            GameCore.category = (GameCore.random.nextInt() & 0xffff) % 5;
                            do
                                GameCore.subCategory = (GameCore.random.nextInt() & 0xffff) % 4;
                            while((0xf & (1 << GameCore.subCategory)) == 0);
                            GameCore.menuTexts[1] = GameCore.strings[78];
                            GameCore.menuValues[2] = 1;
                            // The level id is 15 + category * 4 + subCategory; for example,
                            // category 2 with sub 1 gives 24. strings[id - 15] is the level's
                            // name, and the id itself is queued as a screen in state 13.
                            animTick = 15 + (GameCore.category << 2) + GameCore.subCategory;
                            GameCore.nextMenuState = 12;
                        } else
                        {
                            nextState = 10;
                            GameCore.category = i1;
                            GameCore.menuValues[2] = 0;
                            GameCore.nextMenuState = 10;
                        }
                        refreshCategory();
                        categoryTransition(true);
                    }
                    break;
                }
                // Switching mode needs the matching value from byte 1253 or 1254 to be nonzero.
                // The break leaves confirm for a later frame.
                if((GameCore.keysPressed & 0x8010) != 0 && leftValue != 0)
                {
                    hardMode = true;
                    GameCore.setHeader("", GameCore.strings[622]);
                    break;
                }
                if((GameCore.keysPressed & 0x10040) != 0 && rightValue != 0)
                {
                    hardMode = false;
                    GameCore.setHeader("", GameCore.strings[623]);
                    break;
                }
                if((GameCore.keysPressed & 0x40020) == 0 && GameCore.softKey != 2)
                    break;
                if(hardMode)
                    currentOptions = levelCoords;
                else
                    currentOptions = stepCoords;
                GameCore.nextMenuState = 8;
                GameCore.playSound(3);
                packTransition(true);
                break;

            case 4: // '\004'
                GameCore.setupList(0, 2, 0, 255);
                GameCore.menuTexts[4] = GameCore.strings[650];
                GameCore.menuTexts[5] = GameCore.strings[651];
                GameCore.frameCounter = 0;
                GameCore.setListVisible(true);
                GameCore.setTextOrigin(50, 386);
                GameCore.setHeader("", GameCore.strings[649]);
                continueTransition(false);
                GameCore.setSoftKeys(-2, -5);
                GameCore.nextMenuState = 5;
                GameCore.menuMode = 0;
                byte slot = GameCore.readByte(1273);
                // This is 100 minus the average of the two bytes for the slot stored at 1273;
                // bytes 40 and 60 give 50. The two tables start nine bytes apart.
                progressPercent = 100 - ((GameCore.readByte(1255 + slot) + GameCore.readByte(1264 + slot)) >> 1);
                GameCore.frameCounter = 0;
                break;

            case 5: // '\005'
                if((i1 = GameCore.getHoverItem()) != -1 && i1 != 12345)
                {
                    GameCore.hoverIndex = i1;
                    GameCore.pointerActive = true;
                } else
                {
                    GameCore.hoverIndex = -1;
                    GameCore.pointerActive = false;
                }
                if((i1 = GameCore.getTappedItem()) != -1 && i1 != 12345)
                {
                    GameCore.selection = i1;
                    choice = i1;
                    GameCore.pointerActive = true;
                    GameCore.consumeKeys(262176);
                }
                if(GameCore.isSelectPressed())
                {
                    GameCore.playSound(3);
                    if(GameCore.slowDevice)
                        try
                        {
                            // On slow devices this blocks the update thread for 500 ms, and any
                            // interruption is ignored.
                            Thread.sleep(500L);
                        }
                        catch(Exception ignored) { }
                    // Entry 0 continues with category -1 through screen 7. Entry 1 clears the ints
                    // at 1275 and 1280 and the bytes at 1274 and 1279, then starts fresh through
                    // screen 100.
                    if((i1 = GameCore.selection) == 0)
                    {
                        GameCore.gameMode = 0;
                        GameCore.category = -1;
                        GameCore.setDelay(1, 60);
                        GameCore.queueScreen(7, false);
                        GameCore.applyScreens();
                    } else
                    {
                        GameCore.gameMode = 0;
                        stepCount = -1;
                        GameCore.setDelay(1, 60);
                        GameCore.startFresh = true;
                        GameCore.writeInt(1275, 0);
                        GameCore.writeByte(1274, 0);
                        GameCore.writeInt(1280, 0);
                        GameCore.writeByte(1279, 0);
                        GameCore.queueScreen(100, true);
                        GameCore.applyScreens();
                    }
                    continueTransition(true);
                } else
                if(GameCore.softKey == 1)
                {
                    GameCore.nextMenuState = 0;
                    continueTransition(true);
                }
                break;

            case 6: // '\006'
                GameCore.setupList(0, 2, 0, 255);
                GameCore.menuTexts[4] = GameCore.strings[617];
                GameCore.menuTexts[5] = GameCore.strings[618];
                GameCore.setListVisible(true);
                GameCore.setTextOrigin(50, 386);
                GameCore.setHeader("", GameCore.strings[649]);
                GameCore.setSoftKeys(-2, -5);
                modeTransition(false);
                GameCore.nextMenuState = 7;
                GameCore.menuMode = 0;
                GameCore.frameCounter = 0;
                break;

            case 7: // '\007'
                if((i1 = GameCore.getHoverItem()) != -1 && i1 != 12345)
                {
                    GameCore.hoverIndex = i1;
                    GameCore.pointerActive = true;
                } else
                {
                    GameCore.hoverIndex = -1;
                    GameCore.pointerActive = false;
                }
                if((i1 = GameCore.getTappedItem()) != -1 && i1 != 12345)
                {
                    GameCore.selection = i1;
                    choice = i1;
                    GameCore.pointerActive = true;
                    GameCore.consumeKeys(262176);
                }
                if(GameCore.isSelectPressed())
                {
                    // Entry 0 leads to the category picker and entry 1 to the pack picker, both
                    // through state 2.
                    newGame = GameCore.selection == 0;
                    GameCore.nextMenuState = 2;
                    GameCore.playSound(3);
                    modeTransition(true);
                } else
                if(GameCore.softKey == 1)
                {
                    GameCore.nextMenuState = 0;
                    modeTransition(true);
                }
                break;

            case 8: // '\b'
                GameCore.nextMenuState = 8;
                // For the fourth setupList argument, state 10 passes its 4-bit unlock mask and the
                // fixed lists pass 255. Here it is the value read for the chosen mode.
                int l = currentOptions == levelCoords ? leftValue : rightValue;
                GameCore.setupList(0, currentOptions.length, 0, l);
                for(int j1 = 0; j1 < currentOptions.length; j1++)
                    GameCore.menuTexts[j1 + 4] = GameCore.strings[0 + (currentOptions[j1] - 15)];

                GameCore.setListVisible(true);
                GameCore.setTextOrigin(50, 386);
                GameCore.setHeader("", GameCore.strings[75]);
                GameCore.setSoftKeys(-2, -5);
                packListTransition(false);
                GameCore.category = 0;
                refreshCategory();
                GameCore.nextMenuState = 9;
                GameCore.frameCounter = 0;
                break;

            case 9: // '\t'
                if((i1 = GameCore.getHoverItem()) != -1 && i1 != 12345)
                {
                    GameCore.hoverIndex = i1;
                    GameCore.pointerActive = true;
                } else
                {
                    GameCore.hoverIndex = -1;
                    GameCore.pointerActive = false;
                }
                // A tap counts only when its bit is set in enabledMask. Otherwise selection is
                // reset to -1 on every frame without such a tap.
                if((i1 = GameCore.getTappedItem()) != -1 && i1 != 12345 && (GameCore.enabledMask & 1 << i1) == (1 << i1))
                {
                    GameCore.selection = i1;
                    GameCore.consumeKeys(262176);
                    GameCore.pointerActive = false;
                } else
                {
                    GameCore.selection = -1;
                }
                if(GameCore.isSelectPressed())
                {
                    GameCore.playSound(3);
                    i1 = GameCore.selection;
                    GameCore.nextMenuState = 12;
                    GameCore.category = categoryOf(currentOptions[i1]);
                    // subCategory is (id - 15) % 4, matching four levels per category.
                    GameCore.subCategory = ((animTick = currentOptions[i1]) - 15) % 4;
                    refreshCategory();
                    packListTransition(true);
                } else
                if(GameCore.softKey == 1)
                {
                    GameCore.nextMenuState = 2;
                    packListTransition(true);
                }
                break;

            case 10: // '\n'
                // The int at 1249 holds four unlock bits per category, so category 2 reads bits 8
                // to 11. Locked entries keep the placeholder text from menuTexts[2].
                int k1 = GameCore.readInt(1249) >> (GameCore.category << 2) & 0xf;
                GameCore.setupList(0, 4, 0, k1);
                GameCore.menuTexts[4] = GameCore.menuTexts[2];
                GameCore.menuTexts[5] = GameCore.menuTexts[2];
                GameCore.menuTexts[6] = GameCore.menuTexts[2];
                GameCore.menuTexts[7] = GameCore.menuTexts[2];
                if((k1 & 1) != 0)
                    GameCore.menuTexts[4] = GameCore.strings[GameCore.category << 2];
                if((k1 & 2) != 0)
                    GameCore.menuTexts[5] = GameCore.strings[(GameCore.category << 2) + 1];
                if((k1 & 4) != 0)
                    GameCore.menuTexts[6] = GameCore.strings[(GameCore.category << 2) + 2];
                if((k1 & 8) != 0)
                    GameCore.menuTexts[7] = GameCore.strings[(GameCore.category << 2) + 3];
                GameCore.setListVisible(true);
                GameCore.setTextOrigin(50, 386);
                // Header 75 is shown when the first three levels are all unlocked, otherwise 183.
                GameCore.setHeader("", GameCore.strings[(k1 & 7) != 7 ? 183 : 75]);
                GameCore.setSoftKeys(-2, -5);
                GameCore.nextMenuState = 11;
                levelTransition(false);
                break;

            case 11: // '\013'
                if((i1 = GameCore.getHoverItem()) != -1 && i1 != 12345)
                {
                    GameCore.hoverIndex = i1;
                    GameCore.pointerActive = true;
                } else
                {
                    GameCore.hoverIndex = -1;
                    GameCore.pointerActive = false;
                }
                if((i1 = GameCore.getTappedItem()) != -1 && i1 != 12345 && (GameCore.enabledMask & 1 << i1) == (1 << i1))
                {
                    GameCore.selection = i1;
                    GameCore.consumeKeys(262176);
                    GameCore.pointerActive = false;
                } else
                {
                    GameCore.selection = -1;
                }
                if(GameCore.isSelectPressed())
                {
                    GameCore.playSound(3);
                    GameCore.subCategory = GameCore.selection;
                    // The chosen level's label is kept in menuTexts[1].
                    GameCore.menuTexts[1] = GameCore.menuTexts[4 + GameCore.subCategory];
                    animTick = 15 + (GameCore.category << 2) + GameCore.subCategory;
                    GameCore.nextMenuState = 12;
                    levelTransition(true);
                } else
                if(GameCore.softKey == 1)
                {
                    GameCore.nextMenuState = 2;
                    levelTransition(true);
                }
                break;

            case 12: // '\f'
                GameCore.setupList(0, 3, 0, 255);
                GameCore.menuTexts[4] = GameCore.strings[79];
                GameCore.menuTexts[5] = GameCore.strings[80];
                GameCore.menuTexts[6] = GameCore.strings[81];
                GameCore.setListVisible(true);
                GameCore.setListOrigin(50, 386);
                GameCore.setHeader("", GameCore.strings[77]);
                GameCore.setSoftKeys(-2, -5);
                GameCore.nextMenuState = 13;
                GameCore.frameCounter = 0;
                difficultyTransition(false);
                break;

            case 13: // '\r'
                if((i1 = GameCore.getHoverItem()) != -1 && i1 != 12345)
                {
                    GameCore.hoverIndex = i1;
                    GameCore.pointerActive = true;
                } else
                {
                    GameCore.hoverIndex = -1;
                    GameCore.pointerActive = false;
                }
                if((i1 = GameCore.getTappedItem()) != -1 && i1 != 12345)
                {
                    GameCore.selection = i1;
                    GameCore.consumeKeys(262176);
                    GameCore.pointerActive = false;
                } else
                {
                    GameCore.selection = -1;
                }
                if(GameCore.isSelectPressed())
                {
                    GameCore.setDelay(1, 90);
                    GameCore.difficulty = GameCore.selection;
                    // The queue order is the level screen animTick, then 13, then 6. None of them
                    // takes effect before applyScreens.
                    GameCore.queueScreen(animTick, true);
                    GameCore.queueScreen(13, true);
                    GameCore.queueScreen(6, true);
                    GameCore.applyScreens();
                    GameCore.playSound(3);
                    if(GameCore.slowDevice)
                        try
                        {
                            Thread.sleep(500L);
                        }
                        catch(Exception ignored) { }
                } else
                if(GameCore.softKey == 1)
                {
                    // Back from difficulty returns to where the level was chosen: the stored
                    // nextState after the category picker, or the pack list in state 8.
                    if(newGame)
                        GameCore.nextMenuState = nextState;
                    else
                        GameCore.nextMenuState = 8;
                    difficultyTransition(true);
                }
                break;

            case 14: // '\016'
                // menuValues[1] acts as a first-frame flag, so the header is set only once.
                if(GameCore.menuValues[1] == 0)
                {
                    GameCore.setListVisible(true);
                    if(GameCore.readByte(1367) == 1)
                        GameCore.setHeader("", GameCore.menuTexts[3]);
                    else
                        GameCore.setHeader("", GameCore.strings[646]);
                    GameCore.setTextOrigin(50, 592);
                    GameCore.setListOrigin(50, 386);
                    GameCore.menuValues[1]++;
                }
                if((i1 = GameCore.getTappedItem()) != -1)
                    GameCore.consumeKeys(262176);
                // Any key except bit 0x1000 dismisses the notice. When byte 1367 is not 1, the
                // first key only swaps in warning text 647, and a second key dismisses.
                if((GameCore.keysPressed | GameCore.keysReleased) != 0 && (GameCore.keysPressed & 0x1000) == 0)
                    if(GameCore.readByte(1367) == 1 || warningShown)
                    {
                        GameCore.setListVisible(false);
                        GameCore.nextMenuState = 1;
                        noticeTransition(true);
                        mainMenuTransition(false);
                    } else
                    {
                        GameCore.setHeader("", GameCore.strings[647]);
                        warningShown = true;
                    }
                break;

            case 15: // '\017'
                // checkProfile runs on every frame this state lasts. The state is left only when
                // byte 31 becomes 2 or short 32 equals 1900, and phase 2 draws nothing in the
                // meantime.
                checkProfile();
                if(GameCore.readByte(31) == 2)
                    GameCore.nextMenuState = 2;
                else
                if(GameCore.readShort(32) == 1900)
                    GameCore.nextMenuState = 4;
                resultCode = -2;
                break;

            case 16: // '\020'
                GameCore.changeScreen(12);
                GameCore.nextMenuState = 3;
                break;
            }
        }
        // Drawing is skipped for launch modes above 0 and for state 15.
        if(phaseId == 2 && GameCore.launchMode <= 0 && GameCore.currentMenuState != 15)
        {
            int i = GameCore.itemCount;
            int count = GameCore.selection;
            int i2 = 0;
            int i3;
            // Categories 5 and 6 and negative values fall back to background 0; phase 0 sets
            // category 6.
            if((GameCore.category >= 0) && (GameCore.category != 5) && (GameCore.category != 6))
                i3 = GameCore.category;
            else
                i3 = 0;
            GameCore.graphics.setClip(0, 0, 240, 432);
            GameCore.drawBackground(i3);
            // The clip starts at y 25 so the backdrop frame stays below the title strip.
            GameCore.graphics.setClip(0, 25, 240, 407);
            GameCore.backgrounds[0].drawFrame(GameCore.graphics, 0, 120, 216, 0, 0, 0);
            GameCore.graphics.setClip(0, 0, 240, 432);
            int yy = 0;
            GameCore.fonts[0].setColor(6);
            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.titleText, 188
                , 8
                , 24);
            switch(GameCore.currentMenuState)
            {
            case 0: // '\0'
            case 1: // '\001'
            case 14: // '\016'
                GameCore.fonts[0].setColor(6);
                GameCore.fonts[10].setColor(0);
                int y = 46;
                if(GameCore.hoverIndex == 0)
                    GameCore.drawButton(120, y, 0, true);
                else
                    GameCore.drawButton(120, y, 0, false);
                GameCore.drawAvatar(45, 59, GameCore.avatarId, false);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.menuTexts[4], 
                		163
                		, 67
                		, 3);
                y += 53;
                if(GameCore.readByte(1367) == 0)
                    GameCore.drawButton(120, y, 5, false);
                else
                if(GameCore.hoverIndex == 1)
                    GameCore.drawButton(120, y, 0, true);
                else
                    GameCore.drawButton(120, y, 0, false);
                int f9 = 0;
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.menuTexts[5], 
                		91
                		, 119
                		, 3);
                GameCore.sprites[0].drawFrame(GameCore.graphics, 17, 160, 92, 0, 0, 0);
                if(GameCore.readByte(1367) == 0)
                    GameCore.sprites[0].drawFrame(GameCore.graphics, 30, 0, 106, 0, 0, 0);
                // keep the selected entry inside the seven visible rows
                if(count >= GameCore.menuValues[0] + 7)
                    GameCore.menuValues[0] = count - 7 + 1;
                else
                if(count < GameCore.menuValues[0])
                    GameCore.menuValues[0] = count >= 2 ? count : 2;
                y += 53;
                int f10 = 60;
                // Rows are laid out two per line at x 60 and 180, 53 px apart. The end of the loop
                // flips the column and moves y down after the right-hand one.
                for(int j1 = GameCore.menuValues[0]; j1 < GameCore.menuValues[0] + 7; j1++)
                {
                    if(DeviceUtil.hasBonusItem() || extraMenuItem)
                    {
                        if(j1 == GameCore.menuValues[0] + 7 - 1)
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
                    if(GameCore.readByte(1367) == 0 && j1 == 2)
                    {
                        GameCore.drawButton(120, y, 5, false);
                    }
                    else
                    if(GameCore.hoverIndex >= 2 && j1 == GameCore.hoverIndex)
                    {
                        if(j1 == 2)
                        {
                            GameCore.drawButton(120, y, 0, true);
                        } else
                        
                        {
                            int l3 = 0;
                            int i4 = 0;
                            // With both the bonus and extra entries, row 8 shifts 63 px to the
                            // right.
                            if(DeviceUtil.hasBonusItem() && extraMenuItem && j1 == 8)
                                i4 = 63;
                            // With exactly one of the bonus or extra entries, rows 5 to 8 are
                            // repositioned. Row 5 moves up a line into the right column, rows 6
                            // and 7 stay, and row 8 moves down a line.
                            if(DeviceUtil.hasBonusItem() && !extraMenuItem || !DeviceUtil.hasBonusItem() && extraMenuItem)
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
                            if(!DeviceUtil.hasBonusItem() && !extraMenuItem && j1 > 2)
                            {
                                l3 = -53;
                            }
                            GameCore.drawSmallButton(f10 + i4, y + l3, 100, 0, true);
                        }
                    } else
                    if(j1 == 2)
                    {
                        GameCore.drawButton(120, y, 0, false);
                    } else
                    {
                    	int i5 = 0;
                        int k5 = 0;
                        if(DeviceUtil.hasBonusItem() && extraMenuItem && j1 == 8)
                            k5 = 63;
                        if(DeviceUtil.hasBonusItem() && !extraMenuItem || !DeviceUtil.hasBonusItem() && extraMenuItem)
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
                        if(!DeviceUtil.hasBonusItem() && !extraMenuItem && j1 > 2)
                        {
                            i5 = -53;
                        }
                        GameCore.drawSmallButton(f10 + k5, y + i5, 100, 0, false);
                    }
                    int k3 = 0;
                    if(DeviceUtil.hasBonusItem())
                    {
                        if(j1 == 3 || j1 == 4)
                            GameCore.fonts[0].setColor(10);
                        else
                            GameCore.fonts[0].setColor(6);
                    }
                    if(j1 == 3 || j1 == 4)
                    {
                        if(DeviceUtil.hasBonusItem() && j1 == 3)
                            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.menuTexts[j1 + 4], f10, y + 22 - 11, 17);
                        if(extraMenuItem && j1 == 4)
                            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.menuTexts[j1 + 4], DeviceUtil.hasBonusItem() ? f10 : 60, y + 22 - 11, 17);
                    } else
                    {
                        int j4 = 0;
                        int l5 = 0;
                        if(DeviceUtil.hasBonusItem() && extraMenuItem && j1 == 8)
                            l5 = 63;
                        // The text uses the same placement as its button, except that the right
                        // column is at x 182.
                        if(DeviceUtil.hasBonusItem() && !extraMenuItem || !DeviceUtil.hasBonusItem() && extraMenuItem)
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
                        if(!DeviceUtil.hasBonusItem() && !extraMenuItem && j1 > 2)
                            j4 = -53;
                        GameCore.fonts[0].drawString(GameCore.graphics, GameCore.menuTexts[j1 + 4], (j1 == 2 ? 120 : f10) + l5, y + 22 - 6 + j4, 17);
                    }
                    try
                    {
                        logoImage = Image.createImage("/new_image.png");
                    }
                    catch(Exception ignored) { }
                    if(DeviceUtil.hasBonusItem() && j1 == 3 && GameCore.tick % 2 < 5)
                    {
                        if(GameCore.deviceModel == 3 || GameCore.deviceModel == 2 || GameCore.deviceModel == 4 || GameCore.deviceModel == 6 || GameCore.deviceModel == 5)
                        	DeviceUtil.drawImage(GameCore.graphics, logoImage, 85, y + 7, 0);
                        else
                        	DeviceUtil.drawImage(GameCore.graphics, logoImage, 85, y + 15 + 8, 0);
                    }
                    {
                        if(GameCore.readByte(1367) == 0 && j1 == 2)
                            GameCore.sprites[0].drawFrame(GameCore.graphics, 30, 210, y + 2 - 20 + 41 - 15, 0, 0, 0);
                        // This is the column flip: after the right column, the next row starts at
                        // x 60 one line lower.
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

                GameCore.graphics.setClip(0, 0, 240, 432);
                break;
                
            case 2:
            case 3:
    	        if(newGame){
                	drawBand(0x8da6df, 38, 56, false);
                }
                if(newGame)
                { 
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.strings[617], 120, 42, 17);
           	        
                    int i5 = 64;
                    // Six category icons, frames 9 to 14, sit 35 px apart from y 64 and slide
                    // sideways with scrollOffset.
                    int i6 = 56 + scrollOffset;
                    for(int j6 = 0; j6 < 6; j6++)
                    {
                        GameCore.sprites[0].drawFrame(GameCore.graphics, j6 + 9, i6, i5, 0, 0, 0);
                        if(GameCore.hoverIndex == j6)
                            GameCore.drawFrameRect(i6 - 1, i5, 40, 26, 2, 0xeeeeee);
                        if(GameCore.hoverIndex == j6)
                            GameCore.fonts[0].setColor(0);
                        else
                            GameCore.fonts[0].setColor(6);
                        GameCore.fonts[0].drawString(GameCore.graphics, GameCore.strings[j6 + 62], i6 + 39 + 10, i5 + 12, 2);
                        i5 += 35;
                    }
            

                } else
                {
                	drawHighlightBand(0x8da6df, 0, 240, 38, 56, false);
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.strings[618], 120, 42, 17);
                    int l4 = 56 + scrollOffset;
                    // Two pack icons, frames 15 and 16, are drawn from y 132.
                    int j5 = 132;
                    for(int k6 = 0; k6 < 2; k6++)
                    {
                        GameCore.sprites[0].drawFrame(GameCore.graphics, k6 + 15, l4, j5, 0, 0, 0);
                        if(GameCore.hoverIndex == k6)
                            GameCore.drawFrameRect(l4 - 1, j5, 40, 26, 2, 0xeeeeee);
                        if(GameCore.hoverIndex == k6)
                            GameCore.fonts[0].setColor(0);
                        else
                            GameCore.fonts[0].setColor(6);
                        GameCore.fonts[0].drawString(GameCore.graphics, k6 == 0 ? GameCore.strings[619] : GameCore.strings[620], l4 + 39 + 10, j5 + 12, 2);
                        j5 += 35;
                    }
                }

                GameCore.setSoftKeys(-2, -5);
                break;

            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
                int k4 = 89;
                switch(count)
                {
                case 0: // '\0'
                    GameCore.setHeader("", GameCore.strings[652]);
                    break;

                case 1: // '\001'
                    GameCore.setHeader("", GameCore.strings[653]);
                    break;
                }
                
                for(int i7 = 0; i7 < i; i7++)
                {
                    if(i7 == GameCore.hoverIndex)
                        GameCore.drawButton(120, k4 + 2 + 1, 0, true);
                    else
                        GameCore.drawButton(120, k4 + 2 + 1, 0, false);
                    int k7 = 120;
                    int j8 = k4 + 16 + 3;
                    int k8 = 1;
                    // In state 5, row 0 draws the avatar with its text at x 210, anchor 8. Row 1
                    // draws the progress gauge with its text at x 30, anchor 4.
                    if(GameCore.currentMenuState == 5)
                        if(i7 == 0)
                        {
                            GameCore.avatarSelected = true;
                            GameCore.drawAvatar(45, 104, GameCore.avatarId, true);
                            GameCore.avatarSelected = false;
                            k7 = 210;
                            k8 = 8;
                        } else
                        if(i7 == 1)
                        {
                            drawGauge(GameCore.sprites[2], 185, 183, progressPercent, false);
                            k7 = 30;
                            k8 = 4;
                        }
                    int f11 = k8 | 0x10;
                    int i9 = 0;
                    // On these device models, row 0's text in state 5 moves 15 px to the right.
                    if(i7 == 0 && (GameCore.deviceModel == 4 || GameCore.deviceModel == 1 || GameCore.deviceModel == 6 || GameCore.deviceModel == 3 || GameCore.deviceModel == 5) && GameCore.currentMenuState == 5)
                    	i9 = 15;
                    GameCore.fonts[0].setColor(6);
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.menuTexts[i7 + 4], k7 + i9, j8, f11);
                    k4+=53;
                }

                break;

            case 8: // '\b'
            case 9: // '\t'
                drawRows(36, 0, i);
                break;

            case 10: // '\n'
            case 11: // '\013'
                GameCore.graphics.setClip(0, 0, 240, 432);
                GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + GameCore.category, 100, 30, 0, 0, 0);
                drawRows(59, GameCore.category, i);
                break;

            case 12: // '\f'
            case 13: // '\r'
                GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + GameCore.category, 100, 33, 0, 0, 0);
                int l7 = animTick - 15;
                int i8 = 68;
               
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.strings[l7 + 0], 
                		120
                		, 68
                		, 17);
                i8 += 26; 
                GameCore.fonts[0].setColor(6);
                for(int i9 = 0; i9 < i; i9++)
                {
                    if(i9 == GameCore.hoverIndex)
                        GameCore.drawButton(120, i8, GameCore.category, true);
                    else
                        GameCore.drawButton(120, i8, GameCore.category, false);
                    GameCore.fonts[0].drawString(GameCore.graphics, GameCore.menuTexts[i9 + 4], 
                    		55
                    		, i8 + 20
                    		, 6);
                    // Each level has three ints, one per difficulty row, at four bytes each. The +
                    // is applied before the <<. Example: category 1, sub 2, row 1 gives (12 + 6 +
                    // 1) << 2 = 76, so the int is read at 1025.
                    int t = 949 + ((GameCore.category << 2) * 3 + GameCore.subCategory * 3 + i9 << 2);
                    int k9 = GameCore.readInt(t);
                    GameCore.fonts[0].drawNumber(GameCore.graphics, k9, 
                    		185
                    		, i8 + 20
                    		, 10);
                    i8 += 53;
                }

                break;
            }
            
            GameCore.drawSoftKeyBar(GameCore.graphics, GameCore.category, 90);
            int l10 = 0;
            // The press hint appears only with a pointer, and only on the notice screen.
            if(GameCore.hasPointer())
                if(GameCore.currentMenuState == 14)
                    l10 = 1;
            if(l10 != 0)
                GameCore.drawPressHint(GameCore.fonts[0], 120, 427, 33);
            // The status text rises from y 432 at timer 10 to y 423 at timer 1.
            if(cheatFlashTimer > 0)
            {
                GameCore.fonts[0].setColor(10);
                GameCore.fonts[0].drawString(GameCore.graphics, (GameCore.cheatEnabled) ? "cheat is on" : "cheat is off", 120, 432 - (10 - cheatFlashTimer), 3);
                cheatFlashTimer--;
            }
            GameCore.finishFrame();
        }
        // Phase 3 only plays the main menu exit transition.
        if(phaseId == 3)
            mainMenuTransition( true);
    }
}
