/*
 * Tests that RecordOutputStream edits a copy of a record's bytes and writes it into record 1 of
 * the "jms" store only on close. Each test installs its own record store manager through
 * Phone.emulator, so RecordStore calls reach a fresh in-memory store. A full store and a missing
 * store must each make close throw IOException and leave the stores as they were.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** RecordOutputStream writing into a record of the "jms" store on close. */
public class RecordOutputStreamTest {
    /** A store that, once full is set, has no room left. */
    static class Store extends MemoryRecordStoreManager {
        boolean full;

        /**
         * Zero free bytes is what makes the write on close fail in fullStore; until full is set,
         * the memory store's own figure stands.
         */
        public int getSizeAvailable(RecordStoreImpl store) {
            return full ? 0 : super.getSizeAvailable(store);
        }
    }

    private static byte[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("jms", false);
        try {
            return rs.getRecord(1);
        } finally {
            rs.closeRecordStore();
        }
    }

    private static DataOutputStream twoBytesAt2() throws Exception {
        // writeShort writes the high byte first, so 0x7F7E lands as 0x7F at index 2 and 0x7E at
        // index 3.
        DataOutputStream out = RecordOutputStream.create(1, new byte[] {1, 2, 3, 4, 5, 6}, 2);
        out.writeShort(0x7F7E);
        return out;
    }

    private static Store store() throws Exception {
        Store store = new Store();
        // Must come before openRecordStore, since it installs this store as the emulator's record
        // store manager.
        Phone.emulator(store);
        RecordStore rs = RecordStore.openRecordStore("jms", true);
        // The first record added in a new store gets id 1, which record() reads back.
        rs.addRecord(new byte[] {1, 2, 3, 4, 5, 6}, 0, 6);
        rs.closeRecordStore();
        return store;
    }

    @Test
    public void storesTheRecordOnClose() throws Exception {
        store();
        DataOutputStream out = twoBytesAt2();
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, record());
        out.close();
        assertArrayEquals(new byte[] {1, 2, 0x7F, 0x7E, 5, 6}, record());
    }

    @Test
    public void fullStore() throws Exception {
        store().full = true;
        try {
            twoBytesAt2().close();
            fail();
        } catch (IOException e) {
            assertEquals("儲存空間已滿", e.getMessage());
        }
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, record());
    }

    @Test
    public void missingStore() throws Exception {
        Phone.emulator(new MemoryRecordStoreManager());
        try {
            twoBytesAt2().close();
            fail();
        } catch (IOException e) {
            assertNotEquals("儲存空間已滿", e.getMessage());
        }
        // listRecordStores gives null when no store exists, so the failed close created no "jms".
        assertNull("not created", RecordStore.listRecordStores());
    }
}
