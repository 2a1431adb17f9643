/*
 * Reads a tile sheet description from a stream and loads the image from the same path. The stream
 * gives the tile size and grid size, then an optional table with one entry per tile. readHeader
 * fills the sizes and sheetWidth. load then skips a string and, when a flag is set, computes each
 * tile's source corner in row order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TileMap extends IndexedItem {
    public int tileWidth;
    public int tileHeight;
    public int columns;
    public int rows;
    public int[] tileX;
    public int[] tileY;
    public Image image;

    /**
     * sheetWidth holds the sheet's pixel width, tiles per row times tile width.
     */
    private static TileMap readHeader(DataInputStream in) throws IOException {
        TileMap tileMap = new TileMap();
        tileMap.tileWidth = in.readUnsignedByte();
        tileMap.tileHeight = in.readUnsignedByte();
        tileMap.columns = in.readUnsignedShort();
        tileMap.rows = in.readUnsignedShort();
        tileMap.sheetWidth = tileMap.tileWidth * tileMap.columns;
        return tileMap;
    }

    public static TileMap load(String path, ProgressBar progressBar) throws IOException {
        DataInputStream in = ImageLoader.open(path);
        TileMap tileMap;
        try {
            tileMap = readHeader(in);
            in.readUTF();
            // Source position of each tile, in row order. With 16-px tiles and sheetWidth 64, tile 4 is
            // at (0,16).
            int totalTiles = tileMap.columns * tileMap.rows;
            // Without the flag, tileX and tileY stay null.
            if (in.readBoolean()) {
                tileMap.tileX = new int[totalTiles];
                tileMap.tileY = new int[totalTiles];
                int x = 0;
                int y = 0;
                for (int i = 0; i < totalTiles; i++) {
                    // One byte per tile is read and thrown away; x wraps to 0 after each full row
                    // of columns tiles.
                    in.readUnsignedByte();
                    tileMap.tileX[i] = x;
                    tileMap.tileY[i] = y;
                    x += tileMap.tileWidth;
                    if (x >= tileMap.sheetWidth) {
                        x = 0;
                        y += tileMap.tileHeight;
                    }
                }
            }
        } finally {
            // The stream is closed even if reading fails, and before the image is loaded from the
            // same path.
            in.close();
        }
        tileMap.image = ImageLoader.loadImage(path);
        if (progressBar != null) {
            progressBar.update();
        }
        return tileMap;
    }
}
