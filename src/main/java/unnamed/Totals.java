package unnamed;

/**
 * The player's record in the campaign (mode 1).
 */
public final class Totals {
    /**
     * Statics, zero when the class loads.
     */
    public static int wins;

    public static int losses;

    public static int draws;

    /** Sum of the hand totals the player has won. */
    public static int total;

    /** Set when a campaign hand starts. */
    public static boolean showAll;
}
