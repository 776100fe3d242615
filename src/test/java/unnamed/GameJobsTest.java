/*
 * Each test starts the real game through Host.start, drives it with key presses and direct edits
 * of its board, food and cells, and polls the live fields with waitFor until the frame loop
 * reaches the expected state. The frame loop runs on its own thread, so every check waits with a
 * timeout instead of asserting at once. Tests that read pixels or cells after a change call stop
 * first so the loop can no longer alter them, and the After method stops whatever game is left.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Test;

/** One test a job of shared/JOBS.md, on the real game running in MicroEmulator's Headless host. */
public class GameJobsTest {

    /**
     * The values the tests expect in the game's private state field, as read by Host.state.
     */
    private static final int START = 0, PLAYING = 1, GAME_OVER = 2;

    private snakeAI2 game;

    @After
    public void stopGame() throws Exception {
        // Runs even after a failed assertion, ending the frame loop before the next test starts
        // another host; stop ignores a null game.
        stop(game);
    }

    private Snake startGame() throws Exception {
        // Any key starts play; the returned Snake is the live object, so its length and xs keep
        // changing as the game steps it.
        press(game, Canvas.KEY_NUM5);
        waitFor(() -> state(game) == PLAYING, 2000);
        return snake(game, "playerSnake");
    }

    /** Feeds the player, heading right, then blocks its row until it crashes. */
    private Snake growAndCrash() throws Exception {
        Snake player = startGame();
        // Food is placed two cells past the head on row 20, the row the player starts on, so the
        // snake heading right runs into it.
        food(game, player.xs[player.length - 1] + 2, 20, false);
        waitFor(() -> player.length > 10, 2000);
        // Blocks the rest of row 20 from two cells past the grown head to the board's edge; the
        // gap leaves time for the loop to finish the loop here before the head arrives.
        for (int x = player.xs[player.length - 1] + 2; x < game.boardSize; x++) {
            game.cells[20][x].walkable = false;
        }
        waitFor(() -> state(game) == GAME_OVER, 3000);
        return player;
    }

    private int pathSize(String name) {
        // Reads the snake's private path through reflection, fetching the snake anew each time
        // because crashed demo snakes are replaced.
        return ((Vector) get(snake(game, name), "path")).size();
    }

