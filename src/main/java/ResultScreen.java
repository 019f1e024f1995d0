/*
 * Shows the end-of-game result screen through one static handler that is called with a stage: 0
 * sets up, 1 runs one logic step, 2 draws one frame and 3 releases resources. Setup adds the
 * finished game to a save-data history of up to eight entries, stores the total and the average,
 * and builds status messages from the totals and the trend of past averages. Logic then walks a
 * page state machine in which pageNumber follows nextAction: a percentage ramp, a bar-chart
 * count-up, a bonus slot page, text and quiz pages, and a two-button choice. State is shared
 * through GameCanvas.scratch, GameCanvas.saveData and this class's static fields, which stages 1
 * and 2 both read and write. Stage 0 has to run before the others, because it allocates scratch
 * and loads the font that drawing uses.
 */
import javax.microedition.lcdui.Graphics;

public final class ResultScreen {

    /**
     * Each stage is tested in its own if, so one call performs only the stage it is given, and
     * values other than 0 to 3 do nothing.
     */
    public static void runScreen(int nStage) {
        // initialization
        if (nStage == 0) {
            // Page 5 drawing uses the font in menuCards[17], and cleanup sets it to null, so
            // drawing that page again needs a new stage 0 first.
            GameCanvas.menuCards[17] = new BitmapFont(GameCanvas.loadResource(22, true), 0);
            // slotOffset, frameIndex and firstFrame start over on every setup, including a setup
            // that follows a return from the graph screen.
            slotOffset = 0;
            frameIndex = 0;
            firstFrame = true;
            ScreenHandlers.endSoundPlayed = false;
            canRetry = true;
            // worldCards is created only when it is absent, so an existing array keeps its size
            // and only slot 0 is replaced.
            if (GameCanvas.worldCards == null) {
                GameCanvas.worldCards = new BitmapFont[1];
            }
            GameCanvas.worldCards[0] = new BitmapFont(GameCanvas.loadResource(23, true), 0);
            GameCanvas.worldCards[0].setSequence(1, true);
            // dialogPending lets state 8 build its buttons once per setup, and state 9 checks it
            // before it moves to 8.
            dialogPending = true;

            GameCanvas.textPage = 0;
            GameCanvas.nextAction = 5;
            GameCanvas.quizStage = 2;
            GameCanvas.initSequence();
            GameCanvas.setBarTarget(25, 160);
            GameCanvas.setCursorPosition(60, 300);
            GameCanvas.setCursorTarget(60, 300);
            GameCanvas.queueCommand(7, 1);
            GameCanvas.queueCommand(8, 1);
            GameCanvas.queueCommand(0, 0);
            GameCanvas.startSequence();
            // initialized is true only when this screen is entered again after the graph is chosen
            // in state 10. Each block guarded by it therefore runs once per finished game, so the
            // date, the history entry and the total are not written twice.
            if (!initialized) {

                GameCanvas.setByte(1362, GameCanvas.dayOfMonth);
                // days since the epoch
                GameCanvas.writeInt(1495, (int) (System.currentTimeMillis() / 1000 / 60 / 60) / 24);
                GameCanvas.persistSave(true);
            }

            // Fresh arrays zero every scratch entry and label from the previous visit.
            GameCanvas.scratch = new int[41];
            GameCanvas.levelNames = new String[5];
            // scratch[0] is the animated cap for the bars and scratch[1] is its step. Starting the
            // step at 1 makes the cap follow 1, 3, 6, 10 and so on.
            GameCanvas.scratch[0] = 0;
            GameCanvas.scratch[1] = 1;
            // The 5 set above is replaced here, so logic starts in state 4, the percentage ramp,
            // unless the return branch at the end of setup picks 10.
            GameCanvas.nextAction = 4;
            GameCanvas.textPage = 0;
            // timeElapsed is the ramp clock of state 4, and it starts at 0 so that the shown value
            // starts at the previous percentage.
            GameCanvas.timeElapsed = 0;

            GameCanvas.scratch[10] = GameCanvas.scratch[2] = GameCanvas.scratch[3] = GameCanvas.scratch[4] = 0;

            // find max score
            for (int i = 0; i < 5; i++) {
                // scratch[4] ends as the highest of the five level scores, which is also the
                // target of the bar count-up in state 0.
                if (GameCanvas.scratch[4] < GameCanvas.levelScores[i]) {
                    GameCanvas.scratch[4] = GameCanvas.levelScores[i];
                }
            }

            // scratch[9] divides a score into a bar height. Above 1500 the tallest bar is about 120
            // px; for example, a max of 2400 gives a divisor of 20. Otherwise the axis is fixed at
            // 1500 and 1500 / 12 = 125 px. Either way the divisor is at least 12.
            if (GameCanvas.scratch[4] > 1500) {
                GameCanvas.scratch[9] = GameCanvas.scratch[4] / 120;
            } else {
                // When every score is low, the bar cap still climbs to 1500, and the total counter
                // in state 0 is scaled by the same 1500.
                GameCanvas.scratch[4] = 1500;
                GameCanvas.scratch[9] = 12;
            }

            // copy names to labels
            GameCanvas.levelNames[0] = GameCanvas.strings[68];
            GameCanvas.levelNames[1] = GameCanvas.strings[69];
            GameCanvas.levelNames[2] = GameCanvas.strings[70];
            GameCanvas.levelNames[3] = GameCanvas.strings[71];
            GameCanvas.levelNames[4] = GameCanvas.strings[72];

            if (!initialized) {
                // save last game to history (up to 8 entries of 6 bytes, the oldest is dropped)
                if (GameCanvas.saveData[1243] < 8) {
                    GameCanvas.saveData[1243]++;
                } else {
                    // With all eight entries used, entries 2 to 8 (bytes 1201 to 1242) move down
                    // one place onto entries 1 to 7. The count stays 8, so the copy below fills
                    // entry 8.
                    System.arraycopy(GameCanvas.saveData, 1201, GameCanvas.saveData,
                            1195, 7 * 6);
                }

                // Copies the current game's five scores from the block at 1189 into the entry at
                // the new count.
                GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6] = GameCanvas.saveData[1189];
                GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 1] = GameCanvas.saveData[1189
                        + 1];
                GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 2] = GameCanvas.saveData[1189
                        + 2];
                GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 3] = GameCanvas.saveData[1189
                        + 3];
                GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 4] = GameCanvas.saveData[1189
                        + 4];
                // The sixth byte stays 0 until the average is stored further down in the same
                // setup.
                GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 5] = 0; // percentage

                GameCanvas.persistSave(true);
            }

            // sum up scores
            GameCanvas.scratch[18] = GameCanvas.scratch[17] = 0;

            for (int i = 0; i < 5; i++) {
                // scratch[18] sums the five save bytes, which give the average below, and
                // scratch[17] sums the five live level scores, which make the total counted up in
                // state 0.
                GameCanvas.scratch[18] += GameCanvas.saveData[1189 + i];
                GameCanvas.scratch[17] += GameCanvas.levelScores[i];
            }

            // compare highscore
            final int gamehscore = GameCanvas.readInt(1363);

            // The value read from 1363 is the total stored by the previous visit, because this
            // visit writes its own total only further down.
            final int scoreNow = GameCanvas.scratch[17];

            int avg = 0;
            int last1P = 0;
            int last2P = 0;
            int last3P = 0;

            // Integer division: bytes 80, 60, 70, 90 and 50 sum to 350 and give 70.
            avg = GameCanvas.scratch[18] / 5;

            // The current game already sits in entry count, so count - 1, - 2 and - 3 are the
            // three games before it. With fewer entries, the missing values stay 0.
            if (GameCanvas.saveData[1243] > 1) {
                last1P = GameCanvas.saveData[1189 + (GameCanvas.saveData[1243] - 1) * 6 + 5];
            }
            if (GameCanvas.saveData[1243] > 2) {
                last2P = GameCanvas.saveData[1189 + (GameCanvas.saveData[1243] - 2) * 6 + 5];
            }
            if (GameCanvas.saveData[1243] > 3) {
                last3P = GameCanvas.saveData[1189 + (GameCanvas.saveData[1243] - 3) * 6 + 5];
            }

            GameCanvas.resetPaging();

            // A total equal to the stored one picks 685, a higher one picks 686, and otherwise 687
            // is picked if the average beat the last game's. On a return from the graph the save
            // write is skipped, so the stored total is already this game's.
            if (scoreNow == gamehscore) {
                GameCanvas.setStatusLine(GameCanvas.strings[685]);
            } else if (scoreNow > gamehscore) {
                GameCanvas.setStatusLine(GameCanvas.strings[686]);
            } else if (avg > last1P) {
                GameCanvas.setStatusLine(GameCanvas.strings[687]);
            }

            // if currently worse than the last game, and that one worse than
            // the game before it, etc.
            if (avg < last1P && last1P < last2P && last2P < last3P) {
                GameCanvas.setStatusLine(GameCanvas.strings[688]);
            } else if (avg < last1P && last1P < last2P) {
                GameCanvas.setStatusLine(GameCanvas.strings[689]);
            } else if (avg < last1P) {
                GameCanvas.setStatusLine(GameCanvas.strings[690]);
            }

            // find lowest and highest score
            lowestIndex = 6;
            highestIndex = 6; // 6 means "none"
            // The low mark starts at Integer.MAX_VALUE and the high mark at 0, and both tests are
            // strict. The first of several equal scores wins, and highestIndex stays 6 only when
            // every score is 0 or less.
            lowestScore = Integer.MAX_VALUE;
            highestScore = 0;
            for (int i = 0; i < 5; i++) {
                if (GameCanvas.levelScores[i] < lowestScore) {
                    lowestIndex = i;
                    lowestScore = GameCanvas.levelScores[i];
                }
                if (GameCanvas.levelScores[i] > highestScore) {
                    highestIndex = i;
                    highestScore = GameCanvas.levelScores[i];
                }
            }

            String message = "";

            // The index is read only when the high score is above 800, which rules out the value
            // 6. Likewise 696 + lowestIndex picks one of strings 696 to 700, because a score below
            // 600 has always set lowestIndex.
            if (highestScore > 800) {
                message = GameCanvas.strings[691 + highestIndex];
            }
            if (lowestScore < 600) {
                // The two parts are joined by "|", and when only the low test passes, the message
                // starts with "|".
                message = message + "|" + GameCanvas.strings[696 + lowestIndex];
            }

            // This call runs on every setup, with an empty string when neither test passes.
            GameCanvas.setStatusLine(message);

            if (!initialized) {
                // store total score and average percentage
                GameCanvas.writeInt(1363, GameCanvas.scratch[17]);
                GameCanvas.scratch[16] = 0;

                // The average, for example 70, becomes the sixth byte of the entry just added; the
                // byte cast keeps values up to 127 unchanged.
                GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 5] = (byte) (GameCanvas.scratch[18] / 5);

                GameCanvas.scratch[10] = 0;
                GameCanvas.persistSave(true);
            }

            // result screen init
            GameCanvas.scratch[14] = GameCanvas.scratch[13] = GameCanvas.saveData[1189 + GameCanvas.saveData[1243] * 6 + 5];
            if (GameCanvas.saveData[1243] > 1) {
                GameCanvas.scratch[14] = GameCanvas.saveData[1189 + (GameCanvas.saveData[1243] - 1) * 6 + 5];
            } else {
                GameCanvas.scratch[14] = 0;
            }
            GameCanvas.initSequence();
            GameCanvas.setTitle("", "");
            GameCanvas.setBarTarget(326, 396);
            GameCanvas.setCursorPosition(60, 592);
            GameCanvas.setCursorTarget(60, 386);

            GameCanvas.queueCommand(0, 0);
            GameCanvas.startSequence();
            GameCanvas.setAnimating(true);

            // confirmCount restarts the three-press walk through page 5.
            confirmCount = 0;
            ScreenHandlers.slideX = 0;
            // A return from the graph goes straight to the choice dialog of state 10 and clears
            // initialized, so the next finished game is recorded again.
            if (initialized) {
                // Leaving for the graph set worldIndex to -1, which drawTopBar cannot take; the
                // result follows world 4's game.
                GameCanvas.worldIndex = 4;
                GameCanvas.nextAction = 10;
                GameCanvas.setAnimating(false);
                ScreenHandlers.setTwoButtonTouchAreas(false);
                initialized = false;
            }
        }

        // logic
        if (nStage == 1) {
            // A nextAction set during a logic step becomes pageNumber only on the next logic call,
            // so drawing in between still shows the old page.
            if (GameCanvas.pageNumber != GameCanvas.nextAction) {
                GameCanvas.pageNumber = GameCanvas.nextAction;
            }

            int nKey;
            switch (GameCanvas.pageNumber) { // follow state
                case 0: {

                    // Sound 8 plays only on the first count-up frame, while scratch[0] is still 0.
                    if (GameCanvas.scratch[0] == 0) {
                        GameCanvas.playSound(8);
                    }

                    GameCanvas.scratch[0] += GameCanvas.scratch[1];
                    GameCanvas.scratch[1]++;

                    // scratch[0] grows by 1, 2, 3, ... each frame, so it follows triangular numbers
                    // toward scratch[4]. scratch[16] gains total * step / scratch[4]. scratch[4] is at least
                    // 1500, so the divisor is never zero. The count ends when either value reaches
                    // its target, or on a fresh press with no key held, and both then snap to
                    // their final values.
                    GameCanvas.scratch[16] += GameCanvas.scratch[17] * GameCanvas.scratch[1] / GameCanvas.scratch[4];

                    // A released touch becomes a press of 262176, which is 0x40020, the same bits
                    // that state 10 reads as confirm; that press can then end the count-up in the
                    // test below.
                    if ((nKey = GameCanvas.takeReleased()) != -1) {
                        GameCanvas.setKeysPressed(262176);
                    }

                    if (GameCanvas.scratch[16] >= GameCanvas.scratch[17] || GameCanvas.scratch[0] >= GameCanvas.scratch[4]
                            || (GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0
                            && GameCanvas.flashTimer == 0) {
                        // Snapping both values makes the bars and the total show their exact final
                        // numbers, even when a step overshot or a key cut the count short.
                        GameCanvas.scratch[16] = GameCanvas.scratch[17];
                        GameCanvas.scratch[0] = GameCanvas.scratch[4];
                        GameCanvas.nextAction = 1;
                        GameCanvas.playSound(6);

                        // Every key field is cleared so that state 1 does not see the same press
                        // again on the next frame.
                        GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
                    }
                    break;
                }

                case 1: {

                    if ((nKey = GameCanvas.takeReleased()) != -1) {
                        GameCanvas.setKeysPressed(262176);
                    }

                    if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && GameCanvas.flashTimer == 0) {
                        GameCanvas.setAnimating(false);
                        // When checkUnlocks returns true, the screen passes through state 2 first;
                        // either way it then reaches state 7.
                        if (GameCanvas.checkUnlocks()) {
                            GameCanvas.nextAction = 2;
                            GameCanvas.textPage = 0;
                        } else {
                            GameCanvas.nextAction = 7;
                            GameCanvas.textPage = 0;
                        }

                        GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
                    }

                    break;
                }

                case 2: {

                    if ((nKey = GameCanvas.takeReleased()) != -1) {
                        GameCanvas.setKeysPressed(262176);
                    }

                    if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && GameCanvas.flashTimer == 0) {
                        GameCanvas.nextAction = 7;
                        GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
                    }
                    break;
                }

                case 3: {
                    // State 3 takes no released touch, so only key presses leave it, and
                    // scratch[10] counts the frames spent waiting.
                    if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && GameCanvas.flashTimer == 0) {
                        GameCanvas.nextAction = 7;
                        GameCanvas.scratch[10] = GameCanvas.timeElapsed = 0;

                        GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
                    } else {
                        GameCanvas.scratch[10]++;
                    }
                    break;
                }

                case 4: {

                    if ((nKey = GameCanvas.takeReleased()) != -1) {
                        GameCanvas.setKeysPressed(262176);
                    }

                    // A press is accepted only after the ramp has landed, that is, once
                    // scratch[14] + scratch[15] equals scratch[13]; a press before that is not
                    // cleared here.
                    if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && GameCanvas.flashTimer == 0
                            && GameCanvas.scratch[14] + GameCanvas.scratch[15] == GameCanvas.scratch[13]) {
                        GameCanvas.setAnimating(false);
                        // Percentages map to slots of five: 24 gives 25 / 5 - 1 = 4, 14 gives 2,
                        // and anything below 4 gives -1. A slot higher than last game's, or
                        // cheatMode, leads to the bonus page of state 5.
                        final int lastScore = (GameCanvas.scratch[14] + 1) / 5 - 1;
                        final int maxScore = (GameCanvas.scratch[13] + 1) / 5 - 1;

                        final boolean newHScore = lastScore < maxScore && maxScore > -1;

                        if (newHScore || GameCanvas.cheatMode) {
                            GameCanvas.nextAction = 5;
                        } else {
                            GameCanvas.nextAction = 0;
                        }
                        GameCanvas.textPage = 0;
                        GameCanvas.setTitle("", GameCanvas.strings[GameCanvas.randomPick(GameCanvas.scratch[14], GameCanvas.scratch[13])]);

                        GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
                    } else if (GameCanvas.scratch[14] + GameCanvas.scratch[15] == GameCanvas.scratch[13] && GameCanvas.scratch[10] == 50) {
                        // jump straight to the final value
                        GameCanvas.scratch[15] = GameCanvas.scratch[13] - GameCanvas.scratch[14];
                        // scratch[10] is set to -1 so that the increment at the end of this state
                        // brings it back to 0.
                        GameCanvas.scratch[10] = -1;
                    } else if (GameCanvas.scratch[14] + GameCanvas.scratch[15] != GameCanvas.scratch[13]) {
                        // Ramps the shown value from scratch[14] to scratch[13] over 3000 ms of
                        // frameDelta. progressTime is added after use, so the first frame shows 0,
                        // and the value only lands exactly once progressTime is clamped to 3000.
                        // With a gap of 30 and 1500 ms, scratch[15] is 15. The division truncates
                        // toward zero, so a falling value also works.
                        GameCanvas.scratch[15] = (GameCanvas.scratch[13] - GameCanvas.scratch[14]) * GameCanvas.timeElapsed / 3000;
                        if ((GameCanvas.timeElapsed += GameCanvas.frameDelta) > 3000) {
                            GameCanvas.timeElapsed = 3000;
                        }

                        // On landing, scratch[10] restarts and the final increment makes it 1, so
                        // it then counts the frames spent at the target.
                        if (GameCanvas.scratch[14] + GameCanvas.scratch[15] == GameCanvas.scratch[13]) {
                            GameCanvas.scratch[10] = 0;
                        }
                    }
                    GameCanvas.scratch[10]++;
                    break;
                }

                case 5: {

                    inputDelay++;
                    // A released touch counts as a press only once inputDelay has passed 10; only
                    // state 9 sets the counter back to 0.
                    if ((nKey = GameCanvas.takeReleased()) != -1 && inputDelay > 10) {
                        GameCanvas.setKeysPressed(262176);
                    }

                    // From the second press on, the cursor steps every frame, in line with the
                    // drawing, which shows the title once confirmCount reaches 2.
                    if (confirmCount >= 2) {
                        GameCanvas.stepCursor();
                    }

                    // With cheatMode, the 0x8010 and 0x10040 bits move slotOffset down or up
                    // without advancing confirmCount. targetSlot is computed by drawing, so the
                    // bounds 0 and 20 checked here are those of the last drawn frame.
                    if (GameCanvas.cheatMode && ((GameCanvas.keysPressed & 0x8010) != 0 || (GameCanvas.keysPressed & 0x10040) != 0)) {
                        if ((GameCanvas.keysPressed & 0x8010) != 0) {
                            if (targetSlot > 0) {
                                slotOffset--;
                            }
                        } else if ((GameCanvas.keysPressed & 0x10040) != 0 && targetSlot < 20) {
                            slotOffset++;
                        }
                        GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
                    } else if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && GameCanvas.flashTimer == 0) {
                        // Presses in state 5 step confirmCount: 1 shows the slot art, 2 the dialog,
                        // and 3 returns to state 0. scratch[0] is already at scratch[4] there, so the
                        // screen passes straight to state 1.
                        if (++confirmCount == 3) {
                            GameCanvas.nextAction = 0;
                            GameCanvas.textPage = 0;
                            GameCanvas.playSound(8);
                        }

                        GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
                    }
                    break;
                }

                case 7: {
                    // State 7 lasts one logic step: it advances to the next text page and hands
                    // over to state 9.
                    GameCanvas.setBarTarget(25, 160);
                    GameCanvas.nextPage();
                    GameCanvas.nextAction = 9;
                    break;
                }

                case 8: {
                    // Waits for the quiz answer pages of updateQuiz, builds a two-button set for
                    // setTwoButtonTouchAreas, then rebuilds the single button. Clearing dialogPending makes this
                    // run once per init.
                    if (dialogPending) {
                        if (GameCanvas.updateQuiz()) {
                            GameCanvas.textPage = 0;
                            GameCanvas.initSequence();
                            GameCanvas.setBarTarget(326, 396);
                            GameCanvas.setCursorPosition(60, 592);
                            GameCanvas.setCursorTarget(60 - 10, 386);

                            GameCanvas.queueCommand(0, 1);
                            GameCanvas.queueCommand(3, 1);
                            GameCanvas.queueCommand(0, 0);
                            GameCanvas.startSequence();
                            GameCanvas.setAnimating(true);
                            GameCanvas.nextAction = 10;
                            ScreenHandlers.setTwoButtonTouchAreas(false);
                            dialogPending = false;
                            GameCanvas.initSequence();
                            GameCanvas.setTitle("", "");
                            GameCanvas.setBarTarget(326, 396);
                            GameCanvas.setCursorPosition(60, 592);
                            GameCanvas.setCursorTarget(60, 386);

                            GameCanvas.queueCommand(0, 0);
                            GameCanvas.startSequence();
                            GameCanvas.setAnimating(true);
                        }
                    }
                    break;
                }

                case 9: {

                    GameCanvas.stepCursor();

                    inputDelay++;
                    // A released touch is taken only after more than 50 frames in this state. It
                    // sets keyTaken, which hides the blink on page 9, and restarts the delay.
                    if ((nKey = GameCanvas.takeReleased()) != -1 && inputDelay > 50) {
                        inputDelay = 0;
                        keyTaken = 1;
                        GameCanvas.setKeysPressed(262176);
                    }

                    if ((GameCanvas.keysPressed | GameCanvas.keysRepeated) != 0 && GameCanvas.flashTimer == 0) {
                        // Moves to state 8 only when nextPage returns true and dialogPending is still
                        // set.
                        GameCanvas.nextAction = !GameCanvas.nextPage() || !dialogPending ? 9 : 8;
                        GameCanvas.keysRepeated = GameCanvas.keysPressed = GameCanvas.keyHoldTicks = GameCanvas.pendingKey = GameCanvas.keysReleased = GameCanvas.keysHeld = 0;
                    }
                    break;
                }

                case 10: {
                    int touchIndex;

                    GameCanvas.setSoftKeys(-5, -5);
                    // While a touch region is held, its index becomes pendingPick, which drawing
                    // uses to highlight that box; otherwise the highlight is cleared.
                    if ((touchIndex = GameCanvas.getPressedRegion()) != -1) {
                        GameCanvas.pendingPick = touchIndex;
                        GameCanvas.buttonPressed = true;
                    } else {
                        GameCanvas.pendingPick = -1;
                        GameCanvas.buttonPressed = false;
                    }

                    int n;
                    // A release makes the released region the choice and becomes 262176 (0x40020).
                    // That value shares no bits with 0x4004 or 0x20100, so the checks below keep
                    // the choice and the confirm test acts on it in the same frame.
                    if ((n = GameCanvas.takeReleased()) != -1) {
                        choice = n;
                        GameCanvas.setKeysPressed(262176);
                        GameCanvas.buttonPressed = false;
                    }

                    GameCanvas.stepCursor();

                    // 0x4004 moves from the second button to the first and 0x20100 the other way.
                    // Each acts only from the opposite button, so one press changes choice at most
                    // once unless both bit groups are set together.
                    if (((GameCanvas.keysPressed & 0x4004) != 0) && choice == 1) {
                        choice = 0;
                        GameCanvas.playSound(1);
                    }
                    if ((GameCanvas.keysPressed & 0x20100) != 0
                            && choice == 0) {
                        choice = 1;
                        GameCanvas.playSound(1);
                    }

                    // choice 0 queues the graph (8) and then this screen again, which comes back
                    // with initialized set; choice 1 queues the main menu (6).
                    if ((GameCanvas.keysPressed & 0x40020) != 0) {

                        // Setting initialized makes the setup that follows the graph skip the save
                        // writes and open at state 10.
                        if (choice == 0) {
                            GameCanvas.pushState(8, false);
                            GameCanvas.pushState(14, false);
                            initialized = true;
                        } else {
                            GameCanvas.pushState(6, true);
                        }

                        GameCanvas.advanceState();
                        ScreenHandlers.setTwoButtonTouchAreas(true);
                        GameCanvas.playSound(3);
                    }

                    // playSound(9) is called on every logic frame spent in state 10, whether or
                    // not a key was pressed.
                    GameCanvas.playSound(9);
                    break;
                }

                default:
                    break;
            } // switch
        }

        // drawing
        if (nStage == 2) {
            String text;
            // Pages 0 to 3 use label 88 and later pages use 90, and page 5 replaces either with
            // 507.
            text = GameCanvas.pageNumber < 4 ? GameCanvas.strings[88] : GameCanvas.strings[90];
            if (GameCanvas.pageNumber == 5) {
                text = GameCanvas.strings[507];
                // blink the title until the first step
                if (confirmCount == 0 && (GameCanvas.frameCount % 20) < 10) {
                    text = "";
                }

            }
            GameCanvas.drawLabelBar(GameCanvas.gfx, text);

            if (GameCanvas.pageNumber == 5 && firstFrame) {
                firstFrame = false;
            }

            // Slots use the same (p + 1) / 5 - 1 mapping as state 4; for example 24 and 14 give 4
            // and 2. slotOffset shifts only the target.
            previousSlot = (GameCanvas.scratch[14] + 1) / 5 - 1;
            targetSlot = (GameCanvas.scratch[13] + 1) / 5 - 1 + slotOffset;

            // After this clamp, targetSlot lies in 0 to 20, which keeps 486 + targetSlot within
            // strings 486 to 506 and the glyph index within 0 to 20.
            if (targetSlot < 0 || targetSlot > 20) {
                targetSlot = 0;
            }

            // bonusActive repeats the test of state 4 on the possibly shifted target, so page 5
            // draws the slot art only for a higher slot than last game's, or in cheatMode.
            bonusActive = previousSlot < targetSlot && targetSlot > -1 || GameCanvas.cheatMode;

            if (GameCanvas.pageNumber == 5 && bonusActive) {
                ScreenHandlers.animateSlide(true, true);

                if (confirmCount > 0) {
                    // The slot glyph is drawn at x 120 between two animated sprites at x 50 and
                    // 190, and both sprites use the same frameIndex.
                    GameCanvas.menuCards[17].drawGlyphs(GameCanvas.gfx, targetSlot, 120, 100, 0, 0, 0);
                    GameCanvas.menuCards[14].drawFlipped(GameCanvas.gfx, 3, frameIndex, 50, 100, 0, 0, 0);
                    GameCanvas.menuCards[14].drawFlipped(GameCanvas.gfx, 3, frameIndex, 240 - 50, 100, 0, 0, 0);
                    // frameIndex advances once per drawn frame and wraps after 4, cycling through
                    // frames 0 to 4.
                    frameIndex++;
                    if (frameIndex > 4) {
                        frameIndex = 0;
                    }

                    GameCanvas.menuCards[0].setPaletteIndex(6); // scrolling message
                    // The text box is 229 px wide and five lines tall, each line being 9 px plus
                    // the font's line spacing.
                    GameCanvas.menuCards[0].layoutText(GameCanvas.gfx, GameCanvas.strings[486 + targetSlot], 120, 140, 229, 5
                            * (9 + GameCanvas.menuCards[0].getLineSpacing()), 0, true, Graphics.HCENTER);
                }

                if (confirmCount >= 2) {
                    GameCanvas.setAnimating(true);
                    GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 90);
                }
                GameCanvas.menuCards[0].setPaletteIndex(6);
                GameCanvas.drawBlink(GameCanvas.menuCards[0], 120, 422, Graphics.HCENTER | Graphics.BOTTOM);
            }

            if (GameCanvas.pageNumber <= 1) {

                // The chart's axis step is 1500 / scratch[9], for example 125 when the divisor is 12.
                GameCanvas.drawChart(21, 289, 149, 1500 / GameCanvas.scratch[9], false, true, 0, 5, 65,
                        39, false, -1, 1, "", "");

                // one bar per score with its value on a header above it
                for (int i = 0; i < 5; i++) {
                    // Each bar is capped by the animated scratch[0], so all bars grow together until
                    // each reaches its own score. scratch[5] to scratch[8] hold one bar at a time.
                    GameCanvas.scratch[5] = GameCanvas.scratch[0] > GameCanvas.levelScores[i] ? GameCanvas.levelScores[i] : GameCanvas.scratch[0];

                    // barColors holds two entries per bar: index 2i is the bar fill and 2i + 1 is
                    // its header, so bar 2 reads entries 4 and 5.
                    GameCanvas.gfx.setColor(barColors[i << 1]);
                    // The height is value / scratch[9]. A score of 1200 with divisor 12 gives 100
                    // px, so the bar spans y 190 to 290 on the baseline at 290.
                    GameCanvas.scratch[8] = GameCanvas.scratch[5] / GameCanvas.scratch[9];
                    // Bars start at x 23 and repeat every 41 px with a width of 39, which leaves a
                    // 2 px gap; the fifth bar starts at 187.
                    GameCanvas.scratch[6] = 23 + i * 41;
                    GameCanvas.scratch[7] = 290 - GameCanvas.scratch[8];
                    GameCanvas.gfx.fillRect(GameCanvas.scratch[6], GameCanvas.scratch[7], 39, GameCanvas.scratch[8]);
                    GameCanvas.gfx.setColor(0);
                    GameCanvas.gfx.drawRect(GameCanvas.scratch[6], GameCanvas.scratch[7], 39, GameCanvas.scratch[8]);

                    GameCanvas.gfx.setColor(barColors[(i << 1) + 1]);
                    // The header is 11 px tall and sits 12 px above the bar top, and the value is
                    // drawn bottom-centred inside it, 1 px above the bar.
                    GameCanvas.gfx.fillRect(GameCanvas.scratch[6], GameCanvas.scratch[7] - 9 - 2 - 1, 39, 11);
                    GameCanvas.gfx.setColor(0);
                    GameCanvas.gfx.drawRect(GameCanvas.scratch[6], GameCanvas.scratch[7] - 9 - 2 - 1, 39, 11);

                    GameCanvas.menuCards[0].setPaletteIndex(6);
                    GameCanvas.menuCards[0].drawNumber(GameCanvas.gfx, GameCanvas.scratch[5], GameCanvas.scratch[6] + 39 / 2,
                            GameCanvas.scratch[7] - 1, Graphics.HCENTER | Graphics.BOTTOM);

                    // Level glyphs 9 to 13 label the bars below the baseline, drawn at each bar's
                    // left edge because 39 / 2 - 19 is 0.
                    GameCanvas.levelCards[0].drawGlyphs(GameCanvas.gfx, i + 9, GameCanvas.scratch[6] + 39 / 2 - 19, 293, 0, 0, 0);
                }

                GameCanvas.drawBlink(GameCanvas.menuCards[0], 120, 422, Graphics.HCENTER | Graphics.BOTTOM);

                GameCanvas.menuCards[3].setPaletteIndex(4);
                GameCanvas.menuCards[3].drawString(GameCanvas.gfx, GameCanvas.strings[37], 120, 60, Graphics.HCENTER | Graphics.TOP);

                GameCanvas.menuCards[3].setPaletteIndex(5);
                // scratch[16] is the total counted up in state 0, so this number grows together
                // with the bars.
                GameCanvas.menuCards[3].drawNumber(GameCanvas.gfx, GameCanvas.scratch[16], 120, 70 + 6, Graphics.HCENTER | Graphics.TOP);

            } else if (GameCanvas.pageNumber >= 3 && GameCanvas.pageNumber <= 4 || GameCanvas.pageNumber == 5
                    && targetSlot < 0) {

                GameCanvas.menuCards[0].setPaletteIndex(6);

                // The clip is reset to the full 240 by 432 screen before the slide is drawn.
                GameCanvas.gfx.setClip(0, 0, 240, 432);

                ScreenHandlers.animateSlide(GameCanvas.pageNumber >= 3 && GameCanvas.pageNumber < 5,
                        GameCanvas.pageNumber == 4);

                // The blink appears only once the ramp of state 4 has landed, which is the same
                // test that lets state 4 accept a press.
                if (GameCanvas.pageNumber != 10 && GameCanvas.scratch[14] + GameCanvas.scratch[15] == GameCanvas.scratch[13]) {
                    GameCanvas.menuCards[0].setPaletteIndex(6);
                    GameCanvas.drawBlink(GameCanvas.menuCards[0], 120, 425, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else if (GameCanvas.pageNumber == 2) {
                GameCanvas.drawLabelBar(GameCanvas.gfx, "");

                GameCanvas.drawHelp();
                GameCanvas.stepCursor();
                GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 90);

                GameCanvas.menuCards[0].setPaletteIndex(9);
                GameCanvas.drawBlink(GameCanvas.menuCards[0], 120, 418, Graphics.HCENTER | Graphics.TOP);
            }

            if (GameCanvas.pageNumber == 9) {
                GameCanvas.setAnimating(true);
                GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 10);

                GameCanvas.menuCards[0].setPaletteIndex(6);

                // The blink shows on page 9 only until state 9 has taken a touch.
                if (keyTaken == 0) {
                    GameCanvas.drawBlink(GameCanvas.menuCards[0], 120, 425, Graphics.HCENTER | Graphics.BOTTOM);
                }
            } else if (GameCanvas.pageNumber == 8) { // quiz answer
                GameCanvas.drawLabelBar(GameCanvas.gfx, GameCanvas.strings[39]);
                GameCanvas.drawQuiz();

            } else if (GameCanvas.pageNumber == 10) {

                // choice comes from a touch region index, so it is forced back to 0 or 1 before it
                // selects a title string.
                if (choice > 1 || choice < 0) {
                    choice = 0;
                }

                if (choice == 0) {
                    GameCanvas.setTitle("", GameCanvas.strings[751]);
                } else {
                    GameCanvas.setTitle("", GameCanvas.strings[752]);
                }

                GameCanvas.drawTitle(GameCanvas.gfx, GameCanvas.worldIndex, 115);

                GameCanvas.menuCards[0].setPaletteIndex(6);

                // Two 220 px boxes at y 88 and 141 hold labels 508 and 509, each centred 20 px
                // below its box top, and a box is highlighted while its region is held.
                GameCanvas.drawTitleBox(120, 20 + 68, 200 + 20, 0, GameCanvas.pendingPick == 0);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[508], 120, 20 + 68 + 20, Graphics.HCENTER | Graphics.VCENTER);
                GameCanvas.drawTitleBox(120, 20 + 121, 200 + 20, 0, GameCanvas.pendingPick == 1);
                GameCanvas.menuCards[0].drawString(GameCanvas.gfx, GameCanvas.strings[509], 120, 20 + 121 + 20, Graphics.HCENTER | Graphics.VCENTER);
            }

        }

        // cleanup
        if (nStage == 3) {
            // The font is released here, so drawing page 5 needs a new stage 0 first; world,
            // level, game type and difficulty are all marked unset with -1.
            GameCanvas.menuCards[17] = null;

            GameCanvas.setAnimating(false);
            canRetry = false;
            GameCanvas.gameType = GameCanvas.worldIndex = GameCanvas.levelIndex = GameCanvas.difficultyLevel = -1;
            GameCanvas.setAnimating(false);
        }
    }

    /**
     * canRetry is set at setup and cleared at cleanup, and it is visible to the rest of the
     * package.
     */
    static boolean canRetry;
    static boolean dialogPending;

    /**
     * Accepted presses on page 5: 1 shows the slot art, 2 also shows the title, and 3 returns to
     * state 0.
     */
    private static int confirmCount;
    private static int previousSlot;
    /**
     * targetSlot is written by drawing and read by the cheat keys in state 5, so logic sees the
     * value from the last drawn frame.
     */
    private static int targetSlot;
    private static boolean bonusActive;
    private static int frameIndex;
    private static boolean firstFrame;
    /**
     * slotOffset changes only through the cheat keys in state 5, and it shifts the slot shown on
     * page 5.
     */
    private static int slotOffset;
    /**
     * inputDelay counts logic frames in states 5 and 9 before a released touch is taken as a
     * press.
     */
    private static int inputDelay;

    static boolean active3;

    private static int cheatProgress;

    private static int keyTaken;
    /**
     * choice is 0 for the first button and 1 for the second, and it is shared by state 10 and the
     * page 10 drawing.
     */
    private static int choice;

    /**
     * initialized is set when the graph is chosen in state 10 and cleared by the setup that
     * follows.
     */
    private static boolean initialized;

    private static int[] bitMasks = {0, 1, 3, 7, 15};
    /**
     * Index and value of the lowest and highest level score, filled during setup to build the
     * status message.
     */
    private static int lowestIndex;
    private static int highestIndex;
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
