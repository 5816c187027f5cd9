/*
 * All tests share the one MIDlet started by GameDriver.start, so game state and stores carry over
 * from test to test; the @Before step puts the game back on the main menu with the first entry
 * selected. Keys are sent through GameDriver, and an assert right after a key works because
 * serially returns only after the key handler has run; where the game moves on by itself, the test
 * waits for the state. Method names fix the order: "job" names sort by number, and
 * lastExitEndsTheMIDlet sorts after all of them because "l" follows "j".
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// The jobs of shared/jobs.md through the running MIDlet; the names keep the job order, and Exit runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TankFlingTest {
    static final int FIRE = Canvas.FIRE;
    static final int UP = Canvas.UP;
    static final int DOWN = Canvas.DOWN;
    static final int LEFT = Canvas.LEFT;
    static final int RIGHT = Canvas.RIGHT;
    /**
     * Raw key codes, passed to keyPressed unchanged through soft rather than converted from game
     * actions.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    GameCanvas canvas;
    /**
     * Source of the expected starting grids.
     */
    LevelData levels = new LevelData();

    @Before
    public void toMainMenu() throws Exception {
        GameDriver.start();
        canvas = GameDriver.canvas;
        // Set on the event thread so it does not race a paint or key handler; tests also call this
        // to go back to the menu partway through.
        GameDriver.serially(() -> {
            GameState.state = 1;
            canvas.menuSelection = 1;
        });
    }

    void key(int gameAction) throws Exception {
        GameDriver.key(gameAction);
    }

    void soft(int keyCode) throws Exception {
        GameDriver.soft(keyCode);
    }

    void state(int state) throws Exception {
        GameDriver.waitState(state);
    }

    // arcade level `level` from the level select, through its countdown into play
    void startLevel(int level) throws Exception {
        GameDriver.serially(() -> {
            // Raising maxLevel makes the level selectable. Levels come ten to a page: level 12
            // gives page 1, slot 1, and level 30 gives page 2, slot 9.
            canvas.maxLevel = Math.max(canvas.maxLevel, level);
            canvas.pageIndex = (level - 1) / 10;
            canvas.controller.selectedLevel = (level - 1) % 10;
        });
        // From the menu's first entry: the mode menu (6), the level select (14), the countdown
        // (11), then play (10).
        key(FIRE);
        state(6);
        key(FIRE);
        state(14);
        key(FIRE);
        state(11);
        state(10);
        assertEquals(level, canvas.currentLevel);
    }

    @Test
    public void job01StartShowsTitleSplashThenMenuAndSeedsTheStores() throws Exception {
        // Title, splash, then main menu, as recorded while start waited.
        assertEquals(Arrays.asList(0, 18, 1), GameDriver.startStates);
        // A new RecordStorage reads the same stores the running game seeded.
        RecordStorage stores = new RecordStorage();
        assertEquals(1, stores.readDb());
        assertEquals(1, stores.levelStore.getNumRecords());
        assertEquals(60, stores.scoreStore.getNumRecords());
        assertEquals(1, stores.tLevelStore.getNumRecords());
    }

    @Test
    public void job02MainMenuWrapsAndOpensModesAndOptions() throws Exception {
        // Three entries that wrap: up from 1 gives 3, and down from 3 gives 1.
        key(UP);
        assertEquals(3, canvas.menuSelection);
        key(DOWN);
        assertEquals(1, canvas.menuSelection);
        key(DOWN);
        key(DOWN);
        assertEquals(3, canvas.menuSelection);
        key(DOWN);
        assertEquals(1, canvas.menuSelection);
        key(FIRE);
        state(6);
        toMainMenu();
        key(DOWN);
        key(FIRE);
        // The second entry opens the options screen, state 9.
        state(9);
    }

    @Test
    public void job03ModeMenuOpensArcadeAndTimeZone() throws Exception {
        key(FIRE);
        state(6);
        key(FIRE);
        state(14);
        // The first entry of the mode menu is Arcade and goes through the level select.
        assertEquals(1, canvas.levelMode);
        soft(RIGHT_SOFT);
        state(6);
        // Two downs return to the same entry, so the mode menu wraps over two entries.
        key(DOWN);
        key(DOWN);
        assertEquals(1, canvas.menuSelection);
        key(UP);
        assertEquals(2, canvas.menuSelection);
        // Time Zone skips the level select and starts the countdown on bonus level 1.
        key(FIRE);
        state(11);
        assertEquals(2, canvas.levelMode);
        assertEquals(1, canvas.bonusLevel);
        GameDriver.assertGrid(levels.bonus1);
        state(10);
        toMainMenu();
        key(FIRE);
        state(6);
        soft(RIGHT_SOFT);
        // The right soft key goes back one screen from the mode menu to the main menu.
        state(1);
    }

    @Test
    public void job04LevelSelectTurnsPagesAndOpensOnlyUnlockedLevels() throws Exception {
        GameDriver.serially(() -> {
            canvas.maxLevel = 12;
            canvas.pageIndex = 0;
            canvas.controller.selectedLevel = 0;
        });
        key(FIRE);
        key(FIRE);
        state(14);
        // Left on the first slot of the first page does not move.
        key(LEFT);
        assertEquals(0, canvas.controller.selectedLevel);
        key(RIGHT);
        key(DOWN);
        key(DOWN);
        // From slot 1, each down adds 3: 1 + 3 + 3 = 7.
        assertEquals(7, canvas.controller.selectedLevel);
        key(UP);
        key(LEFT);
        // Up gives 4, and left gives 3.
        assertEquals(3, canvas.controller.selectedLevel);
        for (int i = 0; i < 7; i++) {
            key(RIGHT);
        }
        // Seven rights from slot 3 pass slot 9 and turn the page to slot 0.
        assertEquals(1, canvas.pageIndex);
        assertEquals(0, canvas.controller.selectedLevel);
        key(LEFT);
        assertEquals(0, canvas.pageIndex);
        // Left from slot 0 turns back to slot 9 of the previous page.
        assertEquals(9, canvas.controller.selectedLevel);
        for (int i = 0; i < 3; i++) {
            key(RIGHT);
        }
        assertEquals(1, canvas.pageIndex);
        // Page 1, slot 2 is level 13, above the unlocked 12, so FIRE leaves the state at 14.
        assertEquals(2, canvas.controller.selectedLevel);
        key(FIRE);
        assertEquals(14, GameState.state);
        soft(RIGHT_SOFT);
        state(6);
        key(FIRE);
        state(14);
        // Going back and in again keeps the page, so one left gives slot 1 of page 1, level 12.
        key(LEFT);
        key(FIRE);
        state(11);
        assertEquals(12, canvas.currentLevel);
        GameDriver.assertGrid(levels.level12);
    }

    @Test
    public void job05CountdownShowsThreeTwoOneThenPlays() throws Exception {
        GameDriver.serially(() -> {
            canvas.pageIndex = 0;
            canvas.controller.selectedLevel = 0;
        });
        key(FIRE);
        key(FIRE);
        key(FIRE);
        state(11);
        List<Integer> shown = new ArrayList<Integer>();
        GameDriver.waitFor("play", () -> {
            // The number is sampled on each 5 ms poll and kept only when it changes.
            int number = canvas.countdownNumber;
            if (shown.isEmpty() || shown.get(shown.size() - 1) != number) {
                shown.add(number);
            }
            return GameState.state != 11;
        });
        // subList(0, 3) needs at least three values; any shown after 1 are ignored.
        assertEquals(Arrays.asList(3, 2, 1), shown.subList(0, 3));
        assertEquals(10, GameState.state);
    }

    @Test
    public void job06PlayLevelOneIgnoresBlockedFlingsAndIsWon() throws Exception {
        startLevel(1);
        GameDriver.assertGrid(levels.level1);
        GameDriver.waitFor("the birds to rest", GameDriver::atRest);
        GameDriver.cursorTo(3, 1);
        key(RIGHT); // toward the touching bird at (3, 2)
        // The sleeps give the game time to act on a refused key before the grid is compared.
        Thread.sleep(300);
        GameDriver.waitFor("the birds to rest", GameDriver::atRest);
        key(UP); // toward no bird
        Thread.sleep(300);
        GameDriver.assertGrid(levels.level1);
        GameDriver.play();
        state(12);
    }

    // presses the cell (row, col) where its bird rests, drags and releases (dx, dy) away
    void swipe(int row, int col, int dx, int dy) throws Exception {
        GameDriver.waitFor("the birds to rest", GameDriver::atRest);
        // Presses where the bird is drawn in pixels, not at a computed cell centre.
        int x = (int) canvas.birdGrid[row][col].posX;
        int y = (int) canvas.birdGrid[row][col].posY;
        // Press, drag to the midpoint and release run in one event-thread task, so no frame runs
        // between them.
        GameDriver.serially(() -> {
            canvas.pointerPressed(x, y);
            canvas.pointerDragged(x + dx / 2, y + dy / 2);
            canvas.pointerReleased(x + dx, y + dy);
        });
    }

    @Test
    public void job06TouchTapAndSwipeFlingsAlongColumnAndRowAndWinsLevelTwo() throws Exception {
        startLevel(2);
        // A 30-pixel swipe from an empty cell must change nothing.
        swipe(3, 3, 30, 3); // an empty cell
        Thread.sleep(300);
        GameDriver.assertGrid(levels.level2);
        // Direction 2 is down, so the expected grid comes from the same rule the driver uses.
        int[][] down = GameDriver.fling(levels.level2, 0, 6, 2);
        swipe(0, 6, 3, 30); // a few pixels off straight down, as a finger swipes
        GameDriver.waitFor("the swipe down", () -> Arrays.deepEquals(canvas.gridCells, down));
        int[][] right = GameDriver.fling(down, 4, 4, 0);
        swipe(4, 4, 30, 0);
        GameDriver.waitFor("the swipe right", () -> Arrays.deepEquals(canvas.gridCells, right));
        state(12);
    }

    @Test
    public void job07RightSoftKeyRestartsTheLevelWithItsFullGrid() throws Exception {
        startLevel(1);
        flingIntoABird();
        soft(RIGHT_SOFT);
        assertEquals(10, GameState.state);
        GameDriver.assertGrid(levels.level1);
        // The restart brings back all three birds of level 1 at once, without the countdown.
        assertEquals(3, canvas.birdCount);
    }

    @Test
    public void job08LevelDoneScoresKeepsTheBestAndUnlocksTheNext() throws Exception {
        GameDriver.serially(() -> {
            canvas.maxLevel = 1;
            // A score too high to beat, and level 1 stored as the highest unlocked, so this win
            // must unlock level 2.
            canvas.highScores[0] = 1000000;
            try {
                canvas.recordStore.levelStore.setRecord(1, "1".getBytes(), 0, 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        int stored = new RecordStorage().readScore(0);
        startLevel(1);
        GameDriver.play();
        state(12);
        assertEquals(1000000, canvas.highScores[0]);
        // The losing score is not written over the stored one.
        assertEquals(stored, new RecordStorage().readScore(0));
        assertEquals(2, canvas.maxLevel);
        assertEquals(2, new RecordStorage().readLevel());

        soft(RIGHT_SOFT);
        assertEquals(10, GameState.state);
        GameDriver.assertGrid(levels.level1);
        // A low best, so the second win's score must replace it.
        GameDriver.serially(() -> canvas.highScores[0] = 60);
        int before = canvas.timer;
        GameDriver.play();
        int score = canvas.controller.score;
        assertEquals(0, score % 60);
        // The score is (360 minus the timer at the win) times 60; for example, a timer of 12 gives
        // 348 * 60 = 20880. The timer may advance at most 30 between the start of play and the
        // win.
        assertTrue(score + " for a timer from " + before, 360 - score / 60 >= before && 360 - score / 60 <= before + 30);
        state(12);
        assertEquals(score, canvas.highScores[0]);
        assertEquals(score, new RecordStorage().readScore(0));

        // FIRE on the win screen goes straight into the next level's play.
        key(FIRE);
        assertEquals(10, GameState.state);
        assertEquals(2, canvas.currentLevel);
        GameDriver.assertGrid(levels.level2);
        // Forced back to the win screen to check that its left soft key returns to the menu.
        GameDriver.serially(() -> GameState.state = 12);
        soft(LEFT_SOFT);
        assertEquals(1, GameState.state);
    }

    @Test
    public void job09TimeOutFailsTheLevel() throws Exception {
        startLevel(1);
        // One step before the limit, so the time runs out and the level fails (state 2) quickly.
        GameDriver.serially(() -> canvas.timer = 359);
        state(2);
        soft(RIGHT_SOFT);
        assertEquals(10, GameState.state);
        // The retry starts with the timer at 0 and the full grid.
        assertEquals(0, canvas.timer);
        GameDriver.assertGrid(levels.level1);
        GameDriver.serially(() -> canvas.timer = 359);
        state(2);
        soft(LEFT_SOFT);
        assertEquals(1, GameState.state);
    }

    @Test
    public void job10TimeZoneWinsBonusLevelsInTurnAndKeepsTheHighest() throws Exception {
        GameDriver.serially(() -> {
            try {
                // Stored Time Zone progress reset to 0 before play.
                canvas.recordStore.tLevelStore.setRecord(1, "0".getBytes(), 0, 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        key(FIRE);
        state(6);
        key(DOWN);
        key(FIRE);
        state(11);
        state(10);
        GameDriver.play();
        state(12);
        assertEquals(1, new RecordStorage().readTLevel());
        // FIRE after a Time Zone win goes straight on to the next bonus level.
        key(FIRE);
        assertEquals(10, GameState.state);
        assertEquals(2, canvas.bonusLevel);
        GameDriver.assertGrid(levels.bonus2);
        GameDriver.play();
        state(12);
        assertEquals(2, new RecordStorage().readTLevel());
    }

    @Test
    public void job11LastLevelWonShowsCongratulations() throws Exception {
        startLevel(30);
        GameDriver.assertGrid(levels.level30);
        GameDriver.play();
        // Winning level 30 leads to state 15 rather than the usual win screen.
        state(15);
        key(FIRE);
        assertEquals(1, GameState.state);
    }

    @Test
    public void job12PauseMenuFromTheSoftKeyAndFromPauseApp() throws Exception {
        startLevel(1);
        soft(LEFT_SOFT);
        assertEquals(4, GameState.state);
        assertEquals(1, canvas.menuSelection);
        key(DOWN);
        // The second pause entry resumes play.
        key(FIRE);
        assertEquals(10, GameState.state);
        soft(LEFT_SOFT);
        boolean sound = GameState.soundOn;
        key(UP);
        // The sound entry flips the setting and leaves the game paused.
        key(FIRE);
        assertEquals(!sound, GameState.soundOn);
        assertEquals(4, GameState.state);
        key(FIRE);
        assertEquals(1, GameState.state);
        startLevel(1);
        // pauseApp called on the event thread during play opens the pause menu as well.
        GameDriver.serially(() -> GameDriver.midlet.pauseApp());
        assertEquals(4, GameState.state);
    }

    @Test
    public void job13OptionsFlipSoundAndOpenAboutAndHelp() throws Exception {
        key(DOWN);
        key(FIRE);
        state(9);
        boolean sound = GameState.soundOn;
        // The first options entry flips the sound setting.
        key(FIRE);
        assertEquals(!sound, GameState.soundOn);
        key(DOWN);
        key(FIRE);
        assertEquals(8, GameState.state);
        soft(RIGHT_SOFT);
        assertEquals(9, GameState.state);
        key(UP);
        key(FIRE);
        assertEquals(5, GameState.state);
        soft(RIGHT_SOFT);
        assertEquals(9, GameState.state);
        // One right soft key backs out of each screen: first to the options, then to the menu.
        soft(RIGHT_SOFT);
        assertEquals(1, GameState.state);
    }

    Player player() throws Exception {
        // players is private, so it is made accessible before being read.
        Field players = GameCanvas.class.getDeclaredField("players");
        players.setAccessible(true);
        return ((Player[]) players.get(canvas))[0];
    }

    // level 1's fling of (3, 2) to the right, into the bird at (3, 5)
    void flingIntoABird() throws Exception {
        GameDriver.waitFor("the birds to rest", GameDriver::atRest);
        GameDriver.cursorTo(3, 2);
        key(RIGHT);
        // Level 1 starts with three birds, so two left means the fling has landed.
        GameDriver.waitFor("the fling", () -> GameDriver.birds(canvas.gridCells) == 2);
    }

    // whether the player in players[0] reaches STARTED within two seconds; it is STARTED only while the note plays
    boolean startsWithin2s() throws Exception {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            if (player().getState() == Player.STARTED) {
                return true;
            }
            // Polled every 3 ms, since the player is STARTED only while the short note plays.
            Thread.sleep(3);
        }
        return false;
    }

    @Test
    public void job15SoundPlaysOnAHitWhenOnStopsOnPauseAndStaysOffWhenOff() throws Exception {
        // Set directly on the test thread, before the level starts.
        GameState.soundOn = true;
        startLevel(1);
        soft(LEFT_SOFT);
        key(DOWN);
        key(FIRE);
        assertEquals(10, GameState.state);
        Player before = player();
        flingIntoABird();
        assertTrue(startsWithin2s());
        // A hit puts a new Player in players[0].
        assertNotSame(before, player());
        soft(LEFT_SOFT);
        // Pausing leaves that player stopped.
        assertTrue(player().getState() != Player.STARTED);

        key(DOWN);
        key(FIRE);
        // Resume, then restart level 1 so the same fling can be made with sound off.
        soft(RIGHT_SOFT);
        GameState.soundOn = false;
        before = player();
        flingIntoABird();
        assertFalse(startsWithin2s());
        // With sound off, no new Player is made.
        assertSame(before, player());
    }

    @Test
    public void lastExitEndsTheMIDlet() throws Exception {
        // Up from the first entry wraps to the third, and FIRE there ends the MIDlet; because the
        // MIDlet is shared, this runs last.
        key(UP);
        key(FIRE);
        assertNotSame(GameDriver.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
