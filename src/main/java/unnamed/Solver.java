package unnamed;

/**
 * Hand judgement for the four seats of a BattleCanvas: which tile a computer seat discards, and
 * whether a hand can be made ready. A seat's hand is rows meldRows[seat]..16 of its hands
 * column (row 16 holds the drawn or claimed tile), tiles coded suit * 10 + rank (0..36). Whether a
 * hand is complete is decided by the canvas's own canFormHand, so the solver agrees with the win
 * checks of the table.
 */
public final class Solver {
    /**
     * One row per seat, written by evaluate and solve: [0] is how many copies of the waiting tiles
     * are still unseen after the best discard (0 = not ready), [1] is 1 when that discard makes the
     * hand ready and the seat declares it, [2] is 1 when a computer seat is ready but keeps it
     * quiet. reset clears a row.
     */
    public int[][] results = new int[4][3];

    /**
     * The units' rules (BattleCanvas.seatRules): per seat [0] unit, [1] declared ready, [2]
     * quiet ready, [3] keeps a ready hand quiet, [4] and [5] are read by the canvas. Static,
     * because load runs once per match while every hand builds a new Solver.
     */
    private static int[][] rules;

    /** Discarded tiles seen this hand, indexed by tile code. */
    private int[] seen = new int[50];

    /**
     * canFormHand takes no hand array, so the trial hands that waits writes into hands are only
     * judged if hands is the array this canvas reads.
     */
    private BattleCanvas canvas;

    public Solver(BattleCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Keeps the array itself, not a copy, so later edits to seatRules are seen by every Solver.
     */
    public void load(int[][] seatRules) {
        rules = seatRules;
    }

    public void reset(int seat) {
        results[seat][0] = 0;
        results[seat][1] = 0;
        results[seat][2] = 0;
    }

    /**
     * For the player's seat: sets [1] when one of the hand's tiles can be discarded to leave a
     * ready hand with live waits. The player decides whether to declare it.
     */
    public void evaluate(int seat, int[][] hands, int[] meldRows) {
        // Fills results[seat][0] and restores the hand as choose does; only [1] is set here, never
        // [2].
        choose(seat, hands, meldRows[seat]);
        if (results[seat][0] > 0) {
            results[seat][1] = 1;
        }
    }

    /**
     * For a computer seat: returns the row of the tile to discard. The discard keeping the most
     * live waits wins; when no discard leaves the hand ready, the tile with the fewest partners
     * (same tile, or same suit one or two apart) goes. A ready hand is declared in [1], or kept
     * quiet in [2] when the unit's rule [3] says so.
     */
    public int solve(int seat, int[][] hands, int[] meldRows) {
        reset(seat);
        int row = choose(seat, hands, meldRows[seat]);
        if (results[seat][0] > 0) {
            // Rule [3] equal to 1 keeps the hand quiet; any other value declares it.
            if (rules[seat][3] == 1) {
                results[seat][2] = 1;
            } else {
                results[seat][1] = 1;
            }
        }
        return row;
    }

    /** Records a discarded tile. */
    public void addCard(int seat, int tile) {
        // seen is only cleared by building a new Solver. Its 50 slots cover every tile and flower
        // code.
        seen[tile]++;
    }

    /** Counts v in values[start..end], both ends included. */
    public static int countOf(int[] values, int v, int start, int end) {
        int count = 0;
        for (int i = start; i <= end; i++) {
            if (values[i] == v) {
                count++;
            }
        }
        return count;
    }

    /**
     * Tries each different tile of the hand as the discard and returns the best row; results[seat][0]
     * gets its live waits. hands is given back unchanged.
     */
    private int choose(int seat, int[][] hands, int start) {
        // A copy of the column, because waits overwrites rows start..16 with each trial hand; it
        // is written back after the loop.
        int[] hand = new int[17];
        for (int i = 0; i < 17; i++) {
            hand[i] = hands[i][seat];
        }
        // Indexed by tile code: discarding either copy of a tile leaves the same hand, so each
        // code is tried once.
        boolean[] tried = new boolean[50];
        int best = -1;
        int bestLive = 0;
        int bestWorth = 0;
        // Row 16 first, so on a tie an honour or the drawn tile goes before the rest.
        for (int r = 16; r >= start; r--) {
            if (tried[hand[r]]) {
                continue;
            }
            tried[hand[r]] = true;
            int live = waits(seat, hands, hand, start, r);
            int worth = worth(hand, start, r);
            // best == -1 takes the first row tried, so a row is returned even when no discard
            // leaves the hand ready.
            if (best == -1 || live > bestLive || live == bestLive && worth < bestWorth) {
                best = r;
                bestLive = live;
                bestWorth = worth;
            }
        }
        for (int i = 0; i < 17; i++) {
            hands[i][seat] = hand[i];
        }
        // 0 whenever no discard leaves a ready hand with an unseen wait.
        results[seat][0] = bestLive;
        return best;
    }

    /**
     * Unseen copies of every tile that completes the hand once row skip is discarded. Only tiles
     * equal or next to a kept tile can complete it, as in BattleCanvas.countWaits.
     */
    private int waits(int seat, int[][] hands, int[] hand, int start, int skip) {
        int live = 0;
        // Codes 0..36; a rank of 9 is skipped, so 9, 19 and 29 are never tried.
        for (int t = 0; t < 37; t++) {
            if (t % 10 > 8) {
                continue;
            }
            boolean near = false;
            for (int i = start; i <= 16; i++) {
                // Only a quick filter: honours with neighbouring codes also pass, and canFormHand
                // decides.
                if (i != skip && hand[i] - t <= 1 && t - hand[i] <= 1) {
                    near = true;
                }
            }
            if (!near) {
                continue;
            }
            // Kept tiles move up to fill the discarded row, and the candidate goes into row 16.
            // With start 0 and skip 5, rows 6..16 move to 5..15.
            int k = start;
            for (int i = start; i <= 16; i++) {
                if (i != skip) {
                    hands[k++][seat] = hand[i];
                }
            }
            hands[16][seat] = t;
            if (canvas.canFormHand(seat, start, false)) {
                // Copies already used count against the four: held ones anywhere in the column,
                // including meld rows and the discarded row, and every one discarded. A 2 held
                // once with three 2s seen gives 4 - 3 - 1 = 0.
                int left = 4 - seen[t] - countOf(hand, t, 0, 16);
                // More copies counted than exist would make left negative; such a tile adds
                // nothing.
                if (left > 0) {
                    live += left;
                }
            }
        }
        return live;
    }

    /** How well hand[row] fits the other tiles of the hand: a low value is a good discard. */
    private int worth(int[] hand, int start, int row) {
        int v = hand[row];
        // A suited tile can still join a run, a middle rank in more ways than an end rank.
        int w = v < 30 ? (v % 10 == 0 || v % 10 == 8 ? 1 : 2) : 0;
        for (int i = start; i <= 16; i++) {
            if (i == row) {
                continue;
            }
            int d = hand[i] - v;
            if (d == 0) {
                w += 4;
            } else if (v < 30 && hand[i] / 10 == v / 10 && (d == 1 || d == -1)) {
                w += 3;
            } else if (v < 30 && hand[i] / 10 == v / 10 && (d == 2 || d == -2)) {
                w += 2;
            }
        }
        return w;
    }
}
