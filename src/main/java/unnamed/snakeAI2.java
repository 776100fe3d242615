/*
 * Runs a snake game on a 40×40 grid in which a player snake and a computer snake move each frame.
 * The state field drives everything: c() renders according to state, and d() handles input
 * according to state. START shows demo snakes, a key press builds a fresh board and enters
 * PLAYING, and a player crash records the score and moves to GAME_OVER, where FIRE returns to
 * START. The cells grid is shared with pathFinder, and both are rebuilt together in createBoard.
 * When a snake crashes mid-run, its in-range body cells are set walkable again before a
 * replacement snake is created.
 */
package unnamed;

import processing.core.PMIDlet;

public class snakeAI2 extends PMIDlet {

    // --- Constants ---
    
    // Rendering mode
    private final static int START = 0;
    private final static int PLAYING = 1;
    private final static int GAME_OVER = 2;
        
    // --- Variables ---
    
    // Game objects
    private Snake playerSnake;
    private Snake aiSnake;
    /**
     * Built in createBoard over the same cells array, so walkable changes made here are made on
     * the grid it was given.
     */
    PathFinder pathFinder;
    /**
     * Indexed [row][column], that is [y][x], as in cells[ys[i]][xs[i]].
     */
    Node[][] cells;
    int cellSize = 5;
    /**
     * 40 cells of 5 pixels make a 200-pixel board, which is why the offsets subtract 100 and the
     * border is 220 pixels.
     */
    int boardSize = 40;
    int offsetX, offsetY;
    
    // Miscellaneous variables
    private int bestScore = 10;
    private int lastScore = 10;
    private int state = START;
    private FontRenderer font;
    
    // Colors
    private int colorGreenBody = 0xff0a9632;
    private int colorGreenPath = 0xff54b970;
    private int colorGreenOutline = 0xff3e674a;
    private int colorGrayBody = 0xff464646;
    private int colorGrayPath = 0xffb7b7b7;
    private int colorGrayOutline = 0xff1a1a1a;
    private int colorRedBody = 0xfffa1900;
    private int colorRedPath = 0xfff0695a;
    private int colorRedOutline = 0xffad1e27;
    private int colorBlueBody = 0xff006ced;
    private int colorBluePath = 0xff7dade5;
    private int colorBlueOutline = 0xff335986;
    private long lastFrameTime;
    /**
     * 83 ms per step gives roughly 12 game steps per second; only the PLAYING state waits on this
     * delay.
     */
    private int frameDelay = 83;

    // --- Setup ---
    public final void b() {
        
        // Reset some variables
        font = f();
        a(font);
        // Builds the board and both demo snakes before the first frame, so the START screen has
        // something to advance.
        resetGame();
        
        // Center board
        offsetX = (c >> 1) - 100;
        // Subtracting 100, half the board's pixel width, centers the board around c>>1 and d>>1.
        offsetY = (d >> 1) - 100;
                
        // Import data
        String[] lines;
        // A stored best score replaces the default only when the lookup returns at least one line.
        if ((lines = a("snakeAI2.txt")).length > 0) {
            bestScore = PMIDlet.b(a(lines, ""));
        }
        
        // Start timer
        lastFrameTime = System.currentTimeMillis();
    }
    
    // --- Rendering mode ---
    
    public final void c() {
        
        // Called every frame; only PLAYING is throttled by frameDelay, while the demo on the START
        // screen advances on every call.
        switch (state) {
            
            case START:
                
                drawBoard();
                
                advanceDemoSnakes();
                
                // Draw text
                c(0);
                a("SNAKE AI", offsetX + 10, offsetY + 30);
                a("BEST: " + bestScore, offsetX + 10, offsetY + 80);
                a("LAST: " + lastScore, offsetX + 10, offsetY + 100);
                
                break;
                
            case PLAYING:
                
                if (System.currentTimeMillis() - lastFrameTime < frameDelay) {
                    
                    // Wait for the next frame
                    return;
                }
                
                // Clear screen
                drawBoard();
                // The timestamp is taken only when a step actually runs, so consecutive steps are
                // at least frameDelay apart.
                lastFrameTime = System.currentTimeMillis();
                
                // Advance snakes
                playerSnake.advance();
                aiSnake.advance();
                
                // Draw food
                food.draw();
                
                // Can (re)spawn the bonus
                if (bonus != null) {
                    bonus.draw();
                } else if (d(200) == 0) {
                    bonus = new Food(this, true);
                }
                
                // Crashed?
                if (!playerSnake.active) {
                    // The score is the snake's length at the moment it crashed.
                    lastScore = playerSnake.length;
                    
                    // New best score?
                    if (lastScore > bestScore) {
                        bestScore = lastScore;
                        a("snakeAI2.txt", new String[] {bestScore + ""});
                    }
                    
                    // Initiate game over state
                    state = GAME_OVER;
                    // resetGame replaces the board and both snakes with demo snakes, so the START
                    // screen reached from GAME_OVER already has them. The AI check below then
                    // looks at the new aiSnake, not the crashed one.
                    resetGame();
                }
                
                // Respawn AI
                if (!aiSnake.active) {
                    
                    // Unmark old nodes
                    for (int i = 0; i < aiSnake.length - 1; ++i) {
                        // The head is left out: after a crash it lies off the board or on a cell
                        // that a body holds. Only in-range cells are freed. Freeing them before
                        // the respawn keeps stale blocked cells out of the grid the pathfinder
                        // shares.
                        if (aiSnake.ys[i] >= 0 && aiSnake.ys[i] < boardSize 
                                && aiSnake.xs[i] >= 0 && aiSnake.xs[i] < boardSize) {
                            cells[aiSnake.ys[i]][aiSnake.xs[i]].walkable = true;
                        }
                    }
                    
                    // The replacement AI starts on a random corner with length 10.
                    spawnAiSnake();
                }
                
                break;
                
            case GAME_OVER:
                
                c(0);
                a("GAME OVER", offsetX + 10, d >> 1);
                break;
        }
    }
    
