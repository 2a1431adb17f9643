package unnamed;

/**
 * The player's record in free play (mode 0): results of hands and matches, and how often each
 * scoring pattern was won.
 */
public final class SessionStats {
    /** Free-play hands finished. */
    public static int rounds;

    /**
     * Statics, so every counter here is 0 when the class loads and holds across matches until
     * written.
     */
    public static int matches;

    public static int wins;

    public static int losses;

    public static int draws;

    public static int winsTotal;

    public static int selfDrawWins;

    public static int selfDrawWinsTotal;

    public static int dealIns;

    public static int dealInsTotal;

    // Hands won with each scoring pattern.
    public static int heavenlyHandWins;

    public static int blockedFirstWins;

    public static int blockedSecondWins;

    public static int bigFourWindsWins;

    public static int smallFourWindsWins;

    public static int bigThreeDragonsWins;

    public static int smallThreeDragonsWins;

    public static int fiveTripletWins;

    public static int fourTripletWins;

    public static int threeTripletWins;

    public static int allTripletWins;

    public static int singleSuitWins;

    public static int suitPlusHonorsWins;

    public static int sequenceHandWins;

    public static int lastTileWins;

    public static int fullHandSelfDrawWins;

    public static int fullHandDiscardWins;

    public static int concealedHandWins;

    // Bests and sums of the player's hand totals.
    public static int bestDealerStreak;

    /**
     * Each best and sum has a session twin in the field just after it.
     */
    public static int sessionBestDealerStreak;

    public static int totalPoints;

    public static int sessionTotalPoints;

    public static int bestHand;

    public static int sessionBestHand;
}
