/*
 * Holds one attribute of an item as a Room result row: its key, display name, value, and flags for
 * whether it may be scanned or edited; toString renders "name: value".
 */
package de.obledor.embedded.i11ventur.data.types;

import android.arch.persistence.room.ColumnInfo;

public class KeyValuePair {
    @ColumnInfo(name="attributeId")
    public AttributeId attributeId;

    /**
     * Filled from the attributeName column, not from a column named key.
     */
    @ColumnInfo(name="attributeName")
    public String key;

    @ColumnInfo(name="value")
    public String value;

    @ColumnInfo(name="scannable")
    public boolean scannable;

    @ColumnInfo(name="editable")
    public boolean editable;


    /**
     * Mind the argument order: editable comes before scannable, the reverse of the field order.
     */
    public KeyValuePair(String key, AttributeId attributeId, String value, boolean editable, boolean scannable){
        this.key = key;
        this.attributeId = attributeId;
        this.value = value;
        this.scannable = scannable;
        this.editable = editable;
    }

    public String toString(){
        return key+": "+value;
    }
}
