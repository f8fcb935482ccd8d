/*
 * Stands for every item id that the DAO returns from getItemIds and holds no state of its own. Its
 * Bundle records only the class name, and toString shows it as "all".
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.ArrayList;
import java.util.List;

public class AllItems extends AtomicItemIdSet {

    public AllItems(Bundle state) {

    }

    public AllItems() {

    }

    /**
     * Returns an empty list rather than a list holding only this set, so intersecting with it adds
     * no operand. ItemIdSetFactory.delinearise turns an empty list back into AllItems.
     */
    @Override
    public List<ItemIdSet> liniarise() {
        return new ArrayList<>();
    }

    @Override
    public List<ItemId> getIdList(InventurDao db) {
        return db.getItemIds();
    }

    @Override
    public Bundle getInstanceState() {
        Bundle ret = new Bundle();
        ret.putString("class","AllItems");
        return ret;
    }

    @Override
    public String toString() {
        return "all";
    }
}
