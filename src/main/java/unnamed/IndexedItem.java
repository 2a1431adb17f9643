package unnamed;

import java.util.Vector;

public class IndexedItem {
    public int index;

    /**
     * The Vector is not kept.
     */
    public IndexedItem() {
        // the created vector is discarded
        new Vector();
    }
}
