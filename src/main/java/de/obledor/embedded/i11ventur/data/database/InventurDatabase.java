/*
 * Gives the app one Room database over six entity tables, plus one wrapper object bound to that
 * database. getInstance builds the database lazily under a class-level lock. getInventurDaoW
 * chains it with the per-database wrapper cache, so repeated calls return the same wrapper.
 */
package de.obledor.embedded.i11ventur.data.database;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.TypeConverters;
import android.content.Context;

import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.entity.RecentData;
import de.obledor.embedded.i11ventur.data.entity.UnorderedInformation;

/**
 * Database for Inventur
 */

@Database(entities = {BaseData.class, AttributeUpdate.class, ItemUpdate.class, Attribute.class, UnorderedInformation.class, RecentData.class}, version = 10, exportSchema = false)
@TypeConverters({Converters.class})
public abstract class InventurDatabase extends RoomDatabase {


    // Not volatile; it is read and written only inside the synchronized getter below.
    InventurDaoWrapper inst = null;

    // Locks on this database object, so concurrent first calls build only one wrapper; only the
    // first caller's context is used, and later contexts are ignored.
    public synchronized InventurDaoWrapper getInventurDaoWrapper(Context context) {
        if (inst == null) {
            inst = new InventurDaoWrapper(context);
        }
        return inst;
    }

    private static InventurDatabase instance;

    // The application context keeps the singleton from holding an Activity alive. With destructive
    // fallback, a stored version other than 10 that no migration covers wipes all tables.
    public static synchronized InventurDatabase getInstance(Context context)
    {
        if (instance == null)
        {
            instance = Room.databaseBuilder(
                    context.getApplicationContext(), InventurDatabase.class, "inventurDB")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }

    public static InventurDaoWrapper getInventurDaoW(Context context) {
        return getInstance(context).getInventurDaoWrapper(context);
    }

    public abstract InventurDao getInventurDao();

    public abstract UnorderedInformationDao getUnorderedInformationDao();
}
