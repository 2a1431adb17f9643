package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/** PaletteImage editing a PNG's palette and rebuilding the image with the chunk's CRC. */
public class PaletteImageTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.bare(new MemoryRecordStoreManager());
    }

    @Test
    public void paletteEditRebuildsTheImage() throws Exception {
        // bar.png: IHDR, a 3-colour PLTE, tRNS (entry 0 clear), IDAT; pixel (1,0) is entry 1
        PaletteImage png = PaletteImage.load("bar.png");
        assertEquals(3, png.colorCount);
        assertEquals(0x5a5a5a, png.getColor(1));
        Image before = png.getImage();
        png.setColor(1, 0x123456);
        assertEquals(0x123456, png.getColor(1));
        Image after = png.getImage(); // the decoder refuses a chunk whose CRC is wrong
        assertNotSame(before, after);
        int[] pixel = new int[1];
        after.getRGB(pixel, 0, 1, 1, 0, 1, 1);
        assertEquals(0xFF123456, pixel[0]);
    }
}
