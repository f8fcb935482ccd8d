/*
 * Room type converters used when reading and writing columns. They turn Date into epoch
 * milliseconds and back, AttributeId and ItemId into their Integer and Long values and back, and
 * RecentData and BaseData into each other through copy constructors.
 */
package de.obledor.embedded.i11ventur.data.database;

import android.arch.persistence.room.TypeConverter;

import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.entity.RecentData;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;

import java.util.Date;

public class Converters {
    /*
     Converter for int64 timestamps
     */
    @TypeConverter
    public static Date fromTimestamp(Long value) {
        // Null maps to null in both directions; for example 1000L becomes a Date one second after
        // the epoch.
        return value == null ? null : new Date(value);
    }

    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Integer attributeId(AttributeId id) {
        // A null id throws NullPointerException here, unlike the date converters.
        return id.value;
    }

    @TypeConverter
    public static AttributeId attribute(Integer id) {
        return new AttributeId(id);
    }

    @TypeConverter
    public static Long itemId(ItemId id) {
        return id.value;
    }

    @TypeConverter
    public static ItemId item(Long id) {
        return new ItemId(id);
    }

    @TypeConverter
    public static BaseData baseData(RecentData recentData) {
        return new BaseData(recentData);
    }

    @TypeConverter
    public static RecentData recentData(BaseData baseData) {
        return new RecentData(baseData);
    }
}
