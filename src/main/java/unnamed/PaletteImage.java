/*
 * Keeps the raw bytes of a chunked image so its colour table can be read and edited in place, and
 * rebuilds the platform Image from those bytes when needed. Loading finds the colour chunk once
 * and records where its RGB triples and its checksum sit. setColor writes a triple and marks the
 * image stale. getImage rewrites the checksum and decodes again only after such a change.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PaletteImage {
    private byte[] data;
    private int dataStart;
    private int crcOffset;
    private static int[] crcTable;
    public int colorCount;
    private Image image;
    private boolean dirty;

    private static PaletteImage fromBytes(byte[] data) {
        PaletteImage paletteImage = new PaletteImage();
        paletteImage.data = data;
        paletteImage.parseChunks();
        paletteImage.image = Image.createImage(data, 0, data.length);
        return paletteImage;
    }

    public static PaletteImage load(String path) throws IOException {
        return fromBytes(ImageLoader.readBytes(path));
    }
    /**
     * Table-driven CRC-32 with the reflected polynomial. The 256-entry table is built on the first
     * call and reused. The running value starts as all ones and is inverted at the end.
     */
    private static int crc32(byte[] data, int offset, int length) {
        int crc;
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                crc = n;
                for (int k = 0; k < 8; k++) {
                    if ((crc & 1) == 1) {
                        crc = 0xEDB88320 ^ (crc >>> 1);
                    } else {
                        crc = crc >>> 1;
                    }
                }
                crcTable[n] = crc;
            }
        }
        crc = 0xFFFFFFFF;
        for (int i = offset; i < length + offset; i++) {
            crc = crcTable[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
        return crc ^ 0xFFFFFFFF;
    }

    public final Image getImage() {
        if (dirty) {
            flush();
        }
        return image;
    }

    public final void setColor(int index, int rgb) {
        // Each entry takes three bytes, so index 2 sits at dataStart + 6. The index is not checked
        // against colorCount.
        int offset = dataStart + index * 3;
        data[offset] = (byte) ((rgb >> 16) & 0xFF);
        data[offset + 1] = (byte) ((rgb >> 8) & 0xFF);
        data[offset + 2] = (byte) (rgb & 0xFF);
        dirty = true;
    }

    public final int getColor(int index) {
        int offset = dataStart + index * 3;
        return ((data[offset] & 0xFF) << 16) | ((data[offset + 1] & 0xFF) << 8) | (data[offset + 2] & 0xFF);
    }

    private void flush() {
        // The checksum is rewritten before decoding so that it matches the edited colour bytes.
        writeCrc();
        image = null;
        image = Image.createImage(data, 0, data.length);
        dirty = false;
        System.gc();
    }

    private void parseChunks() {
        // The scan skips the first 8 bytes. Each chunk is a 4-byte big-endian length, 4 type
        // bytes, the payload and a 4-byte checksum, so the next chunk starts 12 + length bytes
        // later. If no type matches, the scan runs off the array and throws.
        int offset = 8;
        int length = 0;
        while (true) {
            if (data[offset + 4] == 80 && data[offset + 5] == 76 && data[offset + 6] == 84 && data[offset + 7] == 69) {
                break;
            }
            length = readInt(offset);
            offset = offset + 8 + length + 4;
        }
        length = readInt(offset);
        colorCount = length / 3;
        dataStart = offset + 8;
        crcOffset = offset + 8 + length;
    }

    private int readInt(int offset) {
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16) | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }

    private void writeCrc() {
        // The checksum covers the 4 type bytes plus the colour payload and ends right before
        // crcOffset.
        int start = dataStart - 4;
        int length = colorCount * 3 + 4;
        int crc = crc32(data, start, length);
        data[crcOffset] = (byte) ((crc >> 24) & 0xFF);
        data[crcOffset + 1] = (byte) ((crc >> 16) & 0xFF);
        data[crcOffset + 2] = (byte) ((crc >> 8) & 0xFF);
        data[crcOffset + 3] = (byte) (crc & 0xFF);
    }

    private PaletteImage() {
    }
}
