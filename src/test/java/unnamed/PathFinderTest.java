/*
 * Each test gets a fresh 6 by 6 grid of walkable nodes and a finder built over it, since JUnit
 * makes a new instance per test. Paths come back as a Vector whose first element is the end and
 * whose last lies next to the start, which is not included.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PathFinderTest {

    private final Node[][] grid = new Node[6][6];
    private final PathFinder finder;

    public PathFinderTest() {
        for (int y = 0; y < 6; y++) {
            for (int x = 0; x < 6; x++) {
                grid[y][x] = new Node(x, y);
            }
        }
        finder = new PathFinder(grid);
    }

    /** Each step of the path is walkable and next to the one before, ending beside start. */
    private void assertWalk(Vector path, Node start) {
        for (int i = 0; i < path.size(); i++) {
            Node n = (Node) path.elementAt(i);
            Node next = i + 1 < path.size() ? (Node) path.elementAt(i + 1) : start;
            assertTrue(n.walkable);
            assertEquals(1, Math.abs(n.x - next.x) + Math.abs(n.y - next.y));
        }
    }

    @Test
    public void findsTheShortestWayAroundAWallAgainAndAgain() {
        // Column 3 is walled in rows 0 to 4, leaving only row 5 open: 5 cells down, 5 across and 5
        // up make the 15 steps.
        for (int y = 0; y < 5; y++) {
            grid[y][3].walkable = false;
        }
        // A second search on the same finder must give the same answer, so state left from the
        // first run cannot leak into it.
        for (int run = 0; run < 2; run++) {
            Vector path = finder.findPath(grid[0][0], grid[0][5]);
            assertSame(grid[0][5], path.elementAt(0));
            assertEquals(15, path.size());
            assertWalk(path, grid[0][0]);
        }
        // From row 2: 3 down, 5 across and 3 up give 11 steps.
        Vector path = finder.findPath(grid[2][5], grid[2][0]);
        assertEquals(11, path.size());
        assertWalk(path, grid[2][5]);
    }

    @Test
    public void walledOffEndGivesThePathToTheClosestCellReached() {
        // With both neighbours of the corner blocked, the best reachable cells, such as 4,4, lie
        // two steps from it.
        grid[4][5].walkable = false;
        grid[5][4].walkable = false;
        Vector path = finder.findPath(grid[0][0], grid[5][5]);
        Node closest = (Node) path.elementAt(0);
        assertEquals(2, Math.abs(closest.x - 5) + Math.abs(closest.y - 5));
        assertWalk(path, grid[0][0]);
    }

    @Test
    public void blockedEndOrEndAtStartGivesNoPath() {
        grid[3][3].walkable = false;
        assertEquals(0, finder.findPath(grid[0][0], grid[3][3]).size());
        assertEquals(0, finder.findPath(grid[1][1], grid[1][1]).size());
    }
}
