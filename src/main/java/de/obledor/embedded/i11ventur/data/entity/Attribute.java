/*
 * Room table row describing one attribute, with a name, a display rank and three flags. A row can
 * be built from just a name, from every field, or from a JSONObject. It can be written back out as
 * an UPLOAD_ATTRIBUTE command or as a SQL insert. The three flags travel as 0/1 integers in JSON,
 * in the command and in SQL, so each conversion keeps their values.
 */
package de.obledor.embedded.i11ventur.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage;
import de.obledor.embedded.i11ventur.data.types.AttributeId;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class Attribute {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "attributeId")
    public int attributeId;

    @ColumnInfo(name = "attributeName")
    public String attributeName;

    @ColumnInfo(name = "rank")
    public int rank;

    @ColumnInfo(name = "scannable")
    public boolean scannable;

    @ColumnInfo(name = "alwaysShow")
    public boolean alwaysShow;

    @ColumnInfo(name = "editable")
    public boolean editable;


    /**
     * Rank and the flags keep Java defaults (0 and false). The id 0 lets Room generate a key when
     * the row is inserted.
     */
    public Attribute(String attributeName) {
        this.attributeId = 0;
        this.attributeName = attributeName;
    }

    public Attribute(int aid, String name, int rn, boolean scn, boolean als, boolean ed) {
        this.attributeId = aid;
        this.attributeName = name;
        this.rank = rn;
        this.scannable = scn;
        this.alwaysShow = als;
        this.editable = ed;
    }


    /**
     * Throws JSONException if a key is missing or not numeric. Flags are read as ints and any
     * nonzero value counts as true, so 2 becomes true and is sent back as 1.
     */
    public Attribute(JSONObject remoteAttribute) throws JSONException {
        attributeId = remoteAttribute.getInt("attributeId");
        attributeName = remoteAttribute.getString("attributeName");
        rank = remoteAttribute.getInt("rank");
        scannable = remoteAttribute.getInt("scannable") != 0;
        alwaysShow = remoteAttribute.getInt("alwaysShow") != 0;
        editable = remoteAttribute.getInt("editable") != 0;
    }

    /**
     * Wraps the raw int in a new AttributeId on every call.
     */
    public AttributeId getAttributeId() {
        return new AttributeId(attributeId);
    }

    /**
     * Sends the stored attributeId as it is, so a row with id 0 is sent with id 0.
     */
    public CommandIDMessage.Command toJsonObject() throws JSONException {
        return (new CommandIDMessage.Command(CommandIDMessage.UPLOAD_ATTRIBUTE))
                .addParam("attributeId", attributeId)
                .addParam("attributeName", attributeName)
                .addParam("rank", rank)
                .addParam("scannable", scannable ? 1 : 0)
                .addParam("alwaysShow", alwaysShow ? 1 : 0)
                .addParam("editable", editable ? 1 : 0);
    }

    /**
     * A null name is written as the quoted text null, not as SQL NULL. A name O'Brien becomes
     * 'O''Brien'.
     */
    @Deprecated
    public String toSQL() {
        // single quotes are doubled so the name cannot break out of the SQL literal
        return "INSERT INTO Attribute(attributeId,attributeName,rank,scannable,alwaysShow,editable)"
                + " VALUES ("
                + attributeId + ",'"
                + String.valueOf(attributeName).replace("'", "''") + "',"
                + rank + ","
                + (scannable ? 1 : 0) + ","
                + (alwaysShow ? 1 : 0) + ","
                + (editable ? 1 : 0)
                + ");";
    }
}
