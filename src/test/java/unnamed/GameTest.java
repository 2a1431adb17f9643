/*
 * Runs the whole MIDlet in the emulator through Phone and checks it as a player would. Each test
 * builds a Phone, sometimes with a shared record store or JAD lines, and waits with until for a
 * screen named by its class. The test reads that screen's fields, or game statics, by reflection
 * and sends keys to it. mainMenu and menu only press once the expected screen and its mode field
 * show, so their calls must follow the order in which the game opens its screens.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.util.MemoryRecordStoreManager;

/** The game's jobs, each run through the MIDlet in the emulator as a player would. */
public class GameTest {
    /**
     * Null until a test creates one, so stop does nothing for a test that never started a phone.
     */
    private Phone phone;

    @After
    public void stop() throws Exception {
        if (phone != null) {
            // When settingsKeptAcrossRestart replaces the first phone, this stops the second one;
            // the test stops the first one itself.
            phone.stop();
        }
    }

    /** Boots to the title, then any key opens the main menu. */
    private void mainMenu() throws Exception {
        // The title is a Hand screen; waiting for mode 1 after FIRE confirms the key was taken,
        // not just sent.
        phone.until("title", () -> "Hand".equals(phone.screenName()));
        phone.key("Hand", Canvas.FIRE);
        phone.until("main menu", () -> (int) Phone.get(phone.screen(), "mode") == 1);
    }

    /**
     * Waits until the Hand screen is in the given mode before pressing, so keys are not sent while
     * the game is still changing screens. down counts items from the top: 0 is free play, 1 the
     * campaign and 2 PK on the main menu.
     */
    private void menu(int mode, int down) throws Exception {
        phone.until("menu " + mode, () -> "Hand".equals(phone.screenName()) && (int) Phone.get(phone.screen(), "mode") == mode);
        for (int i = 0; i < down; i++) {
            phone.key("Hand", Canvas.DOWN);
        }
        phone.key("Hand", Canvas.FIRE);
    }

    /**
     * Only for int fields; booleans and arrays are read with phone.get directly.
     */
    private int stat(String cls, String name) throws Exception {
        return (int) phone.get(cls, name);
    }

    @Test
    public void startLoadsToTheFirstMenu() throws Exception {
        phone = new Phone();
        phone.until("title", () -> "Hand".equals(phone.screenName()));
        // The first Hand screen has mode 3, the title.
        assertEquals(3, Phone.get(phone.screen(), "mode"));
        for (Object sheet : (Object[]) phone.get("GameScreen2", "frameSprites")) {
            assertNotNull(sheet);
        }
        assertEquals(7, ((Object[]) phone.get("BattleCanvas", "sounds")).length);
        assertTrue(((String[]) phone.get("BattleCanvas", "labels")).length > 15); // BattleScreen shows labels[15]
        // The loading bar is released once loading ends.
        assertNull("loading bar dropped", phone.get("GameScreen2", "loadingBar"));
        mainMenu();
    }

    @Test
    public void modeMenuReachesUnitSelection() throws Exception {
        phone = new Phone();
        mainMenu();
        menu(1, 0); // free play
        phone.until("unit selection", () -> "BattleScreen".equals(phone.screenName()));
        assertEquals(0, stat("GameScreen2", "gameMode"));
        // Free play turns opponentSpecials on; PK turns it off (checked at the end of this test).
        assertTrue((boolean) phone.get("GameScreen2", "opponentSpecials"));
        // press sends a raw key code where key sends a Canvas action; -7 leads back to the menu
        // shown before, and -6 starts the match.
        phone.press("BattleScreen", -7);
        menu(1, 1); // campaign: its level menu, then the third level
        menu(6, 2);
        phone.until("unit selection", () -> "BattleScreen".equals(phone.screenName()));
        assertEquals(1, stat("GameScreen2", "gameMode"));
        assertEquals(2, stat("GameScreen2", "selectedLevel"));
        // After picking the third level of the campaign, the test expects 16 hands left, 3000
        // troops for each of the six units, and seat 0 at 2500.
        assertEquals(16, stat("GameScreen2", "handsLeft"));
        assertArrayEquals(new int[] {3000, 3000, 3000, 3000, 3000, 3000}, (int[]) phone.get("GameScreen2", "unitTroops"));
        assertArrayEquals(new int[] {2500, 3000, 3000, 3000}, (int[]) phone.get("GameScreen2", "seatTroops"));
        phone.press("BattleScreen", -7);
        phone.until("level menu", () -> "Hand".equals(phone.screenName()) && (int) Phone.get(phone.screen(), "mode") == 6);
        phone.press("Hand", -7);
        menu(1, 2); // PK
        phone.until("unit selection", () -> "BattleScreen".equals(phone.screenName()));
        assertEquals(2, stat("GameScreen2", "gameMode"));
        assertFalse((boolean) phone.get("GameScreen2", "opponentSpecials"));
    }

