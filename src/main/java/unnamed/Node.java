/*
 * A grid cell for the A* search: its position, its Manhattan costs, a parent link for tracing a
 * route back, and whether it is blocked.
 */
package unnamed;

final class Node{

    int x, y, totalCost, startCost, heuristic;
    Node parent;
    /**
     * Compared with PathFinder's searchCount; a match means closed or queued in the current
     * search, so no reset is needed between searches.
     */
    int visitId, queuedId;
    boolean walkable;

    // Manhattan distances: from the start via the parent, and to the end node
    final void computeCosts(Node end) {
        int xDiff = x - parent.x;
        int yDiff = y - parent.y;
        startCost = parent.startCost + (xDiff<0 ? -xDiff : xDiff) + (yDiff<0 ? -yDiff : yDiff);
        xDiff = x - end.x;
        yDiff = y - end.y;
        heuristic = (xDiff<0 ? -xDiff : xDiff) + (yDiff<0 ? -yDiff : yDiff);
        totalCost = startCost + heuristic;
    }

    Node(int worldX, int worldY) {
        x = worldX;
        y = worldY;
        walkable = true;
        visitId = queuedId = 0;
        heuristic = startCost = totalCost = 0;
    }
}
