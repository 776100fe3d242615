/*
 * Runs one snake on the shared board: xs and ys hold its segments, and each occupied cell is
 * marked not walkable in game.cells, which the pathfinder and every moveBody test against. Each
 * advance searches from the head cell to game.bonus, if present, or else game.food. A pathfinding
 * snake turns towards the path's first step, or turns at random when there is none. Eating extends
 * the arrays, and leaving the board or entering a blocked cell makes the snake inactive.
 */
package unnamed;

import java.util.Vector;

final class Snake{
    /**
     * Direction values are 1 up (y - 1), 2 right, 4 down and 8 left, as applied in moveBody.
     */
    int length, direction;
    /**
     * Tail at index 0, head at length - 1; both arrays are replaced with the result of snakeAI2.a
     * when the snake grows.
     */
    int[] xs, ys;
    boolean active;
    /**
     * When false, the direction set at construction is never changed by advance.
     */
    private boolean pathfinding;
    private int bodyColor;
    private int outlineColor;
    private int pathColor;
    private Vector path;
    /**
     * The path's last element, which is the cell next to the head.
     */
    private Node target;
    private snakeAI2 game;
    /**
     * Moves first, then refreshes the path. Only a pathfinding snake steers by it; an active
     * non-pathfinding snake computes it just for drawing. An inactive snake no longer moves but is
     * still drawn.
     */
    public final void advance(){
        if(active){
            moveBody();
        }
        // An inactive snake keeps the last path it had, so that path is still drawn.
        if(!pathfinding || !active){
            if(active){
                if(game.bonus != null){
                    path = game.pathFinder.findPath(game.cells[ys[length - 1]][xs[length - 1]], game.bonus.cell); 
                }else{
                    path = game.pathFinder.findPath(game.cells[ys[length - 1]][xs[length - 1]], game.food.cell);    
                }
            }
        }else{
            if(game.bonus != null){
                path = game.pathFinder.findPath(game.cells[ys[length - 1]][xs[length - 1]], game.bonus.cell); 
            }else{
                path = game.pathFinder.findPath(game.cells[ys[length - 1]][xs[length - 1]], game.food.cell);    
            }
            if(path.size() > 0){
                // steer towards the next step of the path without reversing
                target = (Node)path.elementAt(path.size() - 1);
                if(target.x > xs[length - 1] && direction != 8){
                    direction = 2;
                }else if(target.y > ys[length - 1] && direction != 1){
                    direction = 4;
                }else if(target.x < xs[length - 1] && direction != 2){
                    direction = 8;
                }else if(target.y < ys[length - 1] && direction != 4){
                    direction = 1;
                }
            }else{
                    // no path: turn at random until the way ahead is free, at most eight tries
                    boolean clear = false;
                    int tries = 0;
                    // The first switch tests only the board edge ahead and turns at a right angle
                    // using game.d(2); the second tests whether the next cell is walkable for the
                    // direction now set, turning again if not. A turn is checked on the next pass,
                    // and when the tries run out, the last direction stands.
                    do{
                             // clear set true by the previous pass ends the loop here.
                             if(clear){
                                 break;
                             }
                              switch(direction){
                                 case 1:   if(ys[length - 1] - 1 > -1){
                                     clear = true; 
                                     }else{
                                         clear = false; 
                                         direction = game.d(2) == 1 ? 2 : 8;
                                        }
                               
                                 break;
                                 case 2:   if(xs[length - 1] + 1 < game.boardSize){
                                     clear = true; 
                                     }else{
                                         clear = false; 
                                         direction = game.d(2) == 1 ? 4 : 1;
                                        }
                                  
                                  break;
                                  case 4:   if(ys[length - 1] + 1 < game.boardSize){
                                     clear = true; 
                                     }else{
                                         clear = false; 
                                         direction = game.d(2) == 1 ? 8 : 2;
                                         }
                                  
                                  break;
                                  case 8:   if(xs[length - 1] - 1 > -1){
                                     clear = true; 
                                     }else{
                                         clear = false; 
                                         direction = game.d(2) == 1 ? 1 : 4;
                                        }
                                  
                                  break;
                                  default: break;
                    }   
                            switch(direction){
                                 case 1:   if(ys[length - 1] - 1 > -1){
                                     if(game.cells[ys[length - 1] - 1][xs[length - 1]].walkable){
                                         clear = true; 
                                         }else{
                                             clear = false; 
                                             direction = game.d(2) == 1 ? 2 : 8;
                                            }
                                     }
                                 break;
                                 case 2:   if(xs[length - 1] + 1 < game.boardSize){
                                     if(game.cells[ys[length - 1]][xs[length - 1] + 1].walkable){
                                         clear = true; 
                                         }else{
                                             clear = false; 
                                             direction = game.d(2) == 1 ? 4 : 1;
                                            }
                                     }
                                  break;
                                  case 4:   if(ys[length - 1] + 1 < game.boardSize){
                                     if(game.cells[ys[length - 1] + 1][xs[length - 1]].walkable){
                                         clear = true; 
                                         }else{
                                             clear = false; 
                                             direction = game.d(2) == 1 ? 8 : 2;
                                         }
                                     }
                                  break;
                                  case 8:   if(xs[length - 1] - 1 > -1){
                                     if(game.cells[ys[length - 1]][xs[length - 1] - 1].walkable){
                                         clear = true; 
                                         }else{
                                             clear = false; 
                                             direction = game.d(2) == 1 ? 1 : 4;
                                            }
                                     }
                                  break;
                                  default: break;
                    }
                    if(++tries > 7){
                        break;
                    }
                }while(true);
                
            }
        }
        // Each segment passes its cell's pixel rectangle to game.a: with offset 5 and cellSize 10,
        // column 3 starts at 35.
        game.b(outlineColor);
        game.c(bodyColor);
        for(int i = 0 ; i < length ; i++){
            game.a(game.offsetX + xs[i] * game.cellSize, game.offsetY + ys[i] * game.cellSize, game.cellSize, game.cellSize);
        }
        if(path != null && path.size() > 0){
            game.b(pathColor);
            game.e();
            for(int i = 0 ; i < path.size() ; i++){
                Node node = (Node)path.elementAt(i);
                // Path squares are inset one pixel on each side and are cellSize - 2 wide, so they
                // fit inside the cell's square.
                game.a(1 + game.offsetX + node.x * game.cellSize, 1 + game.offsetY + node.y * game.cellSize, game.cellSize - 2, game.cellSize - 2);
            }
        }
    }

