/**
 * Screen state lives in static fields. Phase 0 does not reset fields such as introShown,
 * slideOffset and slideX, so they keep their values from an earlier visit.
 */
public final class ScreenHandlers {
    private static int[] colorTable = {18293, 6858447, 10303048, 16619433, 10653704, 13221218, 1079149, 6145210, 65535, 7967};
    private static int savedIndex;
    private static int savedOffset;
    private static int stepCount = 15;
    private static int[] thresholds = {2, 2, 8, 64, 512};
    private static int choice;
    static boolean enabled;
    private static String[] labels;
    private static String[] values;
    private static int subPage;
    private static String caption;
    private static int slideOffset;
    private static String message;
    private static int gradeIndex;
    private static int rankPoints;
    private static int nextPage;
    private static int frameIndex;
    private static boolean introShown;
    private static boolean newRecordd;
    private static int bestScored;
    private static boolean endSoundPlayed;
    private static int slideX;

    // phase 0: set up, 1: update, 2: paint, 3: release
    public static void statsScreen(int phase) {
        if (phase == 0) {
            Game.musicStarted = false;
            Game.sprites[17] = new Animation(Game.loadResource(22, true), 0);
            frameIndex = 0;
            subPage = 0;
            message = Game.loadString(16);
            // The entry is picked by saveData[1243] in steps of six. The grade is (points + 1) / 5
            // - 1, so 0..3 points give -1 (the "none" entry), 4..8 give 0 and 9..13 give 1.
            gradeIndex = ((rankPoints = Game.saveData[1189 + (Game.saveData[1243] * 6) + 5]) + 1) / 5;
            gradeIndex--;
            Game.updateClock();
            Game.computeStatistics();
            Game.gamesPlayedText = new StringBuffer().append("").append(Game.gamesPlayed).toString();
            int hours = Game.playTimeSeconds / 3600;
            int minutes = (Game.playTimeSeconds % 3600) / 60;
            int seconds = (Game.playTimeSeconds % 3600) % 60;
            // Each part is padded to two digits. For example, 3725 seconds gives "01:02:05".
            Game.playTimeText = new StringBuffer().append(hours < 10 ? "0" : "").append(hours).append(":").append(minutes < 10 ? "0" : "").append(minutes).append(":").append(seconds < 10 ? "0" : "").append(seconds).toString();
            Game.winRateText = Game.gamesPlayed == 0 ? "0%" : new StringBuffer().append((Game.gamesWon * 100) / Game.gamesPlayed).append("%").toString();
            // The average is split at the thousands. A total of 25500 over 2 games gives 12750,
            // shown as "12,750" followed by texts[636].
            Game.averageDistanceText = new StringBuffer().append(Game.gamesPlayed == 0 ? "0" : new StringBuffer().append(Game.gamesPlayed == 0 ? 0 : Game.totalDistance / Game.gamesPlayed / 1000).append(",").append(Game.gamesPlayed == 0 ? 0 : (Game.totalDistance / Game.gamesPlayed) % 1000).toString()).append(" ").append(Game.texts[636]).toString();
            // texts[637] is the "none" text. It is used when the count is zero, and it is also
            // used for grade -1 below.
            Game.favouriteText = Game.favouriteCount == 0 ? Game.texts[637] : Game.texts[62 + Game.favouriteIndex];
            Game.bestText = Game.bestCount == 0 ? Game.texts[637] : Game.texts[0 + Game.bestIndex];
            // Each label pairs with the value at the same index. Page 0 shows entries 0..4 and
            // page 1 shows entries 5..7, so the order of the indices matters and the order of the
            // assignments does not.
            labels = new String[8];
            labels[0] = Game.texts[627];
            labels[2] = Game.texts[628];
            labels[1] = Game.texts[629];
            labels[5] = Game.texts[630];
            labels[6] = Game.texts[631];
            labels[7] = Game.texts[632];
            labels[3] = Game.texts[633];
            labels[4] = Game.texts[634];
            values = new String[8];
            values[0] = Game.profileText;
            values[2] = Game.recordText;
            values[1] = Game.playTimeText;
            values[5] = Game.gamesPlayedText;
            values[6] = Game.winRateText;
            values[7] = Game.averageDistanceText;
            values[3] = Game.favouriteText;
            values[4] = Game.bestText;
            Game.screenData = new int[3];
            Game.menuTexts = new String[15];
            Game.setSoftKeys(-2, -5);
            Game.startFade(0, 4, 0, 255);
            // Page 0 fills the menu texts on the next update and then moves to page 1.
            nextPage = 0;
        }
        if (phase == 1) {
            slideOffset++;
            Game.updateClock();
            // A nextState set during an update takes effect at the start of the next one.
            Game.state = Game.nextState;
            Game.updateInput();
            int row = 0;
            int column = 0;
            switch (nextPage) {
                case 0:
                    // Menu texts 4..7 are drawn as buttons 0..3, and their order matches the
                    // choice values handled below.
                    Game.menuTexts[4] = Game.texts[639];
                    Game.menuTexts[6] = Game.texts[28];
                    Game.menuTexts[5] = Game.texts[640];
                    Game.menuTexts[7] = Game.texts[36];
                    Game.setSoftKeys(-2, -5);
                    resetSelection(false);
                    nextPage = 1;
                    break;
                case 1:
                    choice = Game.menuSelection;
                    if (!introShown) {
                        resetSelection(false);
                        introShown = true;
                    }
                    int hovered = Game.getHoveredItem();
                    // A hover value of 12345 is handled like no hover, and below it also blocks
                    // the tap.
                    if (hovered == -1 || hovered == 12345) {
                        Game.hoveredItem = -1;
                        Game.pointerActive = false;
                    } else {
                        Game.hoveredItem = hovered;
                        Game.pointerActive = true;
                    }
                    int tapped = Game.getTappedItem();
                    if (tapped != -1 && hovered != 12345) {
                        Game.menuSelection = tapped;
                        choice = tapped;
                        Game.pointerActive = true;
                        // The tap is fed in as key mask 262176 before the confirm check runs, so a
                        // tap and a key press go down the same path.
                        Game.pressKeys(262176);
                    }
                    // Back is tested before confirm, so it wins when both arrive in one update.
                    if (Game.softKey == 1) {
                        Game.nextState = 0;
                        Game.returnToMainMenu();
                        Game.musicStarted = false;
                        resetSelection(true);
                        break;
                    } else if (Game.isConfirmPressed()) {
                        Game.musicStarted = false;
                        Game.playSound(3);
                        // Choice 0 opens the grade page (3), choice 1 opens the statistics page
                        // (2), and choices 2 and 3 switch screens.
                        if (choice == 2) {
                            Game.changeScreen(8);
                            resetSelection(true);
                            break;
                        } else if (choice == 3) {
                            Game.changeScreen(9);
                            resetSelection(true);
                            break;
                        } else if (choice == 1) {
                            nextPage = 2;
                            Game.setSoftKeys(-2, -5);
                            resetSelection(true);
                            drawButtons2(false);
                            break;
                        } else if (choice == 0) {
                            nextPage = 3;
                            Game.setSoftKeys(-2, -5);
                            resetSelection(true);
                            break;
                        }
                    }
                    break;
                case 2:
                    int hoveredOnPage = Game.getHoveredItem();
                    if (hoveredOnPage == -1 || hoveredOnPage == 12345) {
                        Game.hoveredItem = -1;
                        Game.pointerActive = false;
                    } else {
                        Game.hoveredItem = hoveredOnPage;
                        Game.pointerActive = true;
                    }
                    int tappedOnPage = Game.getTappedItem();
                    if (tappedOnPage != -1 && hoveredOnPage != 12345) {
                        // Tapping item 0 acts as the left mask and tapping item 1 as the right
                        // mask.
                        if (tappedOnPage == 0) {
                            Game.pressKeys(32784);
                        } else if (tappedOnPage == 1) {
                            Game.pressKeys(65600);
                        }
                    }
                    if ((Game.keysPressed | Game.keysRepeated) != 0) {
                        if ((Game.keysPressed & 32784) != 0) {
                            Game.playSound(3);
                            subPage--;
                        } else if ((Game.keysPressed & 65600) != 0) {
                            Game.playSound(3);
                            subPage++;
                        }
                    }
                    // Two sub-pages, wrapping in both directions.
                    if (subPage > 1) {
                        subPage = 0;
                    } else if (subPage < 0) {
                        subPage = 1;
                    }
                    if (Game.softKey == 1) {
                        nextPage = 0;
                        drawButtons2(true);
                        break;
                    }
                    break;
                case 3:
                    // left and right step through the grades, down to the "none" entry at -1
                    if (Game.keyInputEnabled && ((Game.keysPressed & 32784) != 0 || (Game.keysPressed & 65600) != 0)) {
                        if ((Game.keysPressed & 32784) != 0) {
                            // Left stops at -1 and right stops at 20, which keeps texts[gradeIndex
                            // + 486] within 486..506 and the sprites[17] frame within 0..20.
                            if (gradeIndex >= 0) {
                                gradeIndex--;
                            }
                        } else if ((Game.keysPressed & 65600) != 0 && gradeIndex < 20) {
                            gradeIndex++;
                        }
                        // All key state is cleared so that one press moves exactly one grade. The
                        // break also skips the back check for this update.
                        Game.keysRepeated = 0;
                        Game.keysPressed = 0;
                        Game.keysUp = 0;
                        Game.keysDown = 0;
                        Game.rawKeyState = 0;
                        Game.rawKeyCode = 0;
                        break;
                    }
                    if (Game.softKey == 1) {
                        nextPage = 0;
                    }
                    break;
            }
            // Any path that cleared musicStarted, including phase 0, restarts sound 0 at the end
            // of the same update.
            if (!Game.musicStarted) {
                Game.musicStarted = true;
                Game.playSound(0);
            }
        }
        if (phase == 2) {
            Game.paintBackground(0);
            Game.graphics.setClip(0, 0, 240, 432);
            int unusedIndex = 0;
            Game.sprites[0].setPalette(6);
            Game.sprites[0].drawString(Game.graphics, Game.headerText, 238, 8, 24);
            Game.graphics.setClip(0, 25, 240, 407);
            Game.backgroundSprites[0].setPalette(0);
            Game.backgroundSprites[0].drawFrame(Game.graphics, 0, 120, 216, 0, 0, 0);
            drawBand(9151709, 27, 64, false);
            // day icon from 7:00 to 19:59, night icon otherwise
            Game.sprites[16].drawFrame(Game.graphics, (Game.clockHour < 7 || Game.clockHour >= 20) ? 1 : 0, 7, 28, 0, 0, 0);
            // The hour is unpadded and the minute is padded, as in "9:05". The colon is on for 9
            // updates and off for 9.
            caption = new StringBuffer().append(Game.clockHour).append(slideOffset % 18 < 9 ? ":" : " ").append(Game.clockMinute < 10 ? new StringBuffer().append("0").append(Game.clockMinute).toString() : new StringBuffer().append("").append(Game.clockMinute).toString()).toString();
            Game.sprites[0].drawString(Game.graphics, caption, 48, 45, 6);
            switch (nextPage) {
                case 0:
                default:
                    break;
                case 1:
                    Game.sprites[0].drawString(Game.graphics, Game.texts[26], 235, 45, 10);
                    int buttonY = 90;
                    int item = 0;
                    while (item < 4) {
                        if (item == Game.hoveredItem) {
                            Game.drawMenuButton(120, buttonY, 0, true);
                        } else {
                            Game.drawMenuButton(120, buttonY, 0, false);
                        }
                        int unusedOffset = 0;
                        Game.sprites[0].drawString(Game.graphics, Game.menuTexts[item + 4], 120, buttonY + 16, 17);
                        item++;
                        buttonY += 53;
                    }
                    break;
                case 2:
                    Game.sprites[0].drawString(Game.graphics, Game.texts[640], 235, 45, 10);
                    int lineY = 84;
                    int fontIndex = 0;
                    Game.sprites[0].setPalette(6);
                    Game.sprites[10].setPalette(0);
                    Game.sprites[0].drawString(Game.graphics, new StringBuffer().append(subPage + 1).append(" / ").append(2).toString(), 120, 422, 3);
                    Game.drawArrow(Game.sprites[10], 3, 10, 216, -1, 0, 8);
                    Game.drawArrow(Game.sprites[10], 2, 230, 216, 1, 0, 8);
                    if (subPage == 0) {
                        int entry = 0;
                        while (entry < 5) {
                            // An extra 20 px gap separates the fourth entry from the first three.
                            if (entry == 3) {
                                lineY += 20;
                            }
                            Game.sprites[fontIndex].setPalette(6);
                            Game.sprites[fontIndex].drawString(Game.graphics, labels[entry], 14, lineY, 20);
                            int valueY = lineY + 20;
                            Game.sprites[fontIndex].setPalette(8);
                            Game.sprites[fontIndex].drawString(Game.graphics, values[entry], 14, valueY, 20);
                            // The next label goes below the value by the font height, lineGap and
                            // 5 px.
                            lineY = valueY + Animation.lineGap + Game.sprites[fontIndex].getFontHeight() + 5;
                            entry++;
                        }
                        break;
                    } else if (subPage == 1) {
                        int entry = 5;
                        while (entry < 8) {
                            Game.sprites[fontIndex].setPalette(6);
                            Game.sprites[fontIndex].drawString(Game.graphics, labels[entry], 14, lineY, 20);
                            int valueY = lineY + 20;
                            Game.sprites[fontIndex].setPalette(8);
                            Game.sprites[fontIndex].drawString(Game.graphics, values[entry], 14, valueY, 20);
                            lineY = valueY + Animation.lineGap + Game.sprites[fontIndex].getFontHeight() + 5;
                            entry++;
                        }
                        break;
                    }
                    break;
                case 3:
                    Game.sprites[0].drawString(Game.graphics, Game.texts[639], 235, 45, 10);
                    Game.sprites[0].drawString(Game.graphics, message, 120, 89, 17);
                    if (gradeIndex < 0) {
                        Game.sprites[0].drawWrappedString(Game.graphics, new StringBuffer().append(Game.texts[638]).append("|").append(Game.texts[637]).toString(), 120, 196, 214, 432, 0, true);
                        break;
                    } else {
                        Game.sprites[17].drawFrame(Game.graphics, gradeIndex, 120, 142, 0, 0, 0);
                        Game.sprites[14].drawAnimationFrame(Game.graphics, 3, frameIndex, 50, 100, 0, 0, 0);
                        Game.sprites[14].drawAnimationFrame(Game.graphics, 3, frameIndex, 190, 100, 0, 0, 0);
                        // Frames cycle 0..4 and advance once per paint.
                        frameIndex++;
                        if (frameIndex > 4) {
                            frameIndex = 0;
                        }
                        Game.sprites[0].drawWrappedString(Game.graphics, new StringBuffer().append(Game.texts[638]).append("|").append(Game.texts[gradeIndex + 486]).toString(), 120, 196, 214, 432, 0, true);
                        break;
                    }
            }
            Game.paintSoftKeys();
        }
        if (phase == 3) {
            Game.musicStarted = false;
            // This releases the grade sprite loaded in phase 0.
            Game.sprites[17] = null;
        }
    }

