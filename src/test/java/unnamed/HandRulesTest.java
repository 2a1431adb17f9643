package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The table's rules on a BattleCanvas set up by hand: tiles are suit * 10 + rank (honours 30-36),
 * flowers 40-47; hands is rows x seats, a seat's rows below meldRows hold its melds.
 */
public class HandRulesTest {
    private BattleCanvas t;

    @BeforeClass
    public static void phone() throws Exception {
        Phone.bare(new MemoryRecordStoreManager());
    }

    @Before
    public void table() throws Exception {
        // A new canvas per test; the statics below are reset here because they outlive it.
        t = new BattleCanvas();
        // flowers[0][seat] is a seat's count; rows 1..8 hold its codes.
        BattleCanvas.flowers = new int[9][4];
        for (int i = 0; i < 4; i++) {
            // Seat i plays unit i with every rule off.
            BattleCanvas.seatRules[i] = new int[] {i, 0, 0, 0, 0, 0};
        }
        GameStats.dealer = GameStats.dealerStreak = GameStats.roundWind = 0;
        set("tilesLeft", 50);
        set("discards", new int[90]);
    }

    private static Field field(String name) throws Exception {
        Field f = BattleCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private Object get(String name) throws Exception {
        return field(name).get(t);
    }

    private int num(String name) throws Exception {
        return (int) get(name);
    }

    private void set(String name, Object value) throws Exception {
        field(name).set(t, value);
    }

    /**
     * Matches by name and argument count only, and takes the first method that fits.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method m : BattleCanvas.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(t, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private int[][] board() throws Exception {
        return (int[][]) get("hands");
    }

    /** Seat's rows from 0, melds first; its meld rows end at melded. */
    private void hand(int seat, int melded, int... tiles) throws Exception {
        for (int i = 0; i < tiles.length; i++) {
            board()[i][seat] = tiles[i];
        }
        ((int[]) get("meldRows"))[seat] = melded;
    }

    private int[] column(int seat) throws Exception {
        int[] c = new int[17];
        for (int i = 0; i < 17; i++) {
            c[i] = board()[i][seat];
        }
        return c;
    }

    private void flowers(int seat, int... codes) {
        BattleCanvas.flowers[0][seat] = codes.length;
        for (int i = 0; i < codes.length; i++) {
            BattleCanvas.flowers[i + 1][seat] = codes[i];
        }
    }

    /** The discards, the newest last. */
    private void discards(int... tiles) throws Exception {
        int[] wall = (int[]) get("discards");
        // discards[0] is the count and the tiles follow, so the newest sits at discards[count].
        wall[0] = tiles.length;
        System.arraycopy(tiles, 0, wall, 1, tiles.length);
    }

    @Test
    public void decompositionAndWaits() throws Exception {
        // 2,2 taken as the pair leaves 3,3,4,4: it backs off to two runs 2-3-4 and the pair 7,7
        hand(0, 0, 36, 12, 2, 25, 3, 4, 7, 13, 36, 2, 25, 11, 3, 36, 4, 25, 7);
        assertTrue(t.canFormHand(0, 0, false));
        assertArrayEquals(new int[] {2, 3, 4, 2, 3, 4, 11, 12, 13, 25, 25, 25, 36, 36, 36, 7, 7}, (int[]) get("winningHand"));
        hand(0, 0, 2, 2, 3, 3, 4, 4, 7, 8, 11, 12, 13, 25, 25, 25, 36, 36, 36);
        // 7 and 8 leave no pair among the 17 tiles.
        assertFalse("no pair", t.canFormHand(0, 0, false));
        hand(0, 0, 30, 31, 32, 7, 7, 11, 12, 13, 25, 25, 25, 36, 36, 36, 2, 3, 4);
        assertFalse("honours make no run", t.canFormHand(0, 0, false));
        // the meld rows are not part of it: junk there, 4 sets and a pair after
        hand(0, 3, 1, 20, 33, 7, 7, 11, 12, 13, 25, 25, 25, 36, 36, 36, 2, 3, 4);
        assertTrue(t.canFormHand(0, 3, false));
        hand(0, 0, 1, 20, 33, 7, 7, 11, 12, 13, 25, 25, 25, 36, 36, 36, 2, 3, 4);
        assertFalse(t.canFormHand(0, 0, false));
        // a junk hand wins with 8 flowers, or 7 while another seat holds the eighth, or 4 kongs
        flowers(0, 40, 41, 42, 43, 44, 45, 46, 47);
        assertTrue(t.canFormHand(0, 0, false));
        flowers(0, 40, 41, 42, 43, 44, 45, 46);
        assertFalse(t.canFormHand(0, 0, false));
        flowers(2, 47);
        assertTrue(t.canFormHand(0, 0, false));
        flowers(0);
        // Twelve meld rows hold four kongs; the loose tiles are junk.
        hand(0, 12, 9, -10, 9, -1, 14, -11, 31, -10, 31, -1, 33, -11, 1, 20, 33, 7, 8);
        assertTrue(t.canFormHand(0, 12, false));

        // 16 tiles waiting on 1, 4 or 7 (2-3-4-5-6 and the pair 7,7); one 4 was discarded, row 16 is stale
        hand(2, 0, 2, 3, 4, 11, 12, 13, 25, 25, 25, 36, 36, 36, 5, 6, 7, 7, 36);
        discards(20, 4, 33);
        set("choosingReady", true);
        set("probeTile", 5);
        int[] before = column(2);
        // 1: 4 live; 4: 4 - 1 discarded - 1 held = 2; 7: 4 - 2 held = 2.
        assertEquals("live copies: 4 minus discarded minus held", 4 + 2 + 2, call("countWaits", 2));
        assertArrayEquals(before, column(2));
        // Row 5: three waits, then the tiles 1, 4 and 7.
        assertArrayEquals(new int[] {3, 1, 4, 7, 0}, Arrays.copyOf(((int[][]) get("discardWaits"))[5], 5));
        hand(2, 0, 2, 3, 4, 11, 12, 13, 25, 25, 25, 36, 36, 36, 5, 8, 7, 7, 36);
        assertEquals("not ready", 0, call("countWaits", 2));
    }

    @Test
    public void claimChecks() throws Exception {
        // seat 1 discarded a 15
        set("currentSeat", 1);
        discards(15);
        hand(3, 0, 15, 15, 20);
        assertTrue("pong", (boolean) call("checkPong", -1));
        assertEquals(1, num("pendingMove"));
        assertEquals(3, num("claimSeat"));
        set("winOffered", true);
        assertFalse("a win goes first", (boolean) call("checkPong", -1));
        set("winOffered", false);
        ((int[]) get("readyDeclared"))[3] = 1;
        assertFalse("a declared ready hand does not claim", (boolean) call("checkPong", -1));
        ((int[]) get("readyDeclared"))[3] = 0;
        hand(0, 0, 15, 15, 20);
        hand(3, 0, 1, 1, 1);
        // Seat 0, the player, holds the pair, so it is offered instead of taken at once.
        assertTrue((boolean) call("checkPong", -1));
        assertEquals("the player is asked", 6, num("handPhase"));
        assertTrue((boolean) get("pongOffered"));

        hand(0, 0, 1, 2, 3);
        hand(2, 0, 15, 15, 15, 20);
        assertFalse("three are no pong", (boolean) call("checkPong", -1));
        assertTrue("exposed kong", (boolean) call("checkExposedKong", -1));
        assertEquals(2, num("pendingMove"));
        assertEquals(2, num("claimSeat"));
        set("tilesLeft", 0);
        assertFalse("no kong from an empty wall", (boolean) call("checkExposedKong", -1));
        set("tilesLeft", 50);
        hand(2, 0, 1, 2, 3, 4);
        // Seat 0 has melded 7,7,7 and holds 15,15,15 below it, so the player is asked with
        // handPhase 7.
        hand(0, 3, 7, 7, 7, 15, 15, 15);
        assertTrue((boolean) call("checkExposedKong", -1));
        assertEquals(7, num("handPhase"));
        assertTrue((boolean) get("kongOffered"));

        // chow: only the next seat, with two neighbours and no copy of the tile
        hand(0, 0, 1, 2, 3, 4, 5, 6);
        set("pendingMove", 0);
        // Seat 3 does not follow seat 1, so it cannot chow.
        hand(3, 0, 13, 14, 20);
        assertFalse((boolean) call("checkChow"));
        hand(2, 0, 14, 16, 15);
        assertFalse((boolean) call("checkChow"));
        hand(2, 0, 14, 16, 20);
        assertTrue((boolean) call("checkChow"));
        assertEquals(4, num("pendingMove"));
        assertEquals(2, num("claimSeat"));
        discards(33);
        hand(2, 0, 32, 34, 20);
        assertFalse("honours make no run", (boolean) call("checkChow"));
        set("currentSeat", 3);
        discards(15);
        hand(0, 0, 16, 17, 20);
        assertTrue((boolean) call("checkChow"));
        assertEquals(8, num("handPhase"));
        assertTrue((boolean) get("chowOffered"));
        set("playerReady", true);
        assertFalse("not offered once ready is declared", (boolean) call("checkChow"));

        // own kong: four in hand, or a melded pong and its fourth
        set("currentSeat", 2);
        // Seat 2 holds 7 four times, and a 9 for its melded 9 pong: kongTiles[0] is the count, 2.
        hand(2, 3, 9, 9, 9, 7, 1, 7, 2, 7, 9, 3, 4, 5, 6, 11, 12, 13, 7);
        assertTrue((boolean) call("collectSelfKongs"));
        assertArrayEquals(new int[] {2, 7, 9}, Arrays.copyOf((int[]) get("kongTiles"), 3));
        assertTrue((boolean) call("hasSelfKong"));
        set("tilesLeft", 0);
        assertFalse((boolean) call("collectSelfKongs"));
        assertFalse((boolean) call("hasSelfKong"));
        set("tilesLeft", 50);
        // With a 7 and the 9 gone, neither kong is there.
        hand(2, 3, 9, 9, 9, 7, 1, 7, 2, 8, 10, 3, 4, 5, 6, 11, 12, 13, 7);
        assertFalse((boolean) call("collectSelfKongs"));

        // the fourth kong on the table: with four in different hands the hand is drawn
        hand(2, 3, 9, -10, 9, 1, 7, 7, 7, 7, 2, 3, 4, 5, 6, 11, 12, 13, 14);
        hand(1, 3, -1, 20, -11);
        hand(3, 6, 31, -10, 31, 33, 33, 33);
        assertFalse((boolean) call("hasFourKongs"));
        // The four 7s become a kong in rows 3..5, meldRows moves to 6 and a replacement tile is
        // drawn.
        call("addSelfKong", 2);
        assertArrayEquals(new int[] {-1, 7, -11}, Arrays.copyOfRange(column(2), 3, 6));
        assertEquals(6, ((int[]) get("meldRows"))[2]);
        assertEquals(49, num("tilesLeft"));
        assertEquals("drawn", 11, num("handPhase"));
        // all four in one hand: no draw, it wins at once
        set("handPhase", 5);
        hand(1, 0);
        hand(3, 0);
        // Nine meld rows hold three kongs; the fourth makes four in one hand.
        hand(2, 9, 9, -10, 9, 31, -10, 31, -1, 7, -11, 33, 20, 33, 20, 33, 21, 33, 22);
        set("payer", 1);
        call("addSelfKong", 2);
        assertEquals(5, num("handPhase"));
        // payer -1 marks a self-draw.
        assertEquals(-1, num("payer"));
        assertTrue(t.canFormHand(2, 12, false));
    }

    @Test(timeout = 10000)
    public void flowers() throws Exception {
        // the replacement for a flower may be a flower: BaseCanvas.randomInt(0, 1) is made to draw the 46 first
        Field random = BaseCanvas.class.getDeclaredField("random");
        random.setAccessible(true);
        ((Random) random.get(null)).setSeed(7);
        // The same seed predicts the first pick, so the 46 is placed where it is drawn first.
        int first = new Random(7).nextInt(2);
        int[] deck = new int[145];
        // deck[0] is the count of tiles left; both are drawn, so it ends at 0.
        deck[0] = 2;
        deck[1 + first] = 46;
        deck[2 - first] = 8;
        set("deck", deck);
        int[] tiles = {36, 35, 34, 33, 32, 31, 30, 26, 23, 20, 16, 13, 10, 6, 3, 0};
        for (int s = 0; s < 4; s++) {
            hand(s, 0, tiles);
        }
        // Seat 3's 41 is replaced by the 46, itself a flower, and that by the 8.
        board()[15][3] = 41;
        call("replaceFlowers");
        assertArrayEquals(new int[] {2, 41, 46}, new int[] {BattleCanvas.flowers[0][3], BattleCanvas.flowers[1][3], BattleCanvas.flowers[2][3]});
        assertEquals(0, BattleCanvas.flowers[0][0] + BattleCanvas.flowers[0][1] + BattleCanvas.flowers[0][2]);
        assertArrayEquals("sorted, the 8 in place of the 41", new int[] {3, 6, 8, 10, 13, 16, 20, 23, 26, 30, 31, 32, 33, 34, 35, 36},
                Arrays.copyOf(column(3), 16));
        // Seat 0's tiles were given in descending order; replaceFlowers sorts them too.
        assertArrayEquals(new int[] {0, 3, 6, 10, 13}, Arrays.copyOf(column(0), 5));
        assertEquals(0, deck[0]);

        // 7 flowers win when another seat holds the eighth; that seat pays
        for (int holder = 0; holder < 4; holder++) {
            BattleCanvas.flowers = new int[9][4];
            flowers(2, 40, 41, 42, 43, 44, 45, 46);
            if (holder != 2) {
                flowers(holder, 47);
            }
            set("payer", 9);
            assertEquals(holder != 2, call("findFlowerWin"));
            assertEquals(holder != 2 ? holder : 9, num("payer"));
            if (holder != 2) {
                assertEquals(2, num("winner"));
            }
        }
        flowers(2, 40, 41, 42, 43, 44, 45);
        flowers(1, 46);
        // Six flowers and one elsewhere are only seven; no win.
        assertFalse((boolean) call("findFlowerWin"));
    }
    /** scoreAndSettle on seat's 17 rows, row 16 the winning tile: its entries (type, points), then the total. */
    private int[] score(int seat, int payer, int melded, int... tiles) throws Exception {
        hand(seat, melded, tiles);
        set("winner", seat);
        set("payer", payer);
        set("currentPiece", tiles[16]);
        call("scoreAndSettle");
        int n = num("patternCount") - 1;
        int[] entries = new int[2 * n + 1];
        for (int i = 0; i < n; i++) {
            entries[2 * i] = ((int[]) get("patternTypes"))[i];
            entries[2 * i + 1] = ((int[]) get("patternPoints"))[i];
        }
        entries[2 * n] = ((int[]) get("patternPoints"))[n];
        // Each loser owes 500 + 100 per point: 29 points give 3,400.
        assertEquals(500 + 100 * entries[2 * n], num("handValue"));
        return entries;
    }

    private void points(int... p) {
        System.arraycopy(p, 0, GameStats.playerScores, 0, 4);
    }

    @Test
    public void scoringAndSettlement() throws Exception {
        // the dealer's first draw completes it: heavenly hand, runs, concealed self-draw, dealer
        points(10000, 10000, 1000, 10000);
        assertArrayEquals(new int[] {1, 24, 21, 2, 16, 2, 33, 1, 29}, score(0, -1, 0, 0, 1, 2, 10, 11, 12, 20, 21, 22, 3, 4, 5, 33, 33, 6, 7, 8));
        // Seat 2 has only 1,000 left, so the winner gets 3,400 + 3,400 + 1,000 = 7,800.
        assertArrayEquals("a loser pays what it has", new int[] {7800, -3400, -1000, -3400, 0}, (int[]) get("scoreChanges"));
        assertArrayEquals(new int[] {17800, 6600, 0, 6600}, GameStats.playerScores);
        // The dealer won, so its streak grows from 0 to 1.
        assertEquals(1, GameStats.dealerStreak);

        // won on the dealer's discard (streak 2): three dragons, one suit and honours, own flowers 41 and 45
        table();
        points(10000, 10000, 10000, 10000);
        GameStats.dealer = 1;
        GameStats.dealerStreak = 2;
        GameStats.roundWind = 1;
        flowers(2, 41, 45, 43);
        assertArrayEquals(new int[] {8, 8, 13, 4, 29, 2, 33, 5, 19},
                score(2, 1, 3, 34, 34, 34, 35, 35, 35, 36, 36, 36, 11, 12, 13, 14, 15, 16, 17, 17));
        // 19 points: 500 + 1,900 = 2,400, all from seat 1.
        assertArrayEquals("only the discarder pays", new int[] {0, -2400, 2400, 0, 0}, (int[]) get("scoreChanges"));

        // self-drawn by seat 3, declared ready: four winds, four concealed pongs, round and seat wind
        table();
        points(10000, 10000, 10000, 10000);
        BattleCanvas.seatRules[3][1] = 1;
        assertArrayEquals(new int[] {27, 1, 2, 16, 12, 5, 13, 4, 16, 2, 30, 1, 30, 1, 30},
                score(3, -1, 0, 30, 30, 30, 31, 31, 31, 32, 32, 32, 33, 33, 33, 5, 6, 7, 8, 8));
        // 30 points make 3,500 each; dealer seat 0 pays 100 more, so the winner gets 10,600.
        assertArrayEquals("the dealer pays its streak too", new int[] {-3600, -3500, -3500, 10600, 0}, (int[]) get("scoreChanges"));

        // all melded, one suit, on a discard, ready before the first discard
        table();
        ((int[][]) get("earlyReady"))[1][0] = 1;
        assertArrayEquals(new int[] {3, 16, 11, 8, 21, 2, 17, 2, 28},
                score(1, 2, 15, 20, 21, 22, 21, 22, 23, 24, 25, 26, 26, 27, 28, 22, 23, 24, 25, 25));

        // the dealer, seat 2, on seat 0's discard: three concealed pongs, two dragons and a dragon
        // pair, all four seasons (one of them seat 2's)
        table();
        GameStats.dealer = 2;
        discards(36);
        ((int[][]) get("earlyReady"))[2][1] = 1;
        flowers(2, 40, 41, 42, 43);
        assertArrayEquals(new int[] {6, 8, 14, 4, 20, 2, 31, 1, 19, 1, 33, 1, 30, 1, 18},
                score(2, 0, 0, 11, 12, 13, 34, 34, 34, 21, 22, 23, 35, 35, 35, 30, 30, 30, 36, 36));

        // a concealed kong, three winds and the fourth as the pair, a dragon pong, the last tile
        table();
        set("tilesLeft", 0);
        assertArrayEquals(new int[] {7, 8, 28, 1, 9, 8, 13, 4, 24, 1, 16, 2, 30, 1, 30, 1, 26},
                score(1, -1, 3, -1, 12, -11, 30, 30, 30, 31, 31, 31, 32, 32, 32, 34, 34, 34, 33, 33));

        // nothing: the base only
        table();
        assertArrayEquals(new int[] {0}, score(1, 3, 3, 12, 13, 14, 1, 2, 3, 21, 22, 23, 5, 5, 5, 6, 7, 8, 26, 26));
        // Type 34 marks a hand with no pattern.
        assertEquals(34, ((int[]) get("patternTypes"))[0]);

        // the special hands score 8 and nothing else
        int[] junk = {1, 5, 9, 13, 17, 22, 26, 30, 31, 32, 33, 34, 35, 36, 0, 4, 8};
        table();
        flowers(3, 40, 41, 42, 43, 44, 45, 46, 47);
        assertArrayEquals(new int[] {5, 8, 8}, score(3, -1, 0, junk));
        table();
        flowers(3, 40, 41, 42, 43, 44, 45, 46);
        flowers(1, 47);
        assertArrayEquals(new int[] {4, 8, 8}, score(3, 1, 0, junk));
        table();
        // Meld rows 0..11 then hold four kongs, the third special hand.
        junk[1] = junk[4] = -10;
        junk[7] = junk[10] = -11;
        assertArrayEquals(new int[] {10, 8, 8}, score(3, -1, 12, junk));
    }

    @Test
    public void specialMoveRuleFourNeedsAStrongerSeat() throws Exception {
        points(9300, 10100, 9900, 10700);
        // Seat 3 has 10,700, the most, so no seat is stronger.
        assertFalse("the strongest", (boolean) call("checkRule", 4, 3));
        assertTrue((boolean) call("checkRule", 4, 0));
        points(10700, 10100, 9900, 10700);
        assertFalse("tied for the top", (boolean) call("checkRule", 4, 3));
        GameScreen2.gameMode = 1; // the campaign compares troops
        try {
            // In the campaign seatTroops decide: seat 0 has the most, seat 2 the least.
            System.arraycopy(new int[] {2500, 1500, 600, 1500}, 0, GameScreen2.seatTroops, 0, 4);
            assertFalse((boolean) call("checkRule", 4, 0));
            assertTrue((boolean) call("checkRule", 4, 2));
        } finally {
            // gameMode is static; restoring free play keeps other tests from seeing the campaign.
            GameScreen2.gameMode = 0;
        }
    }

    @Test
    public void solverDiscard() throws Exception {
        Solver solver = new Solver(t);
        solver.load(BattleCanvas.seatRules);
        // not ready whatever goes: the tile with the fewest partners, the lone honour before the lone 28
        hand(1, 0, 0, 1, 3, 4, 11, 12, 14, 33, 28, 21, 22, 24, 25, 6, 7, 17, 18);
        int[] before = column(1);
        // Row 7 is the 33: worth 0 beside the lone 28's 1.
        assertEquals(7, solver.solve(1, board(), (int[]) get("meldRows")));
        assertArrayEquals(before, column(1));
        assertArrayEquals(new int[] {0, 0, 0}, solver.results[1]);
        // the 33 leaves a wait on 2 or 5, six live copies, before the 5 with a wait on 33 (three)
        int[] ready = {2, 3, 4, 5, 11, 12, 13, 16, 17, 18, 25, 25, 25, 36, 36, 36, 33};
        hand(2, 0, ready);
        // Discarding the 33 waits on 2 or 5: (4 - 1) + (4 - 1) = 6 live. Discarding the 5 waits on
        // 33 with 3 live.
        assertEquals(16, solver.solve(2, board(), (int[]) get("meldRows")));
        assertArrayEquals("declared", new int[] {6, 1, 0}, solver.results[2]);
        // three 2s and three 5s seen: the 5 goes; a unit that keeps it quiet does not declare it
        for (int i = 0; i < 3; i++) {
            solver.addCard(0, 2);
            solver.addCard(0, 5);
        }
        BattleCanvas.seatRules[2][3] = 1;
        hand(2, 0, ready);
        // Now each 2 or 5 has 4 - 3 - 1 = 0 left, so the 5 in row 3 goes, for a wait on 33 with 3
        // live.
        assertEquals(3, solver.solve(2, board(), (int[]) get("meldRows")));
        assertArrayEquals(new int[] {3, 0, 1}, solver.results[2]);
    }
}
