/*
 * Describes the ids in either of two sets, found by merging their ascending id lists without
 * repeating shared ids. An optional label replaces the structural text in toString and is saved
 * with both operand Bundles. liniarise keeps the union as one operand.
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.LinkedList;
import java.util.List;

public class Union implements ItemIdSet {

    ItemIdSet a;
    ItemIdSet b;
    String lable;

    public Union(ItemIdSet a,ItemIdSet b,String lable) {
        this.lable = lable;
        this.a = a;
        this.b = b;
    }

    public Union(ItemIdSet a,ItemIdSet b) {
        this.a = a;
        this.b = b;
    }

    public Union(Bundle state) {
        a = ItemIdSetFactory.createItemIdSet(state.getBundle("a"));
        b = ItemIdSetFactory.createItemIdSet(state.getBundle("b"));
        lable = state.getString("lable");
    }

    @Override
    public Bundle getInstanceState() {
        Bundle outState = new Bundle();
        outState.putString("class","Union");
        outState.putString("lable",lable);
        outState.putBundle("a",a.getInstanceState());
        outState.putBundle("b",b.getInstanceState());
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
        List<ItemId> lb = b.getIdList(db);

        // Starts from a copy of la and inserts lb ids in place. jj counts the insertions so far,
        // so la[i] sits at index i+jj in ret.
        List<ItemId> ret = new LinkedList<>(la);
        if (lb.size()==0) return ret;
        int j = 0;
        // Trace la=[2,5], lb=[1,2,3,7]: 1 goes before 2, the shared 2 is skipped, 3 goes before 5,
        // and 7 is appended after the loop, giving [1,2,3,5,7].
        for (int i = 0,jj = 0;i <la.size();i++) {
            while (lb.get(j).value < la.get(i).value) {
                ret.add(i+jj,new ItemId(lb.get(j).value));
                jj++;j++;
                // Once lb is used up, the rest of la is already in ret, so the method can return
                // early.
                if (j>=lb.size()) return ret;
            }
            if (lb.get(j).value==la.get(i).value) {j++;}
        }
        // ids of b beyond the last id of a
        while (j<lb.size()) {
            ret.add(new ItemId(lb.get(j).value));
            j++;
        }
        return ret;
    }


    @Override
    public String toString() {
        return lable!=null?lable:"("+a.toString()+")v("+b.toString()+")";
    }
}
