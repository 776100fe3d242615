/*
 * Picks a walkable board cell for a food item from pairs of game.a(0, boardSize - 1) values, and
 * keeps its grid position and Node. When drawn, it passes colour triples and the cell's pixel
 * rectangle to game.
 */
package unnamed;

final class Food{
    int gridX, gridY;
    Node cell;
    private boolean special;
    private snakeAI2 game;

    public final void draw(){
        if(!special){
            game.a(200, 0, 0);
            game.b(255, 0, 0);
        }else{
            game.a(0, 0, 200);
            game.b(0, 0, 255);  
        }
        game.a(game.offsetX + gridX * game.cellSize, game.offsetY + gridY * game.cellSize, game.cellSize, game.cellSize);
    }

    Food(snakeAI2 game){
        this.game = game;
       // Retries until the chosen cell is walkable, so at least one walkable cell must exist or
       // this loop does not end.
       do{
            gridX = game.a(0, game.boardSize - 1);
            gridY = game.a(0, game.boardSize - 1);
        }while(!game.cells[gridY][gridX].walkable);
        cell = game.cells[gridY][gridX];
    }

    Food(snakeAI2 game, boolean bonusFood){
        this(game);
        special = true;
        game.a(35, 50);
    }
}
