package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts snakeAI2 in MicroEmulator's Headless host, presses its keys and reads its state. */
final class Host {

    static snakeAI2 start(String rms, int width, int height) throws Exception {
        Object before = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--rms", rms, "--resizableDevice", "" + width, "" + height,
                "--appclassloader", "system", "unnamed.snakeAI2"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() != before, 5000);
        snakeAI2 game = (snakeAI2) MIDletBridge.getCurrentMIDlet();
        // b() has run once it sets the timer.
        waitFor(() -> canvas(game) != null && (Long) get(game, "lastFrameTime") != 0, 5000);
        return game;
    }

    static snakeAI2 start() throws Exception {
        return start("memory", 240, 320);
    }

    /** Ends the frame loop; the test thread may then drive the game alone. */
    static void stop(snakeAI2 game) throws Exception {
        if (game != null && MIDletBridge.getMIDletContext(game) != null) {
            MIDletBridge.getMIDletAccess(game).destroyApp(true);
            Thread.sleep(200);
        }
    }

    static GameCanvas canvas(snakeAI2 game) {
        return (GameCanvas) Display.getDisplay(game).getCurrent();
    }

    static void press(snakeAI2 game, int keyCode) {
        canvas(game).keyPressed(keyCode);
    }

    static Snake snake(snakeAI2 game, String name) {
        return (Snake) get(game, name);
    }

    static int state(snakeAI2 game) {
        return (Integer) get(game, "state");
    }

    /** Puts the food (or the bonus) on cell x, y. */
    static Food food(snakeAI2 game, int x, int y, boolean bonus) {
        Food food = bonus ? new Food(game, true) : new Food(game);
        food.gridX = x;
        food.gridY = y;
        food.cell = game.cells[y][x];
        if (bonus) {
            game.bonus = food;
        } else {
            game.food = food;
        }
        return food;
    }

    /** A field of o, or a static field where o is a class. */
    static Object get(Object o, String name) {
        try {
            Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Blocks the board cells beside the snake's head, all but its own, which it already blocks:
     * a call that races the crash then never blocks a cell the game has just freed.
     */
    static void wallIn(snakeAI2 game, Snake s) {
        int hx = s.xs[s.length - 1], hy = s.ys[s.length - 1];
        int[][] around = {{hx + 1, hy}, {hx - 1, hy}, {hx, hy + 1}, {hx, hy - 1}};
        for (int[] c : around) {
            if (c[0] >= 0 && c[0] < game.boardSize && c[1] >= 0 && c[1] < game.boardSize
                    && !occupies(s, c[0], c[1])) {
                game.cells[c[1]][c[0]].walkable = false;
            }
        }
    }

    static boolean occupies(Snake s, int x, int y) {
        for (int i = 0; i < s.length; i++) {
            if (s.xs[i] == x && s.ys[i] == y) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every board cell of the crashed snake's body that no live snake holds is walkable again; the
     * cell its head ran into stays blocked unless its body held it.
     */
    static void assertFreed(snakeAI2 game, Snake crashed) {
        int head = crashed.length - 1, hx = crashed.xs[head], hy = crashed.ys[head];
        boolean onBody = false;
        for (int i = 0; i < head; i++) {
            int x = crashed.xs[i], y = crashed.ys[i];
            onBody |= x == hx && y == hy;
            if (!occupies(snake(game, "playerSnake"), x, y)
                    && !occupies(snake(game, "aiSnake"), x, y)) {
                assertTrue("cell " + x + "," + y, game.cells[y][x].walkable);
            }
        }
        if (hx >= 0 && hx < game.boardSize && hy >= 0 && hy < game.boardSize && !onBody) {
            assertFalse("head " + hx + "," + hy, game.cells[hy][hx].walkable);
        }
    }

    /** The snake's tail is still on one of the board's corners. */
    static void assertAtCorner(snakeAI2 game, Snake s) {
        int last = game.boardSize - 1;
        assertTrue((s.xs[0] == 0 || s.xs[0] == last) && (s.ys[0] == 0 || s.ys[0] == last));
    }

    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }
}