    // phase 0: set up, 1: update, 2: paint, 3: release
    public static void resultScreen(int phase) {
        if (phase == 0) {
            Game.sprites[17] = new Animation(Game.loadResource(22, true), 0);
            // screenData slots: 0 is the phase timer, 1 the hit percentage, 2 the shown score, 3
            // the count-up step, 4 the caption width, 5 the sound stage and 6 the sound timer.
            Game.screenData = new int[7];
            Game.screenData[0] = 0;
            Game.screenData[2] = 0;
            Game.screenData[3] = 1;
            // The score is clamped before it is compared with the stored best or written.
            if (Game.score < 0) {
                Game.score = 0;
            }
            Game.screenData[1] = 0;
            if (Game.hitCount + Game.missCount > 0) {
                // The percentage is truncated, so 7 hits and 3 misses give 70. It stays 0 when
                // there were no shots, which avoids dividing by zero.
                Game.screenData[1] = (Game.hitCount * 100) / (Game.hitCount + Game.missCount);
            }
            Game.sprites[7].measureString(Game.texts[86]);
            Game.screenData[4] = Animation.lastStringWidth;
            Game.nextState = 0;
            Game.saveGameState();
            Game.screenData[5] = 0;
            Game.screenData[6] = 0;
            // Each mode, course and level has its own 4-byte record slot: slot = mode*12 +
            // course*3 + level. For example, mode 1, course 2, level 1 gives 12 + 6 + 1 = 19, so
            // the score is at 949 + 76 = 1025 and the rank byte at 1302 + 19 = 1321. Slots stay
            // distinct only while level is 0..2 and course is 0..3.
            bestScored = Game.readRecordInt(949 + (4 * ((((Game.selectedMode << 2) * 3) + (Game.selectedCourse * 3)) + Game.selectedLevel)));
            // A score only counts as a new record when an earlier best above zero existed, so a
            // first score in an empty slot is saved without the flag. A tie counts and is written
            // again.
            newRecordd = Game.score >= bestScored && bestScored > 0;
            if (Game.score >= bestScored) {
                Game.writeRecordInt(949 + (4 * ((((Game.selectedMode << 2) * 3) + (Game.selectedCourse * 3)) + Game.selectedLevel)), Game.score);
                Game.writeRecordByte(1302 + (((Game.selectedMode << 2) * 3) + (Game.selectedCourse * 3) + Game.selectedLevel), Game.rank);
                Game.saveRecords(true);
            }
            Game.clearDialog();
            Game.setDialogText("", "");
            Game.setDialogSize(326, 396);
            Game.setDialogOrigin(50, 592);
            Game.setDialogTextOrigin(50, 386);
            Game.addDialogButton(0, 0);
            Game.layoutDialog();
            Game.setDialogVisible(true);
        }
        if (phase == 1) {
            Game.state = Game.nextState;
            Game.updateTimers();
            int counter = 0;
            switch (Game.state) {
                case 0:
                    // The timer is reset when moving on, so state 2 can count from 0 again.
                    Game.screenData[0] = (int) (Game.screenData[0] + Game.frameDelta);
                    if (Game.screenData[0] > 2000) {
                        Game.screenData[0] = 0;
                        Game.nextState = 1;
                        break;
                    }
                    break;
                case 1:
                    // count the shown score up until it reaches the final score or a key skips it
                    Game.screenData[2] += Game.screenData[3];
                    Game.screenData[3]++;
                    if (Game.getTappedItem() != -1) {
                        Game.pressKeys(262176);
                    }
                    if (Game.screenData[2] >= Game.score || ((Game.keysPressed | Game.keysRepeated) != 0 && Game.inputDelay == 0)) {
                        Game.screenData[2] = Game.score;
                        Game.nextState = 2;
                        Game.playSound(6);
                        break;
                    }
                    break;
                case 2:
                    // Sound stage values: 0 plays sound 1 once, 1 waits for screenData[6] to reach
                    // 1000 and then plays the rank sound, and 2 means done. Ranks outside 0..5 get
                    // no rank sound.
                    if (Game.screenData[5] == 0) {
                        Game.playSound(1);
                        Game.screenData[5] = 1;
                    } else if (Game.screenData[5] == 1) {
                        Game.screenData[6] = (int) (Game.screenData[6] + Game.frameDelta);
                        if (Game.screenData[6] >= 1000 && Game.screenData[5] == 1) {
                            Game.screenData[5] = 2;
                            switch (Game.rank) {
                                case 0:
                                case 1:
                                    Game.playSound(4);
                                    break;
                                case 2:
                                case 3:
                                    Game.playSound(3);
                                    break;
                                case 4:
                                case 5:
                                    Game.playSound(2);
                                    break;
                            }
                        }
                    }
                    // Both timers start together, so the rank sound at 1000 comes before the move
                    // to state 3 after 2000.
                    Game.screenData[0] = (int) (Game.screenData[0] + Game.frameDelta);
                    if (Game.screenData[0] > 2000) {
                        Game.screenData[0] = 0;
                        Game.nextState = 3;
                        break;
                    }
                    break;
                case 3:
                    // The dialog is built only once. screenData[0] is 0 on entry because state 2
                    // reset it.
                    if (Game.screenData[0] == 0) {
                        Game.clearDialog();
                        // The new-record text is only used for ranks 0..2. Every other case picks
                        // one of three texts per rank at 141 + 3*rank. Masking with 255 keeps the
                        // random value non-negative, so the remainder is 0..2. Rank 2, for
                        // example, gives 147..149.
                        if (newRecordd && (Game.rank == 0 || Game.rank == 1 || Game.rank == 2)) {
                            Game.setDialogText("", Game.texts[642]);
                        } else {
                            Game.setDialogText("", Game.texts[141 + (3 * Game.rank) + ((Game.random.nextInt() & 255) % 3)]);
                        }
                        Game.setDialogOrigin(50, 386);
                        if (Game.rank == 0) {
                            Game.addDialogButton(3, 1);
                            Game.addDialogButton(6, 1);
                            Game.addDialogButton(0, 0);
                        } else if (Game.rank == 1 || Game.rank == 2) {
                            Game.addDialogButton(3, 1);
                            Game.addDialogButton(0, 0);
                        } else if (Game.rank == 3 || Game.rank == 4) {
                            Game.addDialogButton(5, 1);
                            Game.addDialogButton(2, 0);
                        } else {
                            Game.addDialogButton(4, 1);
                            Game.addDialogButton(1, 0);
                        }
                        Game.layoutDialog();
                        Game.setDialogVisible(true);
                        Game.screenData[0] = Game.screenData[0] + 1;
                    }
                    Game.nextState = 4;
                    break;
                case 4:
                    if (Game.getTappedItem() != -1) {
                        Game.pressKeys(262176);
                    }
                    if ((Game.keysPressed | Game.keysRepeated) != 0 && Game.inputDelay == 0) {
                        // The ranking check comes first, so a new ranking shows the ranking screen
                        // before leaving.
                        if (Game.isNewRanking()) {
                            Game.nextState = 6;
                            break;
                        }
                        if (Game.saveData[1290] == 1) {
                            Game.leaveResults();
                            break;
                        }
                        if ((Game.keysPressed | Game.keysRepeated) != 0 && Game.inputDelay == 0) {
                            Game.leaveResults();
                        }
                    }
                    break;
                case 5:
                    if (Game.updateRankingInput()) {
                        Game.leaveResults();
                        break;
                    }
                    break;
                case 6:
                    if (Game.getTappedItem() != -1) {
                        Game.pressKeys(262176);
                    }
                    if ((Game.keysPressed | Game.keysRepeated) != 0 && Game.inputDelay == 0) {
                        Game.leaveResults();
                        break;
                    }
                    break;
                case 7:
                    Game.pendingAction = 0;
                    Game.nextState = 5;
                    Game.inputMode = 2;
                    Game.clearDialog();
                    Game.setDialogSize(25, 160);
                    Game.setDialogOrigin(0, 300);
                    Game.setDialogTextOrigin(60, 300);
                    Game.addDialogButton(7, 1);
                    Game.addDialogButton(8, 1);
                    Game.addDialogButton(0, 0);
                    Game.layoutDialog();
                    break;
            }
        }
        if (phase == 2) {
            // States 0..4 draw the result panel. The score appears from state 1 and the rank from
            // state 2.
            if (Game.state <= 4) {
                Game.paintTitle(Game.graphics, Game.texts[38]);
                Game.graphics.setColor(Game.panelColor);
                Game.graphics.fillRect(0, 49, 240, 63);
                Game.graphics.setColor(16777215);
                Game.graphics.fillRect(0, 50, 240, 1);
                Game.graphics.fillRect(0, 110, 240, 1);
                Game.sprites[0].setPalette(6);
                Game.sprites[0].drawString(Game.graphics, Game.texts[83], 40, 58, 0);
                Game.sprites[0].drawString(Game.graphics, Game.texts[84], 40, 76, 0);
                Game.sprites[0].drawString(Game.graphics, Game.texts[85], 40, 94, 0);
                Game.sprites[0].drawNumber(Game.graphics, Game.hitCount, 180, 58, 24);
                Game.sprites[0].drawNumber(Game.graphics, Game.missCount, 180, 76, 24);
                Game.sprites[0].drawNumber(Game.graphics, Game.screenData[1], 180, 94, 24);
                Game.sprites[0].drawString(Game.graphics, "%", 181, 94, 0);
                if (Game.state >= 1) {
                    Game.sprites[0].drawString(Game.graphics, Game.texts[86], 60, 146, 17);
                    Game.sprites[0].drawNumber(Game.graphics, Game.screenData[2], 60, 159, 17);
                    Game.graphics.setColor(Game.highlightColor);
                    // The underline is centred on x = 60 under the caption, using the width
                    // measured in phase 0.
                    Game.graphics.fillRect(60 - (Game.screenData[4] >> 1), 157, Game.screenData[4], 1);
                }
                if (Game.state >= 2) {
                    // Rank 0 uses its own frame and palette with no letter. Other ranks draw frame
                    // rank - 1 over the plain frame.
                    if (Game.rank == 0) {
                        Game.rankSprites[1].setPalette(1);
                        Game.rankSprites[1].drawFrame(Game.graphics, 1, 180, 157, 0, 0, 0);
                    } else {
                        Game.rankSprites[1].setPalette(0);
                        Game.rankSprites[1].drawFrame(Game.graphics, 0, 180, 157, 0, 0, 0);
                        Game.rankSprites[0].drawFrame(Game.graphics, Game.rank - 1, 180, 157, 0, 0, 0);
                    }
                }
            } else if (Game.state == 5 || Game.state == 7) {
                Game.paintTitle(Game.graphics, Game.texts[39]);
                Game.paintRankingInput();
            } else if (Game.state == 6) {
                Game.paintTitle(Game.graphics, "");
                Game.paintRanking();
            }
            if (Game.state != 5) {
                Game.paintModeBanner(Game.graphics, Game.selectedMode, 90);
            }
            // The continue prompt appears from state 3 onwards, except during ranking input.
            if (Game.state != 5 && Game.state >= 3) {
                Game.sprites[0].setPalette(6);
                Game.paintContinuePrompt(Game.sprites[0], 120, 393, 17);
            }
        }
        if (phase == 3) {
            // The selections are reset to -1 on leaving.
            Game.sprites[17] = null;
            Game.selectedEntry = -1;
            Game.selectedMode = -1;
            Game.selectedCourse = -1;
            Game.selectedLevel = -1;
            Game.setDialogVisible(false);
            Game.freeResources();
        }
    }

