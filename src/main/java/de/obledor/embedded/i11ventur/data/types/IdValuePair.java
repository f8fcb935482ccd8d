/*
 * Room result holder that pairs an attribute key with its string value, read from the attributeId
 * and value columns.
 */
package de.obledor.embedded.i11ventur.data.types;

import android.arch.persistence.room.ColumnInfo;

public class IdValuePair {
    @ColumnInfo(name="attributeId")
    public AttributeId attributeId;

    @ColumnInfo(name="value")
    public String value;
}
