/**
 * Game progress shared across screens; reset clears it but leaves difficulty and music as they
 * are.
 */
public final class GameState
{
    public static int status;
    public static int level = 0;
    public static boolean musicOn = true;
    public static short kills;
    public static short lives;
    public static byte mode;
    public static byte stage;
    public static int score;
    public static byte difficulty;
    
    public static final void reset() {
        GameState.level = 0;
        GameState.kills = 0;
        GameState.lives = 0;
        GameState.score = 0;
        GameState.mode = 0;
        GameState.stage = 0;
    }
}
