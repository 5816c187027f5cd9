/*
 * Reads each level and bonus grid (1 to 30 of each) from LevelData by field name, and checks that
 * it holds 2 to 15 birds and that GameDriver.solve finds a way to leave one bird.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

public class LevelDataTest {

    @Test
    public void everyGridHoldsTwoToFifteenBirdsAndCanBeWon() throws Exception {
        LevelData data = new LevelData();
        for (String kind : new String[] {"level", "bonus"}) {
            for (int i = 1; i <= 30; i++) {
                // No setAccessible call, so these fields must not be private for get to succeed.
                int[][] grid = (int[][]) LevelData.class.getDeclaredField(kind + i).get(data);
                int birds = GameDriver.birds(grid);
                assertTrue(kind + i + " has " + birds + " birds", birds >= 2 && birds <= 15);
                assertNotNull(kind + i + " cannot be won", GameDriver.solve(grid, new HashSet<Long>()));
            }
        }
    }
}
