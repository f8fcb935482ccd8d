package de.obledor.embedded.i11ventur.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;

import de.obledor.embedded.i11ventur.data.synchronisation.CommandIDMessage;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@Entity
public class ItemUpdate {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "localItemUpdateId")
    public long localItemUpdateId;

    @ColumnInfo(name = "remoteItemUpdateId")
    public int remoteItemUpdateId;

    @ColumnInfo(name = "user")
    public String user;

    @ColumnInfo(name = "origintime")
    public Date origintime;

    @ColumnInfo(name = "localtime")
    public Date localtime;

    @ColumnInfo(name = "itemId")
    public ItemId itemId;

    @ColumnInfo(name = "state")
    public int state;

    @ColumnInfo(name = "comment")
    public String comment;

    /**
     * Room uses this constructor and fills the fields afterwards. -1 is the remote id until one is
     * loaded.
     */
    public ItemUpdate() {
        this.remoteItemUpdateId = -1;
    }

    /**
     * localItemUpdateId stays 0, so Room generates it on insert.
     */
    @Ignore
    public ItemUpdate(String user, Date originTime, Date localTime, ItemId itemId,
                      int state, String comment) {
        this.user = user;
        this.origintime = originTime;
        this.localtime = localTime;
        this.state = state;
        this.itemId = itemId;
        this.comment = comment;
        this.remoteItemUpdateId = -1;
    }

    /**
     * origintime is stored as epoch milliseconds and must not be null, or getTime throws
     * NullPointerException. localtime and both ids are not written.
     */
    @Deprecated
    public String toSql() {
        // single quotes are doubled so user and comment cannot break out of the SQL literals
        return "INSERT INTO ItemUpdate(user,originTime,itemId,state,comment)"
                + " VALUES "
                + "('" + String.valueOf(user).replace("'", "''") + "',"
                + origintime.getTime() + ","
                + itemId + ","
                + state + ","
                + "'" + String.valueOf(comment).replace("'", "''") + "');";
    }

    /**
     * origintime must be non-null here too. localtime and both ids are left out of the command.
     */
    public CommandIDMessage.Command toServerCommand() throws JSONException {
        return (new CommandIDMessage.Command(CommandIDMessage.ADD_NEW_ITEM_UPDATE))
                .addParam("user", user)
                .addParam("origintime", origintime.getTime())
                .addParam("itemId", itemId)
                .addParam("state", state)
                .addParam("comment", comment);
    }

    /**
     * Reads the key originTime with a capital T, while the outgoing command uses origintime.
     * localtime is set to the caller's now, not taken from the JSON. An originTime of 1000 becomes
     * one second after the epoch.
     */
    public ItemUpdate(JSONObject remoteItemUpdate, Date now) throws JSONException {
        this.localItemUpdateId = 0;
        this.remoteItemUpdateId = remoteItemUpdate.getInt("itemUpdateId");
        this.user = remoteItemUpdate.getString("user");
        this.origintime = new Date(remoteItemUpdate.getLong("originTime"));
        this.localtime = now;
        this.itemId = new ItemId(remoteItemUpdate.getLong("itemId"));
        this.state = remoteItemUpdate.getInt("state");
        this.comment = remoteItemUpdate.getString("comment");
    }

    /**
     * Prints the local id and then the remote id, for example ItemUpdate: #5 [-1] for a local row
     * not yet known remotely.
     */
    @Override
    public String toString() {
        return "ItemUpdate: #" + localItemUpdateId + " [" + remoteItemUpdateId + "]";
    }
}
