/*
 * Wraps an int attribute key that Room maps to a column named attributeId, with equality by value
 * and a decimal string form.
 */
package de.obledor.embedded.i11ventur.data.types;

import android.arch.persistence.room.ColumnInfo;

public class AttributeId {
    @ColumnInfo(name = "attributeId")
    public int value;



    /**
     * Shared instance whose value is -1.
     */
    public static final AttributeId STATUS = new AttributeId(-1);

    public AttributeId(){}

    public AttributeId(int value){
        this.value = value;
    }

    public String toString(){
        return "" + value;
    }

    /**
     * True only for another AttributeId holding the same int; any other type, or null, gives
     * false.
     */
    public boolean equals(Object other){
        return other instanceof AttributeId
                && value == (((AttributeId)other).value);
    }


}
