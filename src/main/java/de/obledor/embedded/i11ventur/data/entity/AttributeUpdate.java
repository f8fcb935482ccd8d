/*
 * Room table row for one attribute value set on an item, tied to an item update through
 * itemUpdateId. Local rows start with itemUpdateId 0 unless it is given, and setItemUpdateId can
 * set it later. Rows can also be read from a JSONObject. A row can be sent as an
 * ADD_NEW_ATTRIBUTE_UPDATE command or written as a SQL insert.
 */
package de.obledor.embedded.i11ventur.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class AttributeUpdate {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "updateId")
    public int updateId;

    @ColumnInfo(name = "itemId")
    public ItemId itemId;

    @ColumnInfo(name = "attributeId")
    public AttributeId attributeId;

    @ColumnInfo(name = "itemUpdateId")
    public long itemUpdateId;

    @ColumnInfo(name = "value")
    public String value;

    public AttributeUpdate(ItemId itemId,
                           AttributeId attributeId,
                           String value) {
        this.updateId = 0;
        this.itemId = itemId;
        this.attributeId = attributeId;
        this.itemUpdateId = 0;
        this.value = value;
    }

    @Ignore
    public AttributeUpdate(ItemId itemId,
                           AttributeId attributeId,
                           String value,
                           long itemUpdateId) {
        this.updateId = 0;
        this.itemId = itemId;
        this.attributeId = attributeId;
        this.itemUpdateId = itemUpdateId;
        this.value = value;
    }

    /**
     * updateId is left at 0, so Room generates a key. itemUpdateId is read with getInt and widened
     * to long.
     */
    public AttributeUpdate(JSONObject remoteAttributeUpdate) throws JSONException {
        this.itemId = new ItemId(remoteAttributeUpdate.getLong("itemId"));
        this.itemUpdateId = remoteAttributeUpdate.getInt("itemUpdateId");
        this.attributeId = new AttributeId(remoteAttributeUpdate.getInt("attributeId"));
        this.value = remoteAttributeUpdate.getString("value");
    }

    public void setItemUpdateId(long newItemUpdateId) {
        itemUpdateId = newItemUpdateId;
    }

    /**
     * itemId and attributeId are written through their string form. A null value becomes the
     * quoted text null.
     */
    @Deprecated
    public String toSql() {
        // single quotes are doubled so the value cannot break out of the SQL literal
        return "INSERT INTO AttributeUpdate(itemId,itemUpdateId,attributeId,value) "
                + "VALUES (" + itemId
                + "," + itemUpdateId
                + "," + attributeId
                + ",'" + String.valueOf(value).replace("'", "''") + "')";
    }

    /**
     * Unwraps itemId and attributeId to their plain .value. The local updateId is not sent.
     */
    public CommandIDMessage.Command toServerCommand() throws JSONException {
        return (new CommandIDMessage.Command(CommandIDMessage.ADD_NEW_ATTRIBUTE_UPDATE))
                .addParam("itemUpdateId", itemUpdateId)
                .addParam("itemId", itemId.value)
                .addParam("attributeId", attributeId.value)
                .addParam("value", value);
    }

    /**
     * The id shown is itemUpdateId, not this row's own updateId key.
     */
    @Override
    public String toString() {
        return "AttributeUpdate: id=" + itemUpdateId + " itemId=" + itemId + " value=" + value;
    }
}