    @Test
    public void helpPages() throws Exception {
        phone = new Phone();
        mainMenu();
        menu(1, 3);
        menu(4, 3); // the rules, the longest topic
        phone.until("help", () -> "HelpScreen".equals(phone.screenName()));
        Object help = phone.screen();
        int per = (int) Phone.get(help, "linesPerPage");
        int pages = (int) Phone.get(help, "pageCount");
        assertTrue(pages > 1);
        for (int page = 1; page <= pages; page++) { // one press past the last page stays there
            phone.key("HelpScreen", Canvas.RIGHT);
            // With 3 pages, the three RIGHT presses expect pages 1, 2 and 2, because the last
            // press leaves the screen on the final page. firstLine must stay pageIndex *
            // linesPerPage.
            int want = Math.min(page, pages - 1);
            phone.until("page " + want, () -> (int) Phone.get(help, "pageIndex") == want && (int) Phone.get(help, "firstLine") == want * per);
        }
        phone.key("HelpScreen", Canvas.UP);
        // UP from the last page goes back one page, to pages - 2.
        phone.until("previous page", () -> (int) Phone.get(help, "pageIndex") == pages - 2 && (int) Phone.get(help, "firstLine") == (pages - 2) * per);
        phone.key("HelpScreen", Canvas.FIRE);
        phone.until("help topics", () -> "Hand".equals(phone.screenName()));
    }

    @Test
    public void settingsKeptAcrossRestart() throws Exception {
        MemoryRecordStoreManager store = new MemoryRecordStoreManager();
        phone = new Phone(store);
        mainMenu();
        menu(1, 4);
        menu(5, 0); // background music: off -> on
        menu(5, 1); // vibration: on -> off
        // Waits for both flags, since each menu change takes effect only when the game handles the
        // key.
        phone.until("saved", () -> (boolean) phone.get("GameScreen2", "musicOn") && !(boolean) phone.get("GameScreen2", "vibrationOn"));
        phone.stop();
        // Reuses the same store, so the new boot reads the records the first run saved.
        phone = new Phone(store);
        phone.until("title", () -> "Hand".equals(phone.screenName()));
        assertTrue((boolean) phone.get("GameScreen2", "musicOn"));
        assertFalse((boolean) phone.get("GameScreen2", "vibrationOn"));
        // At boot the saved music setting also switches SpriteSet sound on.
        assertTrue((boolean) phone.get("SpriteSet", "soundOn"));
    }

    @Test
    public void unitSelectionPicksAndRandomFill() throws Exception {
        phone = new Phone();
        mainMenu();
        menu(1, 0);
        phone.until("unit selection", () -> "BattleScreen".equals(phone.screenName()));
        Object[] faces = (Object[]) phone.get("BattleCanvas", "characterSprites");
        for (int i = 0; i < 6; i++) {
            assertNotNull("the list shows every unit", faces[i]);
        }
        phone.key("BattleScreen", Canvas.FIRE); // the player's unit, after a yes/no
        phone.key("ChoiceDialog", Canvas.FIRE);
        phone.until("picked", () -> ((boolean[]) phone.get("GameScreen2", "unitPicked"))[0]);
        phone.key("ChoiceDialog", Canvas.FIRE); // the hint that follows
        phone.until("the list", () -> "BattleScreen".equals(phone.screenName()));
        Object units = phone.screen();
        int picked = (int) Phone.get(units, "tick");
        // the pick ends by clearing the keys, so a press counts once the list ticks again
        phone.until("the list ticks", () -> (int) Phone.get(units, "tick") != picked);
        phone.key("BattleScreen", Canvas.DOWN);
        // keys are not read while the list scrolls and the panel slides; the loop ticks again after
        phone.until("next unit", () -> (int) Phone.get(units, "cursor") == 1 && (int) Phone.get(units, "tick") > 4);
        phone.key("BattleScreen", Canvas.FIRE); // an opponent, at once
        // Unit 0 is in the player's slot and unit 1 in the next slot; -1 marks the two empty
        // slots.
        phone.until("opponent", () -> Arrays.equals(new int[] {0, 1, -1, -1}, (int[]) phone.get("BattleScreen", "selectedSlots")));
        phone.press("BattleScreen", -6); // start: the rest filled at random
        phone.until("battle", () -> (boolean) Phone.get(units, "startBattle"));
        int[] line = (int[]) phone.get("GameScreen2", "seatUnits");
        // The two picked units keep seats 0 and 1. Once sorted the line-up is 0..3, so the random
        // fill took the two remaining distinct units among the first four.
        assertArrayEquals(new int[] {0, 1}, Arrays.copyOf(line, 2));
        Arrays.sort(line);
        assertArrayEquals(new int[] {0, 1, 2, 3}, line);
        assertArrayEquals(new boolean[] {true, true, true, true, false, false}, (boolean[]) phone.get("GameScreen2", "unitPicked"));
    }

