/*
 * Room table row with the same columns as BaseData, indexed on itemId. Each constructor that takes
 * values resets dataId to 0, so Room assigns a new key on insert.
 */
package de.obledor.embedded.i11ventur.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;

@Entity(indices = { @Index("itemId")})
public class RecentData {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "dataId")
    public int dataId;

    @ColumnInfo(name = "itemId")
    public ItemId itemId;

    @ColumnInfo(name = "attributeId")
    public AttributeId attributeId;

    @ColumnInfo(name = "value")
    public String value;

    // No-argument constructor for Room, which sets the public fields after creating the object.
    public RecentData() {

    }

    @Ignore
    public RecentData(ItemId itemId,
                      AttributeId attributeId,
                      String value) {
        this.dataId = 0;
        this.itemId = itemId;
        this.attributeId = attributeId;
        this.value = value;
    }

    // Copies the field references from the BaseData without cloning the ItemId or AttributeId
    // objects.
    public RecentData(BaseData baseData) {
        this.dataId = 0;
        this.itemId = baseData.itemId;
        this.attributeId = baseData.attributeId;
        this.value = baseData.value;
    }


    @Override
    public String toString() {
        return "RecentData(dataid=" + dataId + ", itemId=" + itemId + ", attributeId=" + attributeId + ", value=" + value + ")";
    }
}
