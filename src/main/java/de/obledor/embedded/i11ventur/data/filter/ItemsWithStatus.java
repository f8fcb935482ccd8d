/*
 * Selects items whose status attribute equals a numeric code. A display label is kept alongside,
 * which toString returns and the Bundle preserves.
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.List;

public class ItemsWithStatus extends AtomicItemIdSet {

    int status;
    String lable;

    public ItemsWithStatus(final int status,String lable) {
        this.status = status;
        this.lable = lable;
    }

    public ItemsWithStatus(Bundle state) {
        status=state.getInt("status");
        lable=state.getString("lable");
    }

    @Override
    public List<ItemId> getIdList(InventurDao db) {
        // The code is turned into a string for the STATUS attribute query, e.g. status 3 is
        // searched as "3".
        return db.findItems(AttributeId.STATUS,""+status);
    }

    @Override
    public Bundle getInstanceState() {
        Bundle ret = new Bundle();
        ret.putString("class","ItemsWithStatus");
        ret.putInt("status",status);
        ret.putString("lable",lable);
        return ret;
    }

    @Override
    public String toString() {
        return lable;
    }
}
