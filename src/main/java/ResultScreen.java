/**
 * A screen driven through runScreen. All of its state is static and shared between calls.
 */
public final class ResultScreen {

    /**
     * nStage 0 initialises, 1 runs logic, 2 draws and 3 cleans up. Any other value does nothing.
     */
    public static void runScreen(int nStage) {
        // initialization
        if (nStage == 0) {
            GameCore.sprites[17] = new Animation(GameCore.loadResource(22, true), 0);
            scoreOffset = 0;
            chosenItem = 0;
            firstFrame = true;
            endSoundPlayed = false;
            canRetry = true;
            if (GameCore.extraSprites == null) {
                GameCore.extraSprites = new Animation[1];
            }
            GameCore.extraSprites[0] = new Animation(GameCore.loadResource(23, true), 0);
            GameCore.extraSprites[0].setMode(1, true);
            autoSave = true;

            GameCore.menuCursor = 0;
            GameCore.nextState = 5;
            GameCore.buttonColumns = 2;
            GameCore.clearButtons();
            GameCore.setButtonArea(25, 160);
            GameCore.setFirstButtonPos(60, 300);
            GameCore.setSecondButtonPos(60, 300);
            GameCore.addButton(7, 1);
            GameCore.addButton(8, 1);
            GameCore.addButton(0, 0);
            GameCore.finishButtons();
            if (!initialized) {

                // The hour count is cast to int before the final division by 24, so 86,400,000 ms
                // gives 24 hours and day 1. currentTimeMillis counts from the UTC epoch, so days
                // turn over at UTC midnight.
                GameCore.storeValue(1362, GameCore.profileValue);
                // days since the epoch
                GameCore.storeInt(1495, (int) (System.currentTimeMillis() / 1000 / 60 / 60) / 24);
                GameCore.saveGame(true);
            }

            // Fresh arrays zero every vars entry and label from the previous visit.
            GameCore.vars = new int[41];
            GameCore.labels = new String[5];
            GameCore.vars[0] = 0;
            GameCore.vars[1] = 1;
            // This overrides the 5 set above, so state 4 is the one entered.
            GameCore.nextState = 4;
            GameCore.enterState();
            GameCore.progressTime = 0;

            GameCore.vars[10] = GameCore.vars[2] = GameCore.vars[3] = GameCore.vars[4] = 0;

            // find max score
            for (int i = 0; i < 5; i++) {
                if (GameCore.vars[4] < GameCore.scores[i]) {
                    GameCore.vars[4] = GameCore.scores[i];
                }
            }

            // vars[9] divides a score into a bar height. Above 1500 the tallest bar is about 120
            // px; for example, a max of 2400 gives a divisor of 20. Otherwise the axis is fixed at
            // 1500 and 1500 / 12 = 125 px. Either way the divisor is at least 12.
            if (GameCore.vars[4] > 1500) {
                GameCore.vars[9] = GameCore.vars[4] / 120;
            } else {
                GameCore.vars[4] = 1500;
                GameCore.vars[9] = 12;
            }

            // copy names to labels
            GameCore.labels[0] = GameCore.texts[68];
            GameCore.labels[1] = GameCore.texts[69];
            GameCore.labels[2] = GameCore.texts[70];
            GameCore.labels[3] = GameCore.texts[71];
            GameCore.labels[4] = GameCore.texts[72];

            if (!initialized) {
                // save last game to history (up to 8 entries of 6 bytes, the oldest is dropped)
                if (GameCore.saveBytes[1243] < 8) {
                    GameCore.saveBytes[1243]++;
                } else {
                    System.arraycopy(GameCore.saveBytes, 1201, GameCore.saveBytes,
                            1195, 7 * 6);
                }

                GameCore.saveBytes[1189 + GameCore.saveBytes[1243] * 6] = GameCore.saveBytes[1189];
                GameCore.saveBytes[1189 + GameCore.saveBytes[1243] * 6 + 1] = GameCore.saveBytes[1189
                        + 1];
                GameCore.saveBytes[1189 + GameCore.saveBytes[1243] * 6 + 2] = GameCore.saveBytes[1189
                        + 2];
                GameCore.saveBytes[1189 + GameCore.saveBytes[1243] * 6 + 3] = GameCore.saveBytes[1189
                        + 3];
                GameCore.saveBytes[1189 + GameCore.saveBytes[1243] * 6 + 4] = GameCore.saveBytes[1189
                        + 4];
                GameCore.saveBytes[1189 + GameCore.saveBytes[1243] * 6 + 5] = 0; // percentage

                GameCore.saveGame(true);
            }

            // sum up scores
            GameCore.vars[18] = GameCore.vars[17] = 0;

            for (int i = 0; i < 5; i++) {
                GameCore.vars[18] += GameCore.saveBytes[1189 + i];
                GameCore.vars[17] += GameCore.scores[i];
            }

            // compare highscore
            final int gamehscore = GameCore.loadInt(1363);

            final int score_now = GameCore.vars[17];

            int avg = 0;
            int last1P = 0;
            int last2P = 0;
            int last3P = 0;

            // Integer average of the five values, for example (60 + 70 + 80 + 90 + 75) / 5 = 75.
            avg = GameCore.vars[18] / 5;

            // The current game occupies slot count, so the previous game is count - 1. This needs
            // count > 1; otherwise the value stays 0.
            if (GameCore.saveBytes[1243] > 1) {
                last1P = GameCore.saveBytes[1189 + (GameCore.saveBytes[1243] - 1) * 6 + 5];
            }
            if (GameCore.saveBytes[1243] > 2) {
                last2P = GameCore.saveBytes[1189 + (GameCore.saveBytes[1243] - 2) * 6 + 5];
            }
            if (GameCore.saveBytes[1243] > 3) {
                last3P = GameCore.saveBytes[1189 + (GameCore.saveBytes[1243] - 3) * 6 + 5];
            }

            GameCore.countGame();

            if (score_now == gamehscore) {
                GameCore.addMessage(GameCore.texts[685]);
            } else if (score_now > gamehscore) {
                GameCore.addMessage(GameCore.texts[686]);
            } else if (avg > last1P) {
                GameCore.addMessage(GameCore.texts[687]);
            }

            // if currently worse than the last game, and that one worse than
            // the game before it, etc.
            if (avg < last1P && last1P < last2P && last2P < last3P) {
                GameCore.addMessage(GameCore.texts[688]);
            } else if (avg < last1P && last1P < last2P) {
                GameCore.addMessage(GameCore.texts[689]);
            } else if (avg < last1P) {
                GameCore.addMessage(GameCore.texts[690]);
            }

            // find lowest and highest score
            soundIndex = 6;
            // These hold the indices of the lowest and highest scores. The strict comparisons keep
            // the first index on ties, and the value stays 6 if no score qualifies.
            priceValue = 6; // 6 means "none"
            lowestScore = Integer.MAX_VALUE;
            highestScore = 0;
            for (int i = 0; i < 5; i++) {
                if (GameCore.scores[i] < lowestScore) {
                    soundIndex = i;
                    lowestScore = GameCore.scores[i];
                }
                if (GameCore.scores[i] > highestScore) {
                    priceValue = i;
                    highestScore = GameCore.scores[i];
                }
            }

            String message = "";

            // Texts 691 to 695 go with the best score and 696 to 700 with the worst. If only the
            // low branch applies the message starts with "|", and if neither applies an empty
            // message is still added.
            if (highestScore > 800) {
                message = GameCore.texts[691 + priceValue];
            }
            if (lowestScore < 600) {
                message = message + "|" + GameCore.texts[696 + soundIndex];
            }

            GameCore.addMessage(message);

            if (!initialized) {
                // store total score and average percentage
                GameCore.storeInt(1363, GameCore.vars[17]);
                GameCore.vars[16] = 0;

                GameCore.saveBytes[1189 + GameCore.saveBytes[1243] * 6 + 5] = (byte) (GameCore.vars[18] / 5);

                GameCore.vars[10] = 0;
                GameCore.saveGame(true);
            }

            // result screen init
            GameCore.vars[14] = GameCore.vars[13] = GameCore.saveBytes[1189 + GameCore.saveBytes[1243] * 6 + 5];
            if (GameCore.saveBytes[1243] > 1) {
                GameCore.vars[14] = GameCore.saveBytes[1189 + (GameCore.saveBytes[1243] - 1) * 6 + 5];
            } else {
                GameCore.vars[14] = 0;
            }
            GameCore.clearButtons();
            GameCore.setTexts("", "");
            GameCore.setButtonArea(326, 396);
            GameCore.setFirstButtonPos(60, 592);
            GameCore.setSecondButtonPos(60, 386);

            GameCore.addButton(0, 0);
            GameCore.finishButtons();
            GameCore.showButtons(true);

            firstVisit = 0;
            slideX = 0;
            // When initialized is set, this goes straight to state 10 and clears the flag.
            if (initialized) {
                GameCore.nextState = 10;
                GameCore.leaveState();
                drawButtons3(false);
                initialized = false;
            }
        }

        // logic
        if (nStage == 1) {
            if (GameCore.state != GameCore.nextState) {
                GameCore.state = GameCore.nextState;
            }

            int nKey;
            switch (GameCore.state) { // follow state
                case 0: {

                    if (GameCore.vars[0] == 0) {
                        GameCore.playSound(8);
                    }

                    GameCore.vars[0] += GameCore.vars[1];
                    GameCore.vars[1]++;

                    // vars[0] grows by 1, 2, 3, ... each frame, so it follows triangular numbers
                    // toward vars[4]. vars[16] gains total * step / vars[4]. vars[4] is at least
                    // 1500, so the divisor is never zero. The count ends when either value reaches
                    // its target, or on a fresh press with no key held, and both then snap to
                    // their final values.
                    GameCore.vars[16] += GameCore.vars[17] * GameCore.vars[1] / GameCore.vars[4];

                    if ((nKey = GameCore.pollSelection()) != -1) {
                        GameCore.sendKey(262176);
                    }

                    if (GameCore.vars[16] >= GameCore.vars[17] || GameCore.vars[0] >= GameCore.vars[4]
                            || (GameCore.keysPressed | GameCore.pointerPressed) != 0
                            && GameCore.keysHeld == 0) {
                        GameCore.vars[16] = GameCore.vars[17];
                        GameCore.vars[0] = GameCore.vars[4];
                        GameCore.nextState = 1;
                        GameCore.playSound(6);

                        // Clears all input so the press that ended this state is not seen again by
                        // the next one.
                        GameCore.pointerPressed = GameCore.keysPressed = GameCore.keysReleased = GameCore.pointerReleased = GameCore.lastKey = GameCore.pointerState = 0;
                    }
                    break;
                }

                case 1: {

                    if ((nKey = GameCore.pollSelection()) != -1) {
                        GameCore.sendKey(262176);
                    }

                    if ((GameCore.keysPressed | GameCore.pointerPressed) != 0 && GameCore.keysHeld == 0) {
                        GameCore.leaveState();
                        if (GameCore.hasDetails()) {
                            GameCore.nextState = 2;
                            GameCore.enterState();
                        } else {
                            GameCore.nextState = 7;
                            GameCore.enterState();
                        }

                        GameCore.pointerPressed = GameCore.keysPressed = GameCore.keysReleased = GameCore.pointerReleased = GameCore.lastKey = GameCore.pointerState = 0;
                    }

                    break;
                }

                case 2: {

                    if ((nKey = GameCore.pollInput()) != -1) {
                        GameCore.sendKey(262176);
                    }

                    if ((GameCore.keysPressed | GameCore.pointerPressed) != 0 && GameCore.keysHeld == 0) {
                        GameCore.nextState = 7;
                        GameCore.pointerPressed = GameCore.keysPressed = GameCore.keysReleased = GameCore.pointerReleased = GameCore.lastKey = GameCore.pointerState = 0;
                    }
                    break;
                }

                case 3: {
                    if ((GameCore.keysPressed | GameCore.pointerPressed) != 0 && GameCore.keysHeld == 0) {
                        GameCore.nextState = 7;
                        GameCore.vars[10] = GameCore.progressTime = 0;

                        GameCore.pointerPressed = GameCore.keysPressed = GameCore.keysReleased = GameCore.pointerReleased = GameCore.lastKey = GameCore.pointerState = 0;
                    } else {
                        GameCore.vars[10]++;
                    }
                    break;
                }

                case 4: {

                    if ((nKey = GameCore.pollSelection()) != -1) {
                        GameCore.sendKey(262176);
                    }

                    if ((GameCore.keysPressed | GameCore.pointerPressed) != 0 && GameCore.keysHeld == 0
                            && GameCore.vars[14] + GameCore.vars[15] == GameCore.vars[13]) {
                        GameCore.leaveState();
                        // Percentages map to slots in steps of 5: (p + 1) / 5 - 1 gives -1 for 0
                        // to 3, 0 for 4 to 8, 1 for 9, and 14 for 75. A higher slot than the
                        // previous game's leads to state 5, as does debug mode; otherwise the
                        // screen goes to state 0.
                        final int last_score = (GameCore.vars[14] + 1) / 5 - 1;
                        final int max_score = (GameCore.vars[13] + 1) / 5 - 1;

                        final boolean newHScore = last_score < max_score && max_score > -1;

                        if (newHScore || GameCore.debugMode) {
                            GameCore.nextState = 5;
                        } else {
                            GameCore.nextState = 0;
                        }
                        GameCore.enterState();
                        GameCore.setTexts("", GameCore.texts[GameCore.resultTextIndex(GameCore.vars[14], GameCore.vars[13])]);

                        GameCore.pointerPressed = GameCore.keysPressed = GameCore.keysReleased = GameCore.pointerReleased = GameCore.lastKey = GameCore.pointerState = 0;
                    } else if (GameCore.vars[14] + GameCore.vars[15] == GameCore.vars[13] && GameCore.vars[10] == 50) {
                        // jump straight to the final value
                        GameCore.vars[15] = GameCore.vars[13] - GameCore.vars[14];
                        GameCore.vars[10] = -1;
                    } else if (GameCore.vars[14] + GameCore.vars[15] != GameCore.vars[13]) {
                        // Ramps the shown value from vars[14] to vars[13] over 3000 ms of
                        // frameDelta. progressTime is added after use, so the first frame shows 0,
                        // and the value only lands exactly once progressTime is clamped to 3000.
                        // With a gap of 30 and 1500 ms, vars[15] is 15. The division truncates
                        // toward zero, so a falling value also works.
                        GameCore.vars[15] = (GameCore.vars[13] - GameCore.vars[14]) * GameCore.progressTime / 3000;
                        if ((GameCore.progressTime += GameCore.frameDelta) > 3000) {
                            GameCore.progressTime = 3000;
                        }

                        if (GameCore.vars[14] + GameCore.vars[15] == GameCore.vars[13]) {
                            GameCore.vars[10] = 0;
                        }
                    }
                    GameCore.vars[10]++;
                    break;
                }

                case 5: {

                    inputDelay++;
                    // inputDelay is shared with state 9, which waits for more than 50 and resets
                    // it to 0.
                    if ((nKey = GameCore.pollSelection()) != -1 && inputDelay > 10) {
                        GameCore.sendKey(262176);
                    }

                    if (firstVisit >= 2) {
                        GameCore.updateDialog();
                    }

                    if (GameCore.debugMode && ((GameCore.keysPressed & 0x8010) != 0 || (GameCore.keysPressed & 0x10040) != 0)) {
                        if ((GameCore.keysPressed & 0x8010) != 0) {
                            if (targetSlot > 0) {
                                scoreOffset--;
                            }
                        } else if ((GameCore.keysPressed & 0x10040) != 0 && targetSlot < 20) {
                            scoreOffset++;
                        }
                        GameCore.pointerPressed = GameCore.keysPressed = GameCore.keysReleased = GameCore.pointerReleased = GameCore.lastKey = GameCore.pointerState = 0;
                    } else if ((GameCore.keysPressed | GameCore.pointerPressed) != 0 && GameCore.keysHeld == 0) {
                        // Presses in state 5 step firstVisit: 1 shows the slot art, 2 the dialog,
                        // and 3 returns to state 0. vars[0] is already at vars[4] there, so the
                        // screen passes straight to state 1.
                        if (++firstVisit == 3) {
                            GameCore.nextState = 0;
                            GameCore.enterState();
                            GameCore.playSound(8);
                        }

                        GameCore.pointerPressed = GameCore.keysPressed = GameCore.keysReleased = GameCore.pointerReleased = GameCore.lastKey = GameCore.pointerState = 0;
                    }
                    break;
                }

                case 7: {
                    GameCore.setButtonArea(25, 160);
                    GameCore.nextPage();
                    GameCore.nextState = 9;
                    break;
                }

                case 8: {
                    // Waits for isReady, builds a two-button set for drawButtons3, then rebuilds
                    // the single button. Clearing autoSave makes this run once per init.
                    if (autoSave) {
                        if (GameCore.isReady()) {
                            GameCore.menuCursor = 0;
                            GameCore.clearButtons();
                            GameCore.setButtonArea(326, 396);
                            GameCore.setFirstButtonPos(60, 592);
                            GameCore.setSecondButtonPos(60 - 10, 386);

                            GameCore.addButton(0, 1);
                            GameCore.addButton(3, 1);
                            GameCore.addButton(0, 0);
                            GameCore.finishButtons();
                            GameCore.showButtons(true);
                            GameCore.nextState = 10;
                            drawButtons3(false);
                            autoSave = false;
                            GameCore.clearButtons();
                            GameCore.setTexts("", "");
                            GameCore.setButtonArea(326, 396);
                            GameCore.setFirstButtonPos(60, 592);
                            GameCore.setSecondButtonPos(60, 386);

                            GameCore.addButton(0, 0);
                            GameCore.finishButtons();
                            GameCore.showButtons(true);
                        }
                    }
                    break;
                }

                case 9: {

                    GameCore.updateDialog();

                    inputDelay++;
                    if ((nKey = GameCore.pollInput()) != -1 && inputDelay > 50) {
                        inputDelay = 0;
                        itemCount = 1;
                        GameCore.sendKey(262176);
                    }

                    if ((GameCore.keysPressed | GameCore.pointerPressed) != 0 && GameCore.keysHeld == 0) {
                        // Moves to state 8 only when nextPage returns true and autoSave is still
                        // set.
                        GameCore.nextState = !GameCore.nextPage() || !autoSave ? 9 : 8;
                        GameCore.pointerPressed = GameCore.keysPressed = GameCore.keysReleased = GameCore.pointerReleased = GameCore.lastKey = GameCore.pointerState = 0;
                    }
                    break;
                }

                case 10: {
                    int touchIndex;

                    GameCore.setHoverOffset(-5, -5);
                    if ((touchIndex = GameCore.pollHover()) != -1) {
                        GameCore.hoverIndex = touchIndex;
                        GameCore.hoverActive = true;
                    } else {
                        GameCore.hoverIndex = -1;
                        GameCore.hoverActive = false;
                    }

                    int n;
                    if ((n = GameCore.pollSelection()) != -1) {
                        choice = n;
                        GameCore.sendKey(262176);
                        GameCore.hoverActive = false;
                    }

                    GameCore.updateDialog();

                    if (((GameCore.keysPressed & 0x4004) != 0) && choice == 1) {
                        choice = 0;
                        GameCore.playSound(1);
                    }
                    if ((GameCore.keysPressed & 0x20100) != 0
                            && choice == 0) {
                        choice = 1;
                        GameCore.playSound(1);
                    }

                    // choice 0 turns options 8 and 14 off, and choice 1 turns option 6 on.
                    if ((GameCore.keysPressed & 0x40020) != 0) {

                        if (choice == 0) {
                            GameCore.setOption(8, false);
                            GameCore.setOption(14, false);
                        } else {
                            GameCore.setOption(6, true);
                        }

                        GameCore.applyOptions();
                        drawButtons3(true);
                        GameCore.playSound(3);
                    }

                    // Called on every frame spent in state 10.
                    GameCore.playSound(9);
                    break;
                }

                default:
                    break;
            } // switch
        }

        // drawing
        if (nStage == 2) {
            String text;
            text = GameCore.state < 4 ? GameCore.texts[88] : GameCore.texts[90];
            if (GameCore.state == 5) {
                text = GameCore.texts[507];
                // blink the title until the first step
                if (firstVisit == 0 && (GameCore.frameCount % 20) < 10) {
                    text = "";
                }

            }
            GameCore.drawTitle(GameCore.graphics, text);

            if (GameCore.state == 5 && firstFrame) {
                firstFrame = false;
            }

            currentSlot = (GameCore.vars[14] + 1) / 5 - 1;
            targetSlot = (GameCore.vars[13] + 1) / 5 - 1 + scoreOffset;

            if (targetSlot < 0 || targetSlot > 20) {
                targetSlot = 0;
            }

            bonusActive = currentSlot < targetSlot && targetSlot > -1 || GameCore.debugMode;

            if (GameCore.state == 5 && bonusActive) {
                animateSlide(true, true);

                if (firstVisit > 0) {
                    GameCore.sprites[17].drawFrame(GameCore.graphics, targetSlot, 120, 100, 0, 0, 0);
                    GameCore.sprites[14].drawSequenceFrame(GameCore.graphics, 3, chosenItem, 50, 100, 0, 0, 0);
                    GameCore.sprites[14].drawSequenceFrame(GameCore.graphics, 3, chosenItem, 240 - 50, 100, 0, 0, 0);
                    // Cycles the frame index through 0 to 4.
                    chosenItem++;
                    if (chosenItem > 4) {
                        chosenItem = 0;
                    }

                    GameCore.sprites[0].setStyle(6); // scrolling message
                    GameCore.sprites[0].drawScrolling(GameCore.graphics, GameCore.texts[486 + targetSlot], 120, 140, 229, 5
                            * (9 + GameCore.sprites[0].getLineHeight()), 0, true, 1);
                }

                if (firstVisit >= 2) {
                    GameCore.showButtons(true);
                    GameCore.drawDialog(GameCore.graphics, GameCore.dialogId, 90);
                }
                GameCore.sprites[0].setStyle(6);
                GameCore.drawPrompt(GameCore.sprites[0], 120, 422, 33);
            }

            if (GameCore.state <= 1) {

                // The chart's axis step is 1500 / vars[9], for example 125 when the divisor is 12.
                GameCore.drawChart(21, 289, 149, 1500 / GameCore.vars[9], false, true, 0, 5, 65,
                        39, false, -1, 1, "", "");

                // one bar per score with its value on a header above it
                for (int i = 0; i < 5; i++) {
                    // Each bar is capped by the animated vars[0], so all bars grow together until
                    // each reaches its own score. vars[5] to vars[8] are per-bar scratch.
                    GameCore.vars[5] = GameCore.vars[0] > GameCore.scores[i] ? GameCore.scores[i] : GameCore.vars[0];

                    GameCore.graphics.setColor(barColors[i << 1]);
                    GameCore.vars[8] = GameCore.vars[5] / GameCore.vars[9];
                    // Bars are 39 px wide, start every 41 px from x = 23 and rest on y = 290. Each
                    // has an 11 px header 12 px above its top.
                    GameCore.vars[6] = 23 + i * 41;
                    GameCore.vars[7] = 290 - GameCore.vars[8];
                    GameCore.graphics.fillRect(GameCore.vars[6], GameCore.vars[7], 39, GameCore.vars[8]);
                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(GameCore.vars[6], GameCore.vars[7], 39, GameCore.vars[8]);

                    GameCore.graphics.setColor(barColors[(i << 1) + 1]);
                    GameCore.graphics.fillRect(GameCore.vars[6], GameCore.vars[7] - 9 - 2 - 1, 39, 11);
                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(GameCore.vars[6], GameCore.vars[7] - 9 - 2 - 1, 39, 11);

                    GameCore.sprites[0].setStyle(6);
                    GameCore.sprites[0].drawNumber(GameCore.graphics, GameCore.vars[5], GameCore.vars[6] + 39 / 2,
                            GameCore.vars[7] - 1, 33);

                    GameCore.iconSprites[0].drawFrame(GameCore.graphics, i + 9, GameCore.vars[6] + 39 / 2 - 19, 293, 0, 0, 0);
                }

                GameCore.drawPrompt(GameCore.sprites[0], 120, 422, 33);

                GameCore.sprites[3].setStyle(4);
                GameCore.sprites[3].drawText(GameCore.graphics, GameCore.texts[37], 120, 60, 17);

                GameCore.sprites[3].setStyle(5);
                GameCore.sprites[3].drawNumber(GameCore.graphics, GameCore.vars[16], 120, 70 + 6, 17);

            } else if (GameCore.state >= 3 && GameCore.state <= 4 || GameCore.state == 5
                    && targetSlot < 0) {

                GameCore.sprites[0].setStyle(6);

                GameCore.graphics.setClip(0, 0, 240, 432);

                animateSlide(GameCore.state >= 3 && GameCore.state < 5,
                        GameCore.state == 4);

                if (GameCore.state != 10 && GameCore.vars[14] + GameCore.vars[15] == GameCore.vars[13]) {
                    GameCore.sprites[0].setStyle(6);
                    GameCore.drawPrompt(GameCore.sprites[0], 120, 425, 33);
                }
            } else if (GameCore.state == 2) {
                GameCore.drawTitle(GameCore.graphics, "");

                GameCore.drawDetails();
                GameCore.updateDialog();
                GameCore.drawDialog(GameCore.graphics, GameCore.dialogId, 90);

                GameCore.sprites[0].setStyle(9);
                GameCore.drawPrompt(GameCore.sprites[0], 120, 418, 17);
            }

            if (GameCore.state == 9) {
                GameCore.showButtons(true);
                GameCore.drawDialog(GameCore.graphics, GameCore.dialogId, 10);

                GameCore.sprites[0].setStyle(6);

                if (itemCount == 0) {
                    GameCore.drawPrompt(GameCore.sprites[0], 120, 425, 33);
                }
            } else if (GameCore.state == 8) { // loading
                GameCore.drawTitle(GameCore.graphics, GameCore.texts[39]);
                GameCore.drawWaiting();

            } else if (GameCore.state == 10) {

                // Keeps choice at 0 or 1 before it picks text 751 or 752.
                if (choice > 1 || choice < 0) {
                    choice = 0;
                }

                if (choice == 0) {
                    GameCore.setTexts("", GameCore.texts[751]);
                } else {
                    GameCore.setTexts("", GameCore.texts[752]);
                }

                GameCore.drawDialog(GameCore.graphics, GameCore.dialogId, 115);

                GameCore.sprites[0].setStyle(6);

                GameCore.drawOptionBox(120, 20 + 68, 200 + 20, 0, GameCore.hoverIndex == 0);
                GameCore.sprites[0].drawText(GameCore.graphics, GameCore.texts[508], 120, 20 + 68 + 20, 3);
                GameCore.drawOptionBox(120, 20 + 121, 200 + 20, 0, GameCore.hoverIndex == 1);
                GameCore.sprites[0].drawText(GameCore.graphics, GameCore.texts[509], 120, 20 + 121 + 20, 3);
            }

        }

        // cleanup
        if (nStage == 3) {
            // Drops the sprite loaded at init and resets all dialog ids to -1.
            GameCore.sprites[17] = null;

            GameCore.releaseScreen();
            canRetry = false;
            GameCore.messageId = GameCore.dialogId = GameCore.popupId = GameCore.overlayId = -1;
            GameCore.showButtons(false);
        }
    }

    static boolean canRetry;
    static boolean autoSave;

    private static int firstVisit;
    private static int currentSlot;
    private static int targetSlot;
    private static int slideX;
    private static boolean bonusActive;
    private static int chosenItem;
    private static boolean firstFrame;
    private static int scoreOffset;
    private static int inputDelay;

    static boolean active3;

    private static int cheatProgress;

    private static int itemCount;
    private static int choice;

    private static boolean initialized;

    private static int[] bitMasks = {0, 1, 3, 7, 15};
    private static int soundIndex;
    private static int priceValue;
    private static boolean endSoundPlayed;
    private static int lowestScore;
    private static int highestScore;

    // pairs of bar colour and header colour for each score
    private static int[] barColors = new int[]{

            0xADF2,

            0xA8E1F8,

            0xED1C24,

            0xFFA78C,

            0xFF9900,

            0xFFFCD5,

            0x3CB878,

            0xBDF2B6,

            0x7F007F,

            0xFF00FF, 0x000000,// bk

    };

}