    @Test
    public void startScreenShowsScoresAndTwoDemoSnakesOnTheirPaths() throws Exception {
        game = start();
        assertEquals(START, state(game));
        assertEquals(10, get(game, "bestScore"));
        assertEquals(10, get(game, "lastScore"));
        assertEquals(10, snake(game, "playerSnake").length);
        assertEquals(10, snake(game, "aiSnake").length);
        int[] redHead = snake(game, "aiSnake").xs;
        int redX = redHead[redHead.length - 1];
        // xs[9] is the head of a length-10 snake; once it leaves its first column the frame loop
        // is known to be stepping the demo.
        waitFor(() -> pathSize("playerSnake") > 0 && pathSize("aiSnake") > 0
                && snake(game, "aiSnake").xs[9] != redX, 2000);

        // Stopped before reading the buffer so no new frame redraws it between reads.
        stop(game);
        Image screen = (Image) get(GameCanvas.class, "buffer");
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, game.offsetX - 5, game.offsetY - 5, 1, 1);
        // The mask drops the alpha byte, leaving only the colour of the pixel just above and left
        // of the board.
        assertEquals(0xd2d2d2, rgb[0] & 0xffffff);
        // "SNAKE AI" is drawn in black above the baseline offsetY + 30.
        boolean text = false;
        // Scans a 50 by 16 pixel box for any black pixel, enough to show the title was drawn.
        for (int y = game.offsetY + 15; y <= game.offsetY + 30; y++) {
            for (int x = game.offsetX + 10; x < game.offsetX + 60; x++) {
                screen.getRGB(rgb, 0, 1, x, y, 1, 1);
                text |= (rgb[0] & 0xffffff) == 0;
            }
        }
        assertTrue(text);
    }

    @Test
    public void anyKeyStartsAGameWithThePlayerAndACornerAi() throws Exception {
        game = start();
        Snake player = startGame();
        assertEquals(10, player.length);
        assertEquals(2, player.direction);
        // The tail starts at column 10, row 20, heading direction 2 (right).
        assertEquals(10, player.xs[0]);
        assertEquals(20, player.ys[0]);
        Snake ai = snake(game, "aiSnake");
        assertTrue(ai.active);
        assertAtCorner(game, ai);
        assertNull(game.bonus);
    }

    @Test
    public void keysAndGameActionsSteerButNeverReverse() throws Exception {
        game = start();
        Snake player = startGame();
        // Each pair turns with the first press and then tries the reverse with the second, which
        // must leave the direction unchanged; the clear conditions show 4 moves down, 8 left, 1 up
        // and 2 right.
        int[][] presses = {{Canvas.KEY_NUM8, 4}, {Canvas.KEY_NUM2, 4}, {-3, 8}, {-4, 8},
            {-1, 1}, {-2, 1}, {Canvas.KEY_NUM6, 2}, {Canvas.KEY_NUM4, 2}};
        // Before the next turn the head gets clear of the body, which it must not cross: below
        // row 20, left of the start column 10, above row 20.
        BooleanSupplier[] clear = {() -> player.ys[player.length - 1] > 20,
            () -> player.xs[player.length - 1] < 10, () -> player.ys[player.length - 1] < 20};
        for (int i = 0; i < presses.length; i++) {
            int[] p = presses[i];
            press(game, p[0]);
            Thread.sleep(60);
            waitFor(() -> player.direction == p[1], 1000);
            // Only after the second press of a pair: i 1, 3 and 5 pick conditions 0, 1 and 2, and
            // i 7 has none.
            if (i % 2 == 1 && i / 2 < clear.length) {
                waitFor(clear[i / 2], 2000);
            }
        }
    }

    @Test
    public void snakesStepOncePer83MsAndEatingGrowsTheEater() throws Exception {
        game = start();
        Snake player = startGame();
        int steps = 0;
        int x = player.xs[9];
        // Counts head moves in one second; at one step per 83 ms that is about 12, and the lower
        // bound allows for a slow host.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end;) {
            if (player.xs[9] != x) {
                x = player.xs[9];
                steps++;
            }
            Thread.sleep(2);
        }
        assertTrue("steps " + steps, steps >= 6 && steps <= 12);

        Food eaten = food(game, player.xs[9] + 2, 20, false);
        waitFor(() -> player.length > 10, 2000);
        // Eating grows the snake by at least one and at most six cells.
        assertTrue(player.length <= 16);
        assertNotSame(eaten, game.food);
    }

    @Test
    public void crashedAiIsFreedAndRestartsAtACorner() throws Exception {
        game = start();
        startGame();
        Snake ai = snake(game, "aiSnake");
        // Walls the AI's head in until it runs into one.
        for (long end = System.currentTimeMillis() + 3000; snake(game, "aiSnake") == ai;) {
            assertTrue(System.currentTimeMillis() < end);
            wallIn(game, ai);
            Thread.sleep(2);
        }
        stop(game);
        Snake next = snake(game, "aiSnake");
        assertTrue(next.active);
        assertAtCorner(game, next);
        assertFreed(game, ai);
    }

    @Test
    public void playerCrashShowsGameOverAndFireReturnsWithTheNewLast() throws Exception {
        game = start();
        Snake player = growAndCrash();
        assertEquals(player.length, get(game, "lastScore"));
        press(game, Canvas.KEY_NUM5);
        // Key 5 must not leave the game-over screen within 100 ms; key code -5 does.
        Thread.sleep(100);
        assertEquals(GAME_OVER, state(game));
        press(game, -5);
        waitFor(() -> state(game) == START, 1000);
        assertEquals(player.length, get(game, "lastScore"));
        assertEquals(player.length, snake(game, "playerSnake").length);
    }

    @Test
    public void newBestIsStoredAndReadAtTheNextStart() throws Exception {
        // The file store persists between starts; deleting it and restarting makes the game begin
        // from the default best of 10.
        game = start("file", 240, 320);
        try {
            RecordStore.deleteRecordStore("snakeAI2.txt");
        } catch (RecordStoreNotFoundException e) {
        }
        stop(game);
        game = start("file", 240, 320);
        assertEquals(10, get(game, "bestScore"));
        Snake player = growAndCrash();
        assertEquals(player.length, get(game, "bestScore"));
        stop(game);
        game = start("file", 240, 320);
        assertEquals(player.length, get(game, "bestScore"));
    }

    @Test
    public void canvasTakesTheDisplaySizeAndCentresTheBoard() throws Exception {
        game = start("memory", 300, 400);
        assertEquals(300, game.c);
        assertEquals(400, game.d);
        Image screen = (Image) get(GameCanvas.class, "buffer");
        assertEquals(300, screen.getWidth());
        assertEquals(400, screen.getHeight());
        // With a 300 by 400 display these offsets centre a 200 pixel board: (300 - 200) / 2 = 50
        // and (400 - 200) / 2 = 100.
        assertEquals(50, game.offsetX);
        assertEquals(100, game.offsetY);
    }
}
