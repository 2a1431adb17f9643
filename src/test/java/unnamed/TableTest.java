package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The mahjong table's jobs, played through the MIDlet with keys. Where a job needs given tiles, the
 * test lays them out while the logic thread waits at a delay() for the key lock, so the game runs
 * on from a consistent state at its own pace.
 */
public class TableTest {
    /** 16 tiles none of which pairs, runs or waits with another. */
    private static final int[] LONE = {0, 3, 6, 10, 13, 16, 20, 23, 26, 30, 31, 32, 33, 34, 35, 36};

    private Phone phone;
    private Object table;

    @After
    public void stop() throws Exception {
        // null when a test fails before it builds its phone.
        if (phone != null) {
            phone.stop();
        }
    }

    /** Mode 0 free play, 1 the campaign (its first level): a random line-up, until the hand is dealt. */
    private void start(int mode) throws Exception {
        phone.until("title", () -> "Hand".equals(phone.screenName()));
        phone.key("Hand", Canvas.FIRE);
        match(mode);
    }

    /** From the main menu: a match of mode with a random line-up, until the hand is dealt. */
    private void match(int mode) throws Exception {
        menu(1, mode);
        if (mode == 1) {
            // The campaign takes a second menu, with FIRE on its first entry.
            menu(6, 0);
        }
        phone.press("BattleScreen", -6);
        phone.until("a hand", () -> "BattleCanvas".equals(phone.screenName()));
        table = phone.screen();
    }

    private void menu(int mode, int down) throws Exception {
        // mode is the menu screen's own field. Waiting for it keeps a FIRE from landing on the
        // previous menu.
        phone.until("menu " + mode, () -> "Hand".equals(phone.screenName()) && (int) Phone.get(phone.screen(), "mode") == mode);
        for (int i = 0; i < down; i++) {
            phone.key("Hand", Canvas.DOWN);
        }
        phone.key("Hand", Canvas.FIRE);
    }

    private int num(String name) throws Exception {
        return (int) Phone.get(table, name);
    }

    private int[][] board() throws Exception {
        return (int[][]) Phone.get(table, "hands");
    }

    private int[] column(int seat) throws Exception {
        // 17 rows: 0..15 hold the hand and 16 holds the drawn tile.
        int[] c = new int[17];
        for (int i = 0; i < 17; i++) {
            c[i] = board()[i][seat];
        }
        return c;
    }

    private void set(String name, Object value) throws Exception {
        // Looks only at the table's own class, not at superclasses as Phone.get does.
        Field f = table.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(table, value);
    }

