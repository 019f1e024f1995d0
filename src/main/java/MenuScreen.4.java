/**
 * Each screen handler takes a lifecycle code: 0 sets the screen up, 1 runs input and logic each
 * tick, 2 paints, and 3 cleans up.
 */
public final class MenuScreen {
    private static int auxCounter;
    private static int[] themeColors = { 18293, 6858447, 10303048, 16619433, 10653704, 13221218,
            1079149, 6145210, 65535, 7967 };
    public static boolean menuActive;
    private static String[] labels2;
    // 柱状图与曲线的颜色，两两一组
    private static int[] chartColors = { 44530, 11067896, 15539236, 16754572, 16750848, 16776405,
            3979384, 12448438, 8323199, 16711935, 0 };
    private static int dialogResult;
    private static int subMenuTextId;
    static boolean auxFlag;
    static int[] auxValues;
    private static boolean skipPaint;
    private static boolean buttonsLaidOut;
    private static boolean resourcesLoaded;
    static boolean loadingAnimationActive;
    // 成对存放：关卡代码、关卡编号
    private static int[] levelData;
    static int levelIndex;
    // 成对存放：关卡代码、关卡编号
    private static int[] retryData;
    private static int focusIndex;
    private static int retryTicks;
    private static boolean chartSelectorShown;
    private static byte[] chartSeriesA;
    private static byte[] chartSeriesB;
    private static boolean leavingChart;
    private static int ratingLevel;
    static boolean extraFlag;
    static boolean spareFlag;

    /**
     * Hit regions must match what mainMenu paints: three wide rows at y 89, 142 and 195, then two
     * pairs at y 248 and 301. Odd i opens a row in the left column (x 10..110, centre 60); even i
     * shares it on the right (x 130..230, centre 180).
     */
    static void layoutButtons(boolean remove) {
        GameCore.focusedButton = -1;
        int Y;
        if (remove) {
            buttonsLaidOut = false;
            for (int i = 0; i < 7; i++) {
                GameCore.removeButton(i);
            }
            GameCore.touchActive = false;
        } else {
            buttonsLaidOut = true;
            Y = 36;
            for (int i = 0; i < 7; i++) {
                if (i < 3) {
                    Y += 53;
                    GameCore.addButton(10, Y, 220, 41, i);
                } else {
                    int buttonX;
                    // 左列
                    if (i % 2 == 1) {
                        buttonX = 60;
                        Y += 53;
                    } else {
                        buttonX = 180;
                    }
                    GameCore.addButton(buttonX - 50, Y, 100, 41, i);
                }
            }
        }
    }

