/*
 * Implements AppCategoryDao on the RoomDatabase. insert binds ID and NAME into a prepared INSERT
 * OR ABORT inside its own transaction and returns the new row id. findByName binds the name, reads
 * the cursor and copies each row into a new AppCategory. Both methods block the calling thread.
 */
package com.evdaria.chromecastapps.DB;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** DAO over APP_CATEGORY, in the form Room generates. Every method runs on the caller's thread. */
@SuppressWarnings("unchecked")
public final class AppCategoryDao_Impl implements AppCategoryDao {
  private final RoomDatabase __db;

  /**
   * Created once in the constructor and reused for every insert.
   */
  private final EntityInsertionAdapter<AppCategory> __insertionAdapterOfAppCategory;

  public AppCategoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppCategory = new EntityInsertionAdapter<AppCategory>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `APP_CATEGORY` (`ID`,`NAME`) VALUES (?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final AppCategory value) {
        // A null id lets SQLite assign the next row id.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public long insert(final AppCategory category) {
    __db.assertNotSuspendingTransaction();
    // Commits only when setTransactionSuccessful runs. A failing insert rolls back, and its
    // exception reaches the caller.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAppCategory.insertAndReturnId(category);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppCategory> findByName(final String name) {
    final String _sql = "SELECT * FROM APP_CATEGORY WHERE NAME=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // NAME = NULL matches nothing in SQL, so a null name always yields an empty list.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up once by name, and a missing column throws.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
      final List<AppCategory> _result = new ArrayList<AppCategory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppCategory _item = new AppCategory();
        _item.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _item.name = _cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed and released in finally, so the pooled statement is returned even when reading
      // fails.
      _cursor.close();
      _statement.release();
    }
  }
}
