package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

import au.Authorize;

/**
 * au.Authorize reading the JAD and mapping the check to its result codes. Off the logic thread
 * its messages are only logged, so they are read from the output.
 */
public class AuthorizeTest {
    /**
     * One day in milliseconds, 86,400,000. Being long, it keeps days * DAY out of int arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeClass
    public static void phone() throws Exception {
        Phone.bare(new MemoryRecordStoreManager());
    }

    @Before
    public void fresh() {
        // Authorize keeps p and as in statics, so each test starts from no JAD fields and the
        // 31-day default.
        Authorize.p = null;
        Authorize.as = 31;
    }

    /** The JAD, a fresh store and, when days is not -1, a verification stored days ago. */
    private int authorize(int days, String... jad) throws Exception {
        Phone.emulator(new MemoryRecordStoreManager(), jad);
        if (days >= 0) {
            // Record 1 holds the time of the last verification as one long.
            DataOutputStream out = ImageLoader.openOutput(1);
            out.writeLong(System.currentTimeMillis() - days * DAY);
            out.close();
        }
        PrintStream out = System.out;
        // Messages go to System.out, which is captured here and restored in finally even when
        // authorize throws.
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            return Authorize.authorize();
        } finally {
            System.setOut(out);
        }
    }

    private String log() throws Exception {
        return log.toString("UTF-8");
    }

    @Test
    public void jadPropertiesAndDaysPrefix() throws Exception {
        // a check due after 7 days, a verification 10 days old: it asks; mode NONE has no code
        assertEquals(20, authorize(10, "sid: 7,1001", "auth-mode: NONE", "auth-value: v", "opid: o", "surl: s", "sn-value: n",
                "hurl: h", "uid: u", "tel: t", "member: m"));
        assertArrayEquals(new String[] {"1001", "NONE", "v", "o", "s", "n", "h", "u", "t", "m"}, Authorize.p);
        assertEquals(7, Authorize.as);
        assertTrue(log().startsWith("請按下確認鍵"));
    }

    @Test
    public void notDueWithinTheDefault31Days() throws Exception {
        // 10 days are within the default 31, so there is no check and no message.
        assertEquals(1, authorize(10, "sid: 1001", "auth-mode: NONE"));
        assertEquals("", log());
    }

    @Test
    public void sidCodesWithoutAsking() throws Exception {
        String[] sid = {null, "-1", "0"};
        int[] code = {-1, 5, 0};
        for (int i = 0; i < 3; i++) {
            // Each run changes p and as, so they are reset between sids.
            fresh();
            assertEquals(code[i], authorize(-1, sid[i] == null ? "" : "sid: " + sid[i]));
        }
        assertEquals("", log());
    }

    @Test
    public void connectionError() throws Exception {
        int port;
        // Takes a free port and closes it again, so nothing listens there and the connection is
        // refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        assertEquals(21, authorize(-1, "sid: 1001", "auth-mode: HOST", "auth-value: http://127.0.0.1:" + port + "/verify"));
        assertTrue(log().contains("連線異常, 請確認已啟動網路連結功能, 或請稍後再試, 謝謝!"));
        // A failed connection stores no verification, so a check is still due.
        assertTrue("still unverified", ImageLoader.checkAuth(31));
    }
}
