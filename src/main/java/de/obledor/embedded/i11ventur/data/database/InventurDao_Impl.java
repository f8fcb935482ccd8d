/*
 * Implements the InventurDao interface on a Room database by running SQLite statements against the
 * BaseData, Attribute, ItemUpdate, AttributeUpdate, RecentData and UnorderedInformation tables.
 * The constructor builds one insertion adapter per written entity, one update adapter per
 * updatable entity and one shared delete statement per bulk clear. The write methods wrap these in
 * a transaction so that each call commits or rolls back as a whole. Read methods acquire a pooled
 * RoomSQLiteQuery, bind arguments in placeholder order and copy each cursor row into a new object,
 * then close the cursor and release the query in a finally block. Id wrappers and dates pass
 * through Converters in both directions, and the update queries join AttributeUpdate.itemUpdateId
 * to ItemUpdate.localItemUpdateId to order attribute changes by the origin time of their item
 * update.
 */
package de.obledor.embedded.i11ventur.data.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import de.obledor.embedded.i11ventur.data.entity.Attribute;
import de.obledor.embedded.i11ventur.data.entity.AttributeUpdate;
import de.obledor.embedded.i11ventur.data.entity.BaseData;
import de.obledor.embedded.i11ventur.data.entity.ItemUpdate;
import de.obledor.embedded.i11ventur.data.entity.RecentData;
import de.obledor.embedded.i11ventur.data.entity.UnorderedInformation;
import de.obledor.embedded.i11ventur.data.types.AttributeId;
import de.obledor.embedded.i11ventur.data.types.ItemId;
import de.obledor.embedded.i11ventur.data.types.KeyValuePair;
import de.obledor.embedded.i11ventur.data.types.UpdateInformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The fields below hold raw EntityInsertionAdapter and EntityDeletionOrUpdateAdapter types that
 * are called with typed entities, which produces the unchecked warnings suppressed here. Every
 * field is final and set once in the constructor, so an instance has no other state of its own and
 * all its methods share the same adapters and statements.
 */
@SuppressWarnings("unchecked")
public class InventurDao_Impl implements InventurDao {
  /**
   * The database that every statement runs on. Its beginTransaction, setTransactionSuccessful and
   * endTransaction calls frame each write method, so a write commits only when
   * setTransactionSuccessful was reached before endTransaction.
   */
  private final RoomDatabase __db;

