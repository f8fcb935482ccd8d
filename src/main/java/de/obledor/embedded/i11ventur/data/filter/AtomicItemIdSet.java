/*
 * Base for leaf sets: liniarise returns a fresh mutable list holding only this set, and
 * Intersection.liniarise appends to that list.
 */
package de.obledor.embedded.i11ventur.data.filter;

import java.util.ArrayList;
import java.util.List;

public abstract class AtomicItemIdSet implements ItemIdSet {
    @Override
    public List<ItemIdSet> liniarise() {
        List<ItemIdSet> ret = new ArrayList<>(1);
        ret.add(this);
        return ret;
    }
}
