/*
 * Room result holder that pairs an item key with an attribute key, read from the itemId and
 * attributeId columns.
 */
package de.obledor.embedded.i11ventur.data.types;

import android.arch.persistence.room.ColumnInfo;

public class ItemIdAttributeIdTuple {
    @ColumnInfo(name="itemId")
    public ItemId itemId;

    @ColumnInfo(name="attributeId")
    public AttributeId attributeId;
}
