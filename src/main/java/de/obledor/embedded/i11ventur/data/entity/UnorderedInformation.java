/*
 * Room key-value table where the name is the primary key, so each name holds at most one value.
 */
package de.obledor.embedded.i11ventur.data.entity;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity
public class UnorderedInformation {
    /**
     * Room requires a String primary key to be marked non-null.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "name")
    public String name;
    @ColumnInfo(name = "value")
    public String value;

    /**
     * No-argument constructor for Room, which fills name and value afterwards.
     */
    public UnorderedInformation() {}

    @Ignore
    public UnorderedInformation(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return "UnorderedInformation: " + name + " : " + value;
    }
}