    public static void mainMenu(int lifecycle) {
        int i, Y, x;
        if (lifecycle == 0) {
            GameCore.refreshSound();
            GameCore.setBackdrop(0, 7, 0, 255);
            // 主菜单
            labels2 = new String[7];
            labels2[0] = GameCore.texts[31];
            labels2[1] = GameCore.texts[33];
            labels2[2] = GameCore.texts[32];
            labels2[3] = GameCore.texts[41];
            labels2[4] = GameCore.texts[40];
            labels2[5] = GameCore.texts[34];
            labels2[6] = GameCore.texts[307];

            menuActive = true;
            layoutButtons(false);

        }
        if (lifecycle == 1) {
            boolean preview;
            GameCore.setSoftKeys(-5, -5);

            GameCore.updateTouch();

            int i2;

            preview = (GameCore.touchedSoftKey == 1) ? true : false;

            i2 = GameCore.menuSelection;

            if (!buttonsLaidOut) {
                layoutButtons(false);
            }
            if ((i = GameCore.hoveredButton()) != -1) {

                GameCore.focusedButton = i;
                GameCore.touchActive = true;
            } else {
                GameCore.focusedButton = -1;
                GameCore.touchActive = false;
            }

            if ((i = GameCore.releasedButton()) != -1) {
                i2 = i;
                GameCore.menuSelection = i2;
                GameCore.touchActive = true;
                // The tapped index also replaces i2, so the dialog and confirm branches below act
                // on the tapped entry in this same tick.
                GameCore.pressKeys(262176);
            }

            skipPaint = false;

            // 处理对话框返回的结果
            if (dialogResult > 0) {
                if (dialogResult == 2) {
                    if (i2 == 1) {
                        GameCore.finishState();
                        GameCore.setSoftKeys(-5, -5);
                    } else if (i2 == 6) {
                        // -2 has every bit set except bit 0, so only the lowest flag is cleared.
                        GameCore.gameFlags &= -2;
                        GameCore.setSoftKeys(-5, -5);
                    } else if (i2 == 2) {
                        GameCore.resetGame();
                        GameCore.queueState(6, true);
                        GameCore.finishState();
                        GameCore.setSoftKeys(-5, -5);
                    }
                    // This swallows the next paint; lifecycle 2 clears the flag and returns.
                    skipPaint = true;

                    // This makes lifecycle 3 call loadGame rather than restoreGame.
                    resourcesLoaded = false;

                } else if (dialogResult == 1) {
                    layoutButtons(false);
                }
                // Cleared so that a dialog result is handled only once.
                dialogResult = 0;

            } else {
                if (GameCore.isConfirmed()) {
                    if (i2 == 0) {
                        // Whole seconds of elapsedMillis are subtracted from timeBudget. The click
                        // only happens with more than 15 left, but the soft keys change either
                        // way. Unlike the other entries, this one never sets menuActive back to
                        // true.
                        if (GameCore.timeBudget - GameCore.elapsedMillis / 1000 > 15) {
                            menuActive = false;
                            GameCore.playSound(13);
                        }
                        preview = true;
                    } else if (i2 == 2) {
                        menuActive = false;
                        GameCore.playSound(13);
                        menuActive = true;
                        subMenuTextId = 309;
                        GameCore.openScreen(41);
                        layoutButtons(true);

                    } else if (i2 == 1) {
                        menuActive = false;
                        GameCore.playSound(13);
                        menuActive = true;
                        subMenuTextId = 310;
                        GameCore.openScreen(41);
                        layoutButtons(true);

                    } else if (i2 == 3) { // 声音
                        // Turning sound off refreshes without a click. Turning it on refreshes
                        // first, so the click plays after sound is enabled.
                        if ((GameCore.soundOn = !GameCore.soundOn) == false) {
                            GameCore.refreshSound();
                        } else {
                            menuActive = false;
                            GameCore.refreshSound();
                            GameCore.playSound(13);
                            menuActive = true;

                        }
                    } else if (i2 == 4) { // 震动
                        GameCore.vibrationOn = !GameCore.vibrationOn;
                        GameCore.applyVibration();
                    } else if (i2 == 5) {
                        menuActive = false;
                        GameCore.playSound(13);
                        menuActive = true;
                        GameCore.openScreen(10);
                        layoutButtons(true);
                    } else if (i2 == 6) {
                        menuActive = false;
                        GameCore.playSound(13);
                        menuActive = true;
                        subMenuTextId = 308;
                        GameCore.openScreen(41);
                        layoutButtons(true);
                    }
                }
            }

            if (preview) {
                GameCore.setSoftKeys(-5, -1);
                GameCore.repaintSoftKeys();
            }
        }
        if (lifecycle == 2) {

            if (skipPaint) {
                skipPaint = false;
                return;
            }
            if (GameCore.currentState() == 6) {
                return;
            }
            // 主背景
            GameCore.drawBackground(GameCore.graphics, GameCore.texts[0
                    + GameCore.stateHistory[(GameCore.historyIndex + 1) % 32] - 15]);
            GameCore.drawScenery();
            GameCore.drawOverlay();
            GameCore.drawLogo(37, 358);

            if (!GameCore.softKeysHidden) {
                GameCore.drawSoftKeys();

            }

            //画按键部分
            Y = 36;
            GameCore.fonts[0].setPalette(6);

            // Keep the same y steps and column centres as layoutButtons, or taps land on the wrong
            // button. x 120 is the centre of the 220 px region starting at x 10.
            for (i = 0; i < 7; i++) {
                int Letter = GameCore.buttonStyles[GameCore.chapter];
                if (i < 3) {
                    x = 120;

                    Y += 53;
                    if (GameCore.focusedButton == i) {
                        GameCore.drawWideButton(x, Y, Letter, true);
                    } else {
                        GameCore.drawWideButton(x, Y, Letter, false);
                    }
                } else {
                    int draw_x;
                    // 左列
                    if (i % 2 == 1) {
                        draw_x = 60;
                        Y += 53;
                    } else {
                        // 右列
                        draw_x = 180;
                    }
                    if (GameCore.focusedButton == i) {
                        GameCore.drawButton(draw_x, Y, 100, Letter, true);
                    } else {
                        GameCore.drawButton(draw_x, Y, 100, Letter, false);
                    }
                    x = draw_x;
                }
                // The sound and vibration buttons carry two lines: the label, then texts[42] or
                // texts[43] for the current setting.
                if (i == 3) {
                    GameCore.fonts[0].drawString(GameCore.graphics, labels2[i
                                    + 0], x, Y + 20 - 9, 17);
                    GameCore.fonts[0].drawString(GameCore.graphics,  GameCore.texts[(GameCore.soundOn ? 42 : 43)], x,
                            Y + 20 + 4, 17);
                } else if (i == 4) {
                    GameCore.fonts[0].drawString(GameCore.graphics, labels2[i + 0], x, Y + 20 - 9,
                            17);
                    GameCore.fonts[0].drawString(GameCore.graphics,  GameCore.texts[(GameCore.vibrationOn ? 42 : 43)], x,
                            Y + 20 + 4, 17);
                } else { // 长按钮
                    GameCore.fonts[0].drawString( GameCore.graphics, labels2[i + 0], x, (Y + 20 - 4),
                            17);
                }
            }
        }
        if (lifecycle == 3) {
            labels2 = null;

            menuActive = false;
            layoutButtons(true);
            GameCore.setSoftKeys(-5, -1);
            GameCore.focusedButton = -1;
            GameCore.touchActive = false;

            // The first exit loads the game and sets the flag; later exits restore it, unless a
            // dialog result has cleared the flag.
            if (resourcesLoaded) {
                GameCore.restoreGame();
                if (GameCore.stageVariant == 2) {
                    if (GameClock.paused) {
                        GameClock.pauseTime = System.currentTimeMillis();
                    } else {
                        GameClock.resumeTime = System.currentTimeMillis();
                    }

                    GameClock.eventCount = GameClock.eventCount - 1;

                }
            } else {
                GameCore.loadGame();
                resourcesLoaded = true;
            }
        }
    }

