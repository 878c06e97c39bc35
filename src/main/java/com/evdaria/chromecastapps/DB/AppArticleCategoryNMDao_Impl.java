/*
 * Implements AppArticleCategoryNMDao directly on the RoomDatabase. insert binds the entity's three
 * fields into a prepared INSERT inside its own transaction. findRelation binds both ids, walks the
 * cursor and copies each row into a new entity. Neither method may be called inside a suspending
 * transaction, and both block the calling thread until SQLite answers.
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

/** DAO over APP_ARTICLE_CATEGORY_NM, in the form Room generates. Every method runs on the caller's thread. */
@SuppressWarnings("unchecked")
public final class AppArticleCategoryNMDao_Impl implements AppArticleCategoryNMDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<AppArticleCategoryNM> __insertionAdapterOfAppArticleCategoryNM;

  public AppArticleCategoryNMDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Built once per DAO. The adapter compiles createQuery() and calls bind() for each entity it
    // inserts.
    this.__insertionAdapterOfAppArticleCategoryNM = new EntityInsertionAdapter<AppArticleCategoryNM>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR ABORT INTO `APP_ARTICLE_CATEGORY_NM` (`ID`,`APP_ARTICLEID`,`APP_CATEGORYID`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final AppArticleCategoryNM value) {
        // A null id binds SQL NULL, for which SQLite picks the next row id of the INTEGER PRIMARY
        // KEY.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.appArticleid == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.appArticleid);
        }
        if (value.appCategoryid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.appCategoryid);
        }
      }
    };
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The entity uses only column types Room maps itself, so no type converters are needed.
    return Collections.emptyList();
  }

  @Override
  public long insert(final AppArticleCategoryNM relation) {
    __db.assertNotSuspendingTransaction();
    // endTransaction commits only after setTransactionSuccessful. An exception from the insert
    // skips that call and rolls back, and the rowid of the new row is returned only on success.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAppArticleCategoryNM.insertAndReturnId(relation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AppArticleCategoryNM> findRelation(final Long appArticleId, final Long appCategoryId) {
    final String _sql = "SELECT * FROM APP_ARTICLE_CATEGORY_NM WHERE APP_ARTICLEID=? AND APP_CATEGORYID=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // A null id binds NULL, and NULL equals nothing in SQL, so the result is then always empty.
    if (appArticleId == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindLong(1, appArticleId);
    }
    if (appCategoryId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindLong(2, appCategoryId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws IllegalArgumentException when the result lacks the column, rather than reading a
      // wrong index.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAppArticleid = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_ARTICLEID");
      final int _cursorIndexOfAppCategoryid = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_CATEGORYID");
      // Sized from the row count so the list does not regrow while it fills.
      final List<AppArticleCategoryNM> _result = new ArrayList<AppArticleCategoryNM>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppArticleCategoryNM _item = new AppArticleCategoryNM();
        _item.id = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        _item.appArticleid = _cursor.isNull(_cursorIndexOfAppArticleid) ? null : _cursor.getLong(_cursorIndexOfAppArticleid);
        _item.appCategoryid = _cursor.isNull(_cursorIndexOfAppCategoryid) ? null : _cursor.getLong(_cursorIndexOfAppCategoryid);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement returned even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
