/*
 * Selects items that have no status, found through findItemsWithoutStatus. The display label is
 * the only state, saved in the Bundle and returned by toString.
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.List;

public class UntouchedItems extends AtomicItemIdSet {
    String lable;

    public UntouchedItems(String lable) {
        this.lable = lable;
    }

    /**
     * Restores the label from the "lable" key. A Bundle without that key leaves the label null.
     */
    public UntouchedItems(Bundle state) {
        lable = state.getString("lable");
    }

    @Override
    public List<ItemId> getIdList(InventurDao db) {
        return db.findItemsWithoutStatus();
    }

    @Override
    public Bundle getInstanceState() {
        Bundle ret = new Bundle();
        ret.putString("class","UntouchedItems");
        ret.putString("lable",lable);
        return ret;
    }

    @Override
    public String toString() {
        return lable;
    }
}