    public static void levelStart(int lifecycle) {

        if (lifecycle == 0) {
            GameCore.screenSoundPlayed = false;

            // chapter is advanced before use. Only reaching chapter 3 starts the loading
            // animation, and lifecycle 1 then waits for it to finish.
            if (++GameCore.chapter == 3) {
                if (GameCore.animations == null) {
                    GameCore.animations = new Animation[1];
                }
                GameCore.animations[0] = new Animation(GameCore.loadResource(23, true),
                        0);

                GameCore.animations[0].play(1, true);

                loadingAnimationActive = true;
            }

            GameCore.introState = 0;
            GameCore.pageIndex = 5;
            GameCore.transitionStep = 0;
            GameCore.resetLayout();
            GameCore.setTitlePosition(25, 160);
            GameCore.setContentPosition(55, 320);
            GameCore.setSoftKey(7, 1);
            GameCore.setSoftKey(8, 1);
            GameCore.setSoftKey(0, 0);
            GameCore.applyLayout();
            // The post-increment keeps a per-chapter counter in saveData[1244 + chapter], so
            // successive visits to a chapter cycle variants 0, 1, 2, 3, 0.
            GameCore.stageVariant = GameCore.saveData[1244 + GameCore.chapter]++ % 4;

            // The state code packs chapter and variant: chapter 2, variant 3 gives 15 + 8 + 3 =
            // 26. nextLevel and startRetry recover the variant with (code - 15) % 4, which gives 3
            // for 26.
            GameCore.queueState(15 + (GameCore.chapter << 2) + GameCore.stageVariant, true);

            // Queued after the level state: chapter 4 follows with 14, every other chapter with 7.
            if (GameCore.chapter == 4) {
                GameCore.queueState(14, true);

            } else {
                GameCore.queueState(7, true);

            }

        }
        if (lifecycle == 1) {

            if (GameCore.chapter == 3) {
                if (GameCore.isAnimationDone()) {
                    GameCore.finishState();
                    loadingAnimationActive = false;
                }
            } else {
                GameCore.finishState();
            }

        }
        if (lifecycle == 2) {
            if (loadingAnimationActive) {
                GameCore.drawBackground(GameCore.graphics, GameCore.texts[39]);
                GameCore.drawAnimations();
            }
        }
        if (lifecycle == 3) {
            System.gc();
        }
    }