    @Test
    public void pauseStopsTheSoundAndThePlay() throws Exception {
        phone = new Phone();
        mainMenu();
        menu(1, 0);
        phone.press("BattleScreen", -6); // a random line-up, straight into a hand
        // Phase 5 with frameCount above 0 means a hand is being played and at least one frame has
        // been counted.
        phone.until("a hand", () -> "BattleCanvas".equals(phone.screenName()) && (short) phone.get("BattleCanvas", "phase") == 5
                && (int) Phone.get(phone.screen(), "frameCount") > 0);
        // This machine may have no MIDI device, so the sound playing is a player that records calls.
        List<String> calls = new Vector<>();
        // The proxy answers every Player call with null and records its name. Putting it in
        // SpriteSet.player lets the test see whether pausing calls close on the sound that is
        // playing.
        phone.set("SpriteSet", "player", Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class}, (o, m, a) -> {
            calls.add(m.getName());
            return null;
        }));
        Thread.sleep(300);
        assertFalse(calls.contains("close"));
        // pauseApp must set appState to 2, close the player and clear SpriteSet.player.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        assertEquals(2, stat("BaseCanvas", "appState"));
        assertTrue(calls.contains("close"));
        assertNull(phone.get("SpriteSet", "player"));
        Thread.sleep(300); // a pass already under way ends
        Object frame = Phone.get(phone.screen(), "frameCount");
        Thread.sleep(1000);
        // frameCount does not move for a whole second, so the hand loop holds while paused;
        // startApp lets it advance again.
        assertEquals("the hand holds", frame, Phone.get(phone.screen(), "frameCount"));
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        phone.until("the hand goes on", () -> !frame.equals(Phone.get(phone.screen(), "frameCount")));
    }

    @Test
    public void membershipRefusedByTheStandIn() throws Exception {
        // Binding port 0 and closing the socket at once gives a free port for the server to use.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/LicenceServer.java", "" + port)
                .redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // readLine blocks until the server prints, so the phone does not start before the
            // server is up.
            assertTrue(out.readLine().contains("always refuses"));
            // The JAD lines request HOST mode against the local server, so the game asks to verify
            // membership at boot.
            phone = new Phone("sid: 1001", "auth-mode: HOST", "auth-value: http://127.0.0.1:" + port + "/verify");
            phone.until("prompt", () -> "ChoiceDialog".equals(phone.screenName()));
            assertTrue(((String) Phone.get(phone.screen(), "text")).startsWith("請按下確認鍵(功能鍵), 開始驗證您的會員身份."));
            phone.key("ChoiceDialog", Canvas.FIRE);
            phone.until("refusal", () -> "ChoiceDialog".equals(phone.screenName())
                    && "抱歉! 您必須先申請或續訂本服務才能進入遊戲.".equals(Phone.get(phone.screen(), "text")));
            // The server's second line shows that the game's request reached it and was refused.
            assertEquals("GET /verify -> refused", out.readLine());
            phone.key("ChoiceDialog", Canvas.FIRE);
            phone.until("title", () -> "Hand".equals(phone.screenName()));
            assertEquals(10, phone.get("au.Authorize", "r"));
            assertFalse((boolean) phone.get("GameScreen2", "authorized"));
            // checkAuth is loaded through phone.game so it reads the emulated game's own statics
            // and store. The refusal stored no verification, so the check is still due.
            assertTrue("still unverified", (boolean) Class.forName("unnamed.ImageLoader", true, phone.game).getMethod("checkAuth", int.class).invoke(null, 31));
        } finally {
            // Runs in finally so the server process ends even when an assertion fails.
            server.destroy();
        }
    }
}
