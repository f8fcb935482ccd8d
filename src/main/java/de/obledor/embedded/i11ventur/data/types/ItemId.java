/*
 * Wraps a long item key that Room maps to the itemId column; equality compares the wrapped value,
 * and toString gives its decimal form.
 */
package de.obledor.embedded.i11ventur.data.types;

import android.arch.persistence.room.ColumnInfo;

public class ItemId {
    @ColumnInfo(name = "itemId")
    public long value;

    public ItemId(){}

    public ItemId(long value){this.value = value;}

    public boolean equals(Object other){
        return (other instanceof ItemId) && ((ItemId)other).value == value;
    }

    public String toString(){
        return value + "";
    }
}