    /**
     * The touch areas use ids 0 and 1, and removal must use the same ids.
     */
    private static void drawButtons3(boolean remove) {
        if (remove) {
            Game.removeTouchArea(0);
            Game.removeTouchArea(1);
        } else {
            Game.addTouchArea(10, 88, 220, 41, 0);
            Game.addTouchArea(10, 141, 220, 41, 1);
        }
    }

    private static void animateSlide(boolean drawLeft, boolean drawRight) {
        // The first 18 units of slideX do not move anything.
        int offset = slideX - 18;
        if (offset < 0) {
            offset = 0;
        }
        // start sliding once both counters have added up to the total, accelerating each frame
        if (Game.screenData[14] + Game.screenData[15] == Game.screenData[13] && slideX < 240) {
            // The integer arithmetic makes the step grow with the position. From 0 the sequence
            // runs 1, 2, 3, 4, 5, 7, 9, 11, 14, and it stops once slideX reaches 240.
            slideX += slideX * 20 / 100 * 20 / 18;
            slideX++;
        }
        if (drawLeft) {
            int leftX = 60 - offset;
            Game.drawCounter(leftX, 216, Game.screenData[14], false);
        }
        if (drawRight) {
            int rightX = 180 - offset;
            // The right counter stops at the centre, which it reaches once slideX passes 78. The
            // sound plays only the first time.
            if (rightX < 120) {
                rightX = 120;
                if (!endSoundPlayed) {
                    endSoundPlayed = true;
                    Game.playSound(7);
                }
            }
            int firstValue = Game.screenData[14];
            int totalValue = Game.screenData[13];
            // The right counter shows the running sum of both counters.
            Game.drawCounter(rightX, 216, Game.screenData[14] + Game.screenData[15], false);
        }
        if (Game.state == 4) {
            // The arrow shows only while the slide has not started, and only when screenData[10]
            // is a multiple of 3, so it blinks.
            if (Game.screenData[10] % 3 != 0 || slideX != 0) {
                return;
            }
            Game.sprites[10].setPalette(0);
            Game.sprites[10].drawFrame(Game.graphics, 2, 120, 216, 0, 0, 0);
        }
    }
}
