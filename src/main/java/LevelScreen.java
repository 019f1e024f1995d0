import javax.microedition.lcdui.Graphics;

/**
 * The twenty games, states 15..34 (state = 15 + 4 * world + game). The games' own rules are not
 * in the sources: this one round stands for each game, run on GameCanvas's round rules. Page 0
 * is the game's text and the trivia quiz, page 1 the countdown, page 2 a question, pages 3 and 4
 * the popup after a right or a wrong answer. The question shows a number and three choices; the
 * choice equal to the number is right. A timed round ends when the clock runs out; an untimed
 * one (timer mode 0, the first test) is a three-turn round that drawPopup ends.
 * It also holds what the pause menu and the gauge screen call GameClock.
 */
final class LevelScreen
{
    // Set by showNotify; every paint of the round redraws the whole screen, which clears it.
    static boolean refreshNeeded;
    // Written by the pause menu on leaving it in game 2 of a world.
    static boolean paused;
    static long pauseTime;
    static long resumeTime;
    static int eventCount;
    private static int choices[] = new int[3];
    private static int answerIndex;
    private static int pageTime;

    public static void onState15(int i1) { runRound(i1); }
    public static void onState16(int i1) { runRound(i1); }
    public static void onState17(int i1) { runRound(i1); }
    public static void onState18(int i1) { runRound(i1); }
    public static void onState19(int i1) { runRound(i1); }
    public static void onState20(int i1) { runRound(i1); }
    public static void onState21(int i1) { runRound(i1); }
    public static void onState22(int i1) { runRound(i1); }
    public static void onState23(int i1) { runRound(i1); }
    public static void onState24(int i1) { runRound(i1); }
    public static void onState25(int i1) { runRound(i1); }
    public static void onState26(int i1) { runRound(i1); }
    public static void onState27(int i1) { runRound(i1); }
    public static void onState28(int i1) { runRound(i1); }
    public static void onState29(int i1) { runRound(i1); }
    public static void onState30(int i1) { runRound(i1); }
    public static void onState31(int i1) { runRound(i1); }
    public static void onState32(int i1) { runRound(i1); }
    public static void onState33(int i1) { runRound(i1); }
    public static void onState34(int i1) { runRound(i1); }

    private static void runRound(int i1)
    {
        if(i1 == 0)
        {
            GameCanvas.gameOver = GameCanvas.timerMode == 0;
            GameCanvas.startRound();
            GameCanvas.startQuiz(1, 0);
            GameCanvas.pageNumber = -1;
        } else
        if(i1 == 1)
        {
            updateRound();
        } else
        if(i1 == 2)
        {
            paintRound();
        } else
        if(i1 == 3)
        {
            removeChoices();
        }
    }

    private static void updateRound()
    {
        if(MenuScreen.paused)
        {
            return;
        }
        if(GameCanvas.pageNumber != GameCanvas.nextAction)
        {
            GameCanvas.pageNumber = GameCanvas.nextAction;
            pageTime = 0;
            if(GameCanvas.pageNumber == 2)
            {
                newQuestion();
            }
        }
        if(GameCanvas.pageNumber == 0)
        {
            if(GameCanvas.updateQuiz())
            {
                GameCanvas.setSoftKeys(-5, -1);
                GameCanvas.nextAction = 1;
            }
            return;
        }
        GameCanvas.updateTimers();
        if(GameCanvas.pageNumber == 1)
        {
            if(GameCanvas.tickCountdown())
            {
                GameCanvas.nextAction = 2;
            }
            return;
        }
        // The clock runs out: the round is saved and the queue moves on. Free play (gameType 1)
        // is saved by its result screen (13).
        if(GameCanvas.updateTimer(true))
        {
            removeChoices();
            if(GameCanvas.gameType != 1)
            {
                GameCanvas.saveStats();
            }
            GameCanvas.advanceState();
            return;
        }
        pageTime += GameCanvas.frameDelta;
        int j1;
        if(GameCanvas.pageNumber == 2)
        {
            // Not in the frame that pushed the pause menu, which lays out regions of its own.
            for(j1 = 0; j1 < 3 && GameCanvas.inputState != 2; j1++)
            {
                GameCanvas.addTouchRegion(12 + j1 * 76, 200, 64, 56, j1);
            }

            if((j1 = GameCanvas.getPressedRegion()) >= 0 && j1 < 3)
            {
                GameCanvas.pendingPick = j1;
                GameCanvas.buttonPressed = true;
            } else
            {
                GameCanvas.pendingPick = -1;
                GameCanvas.buttonPressed = false;
            }
            // A tap on a choice picks it and answers, as fire does.
            if((j1 = GameCanvas.takeReleased()) >= 0 && j1 < 3)
            {
                GameCanvas.selectionIndex = j1;
                GameCanvas.buttonPressed = false;
                GameCanvas.keysPressed = 0x40020;
            }
            GameCanvas.updateCursor(0, 3);
            if((GameCanvas.keysPressed & 0x40020) != 0)
            {
                GameCanvas.nextAction = GameCanvas.checkAnswer(answerIndex) ? 3 : 4;
            } else
            {
                GameCanvas.setNextAction(3);
            }
        } else
        {
            GameCanvas.takeReleased();
            // Once a three-turn round has no turn left, drawPopup saves and moves on.
            if(pageTime > 800 && (!GameCanvas.gameOver || GameCanvas.turnsLeft > 0))
            {
                GameCanvas.nextAction = 2;
            }
        }
    }

