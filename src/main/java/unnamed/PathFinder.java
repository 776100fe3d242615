/*
 * Runs A* over a rectangular grid of Nodes with four-way moves of cost 1, picking the open node
 * with the lowest totalCost by a linear scan of openList. Each search bumps searchCount, and a
 * node counts as closed or queued only when its visitId or queuedId equals it, so nodes are never
 * cleared. A search stops after maxIterations expansions or when the open list empties.
 */
package unnamed;

import java.util.Vector;

final class PathFinder{
    private int searchCount;
    /**
     * Set to 100; a route that needs more expansions comes back partial.
     */
    private int maxIterations;
    private int width;
    private int height;
    private Vector openList;
    /**
     * Indexed [y][x]; the array is kept, not copied, so walkable changes made through it elsewhere
     * apply to the next search.
     */
    private Node[][] grid;
    // A* search; returns the path from end back towards start, or towards the closest node reached
    final Vector findPath(Node startNode, Node endNode){
        searchCount++;
        if(startNode == endNode || !endNode.walkable || startNode == null || endNode == null){
            return new Vector();
        }
        int xDiff = startNode.x - endNode.x;
        int yDiff = startNode.y - endNode.y;
        startNode.heuristic = (xDiff<0 ? -xDiff : xDiff) + (yDiff<0 ? -yDiff : yDiff);
        boolean reached = false;
        Node closest = startNode;
        openList = new Vector();
        openList.addElement(startNode);
        for(int ix = 0 ; ix < maxIterations && openList.size() != 0 ; ix++){
            int lowest = Integer.MAX_VALUE;
            int lowestIndex = -1;
            Node current;
            for(int i = 0 ; i < openList.size() ; i++){
                current = (Node)openList.elementAt(i);
                if(current.totalCost < lowest){
                    lowest = current.totalCost;
                    lowestIndex = i;
                }
            }
            Node test;
            current = (Node)openList.elementAt(lowestIndex);
            openList.removeElementAt(lowestIndex);
            // Keeps the node nearest the end by heuristic, which becomes the fallback target when
            // the end is not reached.
            if(current.heuristic < closest.heuristic){
                closest = current;
            }
            // The stamp keeps this node from being queued again; queuedId 0 marks it off the open
            // list.
            current.visitId = searchCount;
            current.queuedId = 0;
            if(current == endNode){
                reached = true;
                break;
            }
            // Neighbours are tried up, right, down, left, each inside the grid. A new node is
            // queued with current as its parent; a node already queued is reparented only when
            // reaching it through current is cheaper.
            if(current.y > 0){
                test = grid[current.y - 1][current.x];
                if(test.walkable && test.visitId != searchCount){
                    if(test.queuedId != searchCount){
                        openList.addElement(test);
                        test.queuedId = searchCount;
                        test.visitId = 0;
                        test.parent = current;
                        test.computeCosts(endNode);
                    }else if(test.startCost > current.startCost + 1){
                        test.parent = current;
                        test.computeCosts(endNode);
                    }
                }
            }
            if(current.x < width - 1){
                test = grid[current.y][current.x + 1];
                if(test.walkable && test.visitId != searchCount){
                    if(test.queuedId != searchCount){
                        openList.addElement(test);
                        test.queuedId = searchCount;
                        test.visitId = 0;
                        test.parent = current;
                        test.computeCosts(endNode);
                    }else if(test.startCost > current.startCost + 1){
                        test.parent = current;
                        test.computeCosts(endNode);
                    }
                }
            }
            if(current.y < height - 1){
                test = grid[current.y + 1][current.x];
                if(test.walkable && test.visitId != searchCount){
                    if(test.queuedId != searchCount){
                        openList.addElement(test);
                        test.queuedId = searchCount;
                        test.visitId = 0;
                        test.parent = current;
                        test.computeCosts(endNode);
                    }else if(test.startCost > current.startCost + 1){
                        test.parent = current;
                        test.computeCosts(endNode);
                    }
                }
            }
            if(current.x > 0){
                test = grid[current.y][current.x - 1];
                if(test.walkable && test.visitId != searchCount){
                    if(test.queuedId != searchCount){
                        openList.addElement(test);
                        test.queuedId = searchCount;
                        test.visitId = 0;
                        test.parent = current;
                        test.computeCosts(endNode);
                    }else if(test.startCost > current.startCost + 1){
                        test.parent = current;
                        test.computeCosts(endNode);
                    }
                }
            }
        }
        Vector result = new Vector();
        Node current = endNode;
        if(!reached){
            current = closest;
        }
        int steps;
        // Follows parent links back to startNode, which is left out, for at most 1000 nodes. Start
        // (0,0) and end (2,0) give [(2,0), (1,0)], whose last element is the first step. If
        // closest is startNode, the result is empty.
        for(steps = 0 ; steps < 1000 && current != startNode ; current = current.parent, steps++){
            result.addElement(current);
        }
        return result;
    }
    
    /**
     * gridMap needs at least one row and rows of equal length, because width comes from row 0.
     */
    PathFinder(Node[][] gridMap){
        searchCount = 0;
        maxIterations = 100;
        grid = gridMap;
        height = gridMap.length;
        width = gridMap[0].length;
    }
}