    /**
     * The first rectangle is a 220-pixel square starting 10 pixels above and left of the board;
     * the second is the 200-pixel board itself.
     */
    private void drawBoard() {
        
        // Clear screen
        a(240);
        
        // Draw border
        c(210);
        b(0);
        a(offsetX - 10, offsetY - 10, 20 + boardSize * cellSize, 20 + boardSize * cellSize);
        
        // Fill board
        c(245);
        a(offsetX, offsetY, 
                boardSize * cellSize, boardSize * cellSize);
    }
    
    // --- UI ---
    
    public final void d() {
        
        // Key input is dispatched by state, just as c() dispatches rendering.
        switch (state) {
            
            case START:
                
                // Generate board and spawn snakes
                createBoard();
                // A key press on the START screen discards the demo board. The gray player starts
                // at column 10, row 20, with direction 2 and length 10.
                createFood();
                playerSnake = new Snake(this, 2, 10, 
                        colorGrayBody, colorGrayPath, colorGrayOutline, 
                        (boardSize >> 1) - 10, boardSize >> 1, false);
                spawnAiSnake();
                
                // The bonus spawns during the game
                bonus = null;
                
                state = PLAYING;
                // Resetting the timestamp makes the first playing step wait a full frameDelay.
                lastFrameTime = System.currentTimeMillis();
                break;
                
            case PLAYING:
                
                // Adjust movement direction (1 up, 2 right, 4 down, 8 left)
                int oldDirection = playerSnake.direction;
                
                // Digit keys steer the snake, and each case ignores a press that would reverse the
                // current heading. Example: while heading 4 (down), pressing '2' leaves the
                // direction at 4.
                switch (a) {
                    case '2':
                        if (playerSnake.direction != 4) {
                            playerSnake.direction = 1;
                        }
                        break;
                    case '4':
                        if (playerSnake.direction != 2) {
                            playerSnake.direction = 8;
                        }
                        break;
                    case '6':
                        if (playerSnake.direction != 8) {
                            playerSnake.direction = 2;
                        }
                        break;
                    case '8':
                        if (playerSnake.direction != 1) {
                            playerSnake.direction = 4;
                        }
                        break;
                }
                
                // Game-action keys apply the same no-reversal rule as the digit keys above.
                switch (b) {
                    case GameCanvas.UP:
                        if (playerSnake.direction != 4) {
                            playerSnake.direction = 1;
                        }   break;
                    case GameCanvas.DOWN:
                        if (playerSnake.direction != 1) {
                            playerSnake.direction = 4;
                        }   break;
                    case GameCanvas.LEFT:
                        if (playerSnake.direction != 2) {
                            playerSnake.direction = 8;
                        }   break;
                    case GameCanvas.RIGHT:
                        if (playerSnake.direction != 8) {
                            playerSnake.direction = 2;
                        }   break;
                }
                
                // Checks the new direction against the opposite game action code
                switch (oldDirection) {
                    case GameCanvas.LEFT:
                        if (playerSnake.direction == GameCanvas.RIGHT) {
                            playerSnake.direction = GameCanvas.LEFT;
                        }   break;
                    case GameCanvas.RIGHT:
                        if (playerSnake.direction == GameCanvas.LEFT) {
                            playerSnake.direction = GameCanvas.RIGHT;
                        }   break;
                    case GameCanvas.UP:
                        if (playerSnake.direction == GameCanvas.DOWN) {
                            playerSnake.direction = GameCanvas.UP;
                        }   break;
                    case GameCanvas.DOWN:
                        if (playerSnake.direction == GameCanvas.UP) {
                            playerSnake.direction = GameCanvas.DOWN;
                        }   break;
                }

                break;
                
            case GAME_OVER:
                
                // Back to start screen
                if (b == GameCanvas.FIRE) {
                    state = START;
                }   break;
        }
    }
    
