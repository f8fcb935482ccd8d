/*
 * Describes the ids common to two sets, found by merging their id lists, which must both be sorted
 * ascending by value. The operands are saved as Bundles "a" and "b" for ItemIdSetFactory to
 * rebuild. liniarise flattens chains of intersections into one list of operands.
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.ArrayList;
import java.util.List;

public class Intersection implements ItemIdSet {

    ItemIdSet a;
    ItemIdSet b;

    public Intersection(ItemIdSet a,ItemIdSet b) {
        this.a = a;
        this.b = b;

    }

    public Intersection(Bundle state) {
        a = ItemIdSetFactory.createItemIdSet(state.getBundle("a"));
        b = ItemIdSetFactory.createItemIdSet(state.getBundle("b"));
    }

    @Override
    public Bundle getInstanceState() {
        Bundle outState = new Bundle();
        outState.putString("class","Intersection");
        outState.putBundle("a",a.getInstanceState());
        outState.putBundle("b",b.getInstanceState());
        return outState;
    }

    @Override
    public List<ItemIdSet> liniarise() {
        // Reuses the left operand's fresh list and appends the right operand's entries, so (x^y)^z
        // becomes [x, y, z]. Unions and complements stay whole.
        List<ItemIdSet> ret = a.liniarise();
        List<ItemIdSet> setsb = b.liniarise();
        for (int i = 0; i < setsb.size(); i++) {
            ret.add(setsb.get(i));
        }
        return ret;
    }

    @Override
    public List<ItemId> getIdList(InventurDao db) {
        List<ItemId> la = a.getIdList(db);
        List<ItemId> lb = b.getIdList(db);

        int initsize = lb.size()<la.size()?lb.size():la.size();
        // The starting capacity is a fifth of the smaller list, e.g. 2 for 10, and the list grows
        // past it as needed.
        List<ItemId> ret = new ArrayList<>((int) (initsize *0.2));
        // j never moves back, and on a match j stays put, so a repeated id in la matches the same
        // lb entry again. Trace la=[1,3,5], lb=[2,3,6]: 1 is skipped at 2, 3 matches, and 5 stops
        // at 6, giving [3].
        for (int i = 0,j = 0;i <la.size() && lb.size()!=0;) {
            while (j<lb.size()) {
                if (lb.get(j).value >= la.get(i).value) {
                    if (lb.get(j).value==la.get(i).value) {
                        ret.add(new ItemId(la.get(i).value));
                    }
                    i++;
                    break;
                }
                j++;
            }
            // Once lb is exhausted, no remaining id of la can match.
            if (j>=lb.size()) break;
        }
        return ret;
    }

    @Override
    public String toString() {
        return "("+a.toString()+")^("+b.toString()+")";
    }
}