    /**
     * Steps the snake one cell in its direction, then settles the new head: it eats food or bonus
     * and blocks its cell, or the snake becomes inactive.
     */
    private void moveBody(){
        // The tail cell is freed before the head moves, so the head may enter the cell the tail
        // just left; a cell where segments are stacked stays blocked until the last one leaves.
        if(length == 1 || xs[0] != xs[1] || ys[0] != ys[1]){
            game.cells[ys[0]][xs[0]].walkable = true;
        }
        // Each index takes the next one's coordinates, dropping the tail; the old head is then at
        // both length - 2 and length - 1 until the switch moves the last.
        for(int i = 1 ; i < length ; i++){
            xs[i - 1] = xs[i];
            ys[i - 1] = ys[i];
        }
        switch(direction){
            case 1: ys[length - 1]--;
                    break;
            case 2: xs[length - 1]++;
                    break;
            case 4: ys[length - 1]++;
                    break;
            case 8: xs[length - 1]--;
                    break;
            default: break;
        }
        // A head that is off the board or on a blocked cell, including its own body, stops the
        // snake; its cells stay blocked, and the off-board head stays in xs and ys.
        if(xs[length - 1] < game.boardSize && xs[length - 1] > -1 && ys[length - 1] < game.boardSize && ys[length - 1] > -1){
            if(game.cells[ys[length - 1]][xs[length - 1]].walkable){
                if(game.food.gridX == xs[length - 1] && game.food.gridY == ys[length - 1]){
                    // Each added segment is a copy of the head coordinate, so the copies pile on
                    // this cell. Since the tail cell is not freed while its two entries match,
                    // this cell stays blocked until the last copy leaves.
                    for(int i = 0 ; i < game.a(1, 6) ; i++){
                        xs = snakeAI2.a(xs, xs[length - 1]);
                        ys = snakeAI2.a(ys, ys[length - 1]);
                        length++;
                    }
                    game.createFood();
                }
                if(game.bonus != null && game.bonus.gridX == xs[length - 1] && game.bonus.gridY == ys[length - 1]){
                    for(int i = 0 ; i < game.a(7, 15) ; i++){
                        xs = snakeAI2.a(xs, xs[length - 1]);
                        ys = snakeAI2.a(ys, ys[length - 1]);
                        length++;
                    }
                    // With bonus cleared, the next search targets game.food again.
                    game.bonus = null;
                }
                // Blocking the new head cell makes the pathfinder and every snake treat it as
                // occupied.
                game.cells[ys[length - 1]][xs[length - 1]].walkable = false;
            }else{
                    active = false;
                }
        }else{
                active = false;
            }
        }

    
    
    /**
     * All segments start stacked on the start cell, which they block, and moveBody then steps the
     * head one cell, so game.cells and game.food must exist before construction.
     */
    Snake(snakeAI2 game, int direction, int length, int bodyColor, int pathColor, int outlineColor, int startX, int startY, boolean pathfinding){
        this.game = game;
        this.direction = direction;
        this.length = length;
        // length must be at least 1, since the head is read at index length - 1.
        xs = new int[length];
        ys = new int[length];
        this.bodyColor = bodyColor;
        this.pathColor = pathColor;
        this.outlineColor = outlineColor;
        active = true;
        this.pathfinding = pathfinding;
        path = new Vector();
        for(int i = 0 ; i < length ; i++){
            xs[i] = startX;
            ys[i] = startY;
        }
        game.cells[startY][startX].walkable = false;
        moveBody();
    }
}
