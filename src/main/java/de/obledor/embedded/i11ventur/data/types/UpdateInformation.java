/*
 * One change-log row as read through Room: when and by whom an item was touched, its state code, a
 * comment, and the attribute name and value that changed.
 */
package de.obledor.embedded.i11ventur.data.types;

import android.arch.persistence.room.ColumnInfo;

import java.util.Date;

public class UpdateInformation {
    @ColumnInfo(name = "origintime")
    public Date origintime;

    @ColumnInfo(name = "itemId")
    public ItemId itemId;

    @ColumnInfo(name = "user")
    public String user;

    /**
     * A status code in the color-resource scheme that Status expects.
     */
    @ColumnInfo(name = "state")
    public int state;

    @ColumnInfo(name = "comment")
    public String comment;

    @ColumnInfo(name = "attributeName")
    public String attributeName;

    @ColumnInfo(name = "value")
    public String value;
}
