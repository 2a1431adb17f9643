package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/** TileMap and SpriteSheet reading their binary formats from the JAR. */
public class FormatsTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.bare(new MemoryRecordStoreManager());
    }

    @Test
    public void tileMapHeaderAndItsImage() throws Exception {
        // gtmu2: tile 6x6, 39 columns, 4 rows, no name, no tile list
        TileMap map = TileMap.load("gtmu2", null);
        assertEquals(6, map.tileWidth);
        assertEquals(6, map.tileHeight);
        assertEquals(39, map.columns);
        assertEquals(4, map.rows);
        // 39 columns of 6-pixel tiles: 39 * 6 = 234.
        assertEquals("sheet width", 234, map.sheetWidth);
        assertNull(map.tileX);
        assertEquals(map.sheetWidth, map.image.getWidth());
    }

    @Test
    public void tileMapTileListInRowOrder() throws Exception {
        // test resource "bar": tile 2x3, 2 columns, 3 rows, name "x", a tile list (over the game's bar.png)
        TileMap map = TileMap.load("bar", null);
        assertArrayEquals(new int[] {0, 2, 0, 2, 0, 2}, map.tileX);
        // Two tiles of width 2 per row, rows 3 pixels apart: x goes 0, 2 and y steps by 3.
        assertArrayEquals(new int[] {0, 0, 3, 3, 6, 6}, map.tileY);
    }

    @Test
    public void spriteSheetFramesInTileUnits() throws Exception {
        TileMap map = TileMap.load("gtmu2", null);
        SpriteSheet sheet = SpriteSheet.load(map, "gamu2", null);
        // The sheet draws from the map's image object itself.
        assertSame(map.image, sheet.image);
        // u8 tile width, u8 tile height, a skipped byte, u8 count; per frame x, y, w, h and 2 skipped bytes
        DataInputStream raw = ImageLoader.open("gamu2");
        int tw = raw.readUnsignedByte();
        int th = raw.readUnsignedByte();
        raw.readUnsignedByte();
        int count = raw.readUnsignedByte();
        assertEquals(21, count);
        assertEquals(count, sheet.width.length);
        for (int i = 0; i < count; i++) {
            assertEquals(raw.readUnsignedByte() * tw, sheet.offsetX[i]);
            assertEquals(raw.readUnsignedByte() * th, sheet.offsetY[i]);
            assertEquals(raw.readUnsignedByte() * tw, sheet.getWidth(i));
            assertEquals(raw.readUnsignedByte() * th, sheet.getHeight(i));
            // The two trailing bytes of each frame are not compared.
            raw.readShort();
        }
    }
}
