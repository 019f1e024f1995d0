import javax.microedition.midlet.MIDlet;

public final class MenuScreen
{
    public static boolean active2;
    private static int scrollOffset2;
    private static int pendingAction;
	private static String versionTag;
	
	private static int elapsedTime;
	private static int phase;
	private static int frameCounter;

    private static int flagSet;
    private static int[] bitFlags;
    private static int[] bitMasks;
    private static int cheatTarget;
	
    private static int[] selection;
    private static String[] itemLabels;
    private static int[] altSelection;
    private static String[] altItemLabels;

    static boolean active3;

    static {
        MenuScreen.cheatTarget = 15;
		bitFlags = new int[] { 2, 2, 8, 64, 512 };
		// Each mask has the low n bits set, for n = 0 to 4.
		bitMasks = new int[] { 0, 1, 3, 7, 15 };
		// If the MIDlet-Version property is missing, getAppProperty returns null, which
		// StringBuffer appends as the text "null".
		versionTag = (new StringBuffer()).append(((MIDlet) GloftMBRC.instance).getAppProperty("MIDlet-Version")).append("|").toString();
    }

    // the outline flag is not passed on; the band is always drawn without it
    private static void fillBand(final int color, final int top, final int bottom, final boolean outlined)
    {
        fillBandSpan(color, 0, 240, top, bottom, false);
    }

    // full-width colour band with a line above and below, plus optional black inner lines
    private static void fillBandSpan(final int color, final int x, final int width, final int top, final int bottom, final boolean outlined)
    {
        // x and width are ignored, so the band always spans 0-240. The colour lines at top - 2 and
        // bottom + 1 leave a one-pixel gap at top - 1 and bottom, which the outlined case fills
        // with black.
        GameCore.graphics.setColor(color);
        GameCore.graphics.fillRect(0, top, 240, bottom - top);
        GameCore.graphics.drawLine(0, top - 2, 240, top - 2);
        GameCore.graphics.drawLine(0, bottom + 1, 240, bottom + 1);
        if(outlined)
        {
            GameCore.graphics.setColor(0);
            GameCore.graphics.drawLine(0, top - 1, 240, top - 1);
            GameCore.graphics.drawLine(0, bottom, 240, bottom);
        }
    }

