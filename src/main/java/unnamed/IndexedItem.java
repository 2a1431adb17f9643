/*
 * Base class with one public field, sheetWidth, which TileMap fills when it reads its header.
 */
package unnamed;

public class IndexedItem {
    public int sheetWidth;
}