    // CN 下一关
    public static void nextLevel(int lifecycle) {
        if (lifecycle == 0) {
            GameCore.screenSoundPlayed = false;

            levelIndex++;

            // This reverses the packing in levelStart. The counter is advanced first, so
            // levelIndex must sit one below the wanted pair; for example, levelIndex 2 reads code
            // levelData[4] and number levelData[5].
            GameCore.stageVariant = ((levelData[2 * levelIndex] - 15) % 4);

            GameCore.chapter = groupForCode(levelData[2 * levelIndex]); // group

            GameCore.levelNumber = levelData[2 * levelIndex + 1];
            GameCore.queueState(levelData[2 * levelIndex], true);// layout

            // The sixth pair ends the run by queuing 140 instead of 100, so levelData needs at
            // least 12 entries by then.
            if (levelIndex == 5) {
                GameCore.queueState(140, true);
            } else {
                GameCore.queueState(100, true);
            }

        }
        if (lifecycle == 1) {
            GameCore.finishState();
        }

    }

    // CN 重试
    private static void startRetry() {

        GameCore.setCountdown(0, 60);
        // pageIndex 1 stops the page-0 input and paint branches of retryScreen.
        GameCore.pageIndex = 1;
        focusIndex++;
        // focusIndex is advanced before use, and retryScreen treats -1 as the point before the
        // first pair. Index 4 is the last pair, so retryData needs 10 entries.
        GameCore.stageVariant = ((retryData[2 * focusIndex] - 15) % 4);
        GameCore.chapter = groupForCode(retryData[2 * focusIndex]);
        GameCore.stageProgress = 0;

        GameCore.levelNumber = retryData[2 * focusIndex + 1];
        GameCore.queueState(retryData[2 * focusIndex], true);
        if (focusIndex == 4) {
            GameCore.queueState(141, true);
            GameCore.queueState(44, true);

        } else {
            GameCore.queueState(101, true);

        }

        GameCore.finishState();
    }