    // --- Snake spawning ---
    
    private void advanceDemoSnakes() {
        
        // Both demo snakes keep moving. A crashed one is replaced at the corner resetGame uses,
        // with length lastScore for blue and bestScore for red, so the demo mirrors the scores
        // shown on screen.
        playerSnake.advance();
        aiSnake.advance();
        food.draw();
        
        // Respawn crashed snakes
        if (!playerSnake.active) {
                
            // Unmark old nodes
            for (int i = 0; i < playerSnake.length - 1; ++i) {
                // Same cleanup as during play; the head and segments off the board are skipped.
                if (playerSnake.ys[i] >= 0 && playerSnake.ys[i] < boardSize 
                        && playerSnake.xs[i] >= 0 && playerSnake.xs[i] < boardSize) {
                    cells[playerSnake.ys[i]][playerSnake.xs[i]].walkable = true;
                }
            }
            
            playerSnake = new Snake(this, 8, lastScore, 
                    colorBlueBody, colorBluePath, colorBlueOutline, boardSize - 1, boardSize - 1, true);
        }
        if (!aiSnake.active) {
                
            // Unmark old nodes
            for (int i = 0; i < aiSnake.length - 1; ++i) {
                if (aiSnake.ys[i] >= 0 && aiSnake.ys[i] < boardSize 
                        && aiSnake.xs[i] >= 0 && aiSnake.xs[i] < boardSize) {
                    cells[aiSnake.ys[i]][aiSnake.xs[i]].walkable = true;
                }
            }
            
            aiSnake = new Snake(this, 2, bestScore, 
                    colorRedBody, colorRedPath, colorRedOutline, 0, 0, true);
        }
    }
    
    private void spawnAiSnake() {
        
        // Snake direction codes (1 up, 2 right, 4 down, 8 left): each corner picks one of the two
        // headings that point into the board.
        int aiDirection = 2;
        int startX = 0;
        int startY = 0;
        
        // Let the AI spawn on a random corner
        switch (d(4)) {
            case 0:
                // Top-left
                startX = 0;
                startY = 0;
                aiDirection = d(2) == 1 ? 2 : 4;
                break;
            case 1:
                // Top-right
                startX = boardSize - 1;
                startY = 0;
                aiDirection = d(2) == 1 ? 8 : 4;
                break;
            case 2:
                // Bottom-right
                startX = boardSize - 1;
                startY = boardSize - 1;
                aiDirection = d(2) == 1 ? 8 : 1;
                break;
            case 3:
                // Bottom-left
                startX = 0;
                startY = boardSize - 1;
                aiDirection = d(2) == 1 ? 2 : 1;
                break;
        }

        // Spawn enemy snake at the selected location
        aiSnake = new Snake(this, aiDirection, 10, 
                colorGreenBody, colorGreenPath, colorGreenOutline, startX, startY, true);
    }

    /** Resets the game. */
    private void resetGame() {
        
        // New Node objects replace every cell, so cells marked by earlier snakes are dropped
        // rather than unmarked one by one as respawns do.
        createBoard();
        createFood();
        aiSnake = new Snake(this, 2, bestScore, 
                colorRedBody, colorRedPath, colorRedOutline, 0, 0, true);
        playerSnake = new Snake(this, 8, lastScore, 
                colorBlueBody, colorBluePath, colorBlueOutline, boardSize - 1, boardSize - 1, true);
        bonus = null;
    }
    
    /** Generates a board. */
    private void createBoard() {
        
        // Spawn map grid
        cells = new Node[boardSize][boardSize];
        // The outer index is the row (y) and the inner index is the column (x); each Node receives
        // its column first.
        for (int i = 0; i < boardSize; i++) {
            for (int ii = 0; ii < boardSize; ii++) {
                cells[i][ii] = new Node(ii, i);
            }
        }
        // The pathfinder is created only after every cell is filled, and it is given the same
        // array the game marks.
        pathFinder = new PathFinder(cells);
    }
    
    // --- Food --- 
    Food food, bonus;
    
    /**
     * Replaces the current food; resetGame and the START key handler call this, each on a freshly
     * built board.
     */
    public final void createFood() {
        food = new Food(this);
    }
}