    private static void newQuestion()
    {
        answerIndex = GameCanvas.randomInt(0, 2);
        for(int i1 = 0; i1 < 3; i1++)
        {
            int j1 = GameCanvas.randomInt(10, 99);
            for(int k1 = 0; k1 < i1; k1++)
            {
                if(choices[k1] == j1)
                {
                    j1 = GameCanvas.randomInt(10, 99);
                    k1 = -1;
                }
            }

            choices[i1] = j1;
        }

        GameCanvas.selectionIndex = -1;
        GameCanvas.pendingDelta = 0;
    }

    private static void removeChoices()
    {
        for(int i1 = 0; i1 < 3; i1++)
        {
            GameCanvas.removeTouchRegion(i1);
        }

        GameCanvas.pendingPick = -1;
        GameCanvas.buttonPressed = false;
    }

    private static void paintRound()
    {
        Graphics g1 = GameCanvas.gfx;
        int i1 = GameCanvas.worldIndex;
        g1.setClip(0, 0, 240, 378);
        g1.setColor(GameCanvas.worldColors[i1]);
        g1.fillRect(0, 0, 240, 378);
        refreshNeeded = false;
        if(GameCanvas.pageNumber <= 0)
        {
            GameCanvas.drawQuiz();
            return;
        }
        // The first card the loader read for this state stands behind the round.
        if(GameCanvas.levelCardCount > 0 && GameCanvas.levelCards[0] != null)
        {
            GameCanvas.levelCards[0].drawGlyphs(g1, 0, 120, 189, 0, 0, 0);
        }
        GameCanvas.drawTopBar(i1);
        GameCanvas.menuCards[0].setPaletteIndex(6);
        GameCanvas.menuCards[0].drawString(g1, GameCanvas.strings[GameCanvas.stateQueue[GameCanvas.queueHead] - 15], 128, 6, Graphics.HCENTER);
        if(GameCanvas.pageNumber == 1)
        {
            GameCanvas.drawBarNumber(GameCanvas.countdown);
        } else
        {
            g1.setColor(16777215);
            g1.fillRect(80, 80, 80, 60);
            g1.setColor(0);
            g1.drawRect(80, 80, 79, 59);
            GameCanvas.menuCards[7].setPaletteIndex(1);
            GameCanvas.menuCards[7].drawNumber(g1, choices[answerIndex], 120, 110, Graphics.HCENTER | Graphics.VCENTER);
            for(int j1 = 0; j1 < 3; j1++)
            {
                g1.setColor(j1 == GameCanvas.selectionIndex || j1 == GameCanvas.pendingPick ? GameCanvas.headerBottomColors[i1] : 16777215);
                g1.fillRect(12 + j1 * 76, 200, 64, 56);
                g1.setColor(0);
                g1.drawRect(12 + j1 * 76, 200, 63, 55);
                GameCanvas.menuCards[0].setPaletteIndex(6);
                GameCanvas.menuCards[0].drawNumber(g1, choices[j1], 44 + j1 * 76, 228, Graphics.HCENTER | Graphics.VCENTER);
            }

            if(GameCanvas.pageNumber > 2)
            {
                GameCanvas.drawPopup(GameCanvas.pageNumber == 3);
            }
        }
        GameCanvas.drawTimer();
        GameCanvas.drawHud();
    }

    /**
     * Fills the box with colour i1 at j2 percent opacity over what is already drawn.
     */
    static void paintRectColor(Graphics g1, int i1, int j1, int k1, int l1, int i2, int j2)
    {
        int ai1[] = new int[l1];
        int k2 = (j2 * 255) / 100 << 24 | i1 & 0xffffff;
        for(int l2 = 0; l2 < l1; l2++)
        {
            ai1[l2] = k2;
        }

        for(int i3 = 0; i3 < i2; i3++)
        {
            g1.drawRGB(ai1, 0, l1, j1, k1 + i3, l1, 1, true);
        }

    }

    static void fillBox(Graphics g1, int i1, int j1, int k1, int l1, int i2)
    {
        g1.setColor(i1);
        g1.fillRect(j1, k1, l1, i2);
    }
}
