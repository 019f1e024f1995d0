/*
 * Runs two menu screens in phases and holds a few shared helpers. The screens are a statistics hub
 * with a four-button menu, stats pages and a grade page, and a post-level result screen. Each
 * screen method takes a phase: 0 builds its texts, arrays and resources, 1 updates one frame, 2
 * paints to GameCanvas.gfx and 3 releases. Phase 0 must run before 1 or 2 because those read
 * arrays it allocates. Both screens reuse GameCanvas.scratch and menuCards[17], which each phase 0
 * replaces. The result screen moves through pages by writing GameCanvas.nextAction, and each
 * update copies that value into pageNumber before acting on it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Screen state lives in static fields. Phase 0 does not reset fields such as introShown,
 * updateCount and slideX, so they keep their values from an earlier visit.
 */
public final class ScreenHandlers {
    private static int[] colorTable = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967};
    private static int savedIndex;
    private static int savedOffset;
    private static int stepCount = 15;
    private static int[] thresholds = {2, 2, 8, 64, 512};
    /**
     * Hub menu item being chosen. It is copied from optionCursor each update and replaced by a
     * tapped region when there is one.
     */
    private static int choice;
    static boolean enabled;
    /**
     * Stats captions, stored at the index where they are drawn. Entries 0 to 4 appear on sub-page
     * 0 and 5 to 7 on sub-page 1, each paired with the values entry at the same index.
     */
    private static String[] labels;
    private static String[] values;
    /**
     * Stats sub-page, kept to 0 or 1 by wrapping in both directions.
     */
    private static int subPage;
    private static String caption;
    /**
     * Update counter that drives the blinking clock separator on every hub page.
     */
    private static int updateCount;
    private static String message;
    /**
     * Grade glyph shown on hub page 3. It ranges from -1 to 20, and -1 selects the no-grade text.
     */
    private static int gradeIndex;
    private static int rankPoints;
    /**
     * Hub page. 0 fills in the button texts, 1 is the four-button menu, 2 the stats pages and 3
     * the grade page.
     */
    private static int hubPage;
    /**
     * Animation frame of the two grade-page sprites, cycling 0 to 4 once per paint.
     */
    private static int frameIndex;
    private static boolean introShown;
    /**
     * True when this result ties or beats a stored best that was above zero.
     */
    private static boolean newRecord;
    private static int bestScore;
    /**
     * Set by animateSlide the first time the right-hand score reaches its stop. Nothing shown here
     * clears it.
     */
    static boolean endSoundPlayed;
    /**
     * Slide distance in pixels, grown by animateSlide once the counters add up. It is read with an
     * 18 px lag.
     */
    static int slideX;

    // phase 0: set up, 1: update, 2: paint, 3: release
    public static void statsScreen(int phase) {
        // Phase 0 loads resource 22 into menuCards[17] for the grade glyphs and builds every text
        // that the stats pages show.
        if (phase == 0) {
            MenuScreen.introSoundPlayed = false;
            GameCanvas.menuCards[17] = new BitmapFont(GameCanvas.loadResource(22, true), 0);
            frameIndex = 0;
            subPage = 0;
            message = GameCanvas.readString(16);
            // The slot number in saveData[1243] picks a 6-byte record starting at 1189, and byte 5
            // of that record holds the rank points. The grade is (points + 1) / 5 - 1 with integer
            // division, so 14 points gives 15 / 5 - 1 = 2, and 3 points gives 4 / 5 - 1 = -1,
            // which is the no-grade entry.
            gradeIndex = ((rankPoints = GameCanvas.saveData[1189 + (GameCanvas.saveData[1243] * 6) + 5]) + 1) / 5;
            gradeIndex--;
            GameCanvas.updateDate();
            GameCanvas.loadStats();
            GameCanvas.labelText = new StringBuffer().append("").append(GameCanvas.totalPlays).toString();
            // totalScore is split as a number of seconds, so 3725 gives 1 h, 2 min and 5 s and
            // shows as "01:02:05". Hours are padded to two digits but not capped.
            int hours = GameCanvas.totalScore / 3600;
            int minutes = (GameCanvas.totalScore % 3600) / 60;
            int seconds = (GameCanvas.totalScore % 3600) % 60;
            GameCanvas.captionText = new StringBuffer().append(hours < 10 ? "0" : "").append(hours).append(":").append(minutes < 10 ? "0" : "").append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds).toString();
            // Percentage of totalHits over totalPlays, truncated: 3 over 8 gives 37%. The zero
            // check keeps the division from running with no plays.
            GameCanvas.footerText = GameCanvas.totalPlays == 0 ? "0%" : new StringBuffer().append((GameCanvas.totalHits * 100) / GameCanvas.totalPlays).append("%").toString();
            // The average is split at the thousands, the part after the comma padded to three
            // digits. A total of 25500 over 2 games gives 12750, shown as "12,750" followed by
            // texts[636]; 12050 shows as "12,050".
            GameCanvas.promptText = new StringBuffer().append(GameCanvas.totalPlays == 0 ? "0" : new StringBuffer().append(GameCanvas.totalPlays == 0 ? 0 : GameCanvas.totalTime / GameCanvas.totalPlays / 1000).append(",").append((GameCanvas.totalTime / GameCanvas.totalPlays) % 1000 < 100 ? (GameCanvas.totalTime / GameCanvas.totalPlays) % 1000 < 10 ? "00" : "0" : "").append(GameCanvas.totalPlays == 0 ? 0 : (GameCanvas.totalTime / GameCanvas.totalPlays) % 1000).toString()).append(" ").append(GameCanvas.strings[636]).toString();
            // Without a recorded best world or level, the text becomes strings[637], the same text
            // the grade page uses for no grade.
            GameCanvas.headerText = GameCanvas.bestWorldCount == 0 ? GameCanvas.strings[637] : GameCanvas.strings[62 + GameCanvas.bestWorld];
            GameCanvas.messageText = GameCanvas.bestLevelCount == 0 ? GameCanvas.strings[637] : GameCanvas.strings[0 + GameCanvas.bestLevel];
            // Labels and values are filled out of index order, but each index still pairs one
            // caption with its value.
            labels = new String[8];
            labels[0] = GameCanvas.strings[627];
            labels[2] = GameCanvas.strings[628];
            labels[1] = GameCanvas.strings[629];
            labels[5] = GameCanvas.strings[630];
            labels[6] = GameCanvas.strings[631];
            labels[7] = GameCanvas.strings[632];
            labels[3] = GameCanvas.strings[633];
            labels[4] = GameCanvas.strings[634];
            values = new String[8];
            values[0] = GameCanvas.lastPlayedText;
            values[2] = GameCanvas.remainingText;
            values[1] = GameCanvas.captionText;
            values[5] = GameCanvas.labelText;
            values[6] = GameCanvas.footerText;
            values[7] = GameCanvas.promptText;
            values[3] = GameCanvas.headerText;
            values[4] = GameCanvas.messageText;
            // A fresh three-slot scratch array. levelNames gets 15 slots, of which hub page 0
            // fills only 4 to 7.
            GameCanvas.scratch = new int[3];
            GameCanvas.levelNames = new String[15];
            GameCanvas.setSoftKeys(-2, -5);
            // Four menu options, matching the four buttons painted on hub page 1.
            GameCanvas.initMenuOptions(0, 4, 0, 255);
            hubPage = 0;
        }
        if (phase == 1) {
            // updateCount is not reset here, so the clock blink keeps its rhythm across visits.
            updateCount++;
            GameCanvas.updateDate();
            // pageNumber mirrors the action chosen on the previous update.
            GameCanvas.pageNumber = GameCanvas.nextAction;
            GameCanvas.updateInputState();
            switch (hubPage) {
                case 0:
                    // Button texts go to levelNames 4 to 7 because the paint loop draws
                    // levelNames[item + 4] for items 0 to 3, top to bottom.
                    GameCanvas.levelNames[4] = GameCanvas.strings[639];
                    GameCanvas.levelNames[6] = GameCanvas.strings[28];
                    GameCanvas.levelNames[5] = GameCanvas.strings[640];
                    GameCanvas.levelNames[7] = GameCanvas.strings[36];
                    GameCanvas.setSoftKeys(-2, -5);
                    MenuScreen.setFourButtonTouchAreas(false);
                    hubPage = 1;
                    break;
                case 1:
                    choice = GameCanvas.optionCursor;
                    if (!introShown) {
                        MenuScreen.setFourButtonTouchAreas(false);
                        introShown = true;
                    }
                    // A region of -1 or 12345 counts as no press. Any other region is stored in
                    // pendingPick so that paint highlights that button.
                    int hovered = GameCanvas.getPressedRegion();
                    if (hovered == -1 || hovered == 12345) {
                        GameCanvas.pendingPick = -1;
                        GameCanvas.buttonPressed = false;
                    } else {
                        GameCanvas.pendingPick = hovered;
                        GameCanvas.buttonPressed = true;
                    }
                    // A release on a region moves the cursor and choice to it and marks key mask
                    // 262176 as pressed, so a tap goes through the same checks as a key.
                    int tapped = GameCanvas.takeReleased();
                    if (tapped != -1 && hovered != 12345) {
                        GameCanvas.optionCursor = tapped;
                        choice = tapped;
                        GameCanvas.buttonPressed = true;
                        GameCanvas.setKeysPressed(262176);
                    }
                    // With inputState 1 the hub is left: nextAction is reset, the state advances,
                    // the menu touch areas are switched back and the intro sound is re-armed.
                    if (GameCanvas.inputState == 1) {
                        GameCanvas.nextAction = 0;
                        GameCanvas.advanceState();
                        MenuScreen.introSoundPlayed = false;
                        MenuScreen.setFourButtonTouchAreas(true);
                        break;
                    } else if (GameCanvas.moveSelection()) {
                        MenuScreen.introSoundPlayed = false;
                        GameCanvas.playSound(3);
                        // Choices 2 and 3 push states 8 and 9 in front. Choice 1 opens the stats
                        // pages and choice 0 the grade page.
                        if (choice == 2) {
                            GameCanvas.pushStateFront(8);
                            MenuScreen.setFourButtonTouchAreas(true);
                            break;
                        } else if (choice == 3) {
                            GameCanvas.pushStateFront(9);
                            MenuScreen.setFourButtonTouchAreas(true);
                            break;
                        } else if (choice == 1) {
                            hubPage = 2;
                            GameCanvas.setSoftKeys(-2, -5);
                            MenuScreen.setFourButtonTouchAreas(true);
                            // Half-screen touch areas are switched with false on entering the
                            // stats pages and with true on leaving them.
                            MenuScreen.setHalfScreenTouchAreas(false);
                            break;
                        } else if (choice == 0) {
                            hubPage = 3;
                            GameCanvas.setSoftKeys(-2, -5);
                            MenuScreen.setFourButtonTouchAreas(true);
                            break;
                        }
                    }
                    break;
                case 2:
                    // Hover works as on page 1. A tap on region 0 becomes key mask 32784 and a tap
                    // on region 1 becomes 65600.
                    int hoveredOnPage = GameCanvas.getPressedRegion();
                    if (hoveredOnPage == -1 || hoveredOnPage == 12345) {
                        GameCanvas.pendingPick = -1;
                        GameCanvas.buttonPressed = false;
                    } else {
                        GameCanvas.pendingPick = hoveredOnPage;
                        GameCanvas.buttonPressed = true;
                    }
                    int tappedOnPage = GameCanvas.takeReleased();
                    if (tappedOnPage != -1 && hoveredOnPage != 12345) {
                        if (tappedOnPage == 0) {
                            GameCanvas.setKeysPressed(32784);
                        } else if (tappedOnPage == 1) {
                            GameCanvas.setKeysPressed(65600);
                        }
                    }
                    // Mask 32784 steps subPage back and 65600 steps it forward, each with sound 3.
                    // When both are set in one update, the back step wins.
                    if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0) {
                        if ((GameCanvas.keysPressed & 32784) != 0) {
                            GameCanvas.playSound(3);
                            subPage--;
                        } else if ((GameCanvas.keysPressed & 65600) != 0) {
                            GameCanvas.playSound(3);
                            subPage++;
                        }
                    }
                    // Wrap: stepping forward from 1 gives 2, which becomes 0, and stepping back
                    // from 0 gives -1, which becomes 1.
                    if (subPage > 1) {
                        subPage = 0;
                    } else if (subPage < 0) {
                        subPage = 1;
                    }
                    // Returning to page 0 makes the next update refill the button texts before
                    // page 1 runs again.
                    if (GameCanvas.inputState == 1) {
                        hubPage = 0;
                        MenuScreen.setHalfScreenTouchAreas(true);
                        break;
                    }
                    break;
                case 3:
                    // left and right step through the grades, down to the "none" entry at -1
                    if (GameCanvas.cheatMode && ((GameCanvas.keysPressed & 32784) != 0 || (GameCanvas.keysPressed & 65600) != 0)) {
                        if ((GameCanvas.keysPressed & 32784) != 0) {
                            // The floor check stops at -1, since 0 steps to -1 and -1 stays put.
                            // The ceiling check lets 19 step to 20 and no further.
                            if (gradeIndex >= 0) {
                                gradeIndex--;
                            }
                        } else if ((GameCanvas.keysPressed & 65600) != 0 && gradeIndex < 20) {
                            gradeIndex++;
                        }
                        // After a grade step every key field is cleared and the break skips the
                        // inputState check, so the same press cannot also leave the page in this
                        // update.
                        GameCanvas.keysRepeated = 0;
                        GameCanvas.keysPressed = 0;
                        GameCanvas.keyHoldTicks = 0;
                        GameCanvas.pendingKey = 0;
                        GameCanvas.keysReleased = 0;
                        GameCanvas.keysHeld = 0;
                        break;
                    }
                    // Without a grade step, inputState 1 returns to hub page 0.
                    if (GameCanvas.inputState == 1) {
                        hubPage = 0;
                    }
                    break;
            }
            // Any path that cleared introSoundPlayed, including phase 0, restarts sound 0 at the end
            // of the same update.
            if (!MenuScreen.introSoundPlayed) {
                MenuScreen.introSoundPlayed = true;
                GameCanvas.playSound(0);
            }
        }
        if (phase == 2) {
            GameCanvas.drawTopBar(0);
            // The full-height clip lets the date sit in the top band. The next clip keeps later
            // drawing below y 25.
            GameCanvas.gfx.setClip(0, 0, 240, 432);
            GameCanvas.menuCards[0].setPaletteIndex(6);
            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.dateText, 238, 8, Graphics.TOP | Graphics.RIGHT);
            GameCanvas.gfx.setClip(0, 25, 240, 407);
            GameCanvas.worldCards[0].setPaletteIndex(0);
            GameCanvas.worldCards[0].drawGlyphs(GameCanvas.gfx, 0, 120, 216, 0, 0, 0);
            MenuScreen.fillBand(9151709, 27, 64, false);
            // day icon from 7:00 to 19:59, night icon otherwise
            GameCanvas.menuCards[16].drawGlyphs(GameCanvas.gfx, (GameCanvas.hour < 7 || GameCanvas.hour >= 20) ? 1 : 0, 7, 28, 0, 0, 0);
            // The hour is unpadded and the minute padded. The separator is ":" for 9 updates and a
            // space for the next 9, so 9:05 blinks as "9 05".
            caption = new StringBuffer().append(GameCanvas.hour).append(updateCount % 18 < 9 ? ":" : " ").append(GameCanvas.minute < 10 ? new StringBuffer().append("0").append(GameCanvas.minute).toString() : new StringBuffer().append("").append(GameCanvas.minute).toString()).toString();
            GameCanvas.menuCards[0].drawString(GameCanvas.gfx, caption, 48, 45, Graphics.LEFT | Graphics.VCENTER);
            switch (hubPage) {
                case 0:
                default:
                    break;
                case 1:
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[26], 235, 45, Graphics.RIGHT | Graphics.VCENTER);
                    // The four buttons sit at y 90, 143, 196 and 249, 53 px apart, each text
                    // starting 16 px below its bar top. The button equal to pendingPick is drawn
                    // highlighted.
                    int buttonY = 90;
                    int item = 0;
                    while (item < 4) {
                        if (item == GameCanvas.pendingPick) {
                            GameCanvas.drawTitleBar(120, buttonY, 0, true);
                        } else {
                            GameCanvas.drawTitleBar(120, buttonY, 0, false);
                        }
                        GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.levelNames[item + 4], 120, buttonY + 16, Graphics.HCENTER | Graphics.TOP);
                        item++;
                        buttonY += 53;
                    }
                    break;
                case 2:
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[640], 235, 45, Graphics.RIGHT | Graphics.VCENTER);
                    int lineY = 84;
                    int fontIndex = 0;
                    GameCanvas.menuCards[0].setPaletteIndex(6);
                    GameCanvas.menuCards[10].setPaletteIndex(0);
                    // Page indicator: subPage 0 shows "1 / 2".
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, new StringBuffer().append(subPage + 1).append(" / ").append(2).toString(), 120, 422, Graphics.HCENTER | Graphics.VCENTER);
                    // Arrow glyphs 3 and 2 are drawn near the left and right edges at x 10 and
                    // 230.
                    GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 3, 10, 216, -1, 0, 8);
                    GameCanvas.drawSpriteOffset(GameCanvas.menuCards[10], 2, 230, 216, 1, 0, 8);
                    if (subPage == 0) {
                        int entry = 0;
                        while (entry < 5) {
                            // An extra 20 px gap before entry 3 sets the last two entries of
                            // sub-page 0 apart from the first three.
                            if (entry == 3) {
                                lineY += 20;
                            }
                            GameCanvas.menuCards[fontIndex].setPaletteIndex(6);
                            GameCanvas.menuCards[fontIndex].drawString(GameCanvas.gfx, labels[entry], 14, lineY, Graphics.TOP | Graphics.LEFT);
                            // Each value is drawn 20 px below its caption, in palette 8 instead of
                            // the caption's palette 6.
                            int valueY = lineY + 20;
                            GameCanvas.menuCards[fontIndex].setPaletteIndex(8);
                            GameCanvas.menuCards[fontIndex].drawString(GameCanvas.gfx, values[entry], 14, valueY, Graphics.TOP | Graphics.LEFT);
                            // The next label goes below the value by the font height, line spacing and
                            // 5 px.
                            lineY = valueY + GameCanvas.menuCards[fontIndex].getLineSpacing() + GameCanvas.menuCards[fontIndex].getFontHeight() + 5;
                            entry++;
                        }
                        break;
                    } else if (subPage == 1) {
                        // Sub-page 1 starts again at y 84 and draws entries 5 to 7 with the same
                        // spacing rule.
                        int entry = 5;
                        while (entry < 8) {
                            GameCanvas.menuCards[fontIndex].setPaletteIndex(6);
                            GameCanvas.menuCards[fontIndex].drawString(GameCanvas.gfx, labels[entry], 14, lineY, Graphics.TOP | Graphics.LEFT);
                            int valueY = lineY + 20;
                            GameCanvas.menuCards[fontIndex].setPaletteIndex(8);
                            GameCanvas.menuCards[fontIndex].drawString(GameCanvas.gfx, values[entry], 14, valueY, Graphics.TOP | Graphics.LEFT);
                            lineY = valueY + GameCanvas.menuCards[fontIndex].getLineSpacing() + GameCanvas.menuCards[fontIndex].getFontHeight() + 5;
                            entry++;
                        }
                        break;
                    }
                    break;
                case 3:
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[639], 235, 45, Graphics.RIGHT | Graphics.VCENTER);
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, message, 120, 89, Graphics.HCENTER | Graphics.TOP);
                    // A grade of -1 shows strings[638] joined by "|" to the no-grade text, and
                    // skips the glyph and sprites.
                    if (gradeIndex < 0) {
                        GameCanvas.menuCards[0].layoutTextWidth(GameCanvas.gfx, new StringBuffer().append(GameCanvas.strings[638]).append("|").append(GameCanvas.strings[637]).toString(), 120, 196, 214, 432, 0, true);
                        break;
                    } else {
                        GameCanvas.menuCards[17].drawGlyphs(GameCanvas.gfx, gradeIndex, 120, 142, 0, 0, 0);
                        GameCanvas.menuCards[14].drawFlipped(GameCanvas.gfx, 3, frameIndex, 50, 100, 0, 0, 0);
                        GameCanvas.menuCards[14].drawFlipped(GameCanvas.gfx, 3, frameIndex, 190, 100, 0, 0, 0);
                        // The frame advances once per paint, so the sprites cycle through frames 0
                        // to 4.
                        frameIndex++;
                        if (frameIndex > 4) {
                            frameIndex = 0;
                        }
                        // Grade texts start at strings[486], so grade 20 reads strings[506].
                        GameCanvas.menuCards[0].layoutTextWidth(GameCanvas.gfx, new StringBuffer().append(GameCanvas.strings[638]).append("|").append(GameCanvas.strings[gradeIndex + 486]).toString(), 120, 196, 214, 432, 0, true);
                        break;
                    }
            }
            GameCanvas.drawSoftKeys();
        }
        if (phase == 3) {
            // Release drops the grade glyph resource and re-arms the intro sound flag.
            MenuScreen.introSoundPlayed = false;
            GameCanvas.menuCards[17] = null;
        }
    }

    // phase 0: set up, 1: update, 2: paint, 3: release
    public static void resultScreen(int phase) {
        if (phase == 0) {
            // scratch slots: [0] page timer in ms, [1] hit percent, [2] shown score, [3] count-up
            // step, [4] width of strings[86], [5] sound stage, [6] sound timer.
            GameCanvas.menuCards[17] = new BitmapFont(GameCanvas.loadResource(22, true), 0);
            GameCanvas.scratch = new int[7];
            GameCanvas.scratch[0] = 0;
            GameCanvas.scratch[2] = 0;
            GameCanvas.scratch[3] = 1;
            // A negative score is raised to 0 before it is compared with the stored best and
            // saved.
            if (GameCanvas.heartScore < 0) {
                GameCanvas.heartScore = 0;
            }
            GameCanvas.scratch[1] = 0;
            // Hit percent, truncated: 7 hits and 3 misses give 70. No attempts leaves 0 and skips
            // the division.
            if (GameCanvas.hitCount + GameCanvas.missCount > 0) {
                GameCanvas.scratch[1] = (GameCanvas.hitCount * 100) / (GameCanvas.hitCount + GameCanvas.missCount);
            }
            // measureText leaves its result in the static BitmapFont.textWidth, so it is read
            // straight after.
            GameCanvas.menuCards[7].measureText(GameCanvas.strings[86]);
            GameCanvas.scratch[4] = BitmapFont.textWidth;
            GameCanvas.nextAction = 0;
            GameCanvas.saveStats();
            GameCanvas.scratch[5] = 0;
            GameCanvas.scratch[6] = 0;
            // The best score is a 4-byte value at 949 + 4 * (world * 12 + level * 3 + difficulty).
            // For world 1, level 2 and difficulty 1 the index is 12 + 6 + 1 = 19, giving offset
            // 1025, and the matching rank byte sits at 1302 + 19 = 1321.
            bestScore = GameCanvas.readInt(949 + (4 * ((((GameCanvas.worldIndex << 2) * 3) + (GameCanvas.levelIndex * 3)) + GameCanvas.difficultyLevel)));
            // A stored best of 0 never yields the record flag. The write below still runs because
            // any clamped score is at least 0, and a tie also overwrites and saves.
            newRecord = GameCanvas.heartScore >= bestScore && bestScore > 0;
            if (GameCanvas.heartScore >= bestScore) {
                GameCanvas.writeInt(949 + (4 * ((((GameCanvas.worldIndex << 2) * 3) + (GameCanvas.levelIndex * 3)) + GameCanvas.difficultyLevel)), GameCanvas.heartScore);
                GameCanvas.setByte(1302 + (((GameCanvas.worldIndex << 2) * 3) + (GameCanvas.levelIndex * 3) + GameCanvas.difficultyLevel), GameCanvas.heartLevel);
                GameCanvas.persistSave(true);
            }
            // The opening sequence has an empty title and moves the cursor from y 592 up to 386
            // with command 0 queued.
            GameCanvas.initSequence();
            GameCanvas.setTitle("", "");
            GameCanvas.setBarTarget(326, 396);
            GameCanvas.setCursorPosition(50, 592);
            GameCanvas.setCursorTarget(50, 386);
            GameCanvas.queueCommand(0, 0);
            GameCanvas.startSequence();
            GameCanvas.setAnimating(true);
        }
        if (phase == 1) {
            GameCanvas.pageNumber = GameCanvas.nextAction;
            GameCanvas.stepCursor();
            switch (GameCanvas.pageNumber) {
                case 0:
                    // frameDelta accumulates in page 0. Once more than 2000 ms have passed the
                    // timer resets and page 1 starts.
                    GameCanvas.scratch[0] = (int) (GameCanvas.scratch[0] + GameCanvas.frameDelta);
                    if (GameCanvas.scratch[0] > 2000) {
                        GameCanvas.scratch[0] = 0;
                        GameCanvas.nextAction = 1;
                        break;
                    }
                    break;
                case 1:
                    // count the shown score up until it reaches the final score or a key skips it
                    GameCanvas.scratch[2] += GameCanvas.scratch[3];
                    GameCanvas.scratch[3]++;
                    // A tap is turned into key mask 262176. A skip works only once flashTimer is
                    // 0, and both ends play sound 6.
                    if (GameCanvas.takeReleased() != -1) {
                        GameCanvas.setKeysPressed(262176);
                    }
                    if (GameCanvas.scratch[2] >= GameCanvas.heartScore || ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && GameCanvas.flashTimer == 0)) {
                        GameCanvas.scratch[2] = GameCanvas.heartScore;
                        GameCanvas.nextAction = 2;
                        GameCanvas.playSound(6);
                        break;
                    }
                    break;
                case 2:
                    // Sound stage values: 0 plays sound 1 once, 1 waits for scratch[6] to reach
                    // 1000 and then plays the rank sound, and 2 means done. Ranks outside 0..5 get
                    // no rank sound.
                    if (GameCanvas.scratch[5] == 0) {
                        GameCanvas.playSound(1);
                        GameCanvas.scratch[5] = 1;
                    } else if (GameCanvas.scratch[5] == 1) {
                        GameCanvas.scratch[6] = (int) (GameCanvas.scratch[6] + GameCanvas.frameDelta);
                        if (GameCanvas.scratch[6] >= 1000 && GameCanvas.scratch[5] == 1) {
                            GameCanvas.scratch[5] = 2;
                            switch (GameCanvas.heartLevel) {
                                case 0:
                                case 1:
                                    GameCanvas.playSound(4);
                                    break;
                                case 2:
                                case 3:
                                    GameCanvas.playSound(3);
                                    break;
                                case 4:
                                case 5:
                                    GameCanvas.playSound(2);
                                    break;
                            }
                        }
                    }
                    // The page timer runs beside the sound stages. After 2000 ms it resets to 0
                    // and moves to page 3 whether or not the rank sound has played.
                    GameCanvas.scratch[0] = (int) (GameCanvas.scratch[0] + GameCanvas.frameDelta);
                    if (GameCanvas.scratch[0] > 2000) {
                        GameCanvas.scratch[0] = 0;
                        GameCanvas.nextAction = 3;
                        break;
                    }
                    break;
                case 3:
                    // The dialog is built only once. scratch[0] is 0 on entry because state 2
                    // reset it.
                    if (GameCanvas.scratch[0] == 0) {
                        GameCanvas.initSequence();
                        // The record title is used only for heartLevel 0 to 2. Otherwise the text
                        // is strings[141 + 3 * level + r], with r from 0 to 2 because the masked
                        // random value is never negative. Level 2 picks from 147 to 149.
                        if (newRecord && (GameCanvas.heartLevel == 0 || GameCanvas.heartLevel == 1 || GameCanvas.heartLevel == 2)) {
                            GameCanvas.setTitle("", GameCanvas.strings[642]);
                        } else {
                            GameCanvas.setTitle("", GameCanvas.strings[141 + (3 * GameCanvas.heartLevel) + ((GameCanvas.random.nextInt() & 255) % 3)]);
                        }
                        GameCanvas.setCursorPosition(50, 386);
                        // Each heart level queues its own command pair ahead of the final command:
                        // level 0 queues three commands, 1 and 2 share one pair, 3 and 4 another,
                        // and every other level the last.
                        if (GameCanvas.heartLevel == 0) {
                            GameCanvas.queueCommand(3, 1);
                            GameCanvas.queueCommand(6, 1);
                            GameCanvas.queueCommand(0, 0);
                        } else if (GameCanvas.heartLevel == 1 || GameCanvas.heartLevel == 2) {
                            GameCanvas.queueCommand(3, 1);
                            GameCanvas.queueCommand(0, 0);
                        } else if (GameCanvas.heartLevel == 3 || GameCanvas.heartLevel == 4) {
                            GameCanvas.queueCommand(5, 1);
                            GameCanvas.queueCommand(2, 0);
                        } else {
                            GameCanvas.queueCommand(4, 1);
                            GameCanvas.queueCommand(1, 0);
                        }
                        GameCanvas.startSequence();
                        GameCanvas.setAnimating(true);
                        GameCanvas.scratch[0] = GameCanvas.scratch[0] + 1;
                    }
                    // The page moves to 4 right after, so the dialog code runs on one update per
                    // visit.
                    GameCanvas.nextAction = 4;
                    break;
                case 4:
                    // Page 4 waits for a key or a tap once flashTimer is 0. When checkUnlocks
                    // reports true it goes to page 6 before the state can advance.
                    if (GameCanvas.takeReleased() != -1) {
                        GameCanvas.setKeysPressed(262176);
                    }
                    if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && GameCanvas.flashTimer == 0) {
                        if (GameCanvas.checkUnlocks()) {
                            GameCanvas.nextAction = 6;
                            break;
                        }
                        if (GameCanvas.saveData[1290] == 1) {
                            GameCanvas.advanceState();
                            break;
                        }
                        if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && GameCanvas.flashTimer == 0) {
                            GameCanvas.advanceState();
                        }
                    }
                    break;
                case 5:
                    // The quiz page advances the state once updateQuiz returns true.
                    if (GameCanvas.updateQuiz()) {
                        GameCanvas.advanceState();
                        break;
                    }
                    break;
                case 6:
                    // Page 6 shows help until a key or a tap arrives with flashTimer at 0.
                    if (GameCanvas.takeReleased() != -1) {
                        GameCanvas.setKeysPressed(262176);
                    }
                    if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && GameCanvas.flashTimer == 0) {
                        GameCanvas.advanceState();
                        break;
                    }
                    break;
                case 7:
                    // Page 7 sets up the quiz at text page 0 and quiz stage 2 with its own
                    // sequence, then hands over to page 5 on the next update.
                    GameCanvas.textPage = 0;
                    GameCanvas.nextAction = 5;
                    GameCanvas.quizStage = 2;
                    GameCanvas.initSequence();
                    GameCanvas.setBarTarget(25, 160);
                    GameCanvas.setCursorPosition(0, 300);
                    GameCanvas.setCursorTarget(60, 300);
                    GameCanvas.queueCommand(7, 1);
                    GameCanvas.queueCommand(8, 1);
                    GameCanvas.queueCommand(0, 0);
                    GameCanvas.startSequence();
                    break;
            }
        }
        if (phase == 2) {
            // Pages 0 to 4 paint the result panel, 5 and 7 the quiz and 6 the help. Parts of the
            // panel appear as the page number grows.
            if (GameCanvas.pageNumber <= 4) {
                GameCanvas.drawLabelBar(GameCanvas.gfx, GameCanvas.strings[38]);
                GameCanvas.gfx.setColor(MenuScreen.panelColor);
                GameCanvas.gfx.fillRect(0, 49, 240, 63);
                GameCanvas.gfx.setColor(16777215);
                GameCanvas.gfx.fillRect(0, 50, 240, 1);
                GameCanvas.gfx.fillRect(0, 110, 240, 1);
                GameCanvas.menuCards[0].setPaletteIndex(6);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[83], 40, 58, 0);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[84], 40, 76, 0);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[85], 40, 94, 0);
                // The counts are right-aligned at x 180, and the "%" sign follows one pixel to
                // their right.
                GameCanvas.menuCards[0].drawNumber(GameCanvas.gfx, GameCanvas.hitCount, 180, 58, Graphics.TOP | Graphics.RIGHT);
                GameCanvas.menuCards[0].drawNumber(GameCanvas.gfx, GameCanvas.missCount, 180, 76, Graphics.TOP | Graphics.RIGHT);
                GameCanvas.menuCards[0].drawNumber(GameCanvas.gfx, GameCanvas.scratch[1], 180, 94, Graphics.TOP | Graphics.RIGHT);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, "%", 181, 94, 0);
                // From page 1 the counted-up score shows, with a highlight line as wide as its
                // caption, centred at x 60.
                if (GameCanvas.pageNumber >= 1) {
                    GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[86], 60, 146, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.menuCards[0].drawNumber(GameCanvas.gfx, GameCanvas.scratch[2], 60, 159, Graphics.HCENTER | Graphics.TOP);
                    GameCanvas.gfx.setColor(MenuScreen.highlightColor);
                    GameCanvas.gfx.fillRect(60 - (GameCanvas.scratch[4] >> 1), 157, GameCanvas.scratch[4], 1);
                }
                // From page 2 the rank shows. Level 0 draws glyph 1 in palette 1. Higher levels
                // draw glyph 0 and overlay levelCards[0] glyph level - 1.
                if (GameCanvas.pageNumber >= 2) {
                    if (GameCanvas.heartLevel == 0) {
                        GameCanvas.levelCards[1].setPaletteIndex(1);
                        GameCanvas.levelCards[1].drawGlyphs(GameCanvas.gfx, 1, 180, 157, 0, 0, 0);
                    } else {
                        GameCanvas.levelCards[1].setPaletteIndex(0);
                        GameCanvas.levelCards[1].drawGlyphs(GameCanvas.gfx, 0, 180, 157, 0, 0, 0);
                        GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, GameCanvas.heartLevel - 1, 180, 157, 0, 0, 0);
                    }
                }
            } else if (GameCanvas.pageNumber == 5 || GameCanvas.pageNumber == 7) {
                GameCanvas.drawLabelBar(GameCanvas.gfx, GameCanvas.strings[39]);
                GameCanvas.drawQuiz();
            } else if (GameCanvas.pageNumber == 6) {
                GameCanvas.drawLabelBar(GameCanvas.gfx, "");
                GameCanvas.drawHelp();
            }
            // The title is drawn on every page but 5. The blinking prompt appears from page 3 on,
            // except on page 5.
            if (GameCanvas.pageNumber != 5) {
                GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 90);
            }
            if (GameCanvas.pageNumber != 5 && GameCanvas.pageNumber >= 3) {
                GameCanvas.menuCards[0].setPaletteIndex(6);
                GameCanvas.drawBlink(GameCanvas.menuCards[0], 120, 393, Graphics.HCENTER | Graphics.TOP);
            }
        }
        if (phase == 3) {
            // Release drops the glyph resource and sets the game type, world, level and difficulty
            // to -1.
            GameCanvas.menuCards[17] = null;
            GameCanvas.gameType = -1;
            GameCanvas.worldIndex = -1;
            GameCanvas.levelIndex = -1;
            GameCanvas.difficultyLevel = -1;
            GameCanvas.setAnimating(false);
            GameCanvas.setAnimating(false);
        }
    }

    /**
     * Adds touch regions 0 and 1 as two 220 by 41 buttons at y 88 and 141 when remove is false.
     * When it is true, the same two regions are removed.
     */
    static void setTwoButtonTouchAreas(boolean remove) {
        if (remove) {
            GameCanvas.removeTouchRegion(0);
            GameCanvas.removeTouchRegion(1);
        } else {
            GameCanvas.addTouchRegion(10, 88, 220, 41, 0);
            GameCanvas.addTouchRegion(10, 141, 220, 41, 1);
        }
    }

    /**
     * Paints the left score, the running total and a blinking arrow, and grows slideX once
     * scratch[14] plus scratch[15] equals scratch[13]. Both scores move left by the lagged offset.
     */
    static void animateSlide(boolean drawLeft, boolean drawRight) {
        // The offset lags slideX by 18 px and never goes below 0, so the scores stay put until
        // slideX passes 18.
        int offset = slideX - 18;
        if (offset < 0) {
            offset = 0;
        }
        // start sliding once both counters have added up to the total, accelerating each frame
        if (GameCanvas.scratch[14] + GameCanvas.scratch[15] == GameCanvas.scratch[13] && slideX < 240) {
            // Integer steps: from 0 the sequence runs 0, 1, 2, 3, 4, 5, 7, 9, 11, 14, 17, 21,
            // because slideX * 20 / 100 * 20 / 18 stays 0 until slideX reaches 5. The 240 check
            // comes before the step, so the last step can go past 240.
            slideX += slideX * 20 / 100 * 20 / 18;
            slideX++;
        }
        if (drawLeft) {
            // The left score starts at x 60 and keeps moving left with no stop.
            int leftX = 60 - offset;
            GameCanvas.drawScore(leftX, 216, GameCanvas.scratch[14], false);
        }
        if (drawRight) {
            int rightX = 180 - offset;
            // The right-hand total starts at x 180 and stops at 120. Sound 7 plays the first time
            // it stops, unless endSoundPlayed is already set.
            if (rightX < 120) {
                rightX = 120;
                if (!endSoundPlayed) {
                    endSoundPlayed = true;
                    GameCanvas.playSound(7);
                }
            }
            GameCanvas.drawScore(rightX, 216, GameCanvas.scratch[14] + GameCanvas.scratch[15], false);
        }
        if (GameCanvas.pageNumber == 4) {
            // The arrow shows only while the slide has not started, and only when scratch[10]
            // is a multiple of 3, so it blinks.
            if (GameCanvas.scratch[10] % 3 != 0 || slideX != 0) {
                return;
            }
            GameCanvas.menuCards[10].setPaletteIndex(0);
            GameCanvas.menuCards[10].drawGlyphs(GameCanvas.gfx, 2, 120, 216, 0, 0, 0);
        }
    }
}
