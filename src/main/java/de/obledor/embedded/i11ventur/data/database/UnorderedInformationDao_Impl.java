/*
 * Stores and reads name and value string rows of the UnorderedInformation table through Room. The
 * constructor builds three reusable statements on the given database: an insert that replaces on
 * conflict, an update keyed by name, and a delete of all rows. The write methods run these
 * statements. The two read methods build a one-off query, copy each cursor row into a new object
 * or string, and return an ArrayList sized to the cursor's row count. Nothing is shared but the
 * database and these statements, so the methods need no call order.
 */
package de.obledor.embedded.i11ventur.data.database;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import de.obledor.embedded.i11ventur.data.entity.UnorderedInformation;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements UnorderedInformationDao on one RoomDatabase, in the same form as InventurDao_Impl.
 * Every write runs in its own transaction, and every read releases its cursor and query object in
 * a finally block.
 */
@SuppressWarnings("unchecked")
public class UnorderedInformationDao_Impl implements UnorderedInformationDao {
  private final RoomDatabase __db;

  /**
   * Shared by every insert call; bind fills position 1 with name and position 2 with value, in the
   * column order of the SQL.
   */
  private final EntityInsertionAdapter __insertionAdapterOfUnorderedInformation;

  /**
   * Binds name, value and name again, so each entity updates only the row that carries its own
   * name.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfUnorderedInformation;

  /**
   * One reusable DELETE statement; each acquire must be paired with a release, as
   * nukeUnorderedInformation does in its finally block.
   */
  private final SharedSQLiteStatement __preparedStmtOfNukeUnorderedInformation;

  public UnorderedInformationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUnorderedInformation = new EntityInsertionAdapter<UnorderedInformation>(__db) {
      @Override
      public String createQuery() {
        // OnConflictStrategy.REPLACE: a row whose name is already stored replaces the old row
        // instead of aborting the insert.
        return "INSERT OR REPLACE INTO `UnorderedInformation`(`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnorderedInformation value) {
        // name is NOT NULL in the table, so a null name makes the insert fail in SQLite.
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        // A null value is stored as SQL NULL and reads back as null in both query methods.
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
      }
    };
    this.__updateAdapterOfUnorderedInformation = new EntityDeletionOrUpdateAdapter<UnorderedInformation>(__db) {
      @Override
      public String createQuery() {
        // The row is found by its name, which is also written back unchanged in SET. If no row
        // has that name, nothing changes and no error is raised.
        return "UPDATE OR ABORT `UnorderedInformation` SET `name` = ?,`value` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UnorderedInformation value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
        // Same key as position 1, so the row keeps its name.
        if (value.name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.name);
        }
      }
    };
    this.__preparedStmtOfNukeUnorderedInformation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM UnorderedInformation";
        return _query;
      }
    };
  }

  @Override
  public void insertUnorderedInformation(UnorderedInformation... unorderedInformation) {
    // The whole array is inserted in one transaction: either all rows are stored or none.
    __db.beginTransaction();
    try {
      // An empty array stores nothing, and the transaction still commits.
      __insertionAdapterOfUnorderedInformation.insert(unorderedInformation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateUnorderedInformation(UnorderedInformation... unorderedInformation) {
    __db.beginTransaction();
    try {
      // Rows are matched by name. Entries whose name is not stored are skipped silently.
      __updateAdapterOfUnorderedInformation.handleMultiple(unorderedInformation);
      // If handleMultiple throws, this line is skipped and endTransaction rolls back every row
      // this call already updated.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void nukeUnorderedInformation() {
    // The statement is taken before the transaction begins and handed back only after it ends, so
    // it is held for the whole delete and returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfNukeUnorderedInformation.acquire();
    __db.beginTransaction();
    try {
      // Deletes every row; the count of deleted rows is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfNukeUnorderedInformation.release(_stmt);
    }
  }

  @Override
  public List<UnorderedInformation> getAllUnorderedInformation() {
    // There is no ORDER BY, so rows come back in unspecified order.
    final String _sql = "SELECT * FROM UnorderedInformation";
    // Zero arguments, because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once, before the loop; a missing column makes
      // getColumnIndexOrThrow throw IllegalArgumentException.
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
      // An empty table gives an empty list, never null.
      final List<UnorderedInformation> _result = new ArrayList<UnorderedInformation>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UnorderedInformation _item;
        _item = new UnorderedInformation();
        final String _tmpName;
        // getString returns null for a NULL cell, so such a field stays null in the entity.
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

  @Override
  public List<String> getUnorderedValues(String name) {
    // The list is empty when the name is absent. A stored NULL value comes back as a null
    // element, not as a missing one.
    final String _sql = "SELECT value FROM UnorderedInformation WHERE name= ?";
    // One argument slot, for the single ? in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and name = NULL is never true in SQL, so the result is then an empty
    // list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Index 0 is value, the only selected column.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
