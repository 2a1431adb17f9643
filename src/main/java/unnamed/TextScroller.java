/*
 * Scrolls one line of text leftward across a window and draws only the characters that are inside
 * it. All scroll state is static, so every instance shares one text and position, and the last
 * constructor call sets step for all of them. setText must run before draw. Each draw moves the
 * text by step, reveals characters on the right as remainder grows, and drops characters on the
 * left once they pass the edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    public static int step;
    public static int textX;
    public static int baseY;
    public BaseCanvas owner;
    public static int windowWidth;
    public static String text;
    public static int left;
    public static int remainder;
    public static int start;
    public static int end;

    public TextScroller(int step, BaseCanvas owner) {
        TextScroller.step = step;
        this.owner = owner;
    }

    /**
     * availableWidth is always -step. The first text that fits is measured from start.
     */
    public final void setText(String str, int startX, int leftX, int offsetY) {
        int i = 0;
        text = str;
        textX = startX + step;
        baseY = offsetY;
        left = leftX;
        windowWidth = startX - leftX;
        // With a positive step the first width check fails, so end stays 0 and remainder starts at
        // -step; nothing is visible yet.
        int availableWidth = -step;
        start = 0;
        end = 0;
        while (i <= text.length()) {
            if (i == text.length() || BaseCanvas.stringWidth(BaseCanvas.getFont(), text.substring(start, i + 1)) > availableWidth) {
                end = i;
                break;
            }
            i++;
        }
        remainder = availableWidth - BaseCanvas.stringWidth(BaseCanvas.getFont(), text.substring(start, end));
    }

    /**
     * Moves the text left by step each call and shows more characters as room frees up.
     */
    public final void draw(Graphics graphics) {
        textX -= step;
        remainder += step;
        // remainder saves up freed pixels. With a step of 4 and 6-px characters, the first
        // character appears on the third draw and leaves 2.
        while (end != text.length() && remainder >= BaseCanvas.stringWidth(BaseCanvas.getFont(), text.substring(end, end + 1))) {
            remainder -= BaseCanvas.stringWidth(BaseCanvas.getFont(), text.substring(end, end + 1));
            end++;
        }
        while (textX < left) {
            // When only the last character is left, the scroll starts over, with the first
            // character placed against the window's right edge at left + windowWidth.
            if (start + 1 != text.length()) {
                textX += BaseCanvas.stringWidth(BaseCanvas.getFont(), text.substring(start, start + 1));
                start++;
            } else {
                start = 0;
                end = 1;
                remainder = 0;
                textX = (left + windowWidth) - BaseCanvas.stringWidth(BaseCanvas.getFont(), text.substring(start, end));
                break;
            }
        }
        BaseCanvas.drawString(graphics, text.substring(start, end), GameScreen2.centerXOffset + textX, baseY + GameScreen2.centerYOffset);
    }
}
