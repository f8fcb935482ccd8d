/*
 * Matches items against a search value, either within one attribute or across all attributes,
 * exactly or loosely, by choosing one of four DAO queries. The Bundle form mirrors the fields, and
 * toString renders the filter as name=value or name~value.
 */
package de.obledor.embedded.i11ventur.data.filter;

import android.os.Bundle;

import de.obledor.embedded.i11ventur.data.database.InventurDao;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.List;

public class Filter extends AtomicItemIdSet {

    /**
     * Set from attribute being non-null. It decides both which query runs and whether an attribute
     * id is written to the Bundle.
     */
    boolean hasAttribute;
    AttributeId attribute;
    String value;
    boolean isExact;
    String attributeName;

    public Filter(AttributeId attribute, String attributeName, String value, boolean isExact) {
        this.attribute = attribute;
        this.value = value;
        this.hasAttribute = attribute!=null;
        this.isExact = isExact;
        this.attributeName = attributeName;

    }

    public Filter(Bundle b) {
        hasAttribute = b.getBoolean("hasAttribute");
        if (hasAttribute) attribute = new AttributeId(b.getInt("attribute"));
        else attribute = null;
        value = b.getString("value");
        isExact = b.getBoolean("isExact");
        attributeName = b.getString("attributeName");
    }

    @Override
    public List<ItemId> getIdList(InventurDao db) {
        // hasAttribute selects the attribute-scoped queries and isExact selects the exact-match
        // variant, e.g. an attribute with isExact false calls findItemsPropertyLikeValue.
        return hasAttribute?
                (isExact?
                        db.findItemsPropertyExactValue(attribute,value):
                        db.findItemsPropertyLikeValue(attribute,value)
                ):
                (isExact?
                        db.findItemsExactValue(value):
                        db.findItemsLikeyValue(value)
                );
    }

    @Override
    public Bundle getInstanceState() {
        Bundle ret = new Bundle();
        ret.putString("class","Filter");
        ret.putBoolean("hasAttribute",hasAttribute);
        // The id is stored as its int value only when present. The Bundle constructor reads it
        // back only when hasAttribute is true and otherwise leaves attribute null.
        if (hasAttribute) ret.putInt("attribute",attribute.value);
        ret.putString("value",value);
        ret.putBoolean("isExact",isExact);
        ret.putString("attributeName",attributeName);
        return ret;
    }

    @Override
    public  String toString() {
        return attributeName+ (isExact?"=":"~") +value;
    }
}
