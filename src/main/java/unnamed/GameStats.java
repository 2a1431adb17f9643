package unnamed;

/**
 * Round state and counters that outlive one BattleCanvas: every hand builds a new canvas, so the
 * dealer, the round wind, the seats' points and the streak are kept here between hands.
 */
public final class GameStats {
    /** Seat of the dealer (0..3); the dealer moves on when another seat wins. */
    public static int dealer;

    /** Hand within the current round (0..3); after the fourth the round wind moves on. */
    public static int handInRound;

    /** Round wind, 0..3 (east, south, west, north). */
    public static int roundWind;

    /** Hands the dealer has kept; it pays dealerStreak * 2 + 1. */
    public static int dealerStreak;

    /** Points of the four seats in modes 0 and 2. */
    public static int[] playerScores = new int[4];

    /** Best hand total won by the player. */
    public static int maxScore;

    /** Hands finished, won or drawn. */
    public static int roundsPlayed;

    /**
     * These are plain static counters with no bounds or locking; any class may change them, and
     * they last as long as the class is loaded.
     */
    public static int drawnRounds;

    /** The player's wins, self-drawn wins and discards that let another seat win. */
    public static int wins;

    public static int selfDrawWins;

    public static int dealIns;

    /** Saved with the settings record. */
    public static boolean tutorialSeen;

    /** Whether a settings record was found when loading. */
    public static boolean hasData;
}