    // menuState: 0 init, 1 update, 2 paint, 3 cleanup
    public static void runIntroPhase(final int key)
    {
        // The choice result starts at 1 only when flagSet is 213.
        if(key == 0)
        {
            GameCore.introResult = new int[1];
            MenuScreen.frameCounter = 0;
			GameCore.introResult[0] = 0;
			if (flagSet == 213) {
				GameCore.introResult[0] = 1;
			}
            MenuScreen.elapsedTime = 0;
            MenuScreen.phase = 0;
        }
        if(key == 1)
            if(MenuScreen.phase == 0)
            {
                MenuScreen.elapsedTime += GameCore.frameTime;
                // Phase 0 lasts until more than 4000 units of frameTime have accumulated; input is
                // read only after that.
                if(MenuScreen.elapsedTime > 4000)
                {
                    MenuScreen.phase = 1;
                    Animation.enabled = false;
                    GameCore.setSoftKeys(-5, -3);
                }
            } else
            {
                GameCore.updateInput();
                if(GameCore.introResult[0] == 1)
                {
                    // frameCounter is 1 only for the duration of handleIntroChoice and only when
                    // introResult[0] is 1; it is 0 again right after.
                    MenuScreen.frameCounter = 1;
                } else
                {
                    MenuScreen.frameCounter = 0;
                }
                GameCore.handleIntroChoice();
                MenuScreen.frameCounter = 0;
            }
        // Only the waiting phase paints anything here.
        if(key == 2 && MenuScreen.phase == 0)
        {
            GameCore.drawIndicator(GameCore.menuIndex, 93, 339);
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].drawWrapped(GameCore.graphics, GameCore.texts[210], 120, 216, 210, 246, 0, true);
        }
        if(key == 3)
            GameCore.setSoftKeys(-5, -5);
    }

    private static void placeButtons(final boolean flag)
    {
        if(flag)
        {
            GameCore.removeButton(0);
            GameCore.removeButton(1);
            GameCore.removeButton(2);
            GameCore.removeButton(3);
        } else
        {
            // Ids 0-3 are the values getReleasedButton reports back. Button 0 spans y 66-107
            // around the category arrows at 86, and button 2 spans 134-200 around the item arrows
            // at 165.
            GameCore.addButton(10, 66, 110, 41, 0);
            GameCore.addButton(120, 66, 110, 41, 1);
            GameCore.addButton(0, 0x86, 120, 66, 2);
            GameCore.addButton(120, 0x86, 120, 66, 3);
        }
    }

    // menuState: 0 init, 1 update, 2 paint, 3 cleanup
    public static void runMainMenu(final int menuState)
    {
        if(menuState == 0)
        {
            // Label layout in 59 slots: 0-4 are the category names and 5-6 two extra categories.
            // 7-26 hold four items for each of categories 0-4, and 27-32 hold three items each for
            // categories 5 and 6. 33-52 and 53-58 hold the matching descriptions. An item sits at
            // 7 + (category < 5 ? 4 * category : 20 + 3 * (category - 5)) + item, and its
            // description 26 slots later. For category 6, item 2 that gives 7 + 23 + 2 = 32 and
            // 58, the last slot.
            MenuScreen.itemLabels = new String[59];
            // selection holds: 0 the category, 1 the item within it, 2 the scroll position of the
            // description, 3 the row the up/down keys act on (0 category, 1 item), and 4 the
            // Animation.ready value taken at the last change.
            MenuScreen.selection = new int[5];
            GameCore.setSoftKeys(-2, -5);
            if(!active2)
            {
                // A fresh entry starts at category 0, item 0, and only in this case are the touch
                // buttons registered.
                MenuScreen.selection[1] = MenuScreen.selection[0] = 0;
                placeButtons(false);
                GameCore.menuIndex = 0;
                initSprites();
            } else
            if(GameCore.menuMode == 1)
            {
                // menuMode 1 opens category 5 and menuMode 2 opens category 6. A menuIndex value
                // not listed leaves the item at 0 from the new array.
                MenuScreen.selection[0] = 5;
                if(GameCore.menuIndex == 0)
                    MenuScreen.selection[1] = 0;
                if(GameCore.menuIndex == 3)
                    if(GameCore.menuSubIndex == 0)
                        MenuScreen.selection[1] = 1;
                    else
                        MenuScreen.selection[1] = 2;
            } else
            if(GameCore.menuMode == 2)
            {
                MenuScreen.selection[0] = 6;
                if(GameCore.menuIndex == 1)
                    MenuScreen.selection[1] = 1;
                else
                if(GameCore.menuIndex == 4)
                    MenuScreen.selection[1] = 0;
                else
                if(GameCore.menuIndex == 0)
                    MenuScreen.selection[1] = 2;
            } else
            {
                // Otherwise menuIndex and menuSubIndex are taken directly as category and item.
                MenuScreen.selection[0] = GameCore.menuIndex;
                MenuScreen.selection[1] = GameCore.menuSubIndex;
            }
            MenuScreen.itemLabels[0] = GameCore.texts[62];
            MenuScreen.itemLabels[1] = GameCore.texts[63];
            MenuScreen.itemLabels[2] = GameCore.texts[64];
            MenuScreen.itemLabels[3] = GameCore.texts[65];
            MenuScreen.itemLabels[4] = GameCore.texts[66];
            MenuScreen.itemLabels[5] = GameCore.texts[619];
            MenuScreen.itemLabels[6] = GameCore.texts[620];
            // The loop writes only 7-26 and 33-52, so the assignments to 27-32 and 53-58 below are
            // not overwritten; the two sets of ranges have to stay apart.
            for(int i = 0; i < 20; i++)
            {
                MenuScreen.itemLabels[i + 7] = GameCore.texts[i + 0];
                MenuScreen.itemLabels[i + 33] = (new StringBuffer()).append(GameCore.texts[i + 162]).append("||").append(GameCore.texts[i + 187]).toString();
            }

            MenuScreen.itemLabels[27] = GameCore.texts[0];
            MenuScreen.itemLabels[28] = GameCore.texts[12];
            MenuScreen.itemLabels[29] = GameCore.texts[15];
            MenuScreen.itemLabels[30] = GameCore.texts[18];
            MenuScreen.itemLabels[31] = GameCore.texts[7];
            MenuScreen.itemLabels[32] = GameCore.texts[3];

			MenuScreen.itemLabels[53] = (new StringBuffer()).append(GameCore.texts[703]).append("||").append(GameCore.texts[187]).toString();
			MenuScreen.itemLabels[54] = (new StringBuffer()).append(GameCore.texts[701]).append("||").append(GameCore.texts[199]).toString();
			MenuScreen.itemLabels[55] = (new StringBuffer()).append(GameCore.texts[702]).append("||").append(GameCore.texts[202]).toString();
			MenuScreen.itemLabels[56] = (new StringBuffer()).append(GameCore.texts[180]).append("||").append(GameCore.texts[205]).toString();

			MenuScreen.itemLabels[57] = (new StringBuffer()).append(GameCore.texts[169]).append("||").append(GameCore.texts[194]).toString();
			MenuScreen.itemLabels[58] = (new StringBuffer()).append(GameCore.texts[165]).append("||").append(GameCore.texts[190]).toString();

            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].prepareText(MenuScreen.itemLabels[0 + MenuScreen.selection[0]]);
            MenuScreen.selection[4] = Animation.ready;
        }
        if(menuState == 1)
        {
            GameCore.updateInput();
            int k = GameCore.getTouchedButton();
            if(k != -1)
            {
				GameCore.touchedButton = k;
				GameCore.buttonTouched = true;
            } else
            {
                GameCore.touchedButton = -1;
                GameCore.buttonTouched = false;
            }
            k = GameCore.getReleasedButton();
            if(k != -1)
            {
                // Touch buttons become key presses. 32768 falls in mask 0x8010 and steps back;
                // 65536 falls in 0x10040 and steps forward. Buttons 0 and 1 first put the focus on
                // the category row, 2 and 3 on the item row, so one key handler serves both rows.
                if(k == 0 || k == 1)
                {
                    MenuScreen.selection[3] = 0;
                    GameCore.simulateKey(k != 0 ? 65536 : 32768);
                } else
                if(k == 2 || k == 3)
                {
                    MenuScreen.selection[3] = 1;
                    GameCore.simulateKey(k != 2 ? 65536 : 32768);
                }
            }
            // Navigation runs only while active2 is false; with active2 set, the entry chosen at
            // init stays fixed.
            if((GameCore.keysPressed | GameCore.keysHeld) != 0 && !active2)
            {
                Animation.enabled = false;
                byte flag = 2;
                if((GameCore.keysPressed & 0x8010) != 0)
                {
                    flag = 1;
                    // Changing category resets the item to 0. The keys only cycle categories 0-4,
                    // so 5 and 6 are reached only through init with active2 set.
                    if(MenuScreen.selection[3] == 0)
                    {
                        MenuScreen.selection[1] = 0;
                        MenuScreen.selection[0]--;
                        if(MenuScreen.selection[0] < 0)
                            MenuScreen.selection[0] = 4;
                    } else
                    if(MenuScreen.selection[0] == 5 || MenuScreen.selection[0] == 6)
                    {
                        // Categories 5 and 6 have three items and the rest have four. The wrap
                        // bound must match the label layout, or the index runs into the next
                        // category's labels.
                        MenuScreen.selection[1]--;
                        if(MenuScreen.selection[1] < 0)
                            MenuScreen.selection[1] = 2;
                    } else
                    {
                        MenuScreen.selection[1]--;
                        if(MenuScreen.selection[1] < 0)
                            MenuScreen.selection[1] = 3;
                    }
                    // A newly selected entry restarts its description scroll from the top.
                    MenuScreen.selection[2] = 0;
                } else
                if((GameCore.keysPressed & 0x10040) != 0)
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
                if((GameCore.keysPressed & 0x4004) != 0)
                {
                    flag = 1;
                    // These two masks only toggle the focused row between 0 and 1.
                    MenuScreen.selection[3]--;
                    if(MenuScreen.selection[3] < 0)
                        MenuScreen.selection[3] = 1;
                } else
                if((GameCore.keysPressed & 0x20100) != 0)
                {
                    flag = 1;
                    MenuScreen.selection[3]++;
                    if(MenuScreen.selection[3] >= 2)
                        MenuScreen.selection[3] = 0;
                }
                // The 200 ms sleep blocks the calling thread before the sound. It happens only
                // when a key moved the selection and softKeyState is 0.
                if(GameCore.softKeyState == 0 && flag == 1)
                {
                    try
                    {
                        Thread.sleep(200L);
                    }
                    catch(final InterruptedException interruptedexception) { }
                    GameCore.playSound(flag);
                }
                GameCore.fonts[0].setPalette(6);
                if(MenuScreen.selection[3] == 0)
                    GameCore.fonts[0].prepareText(MenuScreen.itemLabels[0 + MenuScreen.selection[0]]);
                else
                    GameCore.fonts[0].prepareText(MenuScreen.itemLabels[
                        7 + (MenuScreen.selection[0] >= 5 ? 20 + 3 * (MenuScreen.selection[0] - 5) : 4 * MenuScreen.selection[0]) + MenuScreen.selection[1]]);
                MenuScreen.selection[4] = Animation.ready;
            }
            if(GameCore.softKeyState == 1)
            {
                // menuCursor is reset only when the screen was opened with active2 false.
                if(!active2)
                    GameCore.menuCursor = 0;
                GameCore.closeMenu();
                GameCore.setSoftKeys(-5, -5);
            }
        }
        if(menuState == 2)
        {
            int k = 0;
            if(active2)
            {
                // stateHistory is a ring of 32 entries, and the +2 read wraps within it. The
                // stored state minus 15 is used as a text index, so that state is expected to be
                // at least 15.
                GameCore.drawTitle(GameCore.graphics, GameCore.texts[0 + GameCore.stateHistory[(GameCore.historyIndex + 2) % 32] - 15]);
                GameCore.drawPanels();
                GameCore.drawStatusBar();
                GameCore.drawSoftKeyBar(37, 358);
            } else
            {
                GameCore.backgroundSprites[0].paintFrame(GameCore.graphics, 0, 120, 196, 0, 0, 0);
            }
            // l matters only with active2 false. It becomes 165, then 165 - 100 = 65 and i3 = 32,
            // giving y 216 + 32 + 50 = 298 and the bound 432 - 65 = 367 for drawWrapped. With
            // active2 set, the fixed 218, 186 and 210 are used instead.
            int l = 61;
            if(!active2)
            {
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[34], 120, 8, 17);
                if(MenuScreen.selection[0] < 5)
                    GameCore.iconSprites[0].paintFrame(GameCore.graphics, 9 + MenuScreen.selection[0], 101, 36, 0, 0, 0);
                // A touched button shifts its arrow 4 px outward and passes 8 instead of 0 as the
                // last argument.
                GameCore.drawSelectorBar(120, 66, 0, GameCore.touchedButton == 0 || GameCore.touchedButton == 1);
                GameCore.drawArrow(GameCore.fonts[10], 3, 20 + (GameCore.touchedButton != 0 ? 0 : -4), 86, 1, 0, GameCore.touchedButton != 0 ? 0 : 8);
                GameCore.drawArrow(GameCore.fonts[10], 2, 220 + (GameCore.touchedButton != 1 ? 0 : 4), 86, -1, 0, GameCore.touchedButton != 1 ? 0 : 8);
                GameCore.fonts[0].drawString(GameCore.graphics, (new StringBuffer()).append(GameCore.texts[74]).append(" :").toString(), 22, 86, 6);
                GameCore.fonts[0].drawString(GameCore.graphics, MenuScreen.itemLabels[0 + MenuScreen.selection[0]], 218, 86, 10);
                // Item-row arrows move 3 px outward when touched: the left one from x 12 to 9, the
                // mirrored right one from 228 to 231.
                GameCore.drawArrow(GameCore.fonts[10], 3, 12 + (GameCore.touchedButton != 2 ? 0 : -3), 165, 1, 0, 8);
                GameCore.drawArrow(GameCore.fonts[10], 2, 240 - (12 + (GameCore.touchedButton != 3 ? 0 : -3)), 165, -1, 0, 8);
                l = 165;
                GameCore.fonts[0].drawString(GameCore.graphics, MenuScreen.itemLabels[
						7 + (MenuScreen.selection[0] >= 5 ? 20 + 3 * (MenuScreen.selection[0] - 5) : 4 * MenuScreen.selection[0]) + MenuScreen.selection[1]], 120, 165, 3);
                GameCore.highlightColor = 0xf5812b;
                GameCore.outlineColor = 0x68a6cf;
            } else
            {
                l += 13;
            }
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].setPalette(6);
            int i3 = (l -= 100) / 2;
			// scrolls the description text while it does not fit
			if(GameCore.fonts[0].drawWrapped(GameCore.graphics,
                    MenuScreen.itemLabels[
						33 + (MenuScreen.selection[0] >= 5 ? 20 + 3 * (MenuScreen.selection[0] - 5) : 4 * MenuScreen.selection[0]) + MenuScreen.selection[1]], 120, 216 + (!active2 ? i3 + 50 : 2), !active2 ? 216 : 186, !active2 ? 432 - l : 210,
						MenuScreen.selection[2], true) > 0)
                MenuScreen.selection[2]++;
            else
                MenuScreen.selection[2] = 0;
            if(!active2)
                GameCore.graphics.setColor(0xffffff);
            GameCore.finishFrame();
        }
        if(menuState == 3)
        {
            // Buttons are removed only when active2 is false, matching init, which adds them only
            // in that case.
            if(!active2)
                placeButtons(true);
            MenuScreen.itemLabels = null;
            MenuScreen.selection = null;
        }
    }

    private static void placeSubButtons(final boolean flag)
    {
        if(flag)
        {
            GameCore.removeButton(0);
            GameCore.removeButton(1);
            GameCore.removeButton(2);
            GameCore.removeButton(3);
        } else
        {
            // Button 0 spans y 51-92 around the category arrows at 71, and button 2 spans 141-285
            // around the item arrows at 216.
            GameCore.addButton(10, 51, 110, 41, 0);
            GameCore.addButton(120, 51, 110, 41, 1);
            GameCore.addButton(0, 141, 120, 144, 2);
            GameCore.addButton(120, 141, 120, 144, 3);
        }
    }

    // menuState: 0 init, 1 update, 2 paint, 3 cleanup
    public static void runSubMenu(final int menuState)
    {
        if(menuState == 0)
        {
            // 25 labels: 0-4 are the category names, then four items per category at 5 + 4 *
            // category + item, up to 5 + 16 + 3 = 24.
            MenuScreen.altItemLabels = new String[25];
            MenuScreen.altSelection = new int[15];
            GameCore.setSoftKeys(-2, -5);
            MenuScreen.altSelection[1] = MenuScreen.altSelection[0] = 0;
            MenuScreen.altItemLabels[0] = GameCore.texts[62];
            MenuScreen.altItemLabels[1] = GameCore.texts[63];
            MenuScreen.altItemLabels[2] = GameCore.texts[64];
            MenuScreen.altItemLabels[3] = GameCore.texts[65];
            MenuScreen.altItemLabels[4] = GameCore.texts[66];
            int j = 5;
            for(int i = 0; i < 20; i++)
            {
                MenuScreen.altItemLabels[j] = GameCore.texts[i + 0];
                j++;
            }

            GameCore.fonts[0].prepareText(MenuScreen.altItemLabels[0 + MenuScreen.altSelection[0]]);
            MenuScreen.altSelection[4] = 22 + Animation.ready;
            placeSubButtons(false);
        }
        if(menuState == 1)
        {
            if(!active2)
                GameCore.updateBackdrop();
            GameCore.updateInput();
            if(GameCore.softKeyState == 1)
            {
                if(!active2)
                    GameCore.menuCursor = 0;
                GameCore.closeMenu();
            }
            int k = GameCore.getTouchedButton();
            if(k != -1)
            {
				GameCore.touchedButton = k;
				GameCore.buttonTouched = true;
            } else
            {
                GameCore.touchedButton = -1;
                GameCore.buttonTouched = false;
            }
            k = GameCore.getReleasedButton();
            if(k != -1)
            {
                if(k == 0 || k == 1)
                {
                    MenuScreen.altSelection[3] = 0;
                    GameCore.simulateKey(k != 0 ? 65536 : 32768);
                } else
                if(k == 2 || k == 3)
                {
                    MenuScreen.altSelection[3] = 1;
                    GameCore.simulateKey(k != 2 ? 65536 : 32768);
                }
            }
            // While softKeyState is 0, any pressed or held key plays a sound: id 3 after a move, 2
            // otherwise.
            if((GameCore.keysPressed | GameCore.keysHeld) != 0)
            {
                byte byte0 = 2;
                if((GameCore.keysPressed & 0x8010) != 0)
                {
                    byte0 = 3;
                    if(MenuScreen.altSelection[3] == 0)
                    {
                        MenuScreen.altSelection[1] = 0;
                        MenuScreen.altSelection[0]--;
                        if(MenuScreen.altSelection[0] < 0)
                            MenuScreen.altSelection[0] = 4;
                    } else
                    {
                        MenuScreen.altSelection[1]--;
                        if(MenuScreen.altSelection[1] < 0)
                            MenuScreen.altSelection[1] = 3;
                    }
                } else
                if((GameCore.keysPressed & 0x10040) != 0)
                {
                    byte0 = 3;
                    if(MenuScreen.altSelection[3] == 0)
                    {
                        MenuScreen.altSelection[1] = 0;
                        MenuScreen.altSelection[0]++;
                        if(MenuScreen.altSelection[0] >= 5)
                            MenuScreen.altSelection[0] = 0;
                    } else
                    {
                        MenuScreen.altSelection[1]++;
                        if(MenuScreen.altSelection[1] >= 4)
                            MenuScreen.altSelection[1] = 0;
                    }
                } else
                if((GameCore.keysPressed & 0x4004) != 0)
                {
                    byte0 = 3;
                    MenuScreen.altSelection[3]--;
                    if(MenuScreen.altSelection[3] < 0)
                        MenuScreen.altSelection[3] = 1;
                } else
                if((GameCore.keysPressed & 0x20100) != 0)
                {
                    byte0 = 3;
                    MenuScreen.altSelection[3]++;
                    if(MenuScreen.altSelection[3] >= 2)
                        MenuScreen.altSelection[3] = 0;
                }
                if(byte0 != -1 && GameCore.softKeyState == 0)
                    GameCore.playSound(byte0);
                if(MenuScreen.altSelection[3] == 0)
                {
                    GameCore.fonts[0].prepareText(MenuScreen.altItemLabels[0 + MenuScreen.altSelection[0]]);
                    GameCore.setHintText("", GameCore.texts[76]);
                } else
                {
					GameCore.fonts[0].prepareText(MenuScreen.altItemLabels[5 + 4 * MenuScreen.altSelection[0] + MenuScreen.altSelection[1]]);
					GameCore.setHintText("", GameCore.texts[75]);
                }
                MenuScreen.altSelection[4] = 22 + Animation.ready;
            }
        }
        if(menuState == 2)
        {
            if(active2)
            {
                GameCore.drawSoftKeyBar(37, 358);
            } else
            {
				// The clip is first widened for the backdrop. It then keeps the background sprite
				// out of rows 0-24, where the header is drawn at y 8, and is restored to the full
				// screen afterwards.
				GameCore.graphics.setClip(0, 0, 240, 432);
				GameCore.drawBackdrop(0);
				GameCore.graphics.setClip(0, 25, 240, 407);
				GameCore.backgroundSprites[0].paintFrame(GameCore.graphics, 0, 120, 216, 0, 0, 0);
				GameCore.graphics.setClip(0, 0, 240, 432);
				GameCore.fonts[0].setPalette(6);
				GameCore.fonts[0].drawString(GameCore.graphics, GameCore.headerText, 238, 8, 24);
            }
            if(MenuScreen.altSelection[0] < 5)
                GameCore.iconSprites[0].paintFrame(GameCore.graphics, 9 + MenuScreen.altSelection[0], 101, 21, 0, 0, 0);
            GameCore.drawSelectorBar(120, 51, 0, GameCore.touchedButton == 0 || GameCore.touchedButton == 1);
            GameCore.drawArrow(GameCore.fonts[10], 3, 20 + (GameCore.touchedButton != 0 ? 0 : -4), 71, 1, 0, GameCore.touchedButton != 0 ? 0 : 8);
            GameCore.drawArrow(GameCore.fonts[10], 2, 220 + (GameCore.touchedButton != 1 ? 0 : 4), 71, -1, 0, GameCore.touchedButton != 1 ? 0 : 8);
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].drawString(GameCore.graphics, MenuScreen.altItemLabels[0 + MenuScreen.altSelection[0]], 120, 67, 17);
            GameCore.fonts[0].setPalette(6);
			GameCore.fonts[0].drawString(GameCore.graphics, MenuScreen.altItemLabels[5 + 4 * MenuScreen.altSelection[0] + MenuScreen.altSelection[1]], 120, 150, 17);
            GameCore.drawArrow(GameCore.fonts[10], 3, 12 + (GameCore.touchedButton != 2 ? 0 : -3), 216, 1, 0, 8);
            GameCore.drawArrow(GameCore.fonts[10], 2, 240 - (12 + (GameCore.touchedButton != 3 ? 0 : -3)), 216, -1, 0, 8);
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[36], 120, 168, 17);
            GameCore.fonts[0].setPalette(6);
            for(int j = 0; j < 3; j++)
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[j + 79], 40, 186 + j * 13, 20);

            GameCore.fonts[0].setPalette(6);
            for(int k = 0; k < 3; k++)
            {
				// Each item owns three stat entries spaced 4 apart: 949 + ((4 * category + item) *
				// 3 + k) * 4, because << binds after + and *. Category 1, item 2, k 0 gives 18 * 4
				// = 72, so 1021. The last one, category 4, item 3, k 2, gives 949 + 236 = 1185.
				GameCore.fonts[0].drawString(GameCore.graphics, GameCore.getStatText(949 + (((MenuScreen.altSelection[0] << 2) + MenuScreen.altSelection[1]) * 3 + k << 2)), 200, 186 + k * 13, 24);
            }

            if(!active2)
                GameCore.drawPageIndicator(GameCore.graphics, GameCore.menuIndex, 90);
            GameCore.finishFrame();
        }
        if(menuState == 3)
        {
            // Init always adds these buttons, so cleanup always removes them.
            placeSubButtons(true);
            GameCore.setSoftKeys(-2, -5);
            MenuScreen.altItemLabels = null;
            MenuScreen.altSelection = null;
        }
    }

    private static void drawUpperFrame(final boolean flag1, final boolean flag2)
    {
        GameCore.drawFrame(120, 80, 60, true, flag1, flag2);
    }

    private static void placeDialogButtons(final boolean flag)
    {
        if(flag)
        {
            GameCore.removeButton(0);
            GameCore.removeButton(1);
            return;
        }
        // Ids 0 and 1 are registered and removed as a pair.
        GameCore.addButton(60, 134, 120, 41, 0);
        GameCore.addButton(60, 216, 120, 41, 1);
    }

    private static void drawLowerFrame(final boolean flag1, final boolean flag2)
    {
        GameCore.drawFrame(120, 81, 60, true, flag1, flag2);
    }
}
