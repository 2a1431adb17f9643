/*
 * Builds a vertical list of MenuItem rows from parallel name and id tables. Every row is as wide
 * as the widest label, rounded up to 6-px cells, and as many rows as fit in viewHeight are drawn,
 * with 6-px gaps between them. paint slides the rows in from the right during the first
 * slideFrames frames. handleCommand moves the cursor and the window. When there are more rows than
 * visible slots, a PageGrid bar and arrow sprites are drawn, and the arrows blink with tick.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {
    private MenuItem[] items;
    private int itemCount;
    private int visibleCount;
    private int cursorRow = 0;
    private int topIndex = 0;
    public int maxWidthCells = 25;
    public int slideFrames = 10;
    private int scrollStep;
    private PageGrid scrollBar = null;
    public SpriteSheet arrows;
    public int viewHeight = 174;
    private int tick;
    public int itemWidth;
    public int itemHeight;
    private int kind;

    /**
     * itemNames needs at least one row, because item 0 supplies itemWidth and itemHeight. Index 0
     * is the item focused at the start.
     */
    public ScrollMenu(String[][] itemNames, int[][] itemIds, SpriteSheet arrowSprites, int menuType) throws Exception {
        this.kind = menuType;
        int maxTextWidth = measureMaxWidth(itemNames);
        int textHeight = BaseCanvas.fontHeight(false);
        // Height is rounded up to whole 6-px cells: a 13-px font gives 3 cells, which is 18 px.
        int heightCells = textHeight % 6 != 0 ? (textHeight / 6) + 1 : textHeight / 6;
        
        if (kind == 1) {
            int maxSubTextWidth = measureMaxSubWidth(itemNames);
            int paddedValueWidth = maxSubTextWidth + 6;
            int lineHeight = BaseCanvas.fontHeight(true);
            // Multi-value rows need room for the label, the widest sub-value plus 6, and three line
            // heights. The total is rounded up to 6-pixel cells and capped at maxWidthCells cells.
            int totalPixels = paddedValueWidth + 3 * lineHeight + maxTextWidth;
            int widthCells = totalPixels % 6 != 0 ? (totalPixels / 6) + 1 : totalPixels / 6;
            if (widthCells > maxWidthCells) {
                widthCells = maxWidthCells;
            }
            // For example, a widest label of 40, a widest sub-value of 30 and a line height of 12
            // give 112 px, which rounds up to 19 cells, 114 px wide. Sub-values get
            // paddedValueWidth plus fontHeight(true).
            items = buildItems(itemNames, itemIds, widthCells * 6, heightCells * 6, kind, paddedValueWidth + BaseCanvas.fontHeight(true));
        } else {
            // Plain lists are only as wide as the widest label, rounded up to whole cells.
            int widthCells = maxTextWidth % 6 != 0 ? (maxTextWidth / 6) + 1 : maxTextWidth / 6;
            items = buildItems(itemNames, itemIds, widthCells * 6, heightCells * 6, kind, 0);
        }
        this.itemWidth = this.items[0].getWidth();
        this.itemHeight = this.items[0].getHeight();
        this.itemCount = itemNames.length;
        // Each slot is a row plus a 6-px gap, and the last row needs no gap, hence the +6. With
        // 24-px rows, 180 / 30 gives 6 slots.
        this.visibleCount = (this.viewHeight + 6) / (this.itemHeight + 6);
        setFocus(true);
        // The bar and arrows exist only when the list can scroll. Otherwise visibleCount shrinks
        // to itemCount, so the cursor wraps over real rows only.
        if (this.itemCount > this.visibleCount) {
            this.scrollBar = new PageGrid(this.viewHeight, this.itemCount);
            this.arrows = arrowSprites;
        } else {
            this.visibleCount = this.itemCount;
        }
        // This is how far a row moves each frame to cover twice its width in slideFrames frames:
        // 114-px rows over 10 frames move 22 px.
        this.scrollStep = (this.itemWidth * 2) / this.slideFrames;
    }

    /**
     * timer counts frames since opening. Below 1 nothing is drawn, and from slideFrames onward
     * items sit in place. Lower rows (smaller visibleCount - i) start further out, so they arrive
     * later.
     */
    public final void paint(Graphics graphics, int posX, int posY, int timer) {
        if (timer < 1) {
            return;
        }
        for (int i = 0; i < this.visibleCount; i++) {
            // Stops once the window would run past the last item.
            if (i + this.topIndex > this.items.length - 1) {
                return;
            }
            if (timer >= this.slideFrames) {
                this.items[i + this.topIndex].paint(graphics, posX, posY + (i * (this.itemHeight + 6)));
            } else if ((this.visibleCount - i) * this.scrollStep + (timer * this.scrollStep) < this.itemWidth * 2) {
                this.items[i + this.topIndex].paint(graphics, 
                    posX + (this.itemWidth * 2) - ((this.visibleCount - i) * this.scrollStep + (timer * this.scrollStep)), 
                    posY + (i * (this.itemHeight + 6)));
            } else {
                this.items[i + this.topIndex].paint(graphics, posX, posY + (i * (this.itemHeight + 6)));
            }
        }
        // Frames 0 and 2 show when tick is a multiple of 4, and frames 1 and 3 otherwise. The
        // arrows are centred on the row width using frame 0's width, 18 px above posY and 180 px
        // below it.
        if (timer >= this.slideFrames && this.scrollBar != null) {
            this.scrollBar.drawPage(graphics, cursorIndex(), posX - 24, posY);
            this.arrows.paint(graphics, this.tick % 4 == 0 ? 0 : 1, (this.itemWidth - this.arrows.getWidth(0)) / 2 + posX, posY - 18);
            this.arrows.paint(graphics, this.tick % 4 == 0 ? 2 : 3, (this.itemWidth - this.arrows.getWidth(0)) / 2 + posX, 
                posY + 180);
        }
    }

    public final MenuItem getCurrent() {
        return this.items[cursorIndex()];
    }
    
    public final MenuItem getItem(int index) {
        return this.items[index];
    }

    /**
     * Gives the absolute index of the cursor; the modulo keeps it below itemCount.
     */
    private int cursorIndex() {
        return (this.topIndex + this.cursorRow) % this.itemCount;
    }

    private void setFocus(boolean hasFocus) {
        getCurrent().setFocus(hasFocus);
    }

    /**
     * UP and DOWN move, LEFT and RIGHT act on items of type 1, and other commands are ignored.
     * Focus is taken off before moving and put back after, so only one item is ever focused.
     */
    public final void handleCommand(int command) {
        // Every command, even one that is ignored, moves the arrow blink on.
        this.tick++;
        switch (command) {
            case Canvas.UP:
                setFocus(false);
                // On the top row of a scrolling list, the first page wraps to the last page with
                // the cursor on its last row. Otherwise the window moves up one and the cursor
                // stays on row 0.
                if (this.cursorRow == 0) {
                    if (this.visibleCount < this.itemCount) {
                        if (this.topIndex == 0) {
                            this.topIndex = this.itemCount - this.visibleCount;
                            this.cursorRow = this.visibleCount - 1;
                        } else {
                            this.topIndex = (this.topIndex - 1 + this.itemCount) % this.itemCount;
                        }
                        setFocus(true);
                        return;
                    }
                } else if (this.topIndex > 0 && this.cursorRow == 1) {
                    this.topIndex--;
                    setFocus(true);
                    return;
                }
                // Otherwise the cursor moves inside the window; in a list that fits, row 0 wraps
                // to the last row.
                this.cursorRow = (this.cursorRow - 1 + this.visibleCount) % this.visibleCount;
                setFocus(true);
                return;
            case Canvas.DOWN:
                setFocus(false);
                // For example, with 10 items and 6 slots, topIndex 4 with the cursor on row 5
                // wraps to topIndex 0 and row 0.
                if (this.cursorRow == this.visibleCount - 1) {
                    if (this.visibleCount < this.itemCount) {
                        if (this.topIndex + this.visibleCount == this.itemCount) {
                            this.topIndex = 0;
                            this.cursorRow = 0;
                        } else {
                            this.topIndex = (this.topIndex + 1) % this.itemCount;
                        }
                        setFocus(true);
                        return;
                    }
                } else if (this.itemCount - this.topIndex > this.visibleCount && this.cursorRow == this.visibleCount - 2) {
                    this.topIndex++;
                    setFocus(true);
                    return;
                }
                this.cursorRow = (this.cursorRow + 1) % this.visibleCount;
                setFocus(true);
                return;
            case Canvas.LEFT:
                if (getCurrent().type == 1) {
                    getCurrent().previousValue();
                    return;
                }
                return;
            case Canvas.RIGHT:
                if (getCurrent().type == 1) {
                    getCurrent().nextValue();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Finds the widest entry-0 label in the current font, or 0 for an empty table.
     */
    private static int measureMaxWidth(String[][] itemNames) {
        int maxWidth = 0;
        for (int i = 0; i < itemNames.length; i++) {
            int textWidth = BaseCanvas.stringWidth(BaseCanvas.getFont(), itemNames[i][0]);
            if (maxWidth < textWidth) {
                maxWidth = textWidth;
            }
        }
        return maxWidth;
    }

    /**
     * Finds the widest of entries 1 onward across all rows; rows that hold only a label add
     * nothing.
     */
    private static int measureMaxSubWidth(String[][] itemNames) {
        int maxWidth = 0;
        for (int i = 0; i < itemNames.length; i++) {
            for (int j = 1; j < itemNames[i].length; j++) {
                int textWidth = BaseCanvas.stringWidth(BaseCanvas.getFont(), itemNames[i][j]);
                if (maxWidth < textWidth) {
                    maxWidth = textWidth;
                }
            }
        }
        return maxWidth;
    }

    /**
     * itemNames and itemIds must have the same number of rows. A row with one id is a plain item.
     * Otherwise entry 0 is the label and id, and the rest are sub-choices.
     */
    private MenuItem[] buildItems(String[][] itemNames, int[][] itemIds, int width, int height, int menuType, int valueWidth) throws Exception {
        if (itemNames.length != itemIds.length) {
            throw new Exception(" item length is not enqual listId length !!");
        }
        MenuItem[] menuItems = new MenuItem[itemNames.length];
        // Single-id rows become plain items that take the menu type. For other rows, entry 0 is
        // dropped from both arrays to form the sub-choice lists, and valueWidth is passed instead
        // of the menu type.
        for (int i = 0; i < itemNames.length; i++) {
            if (itemIds[i].length == 1) {
                menuItems[i] = createItem(itemIds[i][0], itemNames[i][0], width, height, menuType);
            } else {
                int[] subIds = new int[itemIds[i].length - 1];
                String[] subNames = new String[itemNames[i].length - 1];
                System.arraycopy(itemIds[i], 1, subIds, 0, itemIds[i].length - 1);
                System.arraycopy(itemNames[i], 1, subNames, 0, itemNames[i].length - 1);
                menuItems[i] = createMultiItem(itemIds[i][0], itemNames[i][0], subNames, subIds, width, height, valueWidth);
            }
        }
        return menuItems;
    }

    private static MenuItem createItem(int id, String name, int width, int height, int menuType) throws Exception {
        return new MenuItem(id, true, name, width, height, menuType);
    }

    private static MenuItem createMultiItem(int id, String name, String[] subNames, int[] subIds, int width, int height, int valueWidth) throws Exception {
        return new MenuItem(id, name, subNames, subIds, width, height, valueWidth);
    }
}
