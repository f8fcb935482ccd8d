/*
 * Room table row holding one attribute value of one item, indexed on itemId. It can be copied from
 * a RecentData with a fresh key. It can be read from JSON keeping the incoming dataId, and written
 * out as JSON, SQL or an UPLOAD_BASE_DATA command.
 */
package de.obledor.embedded.i11ventur.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import org.json.JSONException;
import org.json.JSONObject;

@Entity(indices = {@Index("itemId")})
public class BaseData {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "dataId")
    public int dataId;

    @ColumnInfo(name = "itemId")
    public ItemId itemId;

    @ColumnInfo(name = "attributeId")
    public AttributeId attributeId;

    @ColumnInfo(name = "value")
    public String value;

    public BaseData(ItemId itemId,
                    AttributeId attributeId,
                    String value) {
        this.dataId = 0;
        this.itemId = itemId;
        this.attributeId = attributeId;
        this.value = value;
    }

    // dataId is reset to 0 so Room gives the copy its own key. The itemId and attributeId
    // references are shared with the source row.
    public BaseData(RecentData recentData) {
        this.dataId = 0;
        this.itemId = recentData.itemId;
        this.attributeId = recentData.attributeId;
        this.value = recentData.value;
    }


    // Unlike the JSON constructor, this puts the ItemId and AttributeId objects themselves, not
    // plain numbers.
    @Deprecated
    public JSONObject toJSONObject() throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("dataId", dataId);
        ret.put("itemId", itemId);
        ret.put("attributeId", attributeId);
        ret.put("value", value);
        return ret;
    }


    // Unlike the other constructors, this keeps the dataId from the JSON. Inserting it can
    // therefore collide with an existing key.
    public BaseData(JSONObject remoteBaseData) throws JSONException {
        this.dataId = remoteBaseData.getInt("dataId");
        this.itemId = new ItemId(remoteBaseData.getLong("itemId"));
        this.attributeId = new AttributeId(remoteBaseData.getInt("attributeId"));
        this.value = remoteBaseData.getString("value");
    }

    // A null value is written as the quoted text null.
    @Deprecated
    public String toSQL() {
        // single quotes are doubled so the value cannot break out of the SQL literal
        return "INSERT INTO BaseData(dataId,itemId,attributeId,value)"
                + " VALUES ("
                + dataId + ","
                + itemId + ","
                + attributeId + ",'"
                + String.valueOf(value).replace("'", "''") + "');";
    }

    // Passes the ItemId and AttributeId objects, whereas AttributeUpdate.toServerCommand passes
    // their .value numbers.
    public CommandIDMessage.Command toServerJsonCommand() throws JSONException {
        return (new CommandIDMessage.Command(CommandIDMessage.UPLOAD_BASE_DATA))
                .addParam("dataId", dataId)
                .addParam("attributeId", attributeId)
                .addParam("itemId", itemId)
                .addParam("value", value);

    }
}
