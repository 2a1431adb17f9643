package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One row of a ScrollMenu. A plain row (type 0) is only a label. A row with values (type 1) shows
 * its label on the left and the current value on the right; LEFT and RIGHT step through the
 * values. Hand reads back id and getValue().
 */
public final class MenuItem {
    public int type;
    public int id;
    private String name;
    private String[] values;
    private int[] valueIds;
    private int index = 0;
    private int width;
    private int height;
    private int valueWidth;
    private int kind;
    private boolean enabled;
    private boolean focused = false;

    /**
     * A plain row. In a menu of kind 0 the label is centred, otherwise it is left-aligned like the
     * labels of value rows. A row that is not enabled is drawn grey.
     */
    public MenuItem(int id, boolean enabled, String name, int width, int height, int kind) {
        this.type = 0;
        this.id = id;
        this.enabled = enabled;
        this.name = name;
        this.width = width;
        this.height = height;
        this.kind = kind;
    }

    /**
     * A row with values. valueWidth is the width of the value area at the right end of the row:
     * the widest value plus room for the two arrows.
     */
    public MenuItem(int id, String name, String[] values, int[] valueIds, int width, int height, int valueWidth) {
        this.type = 1;
        this.id = id;
        this.enabled = true;
        this.name = name;
        this.values = values;
        this.valueIds = valueIds;
        this.width = width;
        this.height = height;
        this.valueWidth = valueWidth;
        // Value rows always use left-aligned labels.
        this.kind = 1;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setFocus(boolean hasFocus) {
        focused = hasFocus;
    }

    /**
     * Steps to the previous value, wrapping from the first to the last.
     */
    public final void previousValue() {
        // Adding the length keeps the remainder non-negative: index 0 of 3 values goes to 2. This
        // is only for value rows; a plain row has no values.
        index = (index - 1 + values.length) % values.length;
    }

    /**
     * Steps to the next value, wrapping from the last to the first.
     */
    public final void nextValue() {
        index = (index + 1) % values.length;
    }

    /**
     * The id of the current value. A plain row has no values and returns its own id.
     */
    public final int getValue() {
        return type == 1 ? valueIds[index] : id;
    }

    /**
     * The focused row gets an orange bar behind it, and a value row shows its arrows only while
     * focused.
     */
    public final void paint(Graphics g, int x, int y) {
        if (focused) {
            BaseCanvas.setColor(g, 0xF66F04);
            // The bar reaches 3 pixels past each side of the row.
            g.fillRect(x - 3, y, width + 6, height);
        }
        // Centres the glyph height in the row: height 20 and glyph 12 give y + 4.
        int textY = y + (height - BaseCanvas.fontHeight(false)) / 2;
        if (type == 0) {
            int textX = kind == 0 ? x + (width - BaseCanvas.stringWidth(BaseCanvas.getFont(), name)) / 2 : x + 6;
            GameScreen2.drawOutlinedText(g, name, textX, textY, 0x454545, enabled ? 0xFFFFFF : 0x545351);
            return;
        }
        GameScreen2.drawOutlinedText(g, name, x + 6, textY, 0x454545, 0xFFFFFF);
        int valueX = x + width - valueWidth;
        // The arrows are half the glyph height and point outwards from both ends of the value
        // area.
        int arrow = BaseCanvas.fontHeight(false) / 2;
        int midY = y + height / 2;
        if (focused) {
            BaseCanvas.setColor(g, 0xFFFFFF);
            g.fillTriangle(valueX, midY, valueX + arrow, midY - arrow / 2, valueX + arrow, midY + arrow / 2);
            g.fillTriangle(valueX + valueWidth, midY, valueX + valueWidth - arrow, midY - arrow / 2,
                valueX + valueWidth - arrow, midY + arrow / 2);
        }
        String value = values[index];
        // The value is centred in the value area between the arrows.
        GameScreen2.drawOutlinedText(g, value, valueX + (valueWidth - BaseCanvas.stringWidth(BaseCanvas.getFont(), value)) / 2,
            textY, 0x454545, 0xFFFFFF);
    }
}
