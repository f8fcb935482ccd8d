/*
 * Describes the items not in a wrapped set, found by deleting the wrapped set's ids from the full
 * id list. The wrapped set is saved as a nested Bundle under "a", rebuilt through
 * ItemIdSetFactory, and kept whole by liniarise.
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.LinkedList;
import java.util.List;

public class Complement implements ItemIdSet {

    ItemIdSet a;

    public Complement(ItemIdSet set) {
        a = set;
    }

    public Complement(Bundle state) {
        a = ItemIdSetFactory.createItemIdSet(state.getBundle("a"));
    }

    @Override
    public Bundle getInstanceState() {
        Bundle outState = new Bundle();
        outState.putString("class","Complement");
        outState.putBundle("a",a.getInstanceState());
        return outState;
    }

    @Override
    public List<ItemIdSet> liniarise() {
        List<ItemIdSet> ret = new LinkedList<>();
        ret.add(this);
        return ret;
    }

    @Override
    public List<ItemId> getIdList(InventurDao db) {
        List<ItemId> la = a.getIdList(db);
        List<ItemId> u = db.getItemIds();
        // Walks both lists once, and j is not advanced after a removal because the next id shifts
        // into slot j. The wrapped list must follow getItemIds order and each of its ids must be
        // present there, e.g. u=[1,2,3,4] and la=[2,4] remove index 1, then index 2, leaving
        // [1,3].
        for (int i = 0, j = 0;i < la.size();i++) {
            while (!u.get(j).equals(la.get(i))) j++;
            u.remove(j);
        }
        return u;
    }

    @Override
    public String toString() {
        return "!" + a.toString();
    }
}
