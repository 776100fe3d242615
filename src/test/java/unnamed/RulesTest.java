/*
 * One game is started for the whole class and stopped at once, so no frame loop runs and each test
 * steps the snakes itself through advance or the game's frame method c. Before each test the
 * private resetGame is called by reflection to rebuild the board. The snake helper places test
 * snakes straight on that board, and Host.food places food or a bonus on chosen cells.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, with the frame loop stopped so the test drives each step. */
public class RulesTest {

    private static snakeAI2 game;

    @BeforeClass
    public static void startHost() throws Exception {
        game = start();
        stop(game);
    }

    @AfterClass
    public static void clearGame() {
        game = null;
    }

    private static void call(String method) throws Exception {
        Method m = snakeAI2.class.getDeclaredMethod(method);
        m.setAccessible(true);
        // Invokes a private no-argument method of the game by name.
        m.invoke(game);
    }

    @Before
    public void newBoard() throws Exception {
        call("resetGame");
    }

    private static Snake snake(int direction, int x, int y, boolean pathfinding) {
        // Builds a snake at x, y with the given direction and pathfinding flag; the remaining
        // constructor arguments stay fixed for every test.
        return new Snake(game, direction, 10, 0, 0, 0, x, y, pathfinding);
    }

    @Test
    public void foodAndBonusGrowTheEater() throws Exception {
        Snake s = snake(2, 5, 5, false);
        Food eaten = food(game, 7, 5, false);
        s.advance();
        // One advance reaches the food at 7,5; the xs array must grow with the length and the
        // eaten cell stays blocked by the snake.
        assertTrue(s.length >= 11 && s.length <= 16);
        assertEquals(s.length, s.xs.length);
        assertNotSame(eaten, game.food);
        assertFalse(game.cells[5][7].walkable);

        int length = s.length;
        food(game, 8, 5, true);
        s.advance();
        // A bonus adds 7 to 15 cells and is cleared once eaten.
        assertTrue(s.length >= length + 7 && s.length <= length + 15);
        assertNull(game.bonus);
    }

    @Test
    public void leavingTheBoardOrEnteringABlockedCellEndsTheSnake() {
        // Heading left from column 0, the snake is inactive from the start; after length steps its
        // head sits at column -1.
        Snake off = snake(8, 0, 5, false);
        assertFalse(off.active);
        for (int i = 0; i < off.length; i++) {
            off.advance();
        }
        assertEquals(-1, off.xs[off.length - 1]);
        Snake s = snake(2, 5, 10, false);
        assertTrue(s.active);
        game.cells[10][7].walkable = false;
        s.advance();
        assertFalse(s.active);
    }

    @Test
    public void withNoPathTheSnakeTurnsAwayFromTheEdgeAndFromBlockedCells() {
        // Blocking the food's cell leaves no path, so the snake must pick a turn itself, up or
        // down, away from the blocked cell or the edge.
        food(game, 20, 30, false).cell.walkable = false;
        Snake blocked = snake(2, 36, 8, true);
        game.cells[8][39].walkable = false;
        blocked.advance();
        assertTrue(blocked.direction == 1 || blocked.direction == 4);

        Snake edge = snake(2, 37, 12, true);
        edge.advance();
        assertTrue(edge.direction == 1 || edge.direction == 4);
    }

    @Test
    public void aiFollowsItsPathToTheBonusBeforeTheFood() {
        Snake s = snake(4, 5, 18, true);
        Food food = food(game, 6, 30, false);
        Food bonus = food(game, 20, 20, true);
        // The bonus is targeted first, so the snake turns right towards it; once the bonus is gone
        // the next advance plans to the food and turns down.
        s.advance();
        assertSame(bonus.cell, ((Vector) get(s, "path")).elementAt(0));
        assertEquals(2, s.direction);

        game.bonus = null;
        s.advance();
        assertSame(food.cell, ((Vector) get(s, "path")).elementAt(0));
        assertEquals(4, s.direction);
    }

    @Test
    public void aiSpawnsAtACornerHeadingIntoTheBoard() throws Exception {
        // Repeated so that many spawns are checked; each must start at a corner with its head one
        // cell from its tail.
        for (int i = 0; i < 40; i++) {
            call("createBoard");
            call("spawnAiSnake");
            Snake ai = Host.snake(game, "aiSnake");
            assertTrue(ai.active);
            assertAtCorner(game, ai);
            int head = ai.length - 1;
            assertEquals(1, Math.abs(ai.xs[head] - ai.xs[0]) + Math.abs(ai.ys[head] - ai.ys[0]));
        }
    }

    @Test
    public void crashedDemoSnakesAreFreedAndRestartAtTheirCorners() {
        // The red snake, heading right from the top-left corner, runs into a blocked cell.
        Snake first = Host.snake(game, "aiSnake");
        // The cell two columns into the top row stops the red snake on its first frame.
        game.cells[0][2].walkable = false;
        game.c();
        assertNotSame(first, Host.snake(game, "aiSnake"));
        assertFreed(game, first);
        for (int i = 0; i < 5; i++) {
            game.c();
        }
        Snake blue = Host.snake(game, "playerSnake");
        Snake red = Host.snake(game, "aiSnake");
        // Walls in both demo snakes so that one frame ends both; the new blue one starts at corner
        // 39,39 and the new red one at 0,0.
        wallIn(game, blue);
        wallIn(game, red);
        game.c();
        assertNotSame(blue, Host.snake(game, "playerSnake"));
        assertNotSame(red, Host.snake(game, "aiSnake"));
        assertEquals(39, Host.snake(game, "playerSnake").xs[0]);
        assertEquals(39, Host.snake(game, "playerSnake").ys[0]);
        assertEquals(0, Host.snake(game, "aiSnake").xs[0]);
        assertEquals(0, Host.snake(game, "aiSnake").ys[0]);
        assertFreed(game, blue);
        assertFreed(game, red);
    }

    @Test
    public void recordStoreHoldsTheLinesLastWritten() {
        // A missing store reads as no lines; an empty line survives the round trip, and a second
        // write replaces every record rather than adding to them.
        assertEquals(0, game.a("rules.txt").length);
        game.a("rules.txt", new String[] {"12", "", "34"});
        assertArrayEquals(new String[] {"12", "", "34"}, game.a("rules.txt"));
        game.a("rules.txt", new String[] {"5"});
        assertArrayEquals(new String[] {"5"}, game.a("rules.txt"));
    }
}
