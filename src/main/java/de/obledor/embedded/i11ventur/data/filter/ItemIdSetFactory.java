/*
 * Rebuilds filter sets from their Bundle form and turns a flat list of operands back into one
 * nested intersection. Because Bundles nest, the composite constructors re-enter createItemIdSet
 * for each operand.
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class ItemIdSetFactory
{

    public static ItemIdSet createItemIdSet(Bundle bundle) {
        ItemIdSet ret;
        // Dispatches on the "class" key that each getInstanceState writes. The bundle must carry
        // that key, and an unknown name raises IllegalArgumentException.
        String klass = bundle.getString("class");
        if      (klass.equals("Intersection"))      ret = new Intersection(bundle);
        else if (klass.equals("AllItems"))          ret = new AllItems(bundle);
        else if (klass.equals("ItemsWithProperty"))ret = new ItemsWithProperty(bundle);
        else if (klass.equals("ItemsWithValue"))    ret = new ItemsWithValue(bundle);
        else if (klass.equals("Filter"))            ret = new Filter(bundle);
        else if (klass.equals("ItemsWithStatus"))   ret = new ItemsWithStatus(bundle);
        else if (klass.equals("Complement"))        ret = new Complement(bundle);
        else if (klass.equals("Union"))             ret = new Union(bundle);
        else if (klass.equals("UntouchedItems"))    ret = new UntouchedItems(bundle);
        else throw new IllegalArgumentException("ItemIdSet of Type "+klass+" not Supported");
        return ret;
    }

    /**
     * Builds a right-nested chain from index i to the end, e.g. [x, y, z] gives x^(y^z), which
     * Intersection.liniarise flattens back to [x, y, z]. i must be a valid index.
     */
    private static ItemIdSet delineariseRec(List<ItemIdSet> iis,int i){
        ItemIdSet ret;
        if (i==iis.size()-1) {
            Log.v("DELIN","Endstück"+iis.get(0).toString());
            ret = iis.get(i);
        } else {
            Log.v("DELIN","Teilstück"+iis.get(i));
            ret = new Intersection(iis.get(i),delineariseRec(iis,i+1));
        }
        return ret;
    }

    public static ItemIdSet delinearise(List<ItemIdSet> iis) {
        ItemIdSet ret;
        // An empty list means no restriction, which matches AllItems.liniarise returning an empty
        // list.
        if (iis.size()==0) {
            Log.v("DELIN","Empty -> AllItems");
            ret = new AllItems();
        } else {
            ret = delineariseRec(iis,0);
        }
        return ret;
    }


}