    /**
     * Waits until the logic thread is parked at a delay() with when holding, then runs edit there,
     * holding the key lock so the game stays still meanwhile.
     */
    private void at(String what, Phone.Check when, Phone.Check edit) throws Exception {
        Object lock = phone.get("BaseCanvas", "keyLock");
        Thread logic = (Thread) phone.get("BaseCanvas", "thread");
        // The check runs with the lock held, so a logic thread found blocked on keyLock cannot
        // move until when and edit return. If it never blocks there, or if when or edit gives
        // false, the lock is released and until tries again. edit may therefore run more than once
        // and must give the same result each time.
        Phone.until(what, () -> {
            synchronized (lock) {
                // The logic thread is looked at up to 100 times, 5 ms apart, each time the lock is
                // taken.
                for (int i = 0; i < 100; i++) {
                    ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(logic.getId());
                    // A thread blocked on keyLock reports lock info that carries the lock's
                    // identity hash.
                    if (info.getLockInfo() != null && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock)) {
                        // edit runs only when when holds.
                        return when.ok() && edit.ok();
                    }
                    Thread.sleep(5);
                }
                return false;
            }
        });
    }

    /**
     * During the deal animation, once the dealt flowers are replaced: seats' rows 0..15 (null keeps
     * them), no flowers, then more.
     */
    private void deal(Phone.Check more, int[]... hands) throws Exception {
        at("the deal", () -> num("handPhase") == 2 && num("dealTicks") >= 11, () -> {
            for (int s = 0; s < 4; s++) {
                if (hands[s] != null) {
                    for (int i = 0; i < 16; i++) {
                        board()[i][s] = hands[s][i];
                    }
                }
                ((int[][]) phone.get("BattleCanvas", "flowers"))[0][s] = 0;
            }
            return more.ok();
        });
    }

    /** A wall of one tile only. */
    private Phone.Check wall(int tile) {
        return () -> {
            int[] deck = new int[145];
            Arrays.fill(deck, tile);
            deck[0] = 20;
            set("deck", deck);
            return true;
        };
    }

    /** The live tiles left: the draw that finds one or none left ends the hand drawn. */
    private Phone.Check left(int n) {
        return () -> {
            set("tilesLeft", n);
            return true;
        };
    }

    private short phase() throws Exception {
        return (short) phone.get("BattleCanvas", "phase");
    }

    private int[] ints(String cls, String name) throws Exception {
        // A copy, so the asserted values are those of this moment and not of later play.
        return ((int[]) phone.get(cls, name)).clone();
    }

    /** Presses fire until done: a screen may clear a key it has not read yet. */
    private void fireUntil(String what, Phone.Check done) throws Exception {
        int fire = ((Canvas) phone.get("BaseCanvas", "displayable")).getKeyCode(Canvas.FIRE);
        // The press goes to whichever screen shows, since screens change along the way. done is
        // checked again after the press, so the wait ends on the press that completes it.
        Phone.until(what, () -> {
            if (!done.ok()) {
                phone.press(phone.screenName(), fire);
            }
            return done.ok();
        });
    }

    /** Seat 0 to move: its drawn tile in row 16, no claim offered. */
    private boolean myTurn() throws Exception {
        // mustDiscard 1 puts the drawn tile in row 16. With no offer pending, LEFT then FIRE
        // discards.
        return num("handPhase") == 5 && num("currentSeat") == 0 && num("mustDiscard") == 1 && !(boolean) Phone.get(table, "readyOffered")
                && !(boolean) Phone.get(table, "winOffered") && !(boolean) Phone.get(table, "kongOffered");
    }

    @Test
    public void handPlayedToItsEnd() throws Exception {
        phone = new Phone();
        start(0);
        // every draw an 8, which pairs and runs with nothing: the player, seat 1 and seat 2 draw, seat 2 the last
        deal(() -> left(3).ok() && wall(8).ok(), LONE, LONE, LONE, LONE);
        at("the player's turn", this::myTurn, () -> board()[16][0] == 8);
        phone.key("BattleCanvas", Canvas.LEFT);
        phone.key("BattleCanvas", Canvas.FIRE); // row 15, the 36
        at("the discard", () -> num("currentSeat") != 0, () -> {
            assertEquals(36, ((int[]) Phone.get(table, "discards"))[1]);
            // The drawn 8 is sorted into rows 0..15 and the 36 from row 15 is gone.
            assertArrayEquals(new int[] {0, 3, 6, 8, 10, 13, 16, 20, 23, 26, 30, 31, 32, 33, 34, 35}, Arrays.copyOf(column(0), 16));
            return true;
        });
        at("the wall's end", () -> num("handPhase") == 11, () -> {
            assertEquals(2, ((int[]) Phone.get(table, "discards"))[0]);
            assertEquals(2, num("currentSeat"));
            return true;
        });
        // A different BattleCanvas instance means the next hand has begun.
        fireUntil("the next hand", () -> phone.screen() != table && "BattleCanvas".equals(phone.screenName()));
        assertEquals("a drawn hand keeps the dealer", 0, phone.get("GameStats", "dealer"));
        assertEquals(5, (int) phase());
    }

    /** Seat 0, the dealer, draws the 8 its hand waits for and takes the win offered. */
    private void winOnFirstDraw(int[] points) throws Exception {
        deal(() -> {
            // Scores are set while the deal is parked, before any settlement reads them.
            System.arraycopy(points, 0, (int[]) phone.get("GameStats", "playerScores"), 0, 4);
            return wall(8).ok();
        }, new int[] {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 20, 21, 22, 33, 33}, null, null, null);
        // handPhase 7 with winOffered: the drawn 8 completes the hand.
        at("the win offered", () -> num("handPhase") == 7, () -> (boolean) Phone.get(table, "winOffered"));
        phone.key("BattleCanvas", Canvas.LEFT);
        phone.key("BattleCanvas", Canvas.FIRE);
        phone.until("the win shown", () -> phase() == 6);
    }

    /** Waiting on 5 or 8; every draw a 36, which the player declares ready on and discards. */
    private void declareReady() throws Exception {
        phone = new Phone();
        start(0);
        deal(wall(36), new int[] {0, 1, 2, 3, 4, 5, 6, 7, 10, 11, 12, 20, 21, 22, 33, 33}, LONE, LONE, LONE);
        at("ready offered", () -> num("handPhase") == 7, () -> (boolean) Phone.get(table, "readyOffered"));
        phone.key("BattleCanvas", Canvas.LEFT);
        phone.key("BattleCanvas", Canvas.FIRE); // 聽, the cursor on the 36
        phone.key("BattleCanvas", Canvas.FIRE);
        phone.until("ready", () -> (boolean) Phone.get(table, "playerReady"));
    }

    @Test
    public void readyDiscardsEachDrawByItself() throws Exception {
        declareReady();
        // The drawn 36 is checked while the logic thread is parked, before any discard.
        at("the next draw", () -> num("currentSeat") == 0 && num("mustDiscard") == 1, () -> board()[16][0] == 36);
        phone.until("discarded with no key", () -> num("mustDiscard") == 0 || num("currentSeat") != 0);
    }

    @Test
    public void readyDiscardsTheDrawAfterAFlower() throws Exception {
        declareReady();
        // While seat 3 discards, the wall turns to 40s, so the player's next draw is the flower.
        // Once it is set aside, the wall turns to 36s for the draw that replaces it.
        at("seat 3 to discard", () -> num("currentSeat") == 3 && num("mustDiscard") == 1, wall(40));
        at("the flower set aside", () -> ((int[][]) phone.get("BattleCanvas", "flowers"))[0][0] == 1, wall(36));
        at("the draw after it", () -> num("currentSeat") == 0 && num("mustDiscard") == 1, () -> board()[16][0] == 36);
        phone.until("discarded with no key", () -> num("currentSeat") != 0);
    }

    @Test
    public void inHandMenuGivesTheTableItsSoftKeysBack() throws Exception {
        phone = new Phone();
        start(0);
        deal(wall(8), LONE, LONE, LONE, LONE);
        at("the player's turn", this::myTurn, () -> true);
        phone.press("BattleCanvas", -6); // the first press only arms the menu
        phone.press("BattleCanvas", -6);
        phone.key("Hand", Canvas.FIRE); // 繼續遊戲
        phone.until("the hand", () -> phone.screen() == table);
        assertEquals("選單", phone.get("BaseCanvas", "leftLabel"));
        assertEquals("資訊", phone.get("BaseCanvas", "rightLabel"));
    }

    @Test
    public void winScoredAndSettled() throws Exception {
        phone = new Phone();
        start(0);
        winOnFirstDraw(new int[] {10000, 10000, 10000, 10000});
        // The last entry of patternPoints is the hand's total.
        int total = ((int[]) Phone.get(table, "patternPoints"))[num("patternCount") - 1];
        int base = 500 + 100 * total;
        assertTrue(total >= 24 + 2 + 1); // at least the heavenly hand, concealed self-drawn, dealer
        assertEquals(base, num("handValue"));
        // Worked example: a total of 27 gives a base of 3200. On a self-draw each other seat pays
        // the base, so the winner has 10000 + 9600 = 19600 and every other seat has 6800.
        int[] settled = {10000 + 3 * base, 10000 - base, 10000 - base, 10000 - base};
        assertArrayEquals(settled, ints("GameStats", "playerScores"));
        fireUntil("the settlement", () -> phase() == 7);
        // the shown points count towards the new ones
        at("counted", () -> phase() == 7 && Arrays.equals(new int[5], (int[]) Phone.get(table, "scoreChanges")), () -> {
            assertArrayEquals(settled, Arrays.copyOf((int[]) Phone.get(table, "shownScores"), 4));
            return true;
        });
        fireUntil("the next hand", () -> phone.screen() != table && "BattleCanvas".equals(phone.screenName()));
        assertEquals("the dealer won and stays", 0, phone.get("GameStats", "dealer"));
        assertArrayEquals(settled, ints("GameStats", "playerScores"));
    }

    @Test
    public void matchEndsAtTheEndScreenThenTheMenu() throws Exception {
        phone = new Phone();
        start(0);
        winOnFirstDraw(new int[] {10000, 50000, 1000, 10000});
        // Seat 2's 1000 cannot cover a base of at least 3200, so it drops to 0.
        assertEquals("seat 2 is out", 0, ints("GameStats", "playerScores")[2]);
        fireUntil("the end of the match", () -> "Settings".equals(phone.screenName()));
        assertEquals(1, Phone.get(phone.screen(), "mode"));
        assertFalse("seat 1 ends on top: lost, though the player won the hand", (boolean) phone.get("Settings", "won"));
        phone.key("Settings", Canvas.FIRE);
        phone.until("the main menu", () -> "Hand".equals(phone.screenName()) && (int) Phone.get(phone.screen(), "mode") == 1);
        assertEquals(0, (int) phase());
        // the next match: the player wins no hand, but ends on top when seat 2 is out
        match(0);
        seatOneWinsByItself(() -> {
            // Seat 2's 500 is less than seat 1's win takes from it, so it is out, while the
            // player's 20000 keeps it on top.
            System.arraycopy(new int[] {20000, 10000, 500, 10000}, 0, (int[]) phone.get("GameStats", "playerScores"), 0, 4);
            return true;
        });
        fireUntil("the end of the match", () -> "Settings".equals(phone.screenName()));
        assertTrue("won", (boolean) phone.get("Settings", "won"));
    }

    /** Seat 1 waits on 34 alone, which it draws after the player's discard: runs only, concealed, self-drawn. */
    private void seatOneWinsByItself(Phone.Check more) throws Exception {
        deal(() -> more.ok() && wall(34).ok(), LONE, new int[] {1, 2, 3, 11, 12, 13, 14, 15, 16, 21, 22, 23, 24, 25, 26, 34}, LONE, LONE);
        at("the player's turn", this::myTurn, () -> true);
        phone.key("BattleCanvas", Canvas.LEFT);
        phone.key("BattleCanvas", Canvas.FIRE); // the 36, which nobody takes
        phone.until("seat 1's win", () -> phase() == 6);
        assertEquals(1, num("winner"));
    }

    @Test
    public void campaignCarriesTroopsToTheNextBattle() throws Exception {
        phone = new Phone();
        start(1);
        assertArrayEquals(new int[] {2500, 1500, 1500, 1500}, ints("GameScreen2", "seatTroops"));
        // seat 1's win: 4 points, 900 from each, 100 more from the dealer
        seatOneWinsByItself(() -> true);
        // Units by seat, read before the selection screen. unitTroops and unitGauges are indexed
        // by unit, not by seat.
        int[] line = ints("GameScreen2", "seatUnits");
        fireUntil("the unit selection", () -> "BattleScreen".equals(phone.screenName()));
        // Dealer seat 0: 2500 - 900 - 100 = 1500. Seat 1: 1500 + 3 * 900 + 100 = 4300. Seats 2 and
        // 3: 1500 - 900 = 600 each.
        int[] troops = {1500, 4300, 600, 600};
        assertArrayEquals(troops, ints("GameScreen2", "seatTroops"));
        int[] timers = ints("GameScreen2", "unitTroops");
        int[] gauges = ints("GameScreen2", "unitGauges");
        for (int i = 0; i < 4; i++) {
            assertEquals(troops[i], timers[line[i]]);
            // Only the winner's unit gains gauge, 40, which carries into the next battle's
            // powerGauges.
            assertEquals(i == 1 ? 40 : 0, gauges[line[i]]);
        }
        assertEquals("one hand of the level's ten played", 9, phone.get("GameScreen2", "handsLeft"));
        phone.press("BattleScreen", -6);
        // screen() != table: a new BattleCanvas, not the finished one.
        phone.until("the next battle", () -> "BattleCanvas".equals(phone.screenName()) && phone.screen() != table && phase() == 5);
        assertArrayEquals(line, ints("GameScreen2", "seatUnits"));
        assertArrayEquals(troops, ints("GameScreen2", "seatTroops"));
        assertArrayEquals(new int[] {0, 40, 0, 0}, ints("BattleCanvas", "powerGauges"));
    }

    @Test
    public void trialCountsDownAndEndsTheMatch() throws Exception {
        MemoryRecordStoreManager store = new MemoryRecordStoreManager();
        phone = new Phone(store);
        phone.until("title", () -> "Hand".equals(phone.screenName()));
        phone.set("GameScreen2", "authorized", true); // the membership check says trial
        // cursorY counts the free-play trial hands left, 5 before any is played.
        assertEquals(5, phone.get("GameScreen2", "cursorY"));
        start(0);
        deal(() -> left(3).ok() && wall(8).ok(), LONE, LONE, LONE, LONE);
        assertEquals("free-play hands left", 4, phone.get("GameScreen2", "cursorY"));
        assertEquals("campaign hands left", 5, phone.get("GameScreen2", "cursorX"));
        assertEquals(1, phone.get("GameScreen2", "stageIndex"));
        fireUntil("the trial notice", () -> "ChoiceDialog".equals(phone.screenName()));
        assertEquals("您目前為試玩身分，還剩下4次的試玩次數*想要體驗完整好玩的遊戲*請下載正式版", Phone.get(phone.screen(), "text"));
        phone.key("ChoiceDialog", Canvas.FIRE);
        phone.until("the follow-up", () -> "ChoiceDialog".equals(phone.screenName()) && "還想繼續玩嗎?快去下載正式版吧!".equals(Phone.get(phone.screen(), "text")));
        phone.key("ChoiceDialog", Canvas.FIRE);
        phone.until("the main menu", () -> "Hand".equals(phone.screenName()) && (int) Phone.get(phone.screen(), "mode") == 1);
        assertEquals("one hand a match in the trial", 0, phone.get("GameScreen2", "stageIndex"));
        phone.stop();
        // The same store but a new emulator and class loader: the statics start fresh, so the
        // count read back must come from the record store.
        phone = new Phone(store);
        phone.until("title", () -> "Hand".equals(phone.screenName()));
        assertEquals("kept", 4, phone.get("GameScreen2", "cursorY"));
    }
}
