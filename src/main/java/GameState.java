/**
 * Static game-wide counters: score, combo, coins, potions, difficulty and the music flag, copied
 * to and from save slots. reset zeroes the per-run counters but keeps totalScore, difficulty and
 * musicOn.
 */
public final class GameState
{
    public static int totalScore;
    public static int combo = 0;
    public static boolean musicOn = true;
    public static short coins;
    public static short bestCombo;
    public static byte healthPotions;
    public static byte manaPotions;
    public static int score;
    public static byte difficulty;
    
    public static final void reset() {
        GameState.combo = 0;
        GameState.coins = 0;
        GameState.bestCombo = 0;
        GameState.score = 0;
        GameState.healthPotions = 0;
        GameState.manaPotions = 0;
    }
}
