/*
 * Implements the abstract database by supplying the SQLite open helper, the change tracker and the
 * two DAO accessors. createOpenHelper wraps a delegate that creates, drops and checks the six
 * tables and forwards open events to registered callbacks, then hands that callback to the
 * configured helper factory. The table list in createInvalidationTracker must name the same tables
 * the delegate creates. Each DAO is built on first request and reused afterwards, guarded by a
 * volatile field and a lock on the database object.
 */
package de.obledor.embedded.i11ventur.data.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Room finds this class for InventurDatabase.class by its name suffix, so its name and package
 * must not change.
 */
public class InventurDatabase_Impl extends InventurDatabase {
  /**
   * Volatile so the unlocked null check in getInventurDao sees a fully built DAO once another
   * thread has stored it.
   */
  private volatile InventurDao _inventurDao;

  private volatile UnorderedInformationDao _unorderedInformationDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 10 must match the @Database version. The string passed after the delegate must equal
    // the one written to room_master_table, or Room refuses to open the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs on a new file or after a destructive reset. BaseData and RecentData get identical
        // columns and an itemId index each.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BaseData` (`dataId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemId` INTEGER, `attributeId` INTEGER, `value` TEXT)");
        _db.execSQL("CREATE  INDEX `index_BaseData_itemId` ON `BaseData` (`itemId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AttributeUpdate` (`updateId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemId` INTEGER, `itemUpdateId` INTEGER NOT NULL, `attributeId` INTEGER, `value` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ItemUpdate` (`localItemUpdateId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `remoteItemUpdateId` INTEGER NOT NULL, `user` TEXT, `origintime` INTEGER, `localtime` INTEGER, `itemId` INTEGER, `state` INTEGER NOT NULL, `comment` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Attribute` (`attributeId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `attributeName` TEXT, `rank` INTEGER NOT NULL, `scannable` INTEGER NOT NULL, `alwaysShow` INTEGER NOT NULL, `editable` INTEGER NOT NULL)");
        // Keyed by the text name rather than an autoincrement id, so the table holds at most one
        // value per name.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `UnorderedInformation` (`name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`name`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecentData` (`dataId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `itemId` INTEGER, `attributeId` INTEGER, `value` TEXT)");
        _db.execSQL("CREATE  INDEX `index_RecentData_itemId` ON `RecentData` (`itemId`)");
        // INSERT OR REPLACE overwrites any earlier row with this id instead of adding a second
        // one.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"193a85cda3f0f11314e084759109587e\")");
      }

      // Used by the destructive fallback: if the file holds version 9 and no 9-to-10 migration
      // exists, Room calls this and then createAllTables, discarding every row. room_master_table
      // is not dropped here; createAllTables rewrites it. The tables have no foreign keys, so the
      // drop order is free.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `BaseData`");
        _db.execSQL("DROP TABLE IF EXISTS `AttributeUpdate`");
        _db.execSQL("DROP TABLE IF EXISTS `ItemUpdate`");
        _db.execSQL("DROP TABLE IF EXISTS `Attribute`");
        _db.execSQL("DROP TABLE IF EXISTS `UnorderedInformation`");
        _db.execSQL("DROP TABLE IF EXISTS `RecentData`");
      }

      // getInstance registers no callbacks, so mCallbacks may be null and is checked before
      // looping.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker is initialised and before callbacks run, so both
        // can already query through the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after a migration and compares each table's expected layout with what TableInfo.read
      // finds in the file. The first mismatch throws IllegalStateException naming the entity and
      // printing both layouts, so a bad migration fails at open instead of during later reads.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsBaseData = new HashMap<String, TableInfo.Column>(4);
        // The arguments are name, SQL type, non-null flag and position in the primary key, where 0
        // means not a key column. dataId is NOT NULL and the only key column, hence true and 1;
        // nullable itemId gives false and 0.
        _columnsBaseData.put("dataId", new TableInfo.Column("dataId", "INTEGER", true, 1));
        _columnsBaseData.put("itemId", new TableInfo.Column("itemId", "INTEGER", false, 0));
        _columnsBaseData.put("attributeId", new TableInfo.Column("attributeId", "INTEGER", false, 0));
        _columnsBaseData.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBaseData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBaseData = new HashSet<TableInfo.Index>(1);
        // The index must match by name, uniqueness flag and column list, so renaming it in
        // createAllTables alone breaks validation.
        _indicesBaseData.add(new TableInfo.Index("index_BaseData_itemId", false, Arrays.asList("itemId")));
        final TableInfo _infoBaseData = new TableInfo("BaseData", _columnsBaseData, _foreignKeysBaseData, _indicesBaseData);
        final TableInfo _existingBaseData = TableInfo.read(_db, "BaseData");
        // Equality covers columns, foreign keys and indices together, so an extra or missing
        // column in the file fails here.
        if (! _infoBaseData.equals(_existingBaseData)) {
          throw new IllegalStateException("Migration didn't properly handle BaseData(de.obledor.embedded.i11ventur.data.entity.BaseData).\n"
                  + " Expected:\n" + _infoBaseData + "\n"
                  + " Found:\n" + _existingBaseData);
        }
        final HashMap<String, TableInfo.Column> _columnsAttributeUpdate = new HashMap<String, TableInfo.Column>(5);
        _columnsAttributeUpdate.put("updateId", new TableInfo.Column("updateId", "INTEGER", true, 1));
        _columnsAttributeUpdate.put("itemId", new TableInfo.Column("itemId", "INTEGER", false, 0));
        _columnsAttributeUpdate.put("itemUpdateId", new TableInfo.Column("itemUpdateId", "INTEGER", true, 0));
        _columnsAttributeUpdate.put("attributeId", new TableInfo.Column("attributeId", "INTEGER", false, 0));
        _columnsAttributeUpdate.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttributeUpdate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttributeUpdate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAttributeUpdate = new TableInfo("AttributeUpdate", _columnsAttributeUpdate, _foreignKeysAttributeUpdate, _indicesAttributeUpdate);
        final TableInfo _existingAttributeUpdate = TableInfo.read(_db, "AttributeUpdate");
        if (! _infoAttributeUpdate.equals(_existingAttributeUpdate)) {
          throw new IllegalStateException("Migration didn't properly handle AttributeUpdate(de.obledor.embedded.i11ventur.data.entity.AttributeUpdate).\n"
                  + " Expected:\n" + _infoAttributeUpdate + "\n"
                  + " Found:\n" + _existingAttributeUpdate);
        }
        final HashMap<String, TableInfo.Column> _columnsItemUpdate = new HashMap<String, TableInfo.Column>(8);
        _columnsItemUpdate.put("localItemUpdateId", new TableInfo.Column("localItemUpdateId", "INTEGER", true, 1));
        _columnsItemUpdate.put("remoteItemUpdateId", new TableInfo.Column("remoteItemUpdateId", "INTEGER", true, 0));
        _columnsItemUpdate.put("user", new TableInfo.Column("user", "TEXT", false, 0));
        _columnsItemUpdate.put("origintime", new TableInfo.Column("origintime", "INTEGER", false, 0));
        _columnsItemUpdate.put("localtime", new TableInfo.Column("localtime", "INTEGER", false, 0));
        _columnsItemUpdate.put("itemId", new TableInfo.Column("itemId", "INTEGER", false, 0));
        // state and remoteItemUpdateId are NOT NULL in the table, so both are flagged true; the
        // other ItemUpdate columns may hold null.
        _columnsItemUpdate.put("state", new TableInfo.Column("state", "INTEGER", true, 0));
        _columnsItemUpdate.put("comment", new TableInfo.Column("comment", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemUpdate = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemUpdate = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemUpdate = new TableInfo("ItemUpdate", _columnsItemUpdate, _foreignKeysItemUpdate, _indicesItemUpdate);
        final TableInfo _existingItemUpdate = TableInfo.read(_db, "ItemUpdate");
        if (! _infoItemUpdate.equals(_existingItemUpdate)) {
          throw new IllegalStateException("Migration didn't properly handle ItemUpdate(de.obledor.embedded.i11ventur.data.entity.ItemUpdate).\n"
                  + " Expected:\n" + _infoItemUpdate + "\n"
                  + " Found:\n" + _existingItemUpdate);
        }
        final HashMap<String, TableInfo.Column> _columnsAttribute = new HashMap<String, TableInfo.Column>(6);
        _columnsAttribute.put("attributeId", new TableInfo.Column("attributeId", "INTEGER", true, 1));
        _columnsAttribute.put("attributeName", new TableInfo.Column("attributeName", "TEXT", false, 0));
        // rank and the three flags are all NOT NULL in CREATE TABLE, so each is flagged true here.
        _columnsAttribute.put("rank", new TableInfo.Column("rank", "INTEGER", true, 0));
        _columnsAttribute.put("scannable", new TableInfo.Column("scannable", "INTEGER", true, 0));
        _columnsAttribute.put("alwaysShow", new TableInfo.Column("alwaysShow", "INTEGER", true, 0));
        _columnsAttribute.put("editable", new TableInfo.Column("editable", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAttribute = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAttribute = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAttribute = new TableInfo("Attribute", _columnsAttribute, _foreignKeysAttribute, _indicesAttribute);
        final TableInfo _existingAttribute = TableInfo.read(_db, "Attribute");
        if (! _infoAttribute.equals(_existingAttribute)) {
          throw new IllegalStateException("Migration didn't properly handle Attribute(de.obledor.embedded.i11ventur.data.entity.Attribute).\n"
                  + " Expected:\n" + _infoAttribute + "\n"
                  + " Found:\n" + _existingAttribute);
        }
        final HashMap<String, TableInfo.Column> _columnsUnorderedInformation = new HashMap<String, TableInfo.Column>(2);
        // The text name is both non-null and the single key column, giving true and 1.
        _columnsUnorderedInformation.put("name", new TableInfo.Column("name", "TEXT", true, 1));
        _columnsUnorderedInformation.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUnorderedInformation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUnorderedInformation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUnorderedInformation = new TableInfo("UnorderedInformation", _columnsUnorderedInformation, _foreignKeysUnorderedInformation, _indicesUnorderedInformation);
        final TableInfo _existingUnorderedInformation = TableInfo.read(_db, "UnorderedInformation");
        if (! _infoUnorderedInformation.equals(_existingUnorderedInformation)) {
          throw new IllegalStateException("Migration didn't properly handle UnorderedInformation(de.obledor.embedded.i11ventur.data.entity.UnorderedInformation).\n"
                  + " Expected:\n" + _infoUnorderedInformation + "\n"
                  + " Found:\n" + _existingUnorderedInformation);
        }
        final HashMap<String, TableInfo.Column> _columnsRecentData = new HashMap<String, TableInfo.Column>(4);
        _columnsRecentData.put("dataId", new TableInfo.Column("dataId", "INTEGER", true, 1));
        _columnsRecentData.put("itemId", new TableInfo.Column("itemId", "INTEGER", false, 0));
        _columnsRecentData.put("attributeId", new TableInfo.Column("attributeId", "INTEGER", false, 0));
        _columnsRecentData.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentData = new HashSet<TableInfo.Index>(1);
        _indicesRecentData.add(new TableInfo.Index("index_RecentData_itemId", false, Arrays.asList("itemId")));
        final TableInfo _infoRecentData = new TableInfo("RecentData", _columnsRecentData, _foreignKeysRecentData, _indicesRecentData);
        final TableInfo _existingRecentData = TableInfo.read(_db, "RecentData");
        if (! _infoRecentData.equals(_existingRecentData)) {
          throw new IllegalStateException("Migration didn't properly handle RecentData(de.obledor.embedded.i11ventur.data.entity.RecentData).\n"
                  + " Expected:\n" + _infoRecentData + "\n"
                  + " Found:\n" + _existingRecentData);
        }
      }
    }, "193a85cda3f0f11314e084759109587e");
    // configuration.name is the name passed to Room.databaseBuilder in InventurDatabase. The
    // callback built above receives the create, upgrade and open events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // A write to any listed table notifies that table's observers; a table left out here would
    // exist but never be reported as changed.
    return new InvalidationTracker(this, "BaseData", "AttributeUpdate", "ItemUpdate", "Attribute", "UnorderedInformation", "RecentData");
  }

  @Override
  public InventurDao getInventurDao() {
    // The fast path skips the lock once the DAO exists. The second null check under the lock stops
    // two threads that both saw null from building two instances. The lock is this object, the
    // same monitor as getInventurDaoWrapper.
    if (_inventurDao != null) {
      return _inventurDao;
    } else {
      synchronized(this) {
        if(_inventurDao == null) {
          _inventurDao = new InventurDao_Impl(this);
        }
        return _inventurDao;
      }
    }
  }

  @Override
  public UnorderedInformationDao getUnorderedInformationDao() {
    // Same lazy pattern as getInventurDao and on the same lock, so the two DAOs are never
    // constructed concurrently.
    if (_unorderedInformationDao != null) {
      return _unorderedInformationDao;
    } else {
      synchronized(this) {
        if(_unorderedInformationDao == null) {
          _unorderedInformationDao = new UnorderedInformationDao_Impl(this);
        }
        return _unorderedInformationDao;
      }
    }
  }
}
