import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Job 8: free play. World, game and difficulty are picked in the main menu, one game is played
 * to its time-out, and the free-play result (13) saves the record and goes back to the menu.
 * The save starts with the first test done (byte 1367), which opens free play in the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FreePlayTest
{
    private static final int DOWN = Emulator.DOWN, RIGHT = Emulator.RIGHT, FIRE = Emulator.FIRE;

    @BeforeClass
    public static void startWithFirstTestDone() throws Exception
    {
        Emulator.startAtMenu(true);
    }

    @Test
    public void a_playedGameEndsOnTheResultWithItsRecordSaved() throws Exception
    {
        openFreePlay(0);
        // world 1 on the world list by keys, then its game 0 and difficulty 1 by taps
        Emulator.key(RIGHT);
        Emulator.key(FIRE);
        waitPage(6, 11);
        Emulator.tap(100, 80);
        waitPage(6, 13);
        int question = GameCanvas.saveData[1368];
        Emulator.tap(100, 167);
        Emulator.waitFor(19);
        assertEquals(1, GameCanvas.gameType);
        assertEquals(1, GameCanvas.difficultyLevel);
        // Quiz on: the next question is taken, but free play (gameType 1) shows only the game's
        // text (quiz state 4); its result (13) asks no question either.
        assertEquals(question + 1, GameCanvas.saveData[1368]);
        waitPage(19, 0);
        Emulator.frames(15);
        assertEquals(4, GameCanvas.quizStage);
        Emulator.key(FIRE);
        playToTimeOut(19);
        Emulator.waitFor(13);
        int score = GameCanvas.heartScore;
        int rank = GameCanvas.heartLevel;
        assertTrue(score > 0);
        waitPage(13, 4);
        Emulator.frames(20);
        Emulator.key(FIRE);
        Emulator.waitFor(6);
        // slot = world * 12 + game * 3 + difficulty = 13
        byte[] saved = Emulator.storedSave();
        assertEquals(score, Emulator.readInt(saved, 949 + 4 * 13));
        assertEquals(rank, saved[1302 + 13]);
        // the one answer counts once in the statistics (plays at 1373, hits at 1377)
        assertEquals(1, Emulator.readInt(saved, 1373));
        assertEquals(1, Emulator.readInt(saved, 1377));
    }

    @Test
    public void b_quizOffStartsTheGameAtItsCountdown() throws Exception
    {
        // the options' quiz switch turned off
        GameCanvas.saveData[1290] = 1;
        openFreePlay(0);
        // the world list keeps world 1 from the last game
        Emulator.key(FIRE);
        waitPage(6, 11);
        Emulator.tap(100, 80);
        waitPage(6, 13);
        int question = GameCanvas.saveData[1368];
        Emulator.tap(100, 114);
        Emulator.waitFor(19);
        assertEquals(1, GameCanvas.nextAction);
        assertEquals(question, GameCanvas.saveData[1368]);
        playToTimeOut(19);
        Emulator.waitFor(13);
        waitPage(13, 4);
        Emulator.frames(20);
        Emulator.key(FIRE);
        Emulator.waitFor(6);
    }

    @Test
    public void c_fifthPackPlayUnlocksTheNextGame() throws Exception
    {
        // four plays of the second pack done; tier 0 open
        GameCanvas.saveData[1297] = 4;
        assertEquals(1, GameCanvas.saveData[1254]);
        openFreePlay(1);
        Emulator.key(FIRE);
        waitPage(6, 9);
        Emulator.tap(100, 50);
        waitPage(6, 13);
        Emulator.tap(100, 114);
        Emulator.waitFor(MenuScreen.modeTwoUnlocks[0]);
        playToTimeOut(MenuScreen.modeTwoUnlocks[0]);
        Emulator.waitFor(13);
        waitPage(13, 4);
        Emulator.frames(20);
        Emulator.key(FIRE);
        waitPage(13, 6);
        assertEquals(3, GameCanvas.saveData[1254]);
        assertEquals(5, GameCanvas.saveData[1297]);
        Emulator.frames(20);
        Emulator.key(FIRE);
        Emulator.waitFor(6);
    }

    /** From the main menu list: free play, then entry (0 world list, 1 packs). */
    private static void openFreePlay(int entry) throws Exception
    {
        for(int i = 0; i < 10 && GameCanvas.pageNumber != 1; i++)
        {
            Emulator.key(FIRE);
            Emulator.frames(10);
        }
        waitPage(6, 1);
        Emulator.cursorTo(1);
        Emulator.key(FIRE);
        waitPage(6, 7);
        if(entry == 1)
        {
            Emulator.key(DOWN);
        }
        Emulator.key(FIRE);
        waitPage(6, 3);
    }

    /** Through the game's text, the countdown, one right answer, and on to the time-out. */
    private static void playToTimeOut(int game) throws Exception
    {
        if(GameCanvas.nextAction == 0)
        {
            waitPage(game, 0);
            Emulator.frames(15);
            Emulator.key(FIRE);
        }
        waitPage(game, 2);
        Emulator.tap(44 + 76 * Emulator.intField(LevelScreen.class, "answerIndex"), 228);
        waitPage(game, 2);
        GameCanvas.timeElapsed = GameCanvas.timeLimit * 1000 - 100;
    }

    private static void waitPage(int state, int page) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 30000;
        while(Emulator.state() != state || GameCanvas.pageNumber != page)
        {
            if(System.currentTimeMillis() > end)
            {
                throw new AssertionError("page " + page + " of " + state + " not reached; at page " + GameCanvas.pageNumber + " of " + Emulator.state());
            }
            Thread.sleep(5);
        }
        Emulator.frames(3);
    }
}
