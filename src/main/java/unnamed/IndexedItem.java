package unnamed;

import java.util.Vector;

public class IndexedItem {
    public int sheetWidth;

    /**
     * The Vector is not kept.
     */
    public IndexedItem() {
        // the created vector is discarded
        new Vector();
    }
}
