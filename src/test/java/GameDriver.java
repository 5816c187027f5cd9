/*
 * Boots the game once and gives tests a way to act on it and wait for it. start records each new
 * GameState.state value it sees until the main menu (state 1) appears, then keeps the shown
 * canvas; later calls return at once because midlet is already set. Every key or field change goes
 * through serially, which runs it on the display's event thread and blocks until it has run. play
 * asks solve for a full winning sequence on a copy of the live grid, then for each move waits for
 * rest, moves the cursor with FIRE, presses the direction and waits until the canvas grid equals
 * what fling predicted.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Runs Tank_Fling once per JVM in MicroEmulator's Headless host and drives its canvas;
// also holds the fling rule of GameScreen.update on a plain 7x7 grid, and a search over it.
final class GameDriver {
    /**
     * Index d pairs each grid step with the key in ACTIONS[d]: 0 is right (column + 1), 1 left, 2
     * down (row + 1), 3 up; solve stores d in its moves and play presses ACTIONS[d].
     */
    static final int[][] DIRECTIONS = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}};
    static final int[] ACTIONS = {Canvas.RIGHT, Canvas.LEFT, Canvas.DOWN, Canvas.UP};

    static Tank_Fling midlet;
    static GameCanvas canvas;
    /**
     * Consecutive states seen while starting, without repeats, ending with the state at the moment
     * the wait stopped.
     */
    static final List<Integer> startStates = new ArrayList<Integer>();

    static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        // Asks the host for memory record stores and the system class loader, and names the MIDlet
        // class to run.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Tank_Fling"});
        midlet = (Tank_Fling) MIDletBridge.getCurrentMIDlet();
        // After 20 seconds the loop just stops; the state at that moment is still appended below,
        // so a failed start shows up in the recorded list rather than here.
        long end = System.currentTimeMillis() + 20000;
        while (GameState.state != 1 && System.currentTimeMillis() < end) {
            int state = GameState.state;
            // A state is added only when it differs from the last one kept; with a 2 ms poll, a
            // state that lasts less than a poll can be missed.
            if (startStates.isEmpty() || startStates.get(startStates.size() - 1) != state) {
                startStates.add(state);
            }
            Thread.sleep(2);
        }
        // The loop exits before adding a state of 1, so this adds it exactly once on success.
        startStates.add(GameState.state);
        // The cast assumes the game canvas is what the display shows once the menu is up.
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    // runs on the event thread, in turn with paint, as the host runs key events
    static void serially(Runnable runnable) throws InterruptedException {
        // Lambdas may only capture effectively final locals, so the thrown value is passed out
        // through a one-slot array.
        final Throwable[] failure = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                runnable.run();
            } catch (Throwable thrown) {
                failure[0] = thrown;
            }
            // Counted down after the catch, so the waiting test thread is released even when the
            // runnable throws.
            done.countDown();
        });
        done.await();
        if (failure[0] != null) {
            // Rethrows on the test thread so a failure inside the event thread fails the test.
            throw new AssertionError(failure[0]);
        }
    }

    static void key(int gameAction) throws InterruptedException {
        // getKeyCode turns the game action into a key code, so keyPressed receives the same kind
        // of value a real key press would give.
        serially(() -> canvas.keyPressed(canvas.getKeyCode(gameAction)));
    }

    static void soft(int keyCode) throws InterruptedException {
        serially(() -> canvas.keyPressed(keyCode));
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // Fails with the given text after 30 seconds; the condition is checked every 5 ms.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    static void waitState(int state) throws InterruptedException {
        // The "now" part of the message is built once at the call, so it shows the state when the
        // wait began.
        waitFor("state " + state + " (now " + GameState.state + ")", () -> GameState.state == state);
    }

    static int[][] grid() {
        return copy(canvas.gridCells);
    }

    static int[][] copy(int[][] grid) {
        // Assumes 7 rows; each row is cloned, so later changes to the canvas grid do not reach the
        // copy.
        int[][] copy = new int[7][];
        for (int row = 0; row < 7; row++) {
            copy[row] = grid[row].clone();
        }
        return copy;
    }

    // no bird on the board moving, no cloud, and the move cooldown over: a fling can be picked
    static boolean atRest() {
        for (int index = 0; index < canvas.birdCount; index++) {
            Projectile bird = canvas.birds[index];
            // Only birds inside the 128x160 screen count here; a bird still moving off screen does
            // not block a fling.
            boolean onScreen = bird.posX >= 0 && bird.posX <= 128 && bird.posY >= 0 && bird.posY <= 160;
            if (onScreen && (bird.velX != 0 || bird.velY != 0)) {
                return false;
            }
        }
        // Every resting bird in the grid must have zero speed, wherever it is drawn.
        for (Projectile[] row : canvas.birdGrid) {
            for (Projectile ghost : row) {
                if (ghost.velX != 0 || ghost.velY != 0) {
                    return false;
                }
            }
        }
        return !canvas.birdHit && canvas.controller.moveCooldown > 10;
    }

    static void cursorTo(int row, int col) throws InterruptedException {
        // Each FIRE moves the cursor; after 60 presses without reaching the cell, the asserts
        // below fail.
        for (int i = 0; i < 60 && (canvas.cursorRow != row || canvas.cursorCol != col); i++) {
            key(Canvas.FIRE);
        }
        assertEquals(row, canvas.cursorRow);
        assertEquals(col, canvas.cursorCol);
    }

    // plays a found solution with the keys, checking the grid after each fling
    static void play() throws InterruptedException {
        // The solution is computed once, from the grid as it stands, with a fresh set of losing
        // positions.
        for (int[] move : solve(grid(), new HashSet<Long>())) {
            waitFor("the birds to rest", GameDriver::atRest);
            cursorTo(move[0], move[1]);
            // Predicted from the live grid before the key is pressed, so the wait below sees the
            // change this fling makes.
            int[][] expected = fling(grid(), move[0], move[1], move[2]);
            key(ACTIONS[move[2]]);
            waitFor("the fling's grid", () -> Arrays.deepEquals(canvas.gridCells, expected));
        }
        // State 13 is awaited after the last fling.
        waitState(13);
    }

    static void assertGrid(int[][] expected) {
        assertArrayEquals(expected, canvas.gridCells);
    }

    static boolean inside(int row, int col) {
        return row >= 0 && row < 7 && col >= 0 && col < 7;
    }

    // the grid after flinging the bird at (row, col) in direction d, or null where that fling is not legal:
    // it needs an empty cell next to it and a bird further on; the line from it shifts one cell back
    static int[][] fling(int[][] grid, int row, int col, int d) {
        int dr = DIRECTIONS[d][0];
        int dc = DIRECTIONS[d][1];
        int r = row + dr;
        int c = col + dc;
        // A fling is refused when the start cell is empty or when the next cell is off the board
        // or holds a bird.
        if (grid[row][col] == 0 || !inside(r, c) || grid[r][c] != 0) {
            return null;
        }
        while (inside(r, c) && grid[r][c] == 0) {
            r += dr;
            c += dc;
        }
        // Running off the board means no bird stands in that direction.
        if (!inside(r, c)) {
            return null;
        }
        int[][] next = copy(grid);
        // From the flung cell to the edge, each cell takes the value one step further on and the
        // edge cell becomes 0, so the flung bird leaves the board and the count drops by one.
        // Example: row 3 = 0 1 0 0 1 0 0, flung right from (3, 1), becomes 0 0 0 1 0 0 0.
        for (r = row, c = col; inside(r, c); r += dr, c += dc) {
            next[r][c] = inside(r + dr, c + dc) ? grid[r + dr][c + dc] : 0;
        }
        return next;
    }

    static int birds(int[][] grid) {
        int count = 0;
        for (int[] row : grid) {
            for (int cell : row) {
                // The sum equals the bird count only while every cell is 0 or 1.
                count += cell;
            }
        }
        return count;
    }

    // moves {row, col, direction} that leave one bird, or null
    static List<int[]> solve(int[][] grid, Set<Long> dead) {
        if (birds(grid) == 1) {
            // A mutable empty list, because each level of the recursion adds its move to the front
            // on the way back.
            return new ArrayList<int[]>();
        }
        long key = 0;
        // Packs cell i = row * 7 + col into bit i; 49 bits fit in a long, and the key names a grid
        // uniquely only for 0/1 cells.
        for (int i = 0; i < 49; i++) {
            key |= (long) grid[i / 7][i % 7] << i;
        }
        // Only positions already proven unwinnable are remembered; a win returns at once and is
        // never stored.
        if (dead.contains(key)) {
            return null;
        }
        // Cells are tried in row order and directions in DIRECTIONS order, so the same grid always
        // yields the same solution. Each legal fling removes exactly one bird, so the depth is at
        // most the bird count minus one.
        for (int i = 0; i < 49; i++) {
            for (int d = 0; d < 4; d++) {
                int[][] next = fling(grid, i / 7, i % 7, d);
                List<int[]> rest = next == null ? null : solve(next, dead);
                if (rest != null) {
                    rest.add(0, new int[] {i / 7, i % 7, d});
                    return rest;
                }
            }
        }
        dead.add(key);
        return null;
    }
}