    public static void retryScreen(int lifecycle) {
        if (lifecycle == 0) {

            GameCore.screenSoundPlayed = false;

            GameCore.clearInput();

            if (focusIndex == -1) {
                GameCore.chapter = 0;
                initSprites();

                GameCore.resetLayout();
                GameCore.setContentPosition(50, 592);
                GameCore.setFooterPosition(50, 386);
                GameCore.setTitlePosition(326, 396);
                GameCore.setSoftKey(0, 1);
                GameCore.setSoftKey(3, 1);
                GameCore.setSoftKey(0, 0);
                GameCore.applyLayout();
                GameCore.useFont(GameCore.fonts[0], 10);

                GameCore.setTitle("", GameCore.texts[704]); // CN 重新挑战

                GameCore.setHintVisible(true);

                GameCore.pageIndex = 0;

                GameCore.tipIndex = 0;// tips
            } else {
                startRetry();
            }

        }
        if (lifecycle == 1) {
            // Clamps the tick counter to 0 once it wraps past Integer.MAX_VALUE.
            if (++retryTicks < 0) {
                retryTicks = 0;
            }
            if (GameCore.pageIndex == 0) {
                GameCore.updateInput();
                int i;
                if ((i = GameCore.releasedButton()) != -1) {
                    GameCore.pressKeys(262176);
                }
                // Any key bit pressed or released this tick starts the first pair, including bits
                // injected for a tap.
                if ((GameCore.keysPressed | GameCore.keysReleased) != 0) {
                    startRetry();
                }

            }
        }

        if (lifecycle == 2 && GameCore.pageIndex == 0) {
            GameCore.drawBackground(GameCore.graphics, "");
            GameCore.drawChapterBanner(GameCore.graphics, GameCore.chapter, 90);
            // 闪烁提示文字
            if (GameCore.frameCount % 20 < 10) {
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].drawString(GameCore.graphics, GameCore.texts[220], 120, 176, 1);
            }
        }
        if (lifecycle == 3) {
            GameCore.clearInput();
        }
    }

    /**
     * Only touch regions change here. false adds two 75 px halves, x 45..120 and 120..195, under
     * the 150 px selector drawn centred on 120; true removes them.
     */
    private static void drawButtons(boolean gameRunning) {
        if (gameRunning) {
            GameCore.removeButton(0);
            GameCore.removeButton(1);
        } else {
            GameCore.addButton(45, 308, 75, 41, 0);
            GameCore.addButton(120, 308, 75, 41, 1);
        }
    }

    private static void drawGraph(int stage, byte[] score, int pitch) {

        GameCore.fonts[0].setPalette(6);

        // 画顶端百分比的值
        if (GameCore.unitMode == 2) {
            GameCore.drawChartAxes(41, 250, 168, 164, true, true, 7, 5, 15, 15,
                    true, 0, 2, "Z", "%");
        } else {
            GameCore.drawChartAxes(41, 250, 168, 164, true, true, 7, 5, 15, 15,
                    true, 0, 2, "T", "%");
        }

        // draw current
        GameCore.graphics.setColor(0xFF0000);
        // Maps a 0–100 value to a y pixel. 122*432/320 is about 1.65 px per percent, close to the
        // 164 px axis height. The maths is integer, left to right. For value 100,
        // 102*122*432/320/100 = 167, so y = 80; for value 0 the result is 3, so y = 244.
        // Reordering the factors changes the rounding.
        GameCore.scratch[1] = 250 - 3 - (0 + score[0] + 2) * 122 * 432 / 320 / 100;
        GameCore.graphics.fillArc(39, GameCore.scratch[1], 6, 6, 0, 360);
        GameCore.scratch[2] = 39;
        GameCore.scratch[3] = GameCore.scratch[1];

        // Both series have 9 entries, so stage must stay within 0..8.
        for (int i = 0; i <= stage; i++) {
            GameCore.scratch[1] = 250 - 3
                    - (0 + score[0 + i] + 2) * 122 * 432 / 320 / 100;
            // Points are 24 px apart because *240/240 cancels. Stage 7 therefore lands at x 207,
            // the right end of the 168 px axis drawn from 41.
            GameCore.scratch[0] = (39 + i * 24 * 240 / 240);

            // stage flash
            if (i == stage && GameCore.elapsedMillis >= 3000) {
                // size cycles 0..7, so the ring on the current stage grows from 6 to 13 px. It is
                // shifted by size/2 to stay centred, and it appears only after 3 s.
                int size = (GameCore.frameCount % 8);

                GameCore.graphics.drawArc(GameCore.scratch[0] - (size >> 1),
                        GameCore.scratch[1] - (size >> 1), size + 6, size + 6, 0, 360);
            }

            // 三像素粗的连线
            for (int deltaY = -1; deltaY < 2; deltaY++)
                GameCore.graphics.drawLine(GameCore.scratch[0], GameCore.scratch[1] + 3 + deltaY,
                        GameCore.scratch[2], GameCore.scratch[3] + 3 + deltaY);
            GameCore.graphics.fillArc(GameCore.scratch[0], GameCore.scratch[1], 6, 6, 0, 360);

            GameCore.scratch[2] = GameCore.scratch[0];
            GameCore.scratch[3] = GameCore.scratch[1];
        }
    }

    public static void resultChart(int lifecycle) {

        if (lifecycle == 0) {
            GameCore.screenSoundPlayed = false;

            chartSeriesA = new byte[9];
            chartSeriesB = new byte[9];

            for (int i = 0; i < 9; i++) {
                // Values are stored inverted against 100, so a stat of 30 plots as 70. Stats
                // 1255..1263 and 1264..1272 hold the two 9-entry series, and 1273 is read as the
                // last stage to plot.
                chartSeriesA[i] = (byte) (100 - GameCore.readStat(i + 1255));
                chartSeriesB[i] = (byte) (100 - GameCore.readStat(i + 1264));
            }

            if (GameCore.currentState() == 6) {
                GameCore.backgroundColor = 5328205;
                GameCore.setSoftKeys(-2, -5);
            } else {
                GameCore.backgroundColor = 1079149;
                GameCore.setSoftKeys(-2, -5);
            }

            GameCore.panelColor = 6858447;
            GameCore.scratch = new int[8];
            GameCore.pageTitles = new String[15];

            // targetMode opens on page 7; otherwise the screen opens on page 5.
            if (GameCore.targetMode) {
                GameCore.shownPage = 7;
                GameCore.pageIndex = 7;
            } else {
                GameCore.shownPage = 5;
                GameCore.pageIndex = 5;
            }
            GameCore.pageTitles[0] = GameCore.texts[62];
            GameCore.pageTitles[1] = GameCore.texts[63];
            GameCore.pageTitles[2] = GameCore.texts[64];
            GameCore.pageTitles[3] = GameCore.texts[65];
            GameCore.pageTitles[4] = GameCore.texts[66];
            GameCore.pageTitles[5] = GameCore.texts[374];
            GameCore.pageTitles[6] = GameCore.texts[313];
            GameCore.pageTitles[8] = GameCore.texts[619];
            GameCore.pageTitles[7] = GameCore.texts[620];

            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].prepare(GameCore.pageTitles[0 + GameCore.shownPage]);

            GameCore.scratch[4] = Animation.ready;
            GameCore.scratch[7] = 1;

            GameCore.resetLayout();
            GameCore.setTitle("", GameCore.texts[182]);

            GameCore.setTitlePosition(326, 396);
            GameCore.setContentPosition(50, 592);
            GameCore.setFooterPosition(50, 386);
            GameCore.setSoftKey(0, 1);
            GameCore.setSoftKey(3, 1);
            GameCore.setSoftKey(0, 0);
            GameCore.applyLayout();
            GameCore.setHintVisible(true);

            chartSelectorShown = false;

            GameCore.clearInput();

        }
        if (lifecycle == 1) {
            // The page turn happens later in the tick, so the charts follow it one tick later,
            // while the selector title uses pageIndex at once.
            GameCore.shownPage = GameCore.pageIndex;
            GameCore.updateInput();
            GameCore.updateTouch();

            int i;

            // 12345 表示笔触事件
            if ((i = GameCore.hoveredButton()) != -1 && i != 12345) {
                GameCore.focusedButton = i;
                GameCore.touchActive = true;
            } else {
                GameCore.focusedButton = -1;
                GameCore.touchActive = false;
            }

            if ((i = GameCore.releasedButton()) != -1 && i != 12345) {
                if (i == 0) {
                    // 32784 is 0x8010 and 65600 is 0x10040, the same bits tested below for left
                    // and right. Tapping region 0 or 1 therefore feeds the same page-turn checks
                    // as those keys.
                    GameCore.pressKeys(32784);
                } else if (i == 1) {
                    GameCore.pressKeys(65600);
                }
            } else if (i == 12345) {
                GameCore.pressKeys(4096);
            }

            if ((GameCore.keysPressed | GameCore.keysReleased) != 0) {

                // The first key or tap dismisses the hint, and only then are touch regions 0 and 1
                // added.
                if (GameCore.isHintVisible()) {
                    GameCore.setHintVisible(false);

                    GameCore.dismissHint();

                    drawButtons(false);
                }

                int targetLevel = -1;

                // The release checks come first, so a tick that releases left or right never turns
                // the page or plays a sound; only the press does.
                if ((GameCore.keysReleased & 0x8010) != 0
                        || (GameCore.keysReleased & 0x10040) != 0) {
                    targetLevel = -1;
                }

                else if ((GameCore.keysPressed & 0x8010) != 0) {// 左移
                    targetLevel = 3;

                    // The first press only reveals the selector, because chartSelectorShown is
                    // still false; later presses turn the page.
                    if (chartSelectorShown) {
                        // The + 9 keeps the operand non-negative, since Java's % keeps the sign of
                        // the dividend; page 0 wraps to 8.
                        GameCore.pageIndex = (GameCore.shownPage - 1 + 9) % 9;

                    }

                }

                else if ((GameCore.keysPressed & 0x10040) != 0) {// 右移
                    targetLevel = 3;
                    if (chartSelectorShown) {
                        // Page 8 wraps to 0. Pages run 0..8 only, so pageTitles 9..14 are never
                        // read.
                        GameCore.pageIndex = (GameCore.shownPage + 1) % 9;

                    }

                } else if (GameCore.updateTouch()) {
                    targetLevel = -1;
                    if (GameCore.touchedSoftKey == 2) {
                        if (GameCore.currentState() == 6) {
                            // scratch[7] gates all painting, so clearing it leaves the chart
                            // undrawn until lifecycle 0 sets it back to 1.
                            GameCore.scratch[7] = 0;
                            GameCore.pageIndex = 0;
                            GameCore.repaintSoftKeys();
                        }
                    } else if (GameCore.touchedSoftKey == 1) {

                        // 14 and 140 are the end states queued by levelStart (chapter 4) and by
                        // nextLevel (last pair). They leave the chart without queuing state 6.
                        if (GameCore.currentState() == 14
                                || GameCore.currentState() == 140) {
                            GameCore.setSoftKeys(-5, -5);
                            leavingChart = true;
                            GameCore.finishState();
                        } else if (GameCore.currentState() == 6) {

                        } else {
                            // stateHistory is a 32-slot ring, and + 32 keeps the index
                            // non-negative when historyTop is 0 or 1. If the state two slots back
                            // is 1000, state 6 is not queued.
                            if (GameCore.stateHistory[(GameCore.historyTop - 2 + 32) % 32] != 1000) {
                                GameCore.queueState(6, true);
                            }

                            GameCore.finishState();

                        }
                        drawButtons(true);

                    }

                }

                chartSelectorShown = true;

                if (targetLevel != -1) {
                    GameCore.playSound(targetLevel);

                }
                if (GameCore.pageIndex == 7 || GameCore.pageIndex == 8) {

                    GameCore.setTitle("", GameCore.texts[753]);
                }
                if (GameCore.pageIndex >= 0 && GameCore.pageIndex <= 5) {
                    GameCore.setTitle("", GameCore.texts[754]);
                }

                ratingLevel = (GameCore.saveData[1189
                        + GameCore.saveData[1243] * 6 + 5] + 1) / 5 - 1;

                GameCore.setTitle("", "");
                GameCore.fonts[0].setPalette(6);
                GameCore.fonts[0].prepare(GameCore.pageTitles[0 + GameCore.pageIndex]);

                GameCore.scratch[4] = Animation.ready;
            }

            int soundId;
            if (GameCore.currentState() != 14 && GameCore.currentState() != 140) {
                soundId = 4;
            } else {
                soundId = 9;
            }
            // The screen sound plays once per entry: 4 normally, 9 in states 14 and 140.
            // screenSoundPlayed is cleared again in lifecycle 0 and 3.
            if (!GameCore.screenSoundPlayed) {
                GameCore.screenSoundPlayed = true;
                GameCore.playSound(soundId);
            }

        }
        if (lifecycle == 2 && GameCore.scratch[7] == 1) {
            GameCore.drawBackground(GameCore.graphics, GameCore.texts[28]);
            GameCore.drawPanel(0);
            GameCore.fonts[0].setPalette(6);
            GameCore.fonts[0].drawString(GameCore.graphics, GameCore.scoreText,
                    238, 8, 8 + 16);
            GameCore.fonts[0].setPalette(6);

            if (chartSelectorShown) {
                GameCore.fonts[0].setPalette(6);
                if (GameCore.focusedButton > -1) {
                    GameCore.drawButton(120, 308, 150, 0, true);
                } else {
                    GameCore.drawButton(120, 308, 150, 0, false);
                }
                GameCore.fonts[0].drawString( GameCore.graphics, GameCore.pageTitles[0 + GameCore.pageIndex], 120, 308 + 20, 3);
                GameCore.fonts[10].setPalette(0);
                // The focused arrow moves 4 px outward.
                GameCore.drawArrow(GameCore.fonts[10], 3, 48 + 9 + (GameCore.focusedButton == 0 ? -4 : 0), 308 + 20, -1, 0, 8);
                GameCore.drawArrow(GameCore.fonts[10], 2, 174 + 9 + (GameCore.focusedButton == 1 ? 4 : 0), 308 + 20, 1, 0, 8);

            }

            if (GameCore.shownPage == 6) {// 柱状图

                GameCore.drawChartAxes(6, 250, 223, 200, false, true, 0, 4,
                        6, 5, false, -1, 0, "", "%");

                for (int m = 0; m < 5; m++) {
                    byte barLenc = GameCore.saveData[m + 1189];
                    // The scale is 2 px per percent, so 50 % gives a 100 px bar topped at y 150.
                    // Bars sit at x 9, 50, 91, 132 and 173, each 39 px wide with 2 px gaps. The 11
                    // px cap above each bar uses the second colour of its pair.
                    int barHeight = barLenc * 200 / 100;
                    int barX = 6 + m * 41 + 3;
                    int barTop = 250 - barHeight;

                    GameCore.graphics.setColor(chartColors[m << 1]);
                    GameCore.graphics.fillRect(barX, barTop, 39, barHeight);

                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(barX, barTop, 39, barHeight);

                    GameCore.graphics.setColor(chartColors[(m << 1) + 1]);
                    GameCore.graphics.fillRect(barX, barTop - 9 - 2 - 1, 39, 9 + 2);

                    GameCore.graphics.setColor(0);
                    GameCore.graphics.drawRect(barX, barTop - 9 - 2 - 1, 39, 9 + 2);

                    GameCore.fonts[0].setPalette(6);

                    GameCore.fonts[0].drawString(GameCore.graphics, "" + barLenc + "%", barX + 19, barTop - 1, 16 + 16 + 1);

                    GameCore.sprites[0].drawFrame(GameCore.graphics, m + 9,
                            barX + 19 - 19, 254, 0, 0, 0);

                }

            } else {
                GameCore.drawChartAxes(41, 250, 168, 164, true, true, 7, 5, 15, 15,
                        true, 0, 2, GameCore.unitMode == 2 ? "Z" : "T", "%");
            }

            // Both loop bounds are the shown page, so one series is drawn per page.
            GameCore.scratch[5] = GameCore.scratch[6] = GameCore.shownPage;

            if (GameCore.shownPage == 7) {
                drawGraph(GameCore.readStat(1273), chartSeriesB, 0);
            }
            if (GameCore.shownPage == 8) {
                drawGraph(GameCore.readStat(1273), chartSeriesA, 0);
            }

            // 曲线图
            if (GameCore.shownPage <= 5) {

                for (int k = GameCore.scratch[5]; k <= GameCore.scratch[6]; k++) {
                    // Page k uses the first colour of pair k; page 5 reads chartColors[10], the
                    // eleventh entry.
                    GameCore.graphics.setColor(chartColors[k << 1]);
                    int m = 0;
                    if (GameCore.saveData[1243] >= 8) {
                        // Uses the same value-to-pixel mapping as drawGraph. 1195 + k is row 1 of
                        // the 6-byte rows starting at 1189. With 8 or more rows the curve starts
                        // from row 1, and every later point shifts one slot left (m = 1).
                        GameCore.scratch[1] = 250 - 3 - (0 + GameCore.saveData[k + 1195] + 2) * 122 * 432 / 320 / 100;

                        m = 1;
                    } else {
                        // 244 is what the mapping gives for a value of 0, so a shorter history
                        // starts from a zero point at x 39.
                        GameCore.scratch[1] = 244;
                    }

                    GameCore.graphics.fillArc(39, GameCore.scratch[1], 6, 6, 0, 360);

                    GameCore.scratch[2] = 39;
                    GameCore.scratch[3] = GameCore.scratch[1];
                    // saveData[1243] is the last row plotted. Row p sits at x 39 + 24*(p - m), so
                    // row 1 lands at x 63 when m is 0.
                    for (int p = m + 1; p <= GameCore.saveData[1243]; p++) {

                        GameCore.scratch[1] = 250 - 3 - (0 + GameCore.saveData[1189 + p * 6 + k] + 2) * 122 * 432 / 320 / 100;

                        GameCore.scratch[0] = 39 + 24 * (p - m);

                        GameCore.graphics.drawLine(GameCore.scratch[0], GameCore.scratch[1] + 3, GameCore.scratch[2], GameCore.scratch[3] + 3);

                        GameCore.graphics.fillArc(GameCore.scratch[0], GameCore.scratch[1], 6, 6, 0, 360);

                        GameCore.scratch[2] = GameCore.scratch[0];
                        GameCore.scratch[3] = GameCore.scratch[1];
                    }

                }
            }

            // at TOP
            GameCore.drawChapterBanner(GameCore.graphics, GameCore.chapter, 90);

            if (GameCore.isHintVisible()) {

                GameCore.drawHint(GameCore.fonts[0], 120, 308 + 106, 3);

            }

            if (chartSelectorShown) {

                // Pages 0..4 reuse bar sprite frames 9..13. Page 7 uses frame 16 and page 8 frame
                // 15; pages 5 and 6 show no sprite.
                if (GameCore.shownPage < 5) {
                    GameCore.sprites[0].drawFrame(GameCore.graphics, 9 + GameCore.shownPage, 101, 273, 0, 0, 0);

                } else {
                    if (GameCore.shownPage == 7) {

                        GameCore.sprites[0].drawFrame(GameCore.graphics, 16, 101, 273, 0, 0, 0);
                    } else {
                        if (GameCore.shownPage == 8) {

                            GameCore.sprites[0].drawFrame(GameCore.graphics, 15, 101, 273, 0, 0, 0);
                        }
                    }
                }
            }

            if (chartSelectorShown) {
                GameCore.drawSoftKeys();
            }
        }

        if (lifecycle == 3) {// 善后处理
            GameCore.backgroundColor = 16089387;
            GameCore.panelColor = 6858447;
            GameCore.screenSoundPlayed = false;

        }

    }

}
