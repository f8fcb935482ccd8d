/*
 * Selects items that hold a value in any field, found through findAny. The value is saved in the
 * Bundle and shown with a "?=" prefix.
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.List;

public class ItemsWithValue extends AtomicItemIdSet {

    String value;

    public ItemsWithValue(String value) {
        this.value = value;
    }

    /**
     * Reads the "value" key written by getInstanceState.
     */
    public ItemsWithValue(Bundle b) {
        value = b.getString("value");
    }

    @Override
    public List<ItemId> getIdList(InventurDao db) {
        db.findAny(value);
        return db.findAny(value);
    }

    @Override
    public Bundle getInstanceState() {
        Bundle ret = new Bundle();
        ret.putString("class","ItemsWithValue");
        ret.putString("value",value);
        return ret;
    }

    @Override
    public String toString() {
        return "?="+value;
    }
}