  /**
   * One insertion adapter per written entity table. Each one supplies its INSERT text through
   * createQuery and binds one entity at a time into that statement, in the column order the text
   * lists.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBaseData;

  private final EntityInsertionAdapter __insertionAdapterOfAttribute;

  private final EntityInsertionAdapter __insertionAdapterOfItemUpdate;

  private final EntityInsertionAdapter __insertionAdapterOfAttributeUpdate;

  private final EntityInsertionAdapter __insertionAdapterOfRecentData;

  /**
   * Update adapters match a row by its primary key and rewrite every column, the key included. An
   * entity whose key has no stored row changes nothing and raises no error.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAttribute;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfItemUpdate;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfAttributeUpdate;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfRecentData;

  /**
   * Shared statements for a DELETE without WHERE, each emptying one table. acquire hands out the
   * compiled statement and release gives it back for the next call, so each use pairs the two in a
   * finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfNukeBaseData;

  private final SharedSQLiteStatement __preparedStmtOfNukeAttributes;

  private final SharedSQLiteStatement __preparedStmtOfNukeAttributeUpdates;

  private final SharedSQLiteStatement __preparedStmtOfNukeItemUpdates;

  private final SharedSQLiteStatement __preparedStmtOfNukeRecentData;

  private final SharedSQLiteStatement __preparedStmtOfNukeUnorderedInformation;

  /**
   * The only shared statement with a parameter. It deletes every RecentData row of one item, and
   * the item id is bound again on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveAllRecentDataOf;

  /**
   * Creates the adapter and statement objects against the given database. Room compiles the SQL
   * returned by each createQuery when that statement is first acquired, not here, so building the
   * DAO runs no SQL.
   */
  public InventurDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBaseData = new EntityInsertionAdapter<BaseData>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes below: 1 dataId, 2 itemId, 3 attributeId, 4
        // value. nullif(?, 0) stores NULL for a dataId of 0, which lets SQLite choose the row id
        // when dataId is the integer primary key, while a non-zero dataId is stored as given.
        // Under OR ABORT, a key or constraint clash throws and undoes this statement.
        return "INSERT OR ABORT INTO `BaseData`(`dataId`,`itemId`,`attributeId`,`value`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BaseData value) {
        // dataId is bound unchanged. A value of 0 is the one that the nullif in the SQL turns into
        // NULL.
        stmt.bindLong(1, value.dataId);
        final Long _tmp;
        // The item id wrapper goes through Converters.itemId to a Long. A null result binds SQL
        // NULL instead of calling bindLong, which would throw when unboxing a null Long.
        _tmp = Converters.itemId(value.itemId);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Integer _tmp_1;
        // Attribute ids convert to an Integer rather than a Long. They take the same null guard
        // before bindLong widens them.
        _tmp_1 = Converters.attributeId(value.attributeId);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        // A string is passed to bindString only when it is non-null, because Android rejects null
        // in bindString. A null value is stored as SQL NULL.
        if (value.value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.value);
        }
      }
    };
    this.__insertionAdapterOfAttribute = new EntityInsertionAdapter<Attribute>(__db) {
      @Override
      public String createQuery() {
        // Six columns, bound in this order. An attributeId of 0 becomes NULL through nullif, so
        // SQLite chooses the id when attributeId is the integer primary key. rank and the three
        // flags are primitives and are always bound as numbers, never as NULL.
        return "INSERT OR ABORT INTO `Attribute`(`attributeId`,`attributeName`,`rank`,`scannable`,`alwaysShow`,`editable`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Attribute value) {
        stmt.bindLong(1, value.attributeId);
        if (value.attributeName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.attributeName);
        }
        stmt.bindLong(3, value.rank);
        final int _tmp;
        // Booleans are stored as 1 or 0. The readers below treat any non-zero number as true, so a
        // stored 2 would also read back as true.
        _tmp = value.scannable ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.alwaysShow ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.editable ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
      }
    };
    this.__insertionAdapterOfItemUpdate = new EntityInsertionAdapter<ItemUpdate>(__db) {
      @Override
      public String createQuery() {
        // Eight columns. A localItemUpdateId of 0 becomes NULL through nullif. remoteItemUpdateId
        // has no nullif and is stored exactly as given: a value of -1, for example, is kept, and
        // findNewItemUpdates later selects on it.
        return "INSERT OR ABORT INTO `ItemUpdate`(`localItemUpdateId`,`remoteItemUpdateId`,`user`,`origintime`,`localtime`,`itemId`,`state`,`comment`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemUpdate value) {
        stmt.bindLong(1, value.localItemUpdateId);
        stmt.bindLong(2, value.remoteItemUpdateId);
        if (value.user == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.user);
        }
        final Long _tmp;
        // Both timestamps go through Converters.dateToTimestamp. origintime is what most readers
        // sort and filter on, while findItemUpdatesNewerThen and getAttributeUpdateSince compare
        // localtime instead.
        _tmp = Converters.dateToTimestamp(value.origintime);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.localtime);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = Converters.itemId(value.itemId);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        // state is a primitive and is always bound, so this adapter never writes NULL into the
        // state column.
        stmt.bindLong(7, value.state);
        if (value.comment == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.comment);
        }
      }
    };
    this.__insertionAdapterOfAttributeUpdate = new EntityInsertionAdapter<AttributeUpdate>(__db) {
      @Override
      public String createQuery() {
        // An updateId of 0 becomes NULL so that SQLite can assign the key. itemUpdateId is the
        // value the read queries join to ItemUpdate.localItemUpdateId, so a row is found by those
        // joins only when it holds that update's local id, such as the id returned by
        // insertItemUpdate.
        return "INSERT OR ABORT INTO `AttributeUpdate`(`updateId`,`itemId`,`itemUpdateId`,`attributeId`,`value`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AttributeUpdate value) {
        stmt.bindLong(1, value.updateId);
        final Long _tmp;
        _tmp = Converters.itemId(value.itemId);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // itemUpdateId is a primitive long, so it is always bound as a number and never as NULL,
        // unlike the nullable itemId and attributeId around it.
        stmt.bindLong(3, value.itemUpdateId);
        final Integer _tmp_1;
        _tmp_1 = Converters.attributeId(value.attributeId);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        if (value.value == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.value);
        }
      }
    };
    this.__insertionAdapterOfRecentData = new EntityInsertionAdapter<RecentData>(__db) {
      @Override
      public String createQuery() {
        // Same column layout and binding as the BaseData insert. RecentData objects built from
        // BaseData rows keep their non-zero dataId, so they are inserted under that key rather
        // than under a new one.
        return "INSERT OR ABORT INTO `RecentData`(`dataId`,`itemId`,`attributeId`,`value`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentData value) {
        stmt.bindLong(1, value.dataId);
        final Long _tmp;
        _tmp = Converters.itemId(value.itemId);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = Converters.attributeId(value.attributeId);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.value);
        }
      }
    };
    this.__updateAdapterOfAttribute = new EntityDeletionOrUpdateAdapter<Attribute>(__db) {
      @Override
      public String createQuery() {
        // Seven placeholders: six SET values and the WHERE key. The key is bound twice, at 1 and
        // at 7, from the same field, so the row keeps its id while every other column is
        // overwritten from the entity.
        return "UPDATE OR ABORT `Attribute` SET `attributeId` = ?,`attributeName` = ?,`rank` = ?,`scannable` = ?,`alwaysShow` = ?,`editable` = ? WHERE `attributeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Attribute value) {
        stmt.bindLong(1, value.attributeId);
        if (value.attributeName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.attributeName);
        }
        stmt.bindLong(3, value.rank);
        final int _tmp;
        _tmp = value.scannable ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.alwaysShow ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.editable ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        // Index 7 feeds the WHERE clause. It matches the key written at index 1 because both read
        // value.attributeId.
        stmt.bindLong(7, value.attributeId);
      }
    };
    this.__updateAdapterOfItemUpdate = new EntityDeletionOrUpdateAdapter<ItemUpdate>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all eight columns of the row whose localItemUpdateId equals the entity's.
        // Because remoteItemUpdateId is among the columns set, this is the path by which a stored
        // -1 can be replaced with another remote id.
        return "UPDATE OR ABORT `ItemUpdate` SET `localItemUpdateId` = ?,`remoteItemUpdateId` = ?,`user` = ?,`origintime` = ?,`localtime` = ?,`itemId` = ?,`state` = ?,`comment` = ? WHERE `localItemUpdateId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ItemUpdate value) {
        stmt.bindLong(1, value.localItemUpdateId);
        stmt.bindLong(2, value.remoteItemUpdateId);
        if (value.user == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.user);
        }
        final Long _tmp;
        _tmp = Converters.dateToTimestamp(value.origintime);
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp);
        }
        final Long _tmp_1;
        _tmp_1 = Converters.dateToTimestamp(value.localtime);
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Long _tmp_2;
        _tmp_2 = Converters.itemId(value.itemId);
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        stmt.bindLong(7, value.state);
        if (value.comment == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.comment);
        }
        // The ninth parameter is the WHERE key. When SQLite assigns the keys, which start at 1, an
        // entity with a localItemUpdateId of 0 matches no row and updates nothing.
        stmt.bindLong(9, value.localItemUpdateId);
      }
    };
    this.__updateAdapterOfAttributeUpdate = new EntityDeletionOrUpdateAdapter<AttributeUpdate>(__db) {
      @Override
      public String createQuery() {
        // Sets all five columns and matches on updateId, which is bound at 1 and again at 6.
        // Entities from getAttributeUpdateSince, getAttributeUpdates and mostRecentUpdate carry
        // updateId 0. Passing them here changes no row that was stored through insertUpdate,
        // because its nullif never stores a 0 key.
        return "UPDATE OR ABORT `AttributeUpdate` SET `updateId` = ?,`itemId` = ?,`itemUpdateId` = ?,`attributeId` = ?,`value` = ? WHERE `updateId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AttributeUpdate value) {
        stmt.bindLong(1, value.updateId);
        final Long _tmp;
        _tmp = Converters.itemId(value.itemId);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        stmt.bindLong(3, value.itemUpdateId);
        final Integer _tmp_1;
        _tmp_1 = Converters.attributeId(value.attributeId);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_1);
        }
        if (value.value == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.value);
        }
        stmt.bindLong(6, value.updateId);
      }
    };
    this.__updateAdapterOfRecentData = new EntityDeletionOrUpdateAdapter<RecentData>(__db) {
      @Override
      public String createQuery() {
        // Overwrites itemId, attributeId and value of the row with the given dataId. dataId is
        // bound at 1 for SET and at 5 for WHERE, so the key itself stays the same.
        return "UPDATE OR ABORT `RecentData` SET `dataId` = ?,`itemId` = ?,`attributeId` = ?,`value` = ? WHERE `dataId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecentData value) {
        stmt.bindLong(1, value.dataId);
        final Long _tmp;
        _tmp = Converters.itemId(value.itemId);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Integer _tmp_1;
        _tmp_1 = Converters.attributeId(value.attributeId);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (value.value == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.value);
        }
        stmt.bindLong(5, value.dataId);
      }
    };
    // Deletes every BaseData row. The statement has no parameters, so it can be reused as is each
    // time the shared statement is acquired.
    this.__preparedStmtOfNukeBaseData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM BaseData";
        return _query;
      }
    };
    this.__preparedStmtOfNukeAttributes = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Attribute";
        return _query;
      }
    };
    this.__preparedStmtOfNukeAttributeUpdates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM AttributeUpdate";
        return _query;
      }
    };
    this.__preparedStmtOfNukeItemUpdates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ItemUpdate";
        return _query;
      }
    };
    this.__preparedStmtOfNukeRecentData = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM RecentData";
        return _query;
      }
    };
    // Empties UnorderedInformation, the table that getUnorderedData reads. No method in this class
    // inserts into that table.
    this.__preparedStmtOfNukeUnorderedInformation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UnorderedInformation";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveAllRecentDataOf = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The itemId parameter is the only binding. removeAllRecentDataOf rewrites index 1 before
        // every execution, so no value from an earlier call remains in effect.
        final String _query = "DELETE FROM RecentData WHERE itemId=?";
        return _query;
      }
    };
  }

  /**
   * Inserts all given rows in one transaction. If any row throws, for example on a duplicate
   * non-zero dataId under OR ABORT, setTransactionSuccessful is skipped and endTransaction rolls
   * back the rows already inserted in this call. An empty array commits an empty transaction.
   */
  @Override
  public void insertBaseData(BaseData... baseData) {
    __db.beginTransaction();
    try {
      // The adapter loops over the array and executes its shared INSERT once per element, in array
      // order.
      __insertionAdapterOfBaseData.insert(baseData);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so the transaction is closed even when an insert throws.
      // It commits only if setTransactionSuccessful ran first.
      __db.endTransaction();
    }
  }

  /**
   * Works the same way as insertBaseData, for Attribute rows. Ids that SQLite assigns to rows
   * inserted with attributeId 0 are not written back into the passed objects, so callers that need
   * them read them through getAttributeIdOf.
   */
  @Override
  public void insertAttribute(Attribute... attributes) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAttribute.insert(attributes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts a single row and returns the row id reported by insertAndReturnId. When
   * localItemUpdateId is the integer primary key, that id is its value: the number
   * AttributeUpdate.itemUpdateId must carry for the joins below to find this update.
   */
  @Override
  public long insertItemUpdate(ItemUpdate itemUpdate) {
    long _result;
    __db.beginTransaction();
    try {
      _result = __insertionAdapterOfItemUpdate.insertAndReturnId(itemUpdate);
      __db.setTransactionSuccessful();
      // The return sits inside try, so the finally block still runs endTransaction, which commits,
      // before the caller receives the id.
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts AttributeUpdate rows as one batch that commits or rolls back together. The
   * itemUpdateId of each row is stored unchanged, and no matching ItemUpdate is looked up here.
   * The reads that inner-join to ItemUpdate skip any row whose update is absent.
   */
  @Override
  public void insertUpdate(AttributeUpdate... updates) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfAttributeUpdate.insert(updates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Array overload for RecentData. It uses the same adapter and the same all-or-nothing
   * transaction as the List overload below.
   */
  @Override
  public void insertRecentData(RecentData... baseData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentData.insert(baseData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * List overload. It accepts the lists returned by copyAllBaseDataOf and
   * getAllBaseDataAsRecentData directly, so their dataId values are inserted as read.
   */
  @Override
  public void insertRecentData(List<RecentData> baseData) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfRecentData.insert(baseData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Applies each Attribute by its primary key inside one transaction. The count of changed rows
   * from handleMultiple is discarded, so an attribute with no stored row is skipped without any
   * notice.
   */
  @Override
  public void updateAttributes(Attribute... attributes) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAttribute.handleMultiple(attributes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites each given ItemUpdate by localItemUpdateId in one transaction. A throw on any entity
   * rolls back the updates already made in this call.
   */
  @Override
  public void updateItemUpdates(ItemUpdate... itemUpdates) {
    __db.beginTransaction();
    try {
      __updateAdapterOfItemUpdate.handleMultiple(itemUpdates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates AttributeUpdate rows by updateId in one batch. Objects read with updateId forced to 0
   * match nothing and leave the table as it was.
   */
  @Override
  public void updateAttributeUpdates(AttributeUpdate... attributeUpdates) {
    __db.beginTransaction();
    try {
      __updateAdapterOfAttributeUpdate.handleMultiple(attributeUpdates);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Updates a single entity through handle. Like the batch forms it reports nothing, so a
   * RecentData whose dataId has no row leaves the table unchanged.
   */
  @Override
  public void updateRecentData(RecentData recentDate) {
    __db.beginTransaction();
    try {
      __updateAdapterOfRecentData.handle(recentDate);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeBaseData() {
    // The statement is acquired before the transaction begins and released only after
    // endTransaction. This keeps the shared statement out of reuse until the delete has committed
    // or rolled back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeBaseData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release sits in finally, so the shared statement is handed back even when
      // executeUpdateDelete throws.
      __preparedStmtOfNukeBaseData.release(_stmt);
    }
  }

  /**
   * Empties Attribute. RecentData and BaseData rows keep their attributeId values, so the inner
   * joins in getAttributesOf, findItems by name and getValues then drop those rows.
   */
  @Override
  public void nukeAttributes() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeAttributes.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeAttributes.release(_stmt);
    }
  }

  /**
   * Empties AttributeUpdate while the ItemUpdate rows stay. getUpdateInformation still lists each
   * of those updates, with a null attributeName and value from its left joins.
   */
  @Override
  public void nukeAttributeUpdates() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeAttributeUpdates.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeAttributeUpdates.release(_stmt);
    }
  }

  /**
   * Empties ItemUpdate. The AttributeUpdate rows stay, but every reader that joins them to
   * ItemUpdate then finds nothing for them, while findAttributeUpdatesOf and getAttributeUpdate,
   * which read AttributeUpdate alone, still return them. findItemsWithoutStatus then lists every
   * item in BaseData.
   */
  @Override
  public void nukeItemUpdates() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeItemUpdates.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeItemUpdates.release(_stmt);
    }
  }

  /**
   * Empties RecentData, the table that most search methods read. getItemIds, findItems and
   * getAttributesOf return empty lists until the table is filled again, for example from
   * copyAllBaseDataOf or getAllBaseDataAsRecentData.
   */
  @Override
  public void nukeRecentData() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeRecentData.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeRecentData.release(_stmt);
    }
  }

  /**
   * Deletes every row of UnorderedInformation in one transaction, following the same acquire,
   * execute and release order as the other clears.
   */
  @Override
  public void nukeUnorderedInformation() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeUnorderedInformation.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeUnorderedInformation.release(_stmt);
    }
  }

  /**
   * Deletes the RecentData rows of one item inside a transaction. A null conversion of the id
   * binds NULL, and itemId=NULL matches no row, so nothing is deleted in that case.
   */
  @Override
  public void removeAllRecentDataOf(ItemId itemId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveAllRecentDataOf.acquire();
    __db.beginTransaction();
    try {
      // The id is bound after acquire and before execute. The shared statement may keep its
      // bindings from the previous call, so the item id must be rebound every time.
      int _argIndex = 1;
      final Long _tmp;
      _tmp = Converters.itemId(itemId);
      if (_tmp == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _tmp);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveAllRecentDataOf.release(_stmt);
    }
  }

  /**
   * GROUP BY itemId yields one row per distinct item, and ORDER BY sorts them in ascending order.
   * For RecentData rows of items 7, 3 and 7, the result is [3, 7].
   */
  @Override
  public List<ItemId> getItemIds() {
    final String _sql = "SELECT itemId FROM RecentData GROUP BY itemId ORDER BY itemId";
    // The second argument is the number of placeholders in the SQL, here 0. Every query below
    // passes its own count, and that count has to match the ? marks in its text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("itemId");
      // getCount sizes the list to the number of rows, so adding the items never grows the backing
      // array.
      final List<ItemId> _result = new ArrayList<ItemId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemId _item;
        // ItemId objects are built directly by setting value from the column, without going
        // through Converters. Readers that use Converters.item may handle NULL differently.
        _item = new ItemId();
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, so the query object goes back to
      // the pool only after its results are no longer read. The finally block runs on return and
      // on exceptions alike.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns at most one element: the state of the item's update with the latest origintime, or an
   * empty list when the item has no ItemUpdate. For updates at times 100 (state 1) and 250 (state
   * 2), the list is [2]. When two updates share the latest origintime, SQLite may return either
   * one.
   */
  @Override
  public List<Integer> getCurrentState(ItemId id) {
    final String _sql = "SELECT state FROM ItemUpdate WHERE ?=itemId ORDER BY origintime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.itemId(id);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Integer _item;
        // Column 0 is read by position because the query selects a single column. A NULL state
        // becomes a null Integer rather than 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getInt(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every Attribute row in an order SQLite chooses. getAttributes() below uses the same
   * mapping but sorts by rank.
   */
  @Override
  public List<Attribute> attributes() {
    final String _sql = "SELECT * FROM Attribute";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow fails at
      // once if the result lacks one of these columns.
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfAttributeName = _cursor.getColumnIndexOrThrow("attributeName");
      final int _cursorIndexOfRank = _cursor.getColumnIndexOrThrow("rank");
      final int _cursorIndexOfScannable = _cursor.getColumnIndexOrThrow("scannable");
      final int _cursorIndexOfAlwaysShow = _cursor.getColumnIndexOrThrow("alwaysShow");
      final int _cursorIndexOfEditable = _cursor.getColumnIndexOrThrow("editable");
      final List<Attribute> _result = new ArrayList<Attribute>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attribute _item;
        final String _tmpAttributeName;
        _tmpAttributeName = _cursor.getString(_cursorIndexOfAttributeName);
        // Attribute is built from its name, and then the id, rank and three flags are assigned.
        // The integer flag columns become booleans through the comparisons with 0 below.
        _item = new Attribute(_tmpAttributeName);
        final int _tmpAttributeId;
        _tmpAttributeId = _cursor.getInt(_cursorIndexOfAttributeId);
        _item.attributeId = _tmpAttributeId;
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        _item.rank = _tmpRank;
        final boolean _tmpScannable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfScannable);
        _tmpScannable = _tmp != 0;
        _item.scannable = _tmpScannable;
        final boolean _tmpAlwaysShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_1 != 0;
        _item.alwaysShow = _tmpAlwaysShow;
        final boolean _tmpEditable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEditable);
        _tmpEditable = _tmp_2 != 0;
        _item.editable = _tmpEditable;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists one KeyValuePair for each RecentData row of the item, with the attribute name, id, value
   * and the editable and scannable flags, sorted by Attribute.rank so that lower ranks come first.
   * The inner join drops RecentData rows whose attributeId has no Attribute row, and alwaysShow is
   * not selected.
   */
  @Override
  public List<KeyValuePair> getAttributesOf(ItemId itemId) {
    // The attributeId in the select list needs the Attribute prefix because both joined tables
    // have that column. value, editable and scannable each exist in only one of the two tables.
    final String _sql = "SELECT attributeName,Attribute.attributeId,value,editable,scannable FROM RecentData JOIN Attribute ON RecentData.attributeId=Attribute.attributeId WHERE RecentData.itemId=? ORDER BY Attribute.rank";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.itemId(itemId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("attributeName");
      // The select list names Attribute.attributeId, but SQLite reports the result column as
      // attributeId, so the lookup by the plain name finds it.
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final int _cursorIndexOfEditable = _cursor.getColumnIndexOrThrow("editable");
      final int _cursorIndexOfScannable = _cursor.getColumnIndexOrThrow("scannable");
      final List<KeyValuePair> _result = new ArrayList<KeyValuePair>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final KeyValuePair _item;
        final String _tmpKey;
        _tmpKey = _cursor.getString(_cursorIndexOfKey);
        final AttributeId _tmpAttributeId;
        final Integer _tmp_1;
        // Unlike getItemIds, which builds ids directly, this path reads the id as a nullable
        // Integer and wraps it through Converters.attribute.
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_1);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        final boolean _tmpEditable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEditable);
        _tmpEditable = _tmp_2 != 0;
        final boolean _tmpScannable;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfScannable);
        _tmpScannable = _tmp_3 != 0;
        // KeyValuePair takes all five values through its constructor. The argument order is name,
        // id, value, editable and scannable.
        _item = new KeyValuePair(_tmpKey,_tmpAttributeId,_tmpValue,_tmpEditable,_tmpScannable);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds items by attribute name rather than by id. The join maps attributeName to attributeId,
   * and value must equal val under =, so no wildcards apply. DISTINCT and ORDER BY return each
   * item once, in ascending order. A null attr or val binds NULL, and NULL = NULL is not true in
   * SQL, so the result is then empty.
   */
  @Override
  public List<ItemId> findItems(String attr, String val) {
    final String _sql = "SELECT DISTINCT itemId FROM RecentData JOIN Attribute ON RecentData.attributeId=Attribute.attributeId WHERE attributeName=? AND value=? ORDER BY itemId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (attr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, attr);
    }
    // Arguments are bound by position, so _argIndex follows the order of the ? marks in the SQL:
    // the attribute name at 1 and the value at 2.
    _argIndex = 2;
    if (val == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, val);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("itemId");
      final List<ItemId> _result = new ArrayList<ItemId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemId _item;
        _item = new ItemId();
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The same search by attribute id. It skips the join to Attribute, so it also finds rows whose
   * attribute has been removed. There is no ORDER BY, so the item order is whatever SQLite yields,
   * unlike the name-based overload.
   */
  @Override
  public List<ItemId> findItems(AttributeId attr, String val) {
    final String _sql = "SELECT DISTINCT itemId FROM RecentData WHERE attributeId=? AND value=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = Converters.attributeId(attr);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (val == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, val);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("itemId");
      final List<ItemId> _result = new ArrayList<ItemId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemId _item;
        _item = new ItemId();
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * The LEFT JOIN keeps every BaseData row, and rows of items with no ItemUpdate get NULL in
   * ItemUpdate.state and pass the WHERE clause. An item with BaseData rows and one ItemUpdate of
   * state 0 is excluded, because 0 is not NULL. DISTINCT returns each qualifying item once.
   */
  @Override
  public List<ItemId> findItemsWithoutStatus() {
    final String _sql = "SELECT DISTINCT BaseData.itemId FROM BaseData LEFT JOIN ItemUpdate ON BaseData.itemId=ItemUpdate.itemId WHERE ItemUpdate.state IS NULL";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The SQL selects BaseData.itemId, and the cursor reports that column as itemId, which is
      // the name looked up here.
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("itemId");
      final List<ItemId> _result = new ArrayList<ItemId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemId _item;
        _item = new ItemId();
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same SQL as findItems(AttributeId, String). It matches value exactly and returns each
   * matching item once, in no set order.
   */
  @Override
  public List<ItemId> findItemsPropertyExactValue(AttributeId attr, String val) {
    final String _sql = "SELECT DISTINCT itemId FROM RecentData WHERE attributeId=? AND value=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = Converters.attributeId(attr);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (val == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, val);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("itemId");
      final List<ItemId> _result = new ArrayList<ItemId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemId _item;
        _item = new ItemId();
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches value against val as a LIKE pattern, so the caller supplies any wildcards: "12%" finds
   * values that start with 12, and "12" alone behaves like equality. SQLite's LIKE ignores case
   * for ASCII letters by default, so "ab%" also matches "AB1".
   */
  @Override
  public List<ItemId> findItemsPropertyLikeValue(AttributeId attr, String val) {
    final String _sql = "SELECT DISTINCT itemId FROM RecentData WHERE attributeId=? AND value LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = Converters.attributeId(attr);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (val == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, val);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("itemId");
      final List<ItemId> _result = new ArrayList<ItemId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemId _item;
        _item = new ItemId();
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Searches the values of every attribute for an exact match. An item that matches in two
   * attributes still appears once because of DISTINCT, and the order of the results is not
   * defined.
   */
  @Override
  public List<ItemId> findItemsExactValue(String val) {
    final String _sql = "SELECT DISTINCT itemId FROM RecentData WHERE value=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (val == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, val);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("itemId");
      final List<ItemId> _result = new ArrayList<ItemId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemId _item;
        _item = new ItemId();
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * A LIKE search across all attributes. With val "%7%", any value containing 7 matches, and any %
   * or _ inside val also acts as a wildcard. A null val binds NULL and matches nothing.
   */
  @Override
  public List<ItemId> findItemsLikeyValue(String val) {
    final String _sql = "SELECT DISTINCT itemId FROM RecentData WHERE value LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (val == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, val);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("itemId");
      final List<ItemId> _result = new ArrayList<ItemId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemId _item;
        _item = new ItemId();
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Collects the distinct values stored under one attribute name, sorted by value. Numbers stored
   * as text sort character by character, so "10" comes before "9".
   */
  @Override
  public List<String> getValues(String attr) {
    final String _sql = "SELECT DISTINCT value FROM RecentData JOIN Attribute ON RecentData.attributeId=Attribute.attributeId WHERE attributeName=? ORDER BY value";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (attr == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, attr);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only column selected. A stored NULL value comes back as a null entry,
        // and DISTINCT keeps only one of them.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Uses the same filter as findItemsPropertyExactValue with the placeholders in the other order,
   * so here the value is bound at 1 and the attribute id at 2.
   */
  @Override
  public List<ItemId> findAny(String value, AttributeId attributeId) {
    final String _sql = "SELECT DISTINCT itemId FROM RecentData WHERE value=? AND attributeId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (value == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value);
    }
    _argIndex = 2;
    final Integer _tmp;
    _tmp = Converters.attributeId(attributeId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("itemId");
      final List<ItemId> _result = new ArrayList<ItemId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemId _item;
        _item = new ItemId();
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the same SQL as findItemsExactValue: it returns the items with any attribute equal to
   * value, each once, in no set order.
   */
  @Override
  public List<ItemId> findAny(String value) {
    final String _sql = "SELECT DISTINCT itemId FROM RecentData WHERE value=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (value == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("itemId");
      final List<ItemId> _result = new ArrayList<ItemId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemId _item;
        _item = new ItemId();
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Takes the four attributes with the lowest rank. With ranks 5, 1, 3, 2 and 4, it returns the
   * ids for ranks 1, 2, 3 and 4. Fewer than four Attribute rows give a shorter list, and SQLite
   * settles ties at the cutoff.
   */
  @Override
  public List<AttributeId> getTopAttributes() {
    final String _sql = "SELECT attributeId FROM Attribute ORDER BY rank LIMIT 4";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("attributeId");
      final List<AttributeId> _result = new ArrayList<AttributeId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttributeId _item;
        // The AttributeId is built directly with value set from the column, in the same way
        // getItemIds builds ItemId.
        _item = new AttributeId();
        final int _tmpValue;
        _tmpValue = _cursor.getInt(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the value of the first matching RecentData row, or null when there is none. Without
   * ORDER BY, an item with two rows for the same attribute may return either value. A stored NULL
   * also comes back as null, so a null result does not tell the two cases apart.
   */
  @Override
  public String getItemField(ItemId itemId, AttributeId attributeId) {
    final String _sql = "SELECT value FROM RecentData WHERE itemId=? AND attributeId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.itemId(itemId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Integer _tmp_1;
    _tmp_1 = Converters.attributeId(attributeId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final String _result;
      // moveToFirst returns false on an empty result, which is how the method falls through to
      // null instead of reading a row that does not exist.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds the newest value written for this item and attribute by an AttributeUpdate, ordered by
   * the origintime of the joined ItemUpdate. The item filter uses ItemUpdate.itemId. attributeId
   * needs no prefix because only AttributeUpdate has it, while itemId exists in both tables. The
   * list has at most one element and is empty when no update touched the attribute.
   */
  @Override
  public List<String> getItemFieldUpdate(ItemId itemId, AttributeId attributeId) {
    final String _sql = "SELECT value FROM AttributeUpdate JOIN ItemUpdate ON AttributeUpdate.ItemUpdateId=ItemUpdate.localItemUpdateId WHERE ItemUpdate.itemId=? AND attributeId=? ORDER BY origintime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.itemId(itemId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Integer _tmp_1;
    _tmp_1 = Converters.attributeId(attributeId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all attributes sorted by rank in ascending order, mapped field by field in the same
   * way as attributes(). Attributes that share a rank appear in an order SQLite chooses.
   */
  @Override
  public List<Attribute> getAttributes() {
    final String _sql = "SELECT * FROM Attribute ORDER BY rank";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfAttributeName = _cursor.getColumnIndexOrThrow("attributeName");
      final int _cursorIndexOfRank = _cursor.getColumnIndexOrThrow("rank");
      final int _cursorIndexOfScannable = _cursor.getColumnIndexOrThrow("scannable");
      final int _cursorIndexOfAlwaysShow = _cursor.getColumnIndexOrThrow("alwaysShow");
      final int _cursorIndexOfEditable = _cursor.getColumnIndexOrThrow("editable");
      final List<Attribute> _result = new ArrayList<Attribute>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attribute _item;
        final String _tmpAttributeName;
        _tmpAttributeName = _cursor.getString(_cursorIndexOfAttributeName);
        _item = new Attribute(_tmpAttributeName);
        final int _tmpAttributeId;
        _tmpAttributeId = _cursor.getInt(_cursorIndexOfAttributeId);
        _item.attributeId = _tmpAttributeId;
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        _item.rank = _tmpRank;
        final boolean _tmpScannable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfScannable);
        _tmpScannable = _tmp != 0;
        _item.scannable = _tmpScannable;
        final boolean _tmpAlwaysShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_1 != 0;
        _item.alwaysShow = _tmpAlwaysShow;
        final boolean _tmpEditable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEditable);
        _tmpEditable = _tmp_2 != 0;
        _item.editable = _tmpEditable;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a list because the query does not assume that names are unique. An unknown or null
   * name gives an empty list, and two attributes with the same name give both ids.
   */
  @Override
  public List<AttributeId> getAttributeIdOf(String attributeName) {
    final String _sql = "SELECT attributeId FROM Attribute WHERE attributeName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (attributeName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, attributeName);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("attributeId");
      final List<AttributeId> _result = new ArrayList<AttributeId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttributeId _item;
        _item = new AttributeId();
        final int _tmpValue;
        _tmpValue = _cursor.getInt(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * rank is a primitive and is bound directly with bindLong, without Converters. Several
   * attributes may share one rank, so all of their ids are returned.
   */
  @Override
  public List<AttributeId> getAttributeIdOf(int rank) {
    final String _sql = "SELECT attributeId FROM Attribute WHERE rank = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, rank);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("attributeId");
      final List<AttributeId> _result = new ArrayList<AttributeId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttributeId _item;
        _item = new AttributeId();
        final int _tmpValue;
        _tmpValue = _cursor.getInt(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps only the first row, and returns null when the id has no Attribute row. The field mapping
   * matches the list readers, flags included.
   */
  @Override
  public Attribute getAttribute(AttributeId attributeId) {
    final String _sql = "SELECT * FROM Attribute WHERE attributeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = Converters.attributeId(attributeId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfAttributeName = _cursor.getColumnIndexOrThrow("attributeName");
      final int _cursorIndexOfRank = _cursor.getColumnIndexOrThrow("rank");
      final int _cursorIndexOfScannable = _cursor.getColumnIndexOrThrow("scannable");
      final int _cursorIndexOfAlwaysShow = _cursor.getColumnIndexOrThrow("alwaysShow");
      final int _cursorIndexOfEditable = _cursor.getColumnIndexOrThrow("editable");
      final Attribute _result;
      // Only the first row is read. Since attributeId is matched by equality, a primary-key column
      // gives at most one row here.
      if(_cursor.moveToFirst()) {
        final String _tmpAttributeName;
        _tmpAttributeName = _cursor.getString(_cursorIndexOfAttributeName);
        _result = new Attribute(_tmpAttributeName);
        final int _tmpAttributeId;
        _tmpAttributeId = _cursor.getInt(_cursorIndexOfAttributeId);
        _result.attributeId = _tmpAttributeId;
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        _result.rank = _tmpRank;
        final boolean _tmpScannable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfScannable);
        _tmpScannable = _tmp_1 != 0;
        _result.scannable = _tmpScannable;
        final boolean _tmpAlwaysShow;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_2 != 0;
        _result.alwaysShow = _tmpAlwaysShow;
        final boolean _tmpEditable;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfEditable);
        _tmpEditable = _tmp_3 != 0;
        _result.editable = _tmpEditable;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns full RecentData rows for one attribute of one item, keys included, so the caller can
   * pass one to updateRecentData. The attribute is bound first and the item second, the reverse of
   * getItemField.
   */
  @Override
  public List<RecentData> findData(AttributeId attributeId, ItemId itemId) {
    final String _sql = "SELECT * FROM RecentData WHERE attributeId=? AND itemId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = Converters.attributeId(attributeId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = Converters.itemId(itemId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("dataId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<RecentData> _result = new ArrayList<RecentData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentData _item;
        // RecentData has a no-argument constructor, so the key, both ids and the value are all
        // assigned from their columns after construction.
        _item = new RecentData();
        final int _tmpDataId;
        _tmpDataId = _cursor.getInt(_cursorIndexOfDataId);
        _item.dataId = _tmpDataId;
        final ItemId _tmpItemId;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_2);
        _item.itemId = _tmpItemId;
        final AttributeId _tmpAttributeId;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_3);
        _item.attributeId = _tmpAttributeId;
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds this item's updates of one attribute whose item update originated strictly after time,
   * so an update at exactly that time is left out. With updates at 100, 200 and 300 and a time of
   * 200, only the update at 300 is returned. The results have no ORDER BY.
   */
  @Override
  public List<AttributeUpdate> findUpdateNewerThen(AttributeId attributeId, ItemId itemId,
      Date time) {
    final String _sql = "SELECT updateId,AttributeUpdate.itemId,AttributeUpdate.ItemUpdateId,attributeId,value FROM AttributeUpdate JOIN ItemUpdate ON AttributeUpdate.ItemUpdateId=ItemUpdate.localItemUpdateId WHERE AttributeUpdate.attributeId=? AND AttributeUpdate.itemId=? AND ItemUpdate.origintime>?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = Converters.attributeId(attributeId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = Converters.itemId(itemId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    // The third parameter goes through Converters.dateToTimestamp, the same conversion the
    // ItemUpdate insert uses for origintime, so both sides of the comparison are in one unit.
    _argIndex = 3;
    final Long _tmp_2;
    _tmp_2 = Converters.dateToTimestamp(time);
    if (_tmp_2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_2);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUpdateId = _cursor.getColumnIndexOrThrow("updateId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      // AttributeUpdate's own updateId is kept here, unlike in the queries that select 0 as
      // updateId, so these results can be passed to updateAttributeUpdates.
      final int _cursorIndexOfItemUpdateId = _cursor.getColumnIndexOrThrow("itemUpdateId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<AttributeUpdate> _result = new ArrayList<AttributeUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttributeUpdate _item;
        final ItemId _tmpItemId;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_3);
        final AttributeId _tmpAttributeId;
        final Integer _tmp_4;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_4);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        // AttributeUpdate's constructor takes the item, the attribute and the value. updateId and
        // itemUpdateId are assigned afterwards from their columns.
        _item = new AttributeUpdate(_tmpItemId,_tmpAttributeId,_tmpValue);
        final int _tmpUpdateId;
        _tmpUpdateId = _cursor.getInt(_cursorIndexOfUpdateId);
        _item.updateId = _tmpUpdateId;
        final long _tmpItemUpdateId;
        _tmpItemUpdateId = _cursor.getLong(_cursorIndexOfItemUpdateId);
        _item.itemUpdateId = _tmpItemUpdateId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Filters on localtime rather than origintime, with a strict greater-than, and returns full
   * ItemUpdate rows in no set order. The table name is written in lower case, which SQLite accepts
   * because it matches table names without regard to case.
   */
  @Override
  public List<ItemUpdate> findItemUpdatesNewerThen(Date date) {
    final String _sql = "SELECT * FROM itemupdate WHERE localtime > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.dateToTimestamp(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalItemUpdateId = _cursor.getColumnIndexOrThrow("localItemUpdateId");
      final int _cursorIndexOfRemoteItemUpdateId = _cursor.getColumnIndexOrThrow("remoteItemUpdateId");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfOrigintime = _cursor.getColumnIndexOrThrow("origintime");
      final int _cursorIndexOfLocaltime = _cursor.getColumnIndexOrThrow("localtime");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final List<ItemUpdate> _result = new ArrayList<ItemUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemUpdate _item;
        // ItemUpdate is built with its no-argument constructor, and every field, the key included,
        // is then filled from its column.
        _item = new ItemUpdate();
        final long _tmpLocalItemUpdateId;
        _tmpLocalItemUpdateId = _cursor.getLong(_cursorIndexOfLocalItemUpdateId);
        _item.localItemUpdateId = _tmpLocalItemUpdateId;
        final int _tmpRemoteItemUpdateId;
        _tmpRemoteItemUpdateId = _cursor.getInt(_cursorIndexOfRemoteItemUpdateId);
        _item.remoteItemUpdateId = _tmpRemoteItemUpdateId;
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item.user = _tmpUser;
        final Date _tmpOrigintime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOrigintime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfOrigintime);
        }
        // NULL timestamps reach Converters.fromTimestamp as null rather than as 0, so a missing
        // time is not confused with a stored zero.
        _tmpOrigintime = Converters.fromTimestamp(_tmp_1);
        _item.origintime = _tmpOrigintime;
        final Date _tmpLocaltime;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLocaltime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLocaltime);
        }
        _tmpLocaltime = Converters.fromTimestamp(_tmp_2);
        _item.localtime = _tmpLocaltime;
        final ItemId _tmpItemId;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_3);
        _item.itemId = _tmpItemId;
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.state = _tmpState;
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.comment = _tmpComment;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every BaseData row into RecentData objects, dataId included. Passing them to
   * insertRecentData keeps those non-zero dataIds, so the RecentData rows share keys with the
   * BaseData rows they came from. A second insert of the same list aborts on the duplicate keys.
   */
  @Override
  public List<RecentData> getAllBaseDataAsRecentData() {
    final String _sql = "SELECT * FROM BaseData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("dataId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<RecentData> _result = new ArrayList<RecentData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentData _item;
        // A RecentData object is filled from BaseData's columns. This works because the two tables
        // have the same four columns under the same names.
        _item = new RecentData();
        final int _tmpDataId;
        _tmpDataId = _cursor.getInt(_cursorIndexOfDataId);
        _item.dataId = _tmpDataId;
        final ItemId _tmpItemId;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp);
        _item.itemId = _tmpItemId;
        final AttributeId _tmpAttributeId;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_1);
        _item.attributeId = _tmpAttributeId;
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads AttributeUpdate on its own, without a join, and selects the rows whose itemUpdateId
   * equals the given local item update id. Each row keeps its real updateId.
   */
  @Override
  public List<AttributeUpdate> findAttributeUpdatesOf(long itemUpdateId) {
    final String _sql = "SELECT * FROM AttributeUpdate WHERE itemUpdateId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemUpdateId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUpdateId = _cursor.getColumnIndexOrThrow("updateId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfItemUpdateId = _cursor.getColumnIndexOrThrow("itemUpdateId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<AttributeUpdate> _result = new ArrayList<AttributeUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttributeUpdate _item;
        final ItemId _tmpItemId;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp);
        final AttributeId _tmpAttributeId;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_1);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item = new AttributeUpdate(_tmpItemId,_tmpAttributeId,_tmpValue);
        final int _tmpUpdateId;
        _tmpUpdateId = _cursor.getInt(_cursorIndexOfUpdateId);
        _item.updateId = _tmpUpdateId;
        final long _tmpItemUpdateId;
        _tmpItemUpdateId = _cursor.getLong(_cursorIndexOfItemUpdateId);
        _item.itemUpdateId = _tmpItemUpdateId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<AttributeUpdate> getAttributeUpdateSince(Date date) {
    // updateId is selected as the constant 0, so every returned AttributeUpdate has updateId 0.
    // Passing them to insertUpdate therefore gets fresh keys through nullif. Only rows whose
    // ItemUpdate localtime is strictly later than date are returned, oldest origintime first. A
    // null date compares against NULL and returns nothing.
    final String _sql = "SELECT 0 as updateId,AttributeUpdate.itemId,AttributeUpdate.ItemUpdateId,attributeId,value FROM AttributeUpdate JOIN ItemUpdate ON AttributeUpdate.ItemUpdateId=ItemUpdate.localItemUpdateId WHERE localtime > ? ORDER BY origintime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.dateToTimestamp(date);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUpdateId = _cursor.getColumnIndexOrThrow("updateId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfItemUpdateId = _cursor.getColumnIndexOrThrow("itemUpdateId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<AttributeUpdate> _result = new ArrayList<AttributeUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttributeUpdate _item;
        final ItemId _tmpItemId;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_1);
        final AttributeId _tmpAttributeId;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_2);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item = new AttributeUpdate(_tmpItemId,_tmpAttributeId,_tmpValue);
        final int _tmpUpdateId;
        _tmpUpdateId = _cursor.getInt(_cursorIndexOfUpdateId);
        _item.updateId = _tmpUpdateId;
        final long _tmpItemUpdateId;
        _tmpItemUpdateId = _cursor.getLong(_cursorIndexOfItemUpdateId);
        _item.itemUpdateId = _tmpItemUpdateId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every attribute update whose ItemUpdate still exists, oldest origintime first. As in
   * getAttributeUpdateSince, updateId is selected as 0, so the objects carry no stored key and
   * there is no date filter here.
   */
  @Override
  public List<AttributeUpdate> getAttributeUpdates() {
    final String _sql = "SELECT 0 as updateId,AttributeUpdate.itemId,AttributeUpdate.ItemUpdateId,attributeId,value FROM AttributeUpdate JOIN ItemUpdate ON AttributeUpdate.ItemUpdateId=ItemUpdate.localItemUpdateId ORDER BY origintime ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUpdateId = _cursor.getColumnIndexOrThrow("updateId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfItemUpdateId = _cursor.getColumnIndexOrThrow("itemUpdateId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<AttributeUpdate> _result = new ArrayList<AttributeUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttributeUpdate _item;
        final ItemId _tmpItemId;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp);
        final AttributeId _tmpAttributeId;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_1);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item = new AttributeUpdate(_tmpItemId,_tmpAttributeId,_tmpValue);
        final int _tmpUpdateId;
        _tmpUpdateId = _cursor.getInt(_cursorIndexOfUpdateId);
        _item.updateId = _tmpUpdateId;
        final long _tmpItemUpdateId;
        _tmpItemUpdateId = _cursor.getLong(_cursorIndexOfItemUpdateId);
        _item.itemUpdateId = _tmpItemUpdateId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the newest update of one attribute for one item, judged by the origintime of the
   * joined ItemUpdate, or null when there is none. Unlike getItemFieldUpdate, the item filter uses
   * AttributeUpdate.itemId, so the two results differ when an AttributeUpdate's itemId is not that
   * of its ItemUpdate.
   */
  @Override
  public AttributeUpdate mostRecentUpdate(ItemId itemId, AttributeId attributeId) {
    final String _sql = "SELECT 0 as updateId,AttributeUpdate.itemId,AttributeUpdate.ItemUpdateId,attributeId,value FROM AttributeUpdate JOIN ItemUpdate ON AttributeUpdate.ItemUpdateId=ItemUpdate.localItemUpdateId WHERE AttributeUpdate.itemId=? AND attributeId=? ORDER BY ItemUpdate.origintime DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.itemId(itemId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Integer _tmp_1;
    _tmp_1 = Converters.attributeId(attributeId);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUpdateId = _cursor.getColumnIndexOrThrow("updateId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfItemUpdateId = _cursor.getColumnIndexOrThrow("itemUpdateId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final AttributeUpdate _result;
      // LIMIT 1 leaves at most one row, so moveToFirst either maps that row or leads to the null
      // branch.
      if(_cursor.moveToFirst()) {
        final ItemId _tmpItemId;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_2);
        final AttributeId _tmpAttributeId;
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_3);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _result = new AttributeUpdate(_tmpItemId,_tmpAttributeId,_tmpValue);
        final int _tmpUpdateId;
        _tmpUpdateId = _cursor.getInt(_cursorIndexOfUpdateId);
        _result.updateId = _tmpUpdateId;
        final long _tmpItemUpdateId;
        _tmpItemUpdateId = _cursor.getLong(_cursorIndexOfItemUpdateId);
        _result.itemUpdateId = _tmpItemUpdateId;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps a remote update id to the local keys that carry it. The list is empty when the remote id
   * is unknown, and it holds several keys when more than one row shares that remote id, which
   * itemUpdateWithThisRemoteIdCount also reports.
   */
  @Override
  public List<Long> getLocalItemUpdateId(long remoteItemUpdateId) {
    final String _sql = "SELECT localItemUpdateId FROM ItemUpdate WHERE remoteItemUpdateId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remoteItemUpdateId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // The value is read as a nullable Long, so a NULL localItemUpdateId would appear in the
        // list as null rather than as 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages through Attribute by id, 20 rows at a time: pass 0 for the first page, then the
   * attributeId of the last row received. With ids 1 to 45, a last of 0 gives 1 to 20, a last of
   * 20 gives 21 to 40, a last of 40 gives 41 to 45, and a last of 45 gives an empty list that ends
   * the paging.
   */
  @Override
  public List<Attribute> getAttributes(int last) {
    final String _sql = "SELECT * FROM Attribute WHERE attributeId > ? ORDER BY attributeId ASC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, last);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfAttributeName = _cursor.getColumnIndexOrThrow("attributeName");
      final int _cursorIndexOfRank = _cursor.getColumnIndexOrThrow("rank");
      final int _cursorIndexOfScannable = _cursor.getColumnIndexOrThrow("scannable");
      final int _cursorIndexOfAlwaysShow = _cursor.getColumnIndexOrThrow("alwaysShow");
      final int _cursorIndexOfEditable = _cursor.getColumnIndexOrThrow("editable");
      final List<Attribute> _result = new ArrayList<Attribute>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Attribute _item;
        final String _tmpAttributeName;
        _tmpAttributeName = _cursor.getString(_cursorIndexOfAttributeName);
        _item = new Attribute(_tmpAttributeName);
        final int _tmpAttributeId;
        _tmpAttributeId = _cursor.getInt(_cursorIndexOfAttributeId);
        _item.attributeId = _tmpAttributeId;
        final int _tmpRank;
        _tmpRank = _cursor.getInt(_cursorIndexOfRank);
        _item.rank = _tmpRank;
        final boolean _tmpScannable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfScannable);
        _tmpScannable = _tmp != 0;
        _item.scannable = _tmpScannable;
        final boolean _tmpAlwaysShow;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfAlwaysShow);
        _tmpAlwaysShow = _tmp_1 != 0;
        _item.alwaysShow = _tmpAlwaysShow;
        final boolean _tmpEditable;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfEditable);
        _tmpEditable = _tmp_2 != 0;
        _item.editable = _tmpEditable;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages through BaseData by dataId, 20 rows per call, keyed on the last dataId already seen.
   * Rows added or deleted below that key between calls do not shift the later pages, because no
   * OFFSET is used.
   */
  @Override
  public List<BaseData> getBaseData(int last) {
    final String _sql = "SELECT * FROM BaseData WHERE dataId > ? ORDER BY dataId ASC LIMIT 20";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, last);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("dataId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<BaseData> _result = new ArrayList<BaseData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BaseData _item;
        final ItemId _tmpItemId;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp);
        final AttributeId _tmpAttributeId;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_1);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        // BaseData is constructed from the item, the attribute and the value, and its dataId is
        // assigned afterwards. This lets the caller pass the last element's dataId as the next
        // last.
        _item = new BaseData(_tmpItemId,_tmpAttributeId,_tmpValue);
        final int _tmpDataId;
        _tmpDataId = _cursor.getInt(_cursorIndexOfDataId);
        _item.dataId = _tmpDataId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unlike findItemUpdatesNewerThen, this compares origintime, and it binds the int directly
   * instead of passing a Date through Converters.dateToTimestamp. date must therefore already be
   * in the unit stored in origintime.
   */
  @Override
  public List<ItemUpdate> getItemUpdatesNewerThen(int date) {
    final String _sql = "SELECT * FROM ItemUpdate WHERE origintime > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, date);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalItemUpdateId = _cursor.getColumnIndexOrThrow("localItemUpdateId");
      final int _cursorIndexOfRemoteItemUpdateId = _cursor.getColumnIndexOrThrow("remoteItemUpdateId");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfOrigintime = _cursor.getColumnIndexOrThrow("origintime");
      final int _cursorIndexOfLocaltime = _cursor.getColumnIndexOrThrow("localtime");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final List<ItemUpdate> _result = new ArrayList<ItemUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemUpdate _item;
        _item = new ItemUpdate();
        final long _tmpLocalItemUpdateId;
        _tmpLocalItemUpdateId = _cursor.getLong(_cursorIndexOfLocalItemUpdateId);
        _item.localItemUpdateId = _tmpLocalItemUpdateId;
        final int _tmpRemoteItemUpdateId;
        _tmpRemoteItemUpdateId = _cursor.getInt(_cursorIndexOfRemoteItemUpdateId);
        _item.remoteItemUpdateId = _tmpRemoteItemUpdateId;
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item.user = _tmpUser;
        final Date _tmpOrigintime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfOrigintime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfOrigintime);
        }
        _tmpOrigintime = Converters.fromTimestamp(_tmp);
        _item.origintime = _tmpOrigintime;
        final Date _tmpLocaltime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLocaltime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLocaltime);
        }
        _tmpLocaltime = Converters.fromTimestamp(_tmp_1);
        _item.localtime = _tmpLocaltime;
        final ItemId _tmpItemId;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_2);
        _item.itemId = _tmpItemId;
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.state = _tmpState;
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.comment = _tmpComment;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all ItemUpdate rows, oldest origintime first. Rows with a NULL origintime sort before
   * all others, because SQLite puts NULL first in ascending order.
   */
  @Override
  public List<ItemUpdate> getItemUpdates() {
    final String _sql = "SELECT * FROM ItemUpdate ORDER BY origintime asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalItemUpdateId = _cursor.getColumnIndexOrThrow("localItemUpdateId");
      final int _cursorIndexOfRemoteItemUpdateId = _cursor.getColumnIndexOrThrow("remoteItemUpdateId");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfOrigintime = _cursor.getColumnIndexOrThrow("origintime");
      final int _cursorIndexOfLocaltime = _cursor.getColumnIndexOrThrow("localtime");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final List<ItemUpdate> _result = new ArrayList<ItemUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemUpdate _item;
        _item = new ItemUpdate();
        final long _tmpLocalItemUpdateId;
        _tmpLocalItemUpdateId = _cursor.getLong(_cursorIndexOfLocalItemUpdateId);
        _item.localItemUpdateId = _tmpLocalItemUpdateId;
        final int _tmpRemoteItemUpdateId;
        _tmpRemoteItemUpdateId = _cursor.getInt(_cursorIndexOfRemoteItemUpdateId);
        _item.remoteItemUpdateId = _tmpRemoteItemUpdateId;
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item.user = _tmpUser;
        final Date _tmpOrigintime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfOrigintime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfOrigintime);
        }
        _tmpOrigintime = Converters.fromTimestamp(_tmp);
        _item.origintime = _tmpOrigintime;
        final Date _tmpLocaltime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLocaltime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLocaltime);
        }
        _tmpLocaltime = Converters.fromTimestamp(_tmp_1);
        _item.localtime = _tmpLocaltime;
        final ItemId _tmpItemId;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_2);
        _item.itemId = _tmpItemId;
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.state = _tmpState;
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.comment = _tmpComment;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the same rows as findAttributeUpdatesOf, selected through the same itemUpdateId column
   * written with its table prefix. Each object keeps its stored updateId.
   */
  @Override
  public List<AttributeUpdate> getAttributeUpdate(long itemUpdateId) {
    final String _sql = "SELECT * FROM AttributeUpdate WHERE AttributeUpdate.ItemUpdateId=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemUpdateId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfUpdateId = _cursor.getColumnIndexOrThrow("updateId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfItemUpdateId = _cursor.getColumnIndexOrThrow("itemUpdateId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<AttributeUpdate> _result = new ArrayList<AttributeUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AttributeUpdate _item;
        final ItemId _tmpItemId;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp);
        final AttributeId _tmpAttributeId;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_1);
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item = new AttributeUpdate(_tmpItemId,_tmpAttributeId,_tmpValue);
        final int _tmpUpdateId;
        _tmpUpdateId = _cursor.getInt(_cursorIndexOfUpdateId);
        _item.updateId = _tmpUpdateId;
        final long _tmpItemUpdateId;
        _tmpItemUpdateId = _cursor.getLong(_cursorIndexOfItemUpdateId);
        _item.itemUpdateId = _tmpItemUpdateId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns 1 when no ItemUpdate has the remote id and 0 when at least one has it. The CASE query
   * has no FROM clause at its top level, so it always yields exactly one row.
   */
  @Override
  public int itemUpdateWithThisRemoteIdIsMissing(int remoteItemUpdateId) {
    final String _sql = "SELECT CASE WHEN NOT EXISTS (SELECT * FROM ItemUpdate WHERE remoteItemUpdateId= ?) THEN 1 ELSE 0 END";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remoteItemUpdateId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      // The single CASE row makes moveToFirst succeed, so getInt reads that 1 or 0. The else
      // branch only guards against an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * COUNT(*) always yields one row, so the result is the number of ItemUpdate rows with that
   * remote id, 0 included. A result of 2 means the remote id is stored twice.
   */
  @Override
  public int itemUpdateWithThisRemoteIdCount(long remoteItemUpdateId) {
    final String _sql = "SELECT COUNT(*) FROM ItemUpdate WHERE remoteItemUpdateId= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, remoteItemUpdateId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Selects the ItemUpdate rows whose remoteItemUpdateId is exactly -1, the value an insert keeps
   * when the caller sets it, in no set order. A later updateItemUpdates call that writes another
   * remote id removes a row from this result.
   */
  @Override
  public List<ItemUpdate> findNewItemUpdates() {
    final String _sql = "SELECT * FROM ItemUpdate WHERE remoteItemUpdateId=-1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalItemUpdateId = _cursor.getColumnIndexOrThrow("localItemUpdateId");
      final int _cursorIndexOfRemoteItemUpdateId = _cursor.getColumnIndexOrThrow("remoteItemUpdateId");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfOrigintime = _cursor.getColumnIndexOrThrow("origintime");
      final int _cursorIndexOfLocaltime = _cursor.getColumnIndexOrThrow("localtime");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final List<ItemUpdate> _result = new ArrayList<ItemUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemUpdate _item;
        _item = new ItemUpdate();
        final long _tmpLocalItemUpdateId;
        _tmpLocalItemUpdateId = _cursor.getLong(_cursorIndexOfLocalItemUpdateId);
        _item.localItemUpdateId = _tmpLocalItemUpdateId;
        final int _tmpRemoteItemUpdateId;
        _tmpRemoteItemUpdateId = _cursor.getInt(_cursorIndexOfRemoteItemUpdateId);
        _item.remoteItemUpdateId = _tmpRemoteItemUpdateId;
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item.user = _tmpUser;
        final Date _tmpOrigintime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfOrigintime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfOrigintime);
        }
        _tmpOrigintime = Converters.fromTimestamp(_tmp);
        _item.origintime = _tmpOrigintime;
        final Date _tmpLocaltime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfLocaltime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfLocaltime);
        }
        _tmpLocaltime = Converters.fromTimestamp(_tmp_1);
        _item.localtime = _tmpLocaltime;
        final ItemId _tmpItemId;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_2);
        _item.itemId = _tmpItemId;
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.state = _tmpState;
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.comment = _tmpComment;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts RecentData rows whose attribute and value match exactly, not distinct items: an item
   * that holds the value twice under the same attribute counts 2. A null value binds NULL and
   * counts 0.
   */
  @Override
  public int itemWithPropertyCount(AttributeId attributeId, String value) {
    final String _sql = "SELECT COUNT(*) FROM RecentData WHERE attributeId=? AND value=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = Converters.attributeId(attributeId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (value == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every RecentData row, keys included, in no set order, mapped in the same way as
   * findData but without any filter.
   */
  @Override
  public List<RecentData> getAllRecentData() {
    final String _sql = "SELECT * FROM RecentData";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("dataId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<RecentData> _result = new ArrayList<RecentData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentData _item;
        _item = new RecentData();
        final int _tmpDataId;
        _tmpDataId = _cursor.getInt(_cursorIndexOfDataId);
        _item.dataId = _tmpDataId;
        final ItemId _tmpItemId;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp);
        _item.itemId = _tmpItemId;
        final AttributeId _tmpAttributeId;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_1);
        _item.attributeId = _tmpAttributeId;
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one item's updates newest first, by origintime. getItemUpdatesOf returns the same rows
   * oldest first, so the first element here is the latest state.
   */
  @Override
  public List<ItemUpdate> getItemUpdatesOfItem(ItemId id) {
    final String _sql = "SELECT * FROM ItemUpdate WHERE itemId=? ORDER BY origintime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.itemId(id);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalItemUpdateId = _cursor.getColumnIndexOrThrow("localItemUpdateId");
      final int _cursorIndexOfRemoteItemUpdateId = _cursor.getColumnIndexOrThrow("remoteItemUpdateId");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfOrigintime = _cursor.getColumnIndexOrThrow("origintime");
      final int _cursorIndexOfLocaltime = _cursor.getColumnIndexOrThrow("localtime");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final List<ItemUpdate> _result = new ArrayList<ItemUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemUpdate _item;
        _item = new ItemUpdate();
        final long _tmpLocalItemUpdateId;
        _tmpLocalItemUpdateId = _cursor.getLong(_cursorIndexOfLocalItemUpdateId);
        _item.localItemUpdateId = _tmpLocalItemUpdateId;
        final int _tmpRemoteItemUpdateId;
        _tmpRemoteItemUpdateId = _cursor.getInt(_cursorIndexOfRemoteItemUpdateId);
        _item.remoteItemUpdateId = _tmpRemoteItemUpdateId;
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item.user = _tmpUser;
        final Date _tmpOrigintime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOrigintime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfOrigintime);
        }
        _tmpOrigintime = Converters.fromTimestamp(_tmp_1);
        _item.origintime = _tmpOrigintime;
        final Date _tmpLocaltime;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLocaltime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLocaltime);
        }
        _tmpLocaltime = Converters.fromTimestamp(_tmp_2);
        _item.localtime = _tmpLocaltime;
        final ItemId _tmpItemId;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_3);
        _item.itemId = _tmpItemId;
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.state = _tmpState;
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.comment = _tmpComment;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads one item's BaseData rows as RecentData objects, dataId included, and writes nothing. A
   * copy happens only when the caller passes the list to insertRecentData, for example after
   * removeAllRecentDataOf for the same item. Without that delete, the kept dataIds make the insert
   * abort if those keys already exist in RecentData.
   */
  @Override
  public List<RecentData> copyAllBaseDataOf(ItemId itemId) {
    final String _sql = "SELECT * FROM BaseData WHERE itemId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.itemId(itemId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDataId = _cursor.getColumnIndexOrThrow("dataId");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfAttributeId = _cursor.getColumnIndexOrThrow("attributeId");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<RecentData> _result = new ArrayList<RecentData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecentData _item;
        _item = new RecentData();
        final int _tmpDataId;
        _tmpDataId = _cursor.getInt(_cursorIndexOfDataId);
        _item.dataId = _tmpDataId;
        final ItemId _tmpItemId;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_1);
        _item.itemId = _tmpItemId;
        final AttributeId _tmpAttributeId;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfAttributeId)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfAttributeId);
        }
        _tmpAttributeId = Converters.attribute(_tmp_2);
        _item.attributeId = _tmpAttributeId;
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one item's ItemUpdate rows oldest first, by origintime. The mapping is the same as in
   * getItemUpdatesOfItem, so only the order differs.
   */
  @Override
  public List<ItemUpdate> getItemUpdatesOf(ItemId itemId) {
    final String _sql = "SELECT * FROM ItemUpdate WHERE itemId=? ORDER BY origintime";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = Converters.itemId(itemId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfLocalItemUpdateId = _cursor.getColumnIndexOrThrow("localItemUpdateId");
      final int _cursorIndexOfRemoteItemUpdateId = _cursor.getColumnIndexOrThrow("remoteItemUpdateId");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfOrigintime = _cursor.getColumnIndexOrThrow("origintime");
      final int _cursorIndexOfLocaltime = _cursor.getColumnIndexOrThrow("localtime");
      final int _cursorIndexOfItemId = _cursor.getColumnIndexOrThrow("itemId");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final List<ItemUpdate> _result = new ArrayList<ItemUpdate>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ItemUpdate _item;
        _item = new ItemUpdate();
        final long _tmpLocalItemUpdateId;
        _tmpLocalItemUpdateId = _cursor.getLong(_cursorIndexOfLocalItemUpdateId);
        _item.localItemUpdateId = _tmpLocalItemUpdateId;
        final int _tmpRemoteItemUpdateId;
        _tmpRemoteItemUpdateId = _cursor.getInt(_cursorIndexOfRemoteItemUpdateId);
        _item.remoteItemUpdateId = _tmpRemoteItemUpdateId;
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item.user = _tmpUser;
        final Date _tmpOrigintime;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfOrigintime)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfOrigintime);
        }
        _tmpOrigintime = Converters.fromTimestamp(_tmp_1);
        _item.origintime = _tmpOrigintime;
        final Date _tmpLocaltime;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLocaltime)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfLocaltime);
        }
        _tmpLocaltime = Converters.fromTimestamp(_tmp_2);
        _item.localtime = _tmpLocaltime;
        final ItemId _tmpItemId;
        final Long _tmp_3;
        if (_cursor.isNull(_cursorIndexOfItemId)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(_cursorIndexOfItemId);
        }
        _tmpItemId = Converters.item(_tmp_3);
        _item.itemId = _tmpItemId;
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.state = _tmpState;
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.comment = _tmpComment;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns one row per pair of item update and attribute update through two LEFT JOINs. An
   * ItemUpdate with three AttributeUpdates gives three rows that repeat its time, user, state and
   * comment, while one with none gives a single row with a null attributeName and value. An
   * AttributeUpdate whose attribute is gone still appears, with a null attributeName. No ORDER BY
   * is applied.
   */
  @Override
  public List<UpdateInformation> getUpdateInformation() {
    final String _sql = "SELECT ItemUpdate.origintime as origintime,ItemUpdate.user as user,ItemUpdate.state as state, ItemUpdate.comment as comment,Attribute.attributeName as attributeName,value as value FROM ItemUpdate Left Join AttributeUpdate as a on ItemUpdate.localItemUpdateId=a.ItemUpdateId Left Join Attribute on a.attributeId=Attribute.attributeId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The aliases in the SQL make the cursor column names match the names looked up here. value
      // needs no prefix because AttributeUpdate is the only joined table that has a value column.
      final int _cursorIndexOfOrigintime = _cursor.getColumnIndexOrThrow("origintime");
      final int _cursorIndexOfUser = _cursor.getColumnIndexOrThrow("user");
      final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
      final int _cursorIndexOfComment = _cursor.getColumnIndexOrThrow("comment");
      final int _cursorIndexOfAttributeName = _cursor.getColumnIndexOrThrow("attributeName");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<UpdateInformation> _result = new ArrayList<UpdateInformation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UpdateInformation _item;
        // UpdateInformation has a no-argument constructor, and its six fields are filled one by
        // one. The origin time goes through Converters.fromTimestamp in the same way as in the
        // ItemUpdate readers.
        _item = new UpdateInformation();
        final Date _tmpOrigintime;
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfOrigintime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfOrigintime);
        }
        _tmpOrigintime = Converters.fromTimestamp(_tmp);
        _item.origintime = _tmpOrigintime;
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item.user = _tmpUser;
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.state = _tmpState;
        final String _tmpComment;
        _tmpComment = _cursor.getString(_cursorIndexOfComment);
        _item.comment = _tmpComment;
        final String _tmpAttributeName;
        _tmpAttributeName = _cursor.getString(_cursorIndexOfAttributeName);
        _item.attributeName = _tmpAttributeName;
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every name and value pair in UnorderedInformation, in no set order.
   * nukeUnorderedInformation is the only method here that changes this table.
   */
  @Override
  public List<UnorderedInformation> getUnorderedData() {
    final String _sql = "SELECT * FROM UnorderedInformation";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      final List<UnorderedInformation> _result = new ArrayList<UnorderedInformation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UnorderedInformation _item;
        _item = new UnorderedInformation();
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.name = _tmpName;
        final String _tmpValue;
        _tmpValue = _cursor.getString(_cursorIndexOfValue);
        _item.value = _tmpValue;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Builds IN (?, ?, ...) with one placeholder per name, so names {"A", "B"} produce "... IN
   * (?,?)" with "A" bound at 1 and "B" at 2. The statement is compiled again on each call because
   * its parameter count varies. It only ever sets editable to 1 and never back to 0, and a null
   * array throws on names.length before any SQL runs.
   */
  @Override
  public void setEditable(String[] names) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE Attribute SET editable = 1 WHERE attributeName IN (");
    final int _inputSize = names.length;
    // appendPlaceholders writes the given number of comma-separated ? marks. An empty array yields
    // IN (), which SQLite accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Each name is bound at the next index, starting from 1. A null name binds NULL, which no
    // attributeName equals, so it changes nothing.
    for (String _item : names) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Compiling and binding happen before the transaction starts, and only the execution runs
    // inside it. The transaction commits once executeUpdateDelete returns.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Follows the same pattern as setEditable for the scannable flag. Names not found in Attribute
   * are skipped without error, and the flag of every other attribute is left as it was.
   */
  @Override
  public void setScannable(String[] names) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("UPDATE Attribute SET scannable = 1 WHERE attributeName IN (");
    final int _inputSize = names.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A fresh statement is compiled from the built text, because the shared statements above have
    // a fixed parameter count and cannot serve a list of varying length.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : names) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
