package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Resources from the JAR and the "jms" record store. Images are "/name.png", data is "/name",
 * the string table is UTF-8 text with one entry per line, and the sound set "mid" is one data
 * file of MIDI sounds (see loadSounds). Record store slot n is record n+1;
 * records are created zero-filled on first use, so a fresh slot reads as false/0.
 */
public final class ImageLoader {
    private static final String STORE = "jms";
    // The settings record (slot 0) takes 26 bytes.
    private static final int RECORD_SIZE = 32;
    // Slot 1 holds the time of the last successful membership verification, 0 when unverified.
    private static final int AUTH_SLOT = 1;
    /**
     * 86,400,000 ms.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static int timeout;

    public static Image loadImage(String name) throws IOException {
        return Image.createImage("/" + name + ".png");
    }

    public static DataInputStream open(String name) throws IOException {
        InputStream in = ImageLoader.class.getResourceAsStream("/" + name);
        if (in == null) {
            throw new IOException(name);
        }
        return new DataInputStream(in);
    }

    public static byte[] readBytes(String name) throws IOException {
        DataInputStream in = open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            // read returns -1 at the end of the stream.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * The whole resource in memory, so available() reports its full length; null when absent.
     */
    public static DataInputStream openResource(String name) {
        try {
            return new DataInputStream(new ByteArrayInputStream(readBytes(name)));
        } catch (IOException e) {
            return null;
        }
    }

    public static String[] loadStrings(String name, ProgressBar progress) throws IOException {
        // Lines keep any '\r', and a file ending in '\n' gives an empty last entry.
        String[] strings = BaseCanvas.split(new String(readBytes(name), "UTF-8"), '\n');
        if (progress != null) {
            progress.update();
        }
        return strings;
    }

    /**
     * The sound set: a short count, then each sound as an int length and its MIDI bytes.
     */
    public static SpriteSet[] loadSounds(String name, ProgressBar progress) throws IOException {
        DataInputStream in = open(name);
        // The count is a signed short; a negative count throws NegativeArraySizeException.
        // progress moves once per sound.
        SpriteSet[] set = new SpriteSet[in.readShort()];
        for (int i = 0; i < set.length; i++) {
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            set[i] = new SpriteSet(data);
            if (progress != null) {
                progress.update();
            }
        }
        in.close();
        return set;
    }

    /**
     * Last loading step: fills the bar and shows it full before it is dropped.
     */
    public static void fillProgress(String name, ProgressBar progress) {
        if (progress != null) {
            progress.progress = progress.total;
            progress.finish();
        }
    }

    public static void setTimeout(int ms) {
        timeout = ms;
    }

    /**
     * The record of a slot, adding zero-filled records up to it when the store is new.
     */
    private static byte[] readRecord(int slot) throws IOException {
        RecordStore store = null;
        try {
            store = RecordStore.openRecordStore(STORE, true);
            // Record ids start at 1, so slot n needs n+1 records: slot 1 adds records until 2
            // exist.
            while (store.getNumRecords() <= slot) {
                store.addRecord(new byte[RECORD_SIZE], 0, RECORD_SIZE);
            }
            return store.getRecord(slot + 1);
        } catch (RecordStoreException e) {
            // Only the message of the record store failure is kept.
            throw new IOException(e.getMessage());
        } finally {
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {}
            }
        }
    }

    public static DataInputStream openInput(int slot) throws IOException {
        return new DataInputStream(new ByteArrayInputStream(readRecord(slot)));
    }

    public static DataOutputStream openOutput(int slot) throws IOException {
        return RecordOutputStream.create(slot + 1, readRecord(slot), 0);
    }

    /**
     * True when a membership verification is due: no verification is stored, or the stored one
     * is more than days days old (or later than now).
     */
    public static boolean checkAuth(int days) {
        // A failed read leaves 0, so a verification counts as due.
        long time = 0L;
        try {
            DataInputStream in = openInput(AUTH_SLOT);
            time = in.readLong();
            in.close();
        } catch (Exception e) {}
        long now = System.currentTimeMillis();
        // days * DAY is a long product: 7 days give 604,800,000 ms. A stored time ahead of the
        // clock also counts as due.
        return time == 0L || time > now || now - time > days * DAY;
    }

    /**
     * true stores now as the time of the last verification; false stores the unverified state.
     */
    public static void setAuthorized(boolean verified) {
        try {
            DataOutputStream out = openOutput(AUTH_SLOT);
            // 0 reads back the same as a fresh zero-filled slot.
            out.writeLong(verified ? System.currentTimeMillis() : 0L);
            out.close();
        } catch (Exception e) {}
    }
}
