/*
 * Checks how BaseCanvas.wrapText splits text, after a one-time phone setup: '*' forces a break,
 * text wraps at a pixel width measured in the phone's font, and a character too wide still gets a
 * line.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.util.MemoryRecordStoreManager;

/** BaseCanvas.wrapText: '*' breaks the line, each piece wraps at a width in the phone's font. */
public class WrapTextTest {
    @BeforeClass
    public static void phone() throws Exception {
        // Runs once before any test, with record stores kept in memory.
        Phone.bare(new MemoryRecordStoreManager());
    }

    @Test
    public void starBreaksTheLine() {
        // "**" yields an empty line between, and the trailing '*' yields a final empty line.
        assertArrayEquals(new String[] {"遊戲規則:", "", "1. 進行", ""}, BaseCanvas.wrapText("遊戲規則:**1. 進行*", 1000));
    }

    @Test
    public void wrapsAtTheWidth() {
        String text = "1. 根據消費點數給予金幣, 必須獲得超過給予的金幣數才能獲得積分";
        // A third of the full width forces at least three lines.
        int width = BaseCanvas.stringWidth(BaseCanvas.getFont(), text) / 3;
        String[] lines = BaseCanvas.wrapText(text, width);
        assertTrue(lines.length >= 3);
        assertEquals(text, String.join("", lines));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(BaseCanvas.stringWidth(BaseCanvas.getFont(), lines[i]) <= width);
            if (i < lines.length - 1) { // as long as fits
                // Greedy fill: the next line's first character would overflow this one.
                assertTrue(BaseCanvas.stringWidth(BaseCanvas.getFont(), lines[i] + lines[i + 1].charAt(0)) > width);
            }
        }
    }

    @Test
    public void aCharacterWiderThanTheWidthStillTakesALine() {
        assertArrayEquals(new String[] {"積", "分"}, BaseCanvas.wrapText("積分", 1));
    }
}
