/*
 * Selects items whose named attribute holds a given value. Both are kept as strings, passed
 * straight to findItems, saved in the Bundle and shown as attribute=value.
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.List;

public class ItemsWithProperty extends AtomicItemIdSet {

    String attribute;
    String value;

    public ItemsWithProperty(String attribute,String value) {
        this.attribute = attribute;
        this.value = value;
    }

    /**
     * Reads back the keys written by getInstanceState. A missing key leaves its field null.
     */
    public ItemsWithProperty(Bundle b) {
        attribute = b.getString("attribute");
        value = b.getString("value");
    }

    @Override
    public List<ItemId> getIdList(InventurDao db) {
        return db.findItems(attribute,value);
    }

    @Override
    public Bundle getInstanceState() {
        Bundle ret = new Bundle();
        ret.putString("class","ItemsWithProperty");
        ret.putString("attribute",attribute);
        ret.putString("value",value);
        return ret;
    }

    @Override
    public String toString() {
        return attribute+"="+value;
    }
}
