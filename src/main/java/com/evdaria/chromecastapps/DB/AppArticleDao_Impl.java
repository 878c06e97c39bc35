/*
 * Stores and reads APP_ARTICLE rows for the AppArticle entity on an Android Room database, mapping
 * the table's 23 columns to the entity's public fields. Every read follows the same path: acquire
 * a pooled RoomSQLiteQuery, bind arguments by position, run it through DBUtil.query, look up each
 * column index by name, copy each row into a new AppArticle, then close the cursor and release the
 * query in a finally block. Writes reuse the compiled statements held in the final fields, and
 * each one runs inside its own transaction, so a failure rolls back. The RoomDatabase given to the
 * constructor is the only shared state, and every method uses it.
 */
package com.evdaria.chromecastapps.DB;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Apart from the database and the five reusable statements, the class keeps no state between
 * calls, so any method can be called any number of times and in any order. The statements are
 * compiled when they are first acquired, not when the class is built.
 */
@SuppressWarnings("unchecked")
public final class AppArticleDao_Impl implements AppArticleDao {
  /**
   * Database that every query and statement runs against. It also supplies the begin, success and
   * end transaction calls around each write, and the assertNotSuspendingTransaction check that
   * each method runs first.
   */
  private final RoomDatabase __db;

  /**
   * Upserts whole AppArticle rows. Its INSERT OR REPLACE text comes from createQuery and its
   * values from bind, both defined in the constructor; insert is the only caller.
   */
  private final EntityInsertionAdapter<AppArticle> __insertionAdapterOfAppArticle;

  /**
   * Reusable UPDATE behind updateAsNewArticle. acquire hands out the cached compiled statement,
   * and release must follow in a finally block; while one caller holds it, another acquire gets a
   * separately compiled statement instead of waiting.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAsNewArticle;

  /**
   * Reusable UPDATE behind removeNewTagsExcess. It takes no arguments, so the same compiled
   * statement is executed unchanged on every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveNewTagsExcess;

  /**
   * Reusable UPDATE behind markArticleAsDisabled, with one GUID placeholder that is rebound on
   * each call before it executes.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkArticleAsDisabled;

  /**
   * Reusable DELETE behind removeDuplicates. It takes no arguments and can be run any number of
   * times.
   */
  private final SharedSQLiteStatement __preparedStmtOfRemoveDuplicates;

  /**
   * Only wires the insertion adapter and the four shared statements to the given database. No SQL
   * runs here, because each statement compiles its createQuery text when it is first acquired, so
   * a typo in that text shows up on the first call rather than at construction.
   */
  public AppArticleDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAppArticle = new EntityInsertionAdapter<AppArticle>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // The column list and the 23 placeholders must stay in the same order as the indexes used
        // in bind. With OR REPLACE, a row that collides with an existing row on a primary key or
        // unique constraint deletes that row and writes the new one, instead of failing.
        return "INSERT OR REPLACE INTO `APP_ARTICLE` (`ID`,`AUTHOR`,`CHECKED`,`CONTENT`,`DATE`,`DESCRIPTION`,`GUID`,`LINK`,`PACKAGE_ID`,`YOUTUBE_ID`,`PUB_DATE`,`THUMBNAIL`,`TITLE`,`APP_TITLE`,`NOT_AVAILABLE_COUNTRIES`,`RATING`,`VERSION`,`IS_NEW`,`DISABLED`,`PLAYED_SECONDS`,`TOTAL_SECONDS`,`CATEGORIES`,`WATCH_URL`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement stmt, final AppArticle value) {
        // ID is bound as a long when it is set. A null ID is bound as NULL, which lets SQLite
        // assign the key when ID is the table's integer primary key.
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.id);
        }
        if (value.author == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.author);
        }
        // A boxed Boolean is stored as an integer: true becomes 1, false becomes 0, and null stays
        // NULL, so the column keeps all three states.
        final Integer _tmp;
        if (value.checked == null) {
          _tmp = null;
        } else {
          _tmp = value.checked ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.content == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.content);
        }
        // DATE is bound as the text it already holds. The DATE DESC orderings compare it as text,
        // so only a format that sorts in time order, such as the one updateAsNewArticle writes
        // with datetime('now'), gives newest-first results.
        if (value.date == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.date);
        }
        if (value.description == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.description);
        }
        // GUID is the key used by findByGuid, getArticlesFromGuidList, markArticleAsDisabled and
        // removeDuplicates.
        if (value.guid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.guid);
        }
        // LINK is the key used by getArticleByLink, getRelatedArticles and updateAsNewArticle.
        if (value.link == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.link);
        }
        // PACKAGE_ID is matched by getArticlesFromPackageIdList and is one of the five columns
        // searched by getArticlesBySearchString.
        if (value.packageId == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.packageId);
        }
        // YOUTUBE_ID is the only column that getArticleByYoutubeId filters on.
        if (value.youtubeId == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.youtubeId);
        }
        if (value.pubDate == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.pubDate);
        }
        if (value.thumbnail == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.thumbnail);
        }
        if (value.title == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.title);
        }
        if (value.appTitle == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.appTitle);
        }
        if (value.notAvailableCountries == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.notAvailableCountries);
        }
        if (value.rating == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.rating);
        }
        if (value.version == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.version);
        }
        // isNew uses the same 1/0/NULL encoding. updateAsNewArticle sets the IS_NEW column to 1,
        // and removeNewTagsExcess later clears it on older rows.
        final Integer _tmp_1;
        if (value.isNew == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.isNew ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindLong(18, _tmp_1);
        }
        // disabled also uses the 1/0/NULL encoding. The filtered reads keep a row only when
        // DISABLED != 1 is true, so a stored 0 keeps the row visible, while either 1 or NULL
        // leaves it out.
        final Integer _tmp_2;
        if (value.disabled == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.disabled ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindLong(19, _tmp_2);
        }
        // Playback seconds are bound as longs taken from their boxed values, and a null field
        // stays NULL. The reads bring them back with getInt.
        if (value.playedSeconds == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindLong(20, value.playedSeconds);
        }
        if (value.totalSeconds == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, value.totalSeconds);
        }
        // CATEGORIES is stored as plain text on the row itself. getArticleByLink additionally
        // builds a comma-joined list from the category tables and gives it the same name.
        if (value.categories == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.categories);
        }
        // WATCH_URL is bound last, at index 23, to match the last column in the INSERT list.
        if (value.watchUrl == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.watchUrl);
        }
      }
    };
    // Marks rows as freshly updated. IS_NEW becomes 1, and DATE is overwritten with
    // datetime('now'), which is SQLite's current UTC time as text of the form YYYY-MM-DD HH:MM:SS;
    // that format sorts as text in time order.
    this.__preparedStmtOfUpdateAsNewArticle = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Placeholder 1 is the new PUB_DATE and placeholder 2 is the LINK to match, in the order
        // they appear in the text.
        final String _query = "UPDATE APP_ARTICLE SET IS_NEW = 1, DATE = datetime('now'), PUB_DATE = ? WHERE LINK = ?";
        return _query;
      }
    };
    // Clears IS_NEW on every row that is not among the three with the latest DATE. It never sets
    // the flag, so those three keep whatever value they already had.
    this.__preparedStmtOfRemoveNewTagsExcess = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Worked case: five rows dated d1 < d2 < d3 < d4 < d5 leave d3, d4 and d5 untouched and
        // set IS_NEW = 0 on d1 and d2. Among rows tied on DATE at the cutoff, the SQL does not fix
        // which ones count toward the three.
        final String _query = "UPDATE APP_ARTICLE SET IS_NEW = 0 WHERE ID NOT IN (SELECT ID FROM APP_ARTICLE ORDER BY DATE  DESC LIMIT 3)";
        return _query;
      }
    };
    // Soft delete: matching rows stay in the table with DISABLED = 1. getAllArticles,
    // getArticlesByCategory, getArticlesBySearchString and the three list lookups skip them, while
    // findByGuid, getArticleByLink, getArticleByYoutubeId and getRelatedArticles still return
    // them.
    this.__preparedStmtOfMarkArticleAsDisabled = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE APP_ARTICLE SET DISABLED=1 WHERE GUID=?";
        return _query;
      }
    };
    // For each GUID, keeps only the row with the smallest rowid and deletes the rest.
    this.__preparedStmtOfRemoveDuplicates = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Worked case: rows with rowids 4, 7 and 9 that share GUID a leave only row 4. GROUP BY
        // puts all NULL GUIDs into one group, so only one row with a NULL GUID survives.
        final String _query = "DELETE FROM APP_ARTICLE  WHERE rowid NOT IN (SELECT MIN(rowid) FROM APP_ARTICLE GROUP BY GUID)";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list because every field maps directly to a SQLite storage type, with strings
   * as text, numbers as integers and booleans as 0 or 1, so no type converter classes are needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Runs the upsert in its own transaction and returns the row id that SQLite reports for the
   * written row. Under Android's executeInsert convention, a result of -1 means the insert failed.
   */
  @Override
  public long insert(final AppArticle article) {
    // Fails fast if a suspending coroutine transaction is open, instead of running this blocking
    // call inside it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId acquires the adapter's shared statement, calls bind with this article,
      // executes it and releases the statement.
      long _result = __insertionAdapterOfAppArticle.insertAndReturnId(article);
      // Reached only if the insert did not throw. Without this call, endTransaction rolls the
      // insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Always ends the transaction, committing it when it was marked successful and rolling it
      // back otherwise, so an exception never leaves the database inside an open transaction.
      __db.endTransaction();
    }
  }

  /**
   * Returns every row whose GUID equals guid_, including disabled ones, in no defined order. The
   * result is a list because several rows can share a GUID, which is what removeDuplicates cleans
   * up.
   */
  @Override
  public List<AppArticle> findByGuid(final String guid_) {
    final String _sql = "SELECT * FROM APP_ARTICLE WHERE GUID=?";
    // Takes a pooled query object sized for one argument. It must be released after the cursor is
    // closed, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null guid_ binds NULL, and GUID = NULL is never true in SQL, so the result is empty.
    if (guid_ == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid_);
    }
    __db.assertNotSuspendingTransaction();
    // The false flag asks for the cursor as returned rather than a copy held in memory, and null
    // means no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query, not once per row.
      // getColumnIndexOrThrow throws if the SELECT lacks any of the 23 columns, so every query in
      // this class must return the full APP_ARTICLE column set.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKED");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "LINK");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_ID");
      final int _cursorIndexOfYoutubeId = CursorUtil.getColumnIndexOrThrow(_cursor, "YOUTUBE_ID");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PUB_DATE");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "THUMBNAIL");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_TITLE");
      final int _cursorIndexOfNotAvailableCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "NOT_AVAILABLE_COUNTRIES");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "RATING");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NEW");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "DISABLED");
      final int _cursorIndexOfPlayedSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "PLAYED_SECONDS");
      final int _cursorIndexOfTotalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SECONDS");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "CATEGORIES");
      final int _cursorIndexOfWatchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "WATCH_URL");
      // Sized to the cursor's row count to avoid regrowth. When no rows match, an empty list is
      // returned, never null.
      final List<AppArticle> _result = new ArrayList<AppArticle>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop body runs once per row and not at all
      // on an empty cursor.
      while (_cursor.moveToNext()) {
        final AppArticle _item;
        _item = new AppArticle();
        // Each nullable column is checked with isNull first. Without that check, getLong or getInt
        // on a NULL can return 0 and lose the difference between zero and a missing value.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item.author = null;
        } else {
          _item.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfChecked);
        }
        // Turns the integer flag back into a Boolean: NULL stays null, and any non-zero value
        // reads as true, so a stored 2 also becomes true.
        _item.checked = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item.content = null;
        } else {
          _item.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _item.link = null;
        } else {
          _item.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _item.packageId = null;
        } else {
          _item.packageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        if (_cursor.isNull(_cursorIndexOfYoutubeId)) {
          _item.youtubeId = null;
        } else {
          _item.youtubeId = _cursor.getString(_cursorIndexOfYoutubeId);
        }
        if (_cursor.isNull(_cursorIndexOfPubDate)) {
          _item.pubDate = null;
        } else {
          _item.pubDate = _cursor.getString(_cursorIndexOfPubDate);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item.thumbnail = null;
        } else {
          _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppTitle)) {
          _item.appTitle = null;
        } else {
          _item.appTitle = _cursor.getString(_cursorIndexOfAppTitle);
        }
        if (_cursor.isNull(_cursorIndexOfNotAvailableCountries)) {
          _item.notAvailableCountries = null;
        } else {
          _item.notAvailableCountries = _cursor.getString(_cursorIndexOfNotAvailableCountries);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item.rating = null;
        } else {
          _item.rating = _cursor.getString(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item.version = null;
        } else {
          _item.version = _cursor.getString(_cursorIndexOfVersion);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item.isNew = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisabled);
        }
        _item.disabled = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfPlayedSeconds)) {
          _item.playedSeconds = null;
        } else {
          // Seconds are read with getInt, so a value written through bindLong comes back as an
          // int.
          _item.playedSeconds = _cursor.getInt(_cursorIndexOfPlayedSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSeconds)) {
          _item.totalSeconds = null;
        } else {
          _item.totalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _item.categories = null;
        } else {
          _item.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfWatchUrl)) {
          _item.watchUrl = null;
        } else {
          _item.watchUrl = _cursor.getString(_cursorIndexOfWatchUrl);
        }
        // Each row becomes a new AppArticle that the database does not track. A change to it is
        // stored only when it is passed back to insert, which then replaces the row by its key.
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, so the query object goes back to
      // the pool only after nothing reads from it. Both steps run even if the row mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists articles that are not disabled, newest DATE first. DISABLED != 1 is true only for
   * non-NULL values other than 1, so rows whose DISABLED is NULL are left out along with the
   * disabled ones.
   */
  @Override
  public List<AppArticle> getAllArticles() {
    final String _sql = "SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 ORDER BY DATE DESC";
    // Acquired with zero arguments because the SQL has no placeholders, so nothing is bound before
    // the query runs.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKED");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "LINK");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_ID");
      final int _cursorIndexOfYoutubeId = CursorUtil.getColumnIndexOrThrow(_cursor, "YOUTUBE_ID");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PUB_DATE");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "THUMBNAIL");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_TITLE");
      final int _cursorIndexOfNotAvailableCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "NOT_AVAILABLE_COUNTRIES");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "RATING");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NEW");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "DISABLED");
      final int _cursorIndexOfPlayedSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "PLAYED_SECONDS");
      final int _cursorIndexOfTotalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SECONDS");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "CATEGORIES");
      final int _cursorIndexOfWatchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "WATCH_URL");
      final List<AppArticle> _result = new ArrayList<AppArticle>(_cursor.getCount());
      // Rows are copied in cursor order, so the DATE DESC ordering from the SQL carries through to
      // the returned list unchanged.
      while (_cursor.moveToNext()) {
        final AppArticle _item;
        _item = new AppArticle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item.author = null;
        } else {
          _item.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfChecked);
        }
        _item.checked = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item.content = null;
        } else {
          _item.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _item.link = null;
        } else {
          _item.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _item.packageId = null;
        } else {
          _item.packageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        if (_cursor.isNull(_cursorIndexOfYoutubeId)) {
          _item.youtubeId = null;
        } else {
          _item.youtubeId = _cursor.getString(_cursorIndexOfYoutubeId);
        }
        if (_cursor.isNull(_cursorIndexOfPubDate)) {
          _item.pubDate = null;
        } else {
          _item.pubDate = _cursor.getString(_cursorIndexOfPubDate);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item.thumbnail = null;
        } else {
          _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppTitle)) {
          _item.appTitle = null;
        } else {
          _item.appTitle = _cursor.getString(_cursorIndexOfAppTitle);
        }
        if (_cursor.isNull(_cursorIndexOfNotAvailableCountries)) {
          _item.notAvailableCountries = null;
        } else {
          _item.notAvailableCountries = _cursor.getString(_cursorIndexOfNotAvailableCountries);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item.rating = null;
        } else {
          _item.rating = _cursor.getString(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item.version = null;
        } else {
          _item.version = _cursor.getString(_cursorIndexOfVersion);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item.isNew = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisabled);
        }
        // The WHERE clause guarantees the stored value here is neither 1 nor NULL. A 0 reads as
        // false, although any other non-zero value would still read as true.
        _item.disabled = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfPlayedSeconds)) {
          _item.playedSeconds = null;
        } else {
          _item.playedSeconds = _cursor.getInt(_cursorIndexOfPlayedSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSeconds)) {
          _item.totalSeconds = null;
        } else {
          _item.totalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _item.categories = null;
        } else {
          _item.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfWatchUrl)) {
          _item.watchUrl = null;
        } else {
          _item.watchUrl = _cursor.getString(_cursorIndexOfWatchUrl);
        }
        _result.add(_item);
      }
      // The returned list is always non-null and holds one entry per row that passed the filter,
      // in newest-first order.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the first row with this LINK, or null when none matches. Disabled rows are not
   * filtered out, and when several rows share the link, the SQL does not fix which one comes
   * first.
   */
  @Override
  public AppArticle getArticleByLink(final String link) {
    // The scalar subquery joins APP_CATEGORY through the article-category link table to its own
    // copy of APP_ARTICLE, then GROUP_CONCAT joins the matching category NAMEs with a comma and a
    // space; Games and Music give Games, Music, in no guaranteed order. The subquery yields NULL
    // when the article has no categories. APP_ARTICLE.* already includes a CATEGORIES column, so
    // the row carries two columns with that name.
    final String _sql = "SELECT APP_ARTICLE.*, (SELECT GROUP_CONCAT(APP_CATEGORY.NAME, ', ' ) FROM APP_CATEGORY JOIN APP_ARTICLE_CATEGORY_NM ON (APP_ARTICLE_CATEGORY_NM.APP_CATEGORYID = APP_CATEGORY.ID) JOIN APP_ARTICLE ON (APP_ARTICLE.ID=APP_ARTICLE_CATEGORY_NM.APP_ARTICLEID)  WHERE  LINK = ?) AS CATEGORIES FROM APP_ARTICLE WHERE LINK = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // The same link fills both placeholders. Placeholder 1 belongs to the subquery's WHERE and
    // placeholder 2 to the outer WHERE, in the order they appear in the text.
    int _argIndex = 1;
    if (link == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, link);
    }
    // Rebinding a null link here as well makes both comparisons NULL, so the outer WHERE matches
    // nothing and the method returns null.
    _argIndex = 2;
    if (link == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, link);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKED");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "LINK");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_ID");
      final int _cursorIndexOfYoutubeId = CursorUtil.getColumnIndexOrThrow(_cursor, "YOUTUBE_ID");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PUB_DATE");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "THUMBNAIL");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_TITLE");
      final int _cursorIndexOfNotAvailableCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "NOT_AVAILABLE_COUNTRIES");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "RATING");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NEW");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "DISABLED");
      final int _cursorIndexOfPlayedSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "PLAYED_SECONDS");
      final int _cursorIndexOfTotalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SECONDS");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "CATEGORIES");
      final int _cursorIndexOfWatchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "WATCH_URL");
      final AppArticle _result;
      // moveToFirst is false on an empty cursor, and that branch produces the null return. Only
      // the first row is mapped; any further rows are ignored.
      if (_cursor.moveToFirst()) {
        _result = new AppArticle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _result.author = null;
        } else {
          _result.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfChecked);
        }
        _result.checked = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _result.content = null;
        } else {
          _result.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _result.date = null;
        } else {
          _result.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _result.guid = null;
        } else {
          _result.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _result.link = null;
        } else {
          _result.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _result.packageId = null;
        } else {
          _result.packageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        if (_cursor.isNull(_cursorIndexOfYoutubeId)) {
          _result.youtubeId = null;
        } else {
          _result.youtubeId = _cursor.getString(_cursorIndexOfYoutubeId);
        }
        if (_cursor.isNull(_cursorIndexOfPubDate)) {
          _result.pubDate = null;
        } else {
          _result.pubDate = _cursor.getString(_cursorIndexOfPubDate);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _result.thumbnail = null;
        } else {
          _result.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppTitle)) {
          _result.appTitle = null;
        } else {
          _result.appTitle = _cursor.getString(_cursorIndexOfAppTitle);
        }
        if (_cursor.isNull(_cursorIndexOfNotAvailableCountries)) {
          _result.notAvailableCountries = null;
        } else {
          _result.notAvailableCountries = _cursor.getString(_cursorIndexOfNotAvailableCountries);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _result.rating = null;
        } else {
          _result.rating = _cursor.getString(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _result.version = null;
        } else {
          _result.version = _cursor.getString(_cursorIndexOfVersion);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _result.isNew = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisabled);
        }
        _result.disabled = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfPlayedSeconds)) {
          _result.playedSeconds = null;
        } else {
          _result.playedSeconds = _cursor.getInt(_cursorIndexOfPlayedSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSeconds)) {
          _result.totalSeconds = null;
        } else {
          _result.totalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _result.categories = null;
        } else {
          _result.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfWatchUrl)) {
          _result.watchUrl = null;
        } else {
          _result.watchUrl = _cursor.getString(_cursorIndexOfWatchUrl);
        }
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
   * Returns the first row whose YOUTUBE_ID equals the argument, or null. Disabled rows are
   * included, and there is no ORDER BY, so with several matches the SQL does not fix which one
   * comes back.
   */
  @Override
  public AppArticle getArticleByYoutubeId(final String youtubeId) {
    final String _sql = "SELECT * FROM APP_ARTICLE WHERE YOUTUBE_ID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null youtubeId binds NULL, which equals nothing, so the method returns null for it.
    if (youtubeId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, youtubeId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKED");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "LINK");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_ID");
      final int _cursorIndexOfYoutubeId = CursorUtil.getColumnIndexOrThrow(_cursor, "YOUTUBE_ID");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PUB_DATE");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "THUMBNAIL");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_TITLE");
      final int _cursorIndexOfNotAvailableCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "NOT_AVAILABLE_COUNTRIES");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "RATING");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NEW");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "DISABLED");
      final int _cursorIndexOfPlayedSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "PLAYED_SECONDS");
      final int _cursorIndexOfTotalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SECONDS");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "CATEGORIES");
      final int _cursorIndexOfWatchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "WATCH_URL");
      final AppArticle _result;
      // Only this first row is read. The field mapping is the same as in the list queries, so a
      // change to the columns must be made in every mapping block.
      if (_cursor.moveToFirst()) {
        _result = new AppArticle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _result.id = null;
        } else {
          _result.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _result.author = null;
        } else {
          _result.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfChecked);
        }
        _result.checked = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _result.content = null;
        } else {
          _result.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _result.date = null;
        } else {
          _result.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _result.description = null;
        } else {
          _result.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _result.guid = null;
        } else {
          _result.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _result.link = null;
        } else {
          _result.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _result.packageId = null;
        } else {
          _result.packageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        if (_cursor.isNull(_cursorIndexOfYoutubeId)) {
          _result.youtubeId = null;
        } else {
          _result.youtubeId = _cursor.getString(_cursorIndexOfYoutubeId);
        }
        if (_cursor.isNull(_cursorIndexOfPubDate)) {
          _result.pubDate = null;
        } else {
          _result.pubDate = _cursor.getString(_cursorIndexOfPubDate);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _result.thumbnail = null;
        } else {
          _result.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.title = null;
        } else {
          _result.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppTitle)) {
          _result.appTitle = null;
        } else {
          _result.appTitle = _cursor.getString(_cursorIndexOfAppTitle);
        }
        if (_cursor.isNull(_cursorIndexOfNotAvailableCountries)) {
          _result.notAvailableCountries = null;
        } else {
          _result.notAvailableCountries = _cursor.getString(_cursorIndexOfNotAvailableCountries);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _result.rating = null;
        } else {
          _result.rating = _cursor.getString(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _result.version = null;
        } else {
          _result.version = _cursor.getString(_cursorIndexOfVersion);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _result.isNew = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisabled);
        }
        _result.disabled = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfPlayedSeconds)) {
          _result.playedSeconds = null;
        } else {
          _result.playedSeconds = _cursor.getInt(_cursorIndexOfPlayedSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSeconds)) {
          _result.totalSeconds = null;
        } else {
          _result.totalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _result.categories = null;
        } else {
          _result.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfWatchUrl)) {
          _result.watchUrl = null;
        } else {
          _result.watchUrl = _cursor.getString(_cursorIndexOfWatchUrl);
        }
      } else {
        // Reached when no row has the YOUTUBE_ID, so callers must handle a null result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists active articles linked to the category whose NAME equals the argument, newest DATE
   * first. The joins go from article ID through APP_ARTICLE_CATEGORY_NM to category ID, so an
   * article linked to two categories with that same name appears once per link.
   */
  @Override
  public List<AppArticle> getArticlesByCategory(final String category) {
    // Only APP_ARTICLE.* is selected, so columns of the joined tables, such as APP_CATEGORY.ID, do
    // not add a second ID column for getColumnIndexOrThrow to meet.
    final String _sql = "SELECT APP_ARTICLE.* FROM APP_ARTICLE JOIN APP_ARTICLE_CATEGORY_NM ON (APP_ARTICLEID = APP_ARTICLE.ID) JOIN APP_CATEGORY ON(APP_CATEGORYID = APP_CATEGORY.ID) WHERE (DISABLED!=1) AND  (APP_CATEGORY.NAME=?)  ORDER BY DATE DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null category makes NAME = NULL, which is never true, so the list comes back empty.
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKED");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "LINK");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_ID");
      final int _cursorIndexOfYoutubeId = CursorUtil.getColumnIndexOrThrow(_cursor, "YOUTUBE_ID");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PUB_DATE");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "THUMBNAIL");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_TITLE");
      final int _cursorIndexOfNotAvailableCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "NOT_AVAILABLE_COUNTRIES");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "RATING");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NEW");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "DISABLED");
      final int _cursorIndexOfPlayedSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "PLAYED_SECONDS");
      final int _cursorIndexOfTotalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SECONDS");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "CATEGORIES");
      final int _cursorIndexOfWatchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "WATCH_URL");
      // An unknown category name and a category with no linked active articles both give an empty
      // list rather than null.
      final List<AppArticle> _result = new ArrayList<AppArticle>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppArticle _item;
        _item = new AppArticle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item.author = null;
        } else {
          _item.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfChecked);
        }
        _item.checked = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item.content = null;
        } else {
          _item.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _item.link = null;
        } else {
          _item.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _item.packageId = null;
        } else {
          _item.packageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        if (_cursor.isNull(_cursorIndexOfYoutubeId)) {
          _item.youtubeId = null;
        } else {
          _item.youtubeId = _cursor.getString(_cursorIndexOfYoutubeId);
        }
        if (_cursor.isNull(_cursorIndexOfPubDate)) {
          _item.pubDate = null;
        } else {
          _item.pubDate = _cursor.getString(_cursorIndexOfPubDate);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item.thumbnail = null;
        } else {
          _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppTitle)) {
          _item.appTitle = null;
        } else {
          _item.appTitle = _cursor.getString(_cursorIndexOfAppTitle);
        }
        if (_cursor.isNull(_cursorIndexOfNotAvailableCountries)) {
          _item.notAvailableCountries = null;
        } else {
          _item.notAvailableCountries = _cursor.getString(_cursorIndexOfNotAvailableCountries);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item.rating = null;
        } else {
          _item.rating = _cursor.getString(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item.version = null;
        } else {
          _item.version = _cursor.getString(_cursorIndexOfVersion);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item.isNew = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisabled);
        }
        _item.disabled = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfPlayedSeconds)) {
          _item.playedSeconds = null;
        } else {
          _item.playedSeconds = _cursor.getInt(_cursorIndexOfPlayedSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSeconds)) {
          _item.totalSeconds = null;
        } else {
          _item.totalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _item.categories = null;
        } else {
          _item.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfWatchUrl)) {
          _item.watchUrl = null;
        } else {
          _item.watchUrl = _cursor.getString(_cursorIndexOfWatchUrl);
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
   * Searches the active rows. A row matches when any of TITLE, CONTENT, AUTHOR, PACKAGE_ID or
   * APP_TITLE, upper-cased, is LIKE the given pattern. The method adds no ORDER BY, so the order
   * of results is not defined.
   */
  @Override
  public List<AppArticle> getArticlesBySearchString(final String searchString) {
    // No wildcards are added and the argument is not upper-cased here, so the caller supplies
    // both. For example, %CAST% matches a title of Chromecast, while a pattern without % must
    // match a column's whole value.
    final String _sql = "SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 AND (UPPER(TITLE) LIKE ? OR UPPER(CONTENT) LIKE ? OR UPPER(AUTHOR) LIKE ? OR UPPER(PACKAGE_ID) LIKE ? OR UPPER(APP_TITLE) LIKE ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    // The same string fills all five placeholders in order. A null binds NULL to each one, every
    // LIKE then yields NULL, and the result is empty.
    int _argIndex = 1;
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    _argIndex = 2;
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    _argIndex = 3;
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    _argIndex = 4;
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    _argIndex = 5;
    if (searchString == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchString);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKED");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "LINK");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_ID");
      final int _cursorIndexOfYoutubeId = CursorUtil.getColumnIndexOrThrow(_cursor, "YOUTUBE_ID");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PUB_DATE");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "THUMBNAIL");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_TITLE");
      final int _cursorIndexOfNotAvailableCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "NOT_AVAILABLE_COUNTRIES");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "RATING");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NEW");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "DISABLED");
      final int _cursorIndexOfPlayedSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "PLAYED_SECONDS");
      final int _cursorIndexOfTotalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SECONDS");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "CATEGORIES");
      final int _cursorIndexOfWatchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "WATCH_URL");
      final List<AppArticle> _result = new ArrayList<AppArticle>(_cursor.getCount());
      // A row that matches in several columns still appears only once, because the five tests are
      // combined with OR in one WHERE clause.
      while (_cursor.moveToNext()) {
        final AppArticle _item;
        _item = new AppArticle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item.author = null;
        } else {
          _item.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfChecked);
        }
        _item.checked = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item.content = null;
        } else {
          _item.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _item.link = null;
        } else {
          _item.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _item.packageId = null;
        } else {
          _item.packageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        if (_cursor.isNull(_cursorIndexOfYoutubeId)) {
          _item.youtubeId = null;
        } else {
          _item.youtubeId = _cursor.getString(_cursorIndexOfYoutubeId);
        }
        if (_cursor.isNull(_cursorIndexOfPubDate)) {
          _item.pubDate = null;
        } else {
          _item.pubDate = _cursor.getString(_cursorIndexOfPubDate);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item.thumbnail = null;
        } else {
          _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppTitle)) {
          _item.appTitle = null;
        } else {
          _item.appTitle = _cursor.getString(_cursorIndexOfAppTitle);
        }
        if (_cursor.isNull(_cursorIndexOfNotAvailableCountries)) {
          _item.notAvailableCountries = null;
        } else {
          _item.notAvailableCountries = _cursor.getString(_cursorIndexOfNotAvailableCountries);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item.rating = null;
        } else {
          _item.rating = _cursor.getString(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item.version = null;
        } else {
          _item.version = _cursor.getString(_cursorIndexOfVersion);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item.isNew = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisabled);
        }
        _item.disabled = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfPlayedSeconds)) {
          _item.playedSeconds = null;
        } else {
          _item.playedSeconds = _cursor.getInt(_cursorIndexOfPlayedSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSeconds)) {
          _item.totalSeconds = null;
        } else {
          _item.totalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _item.categories = null;
        } else {
          _item.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfWatchUrl)) {
          _item.watchUrl = null;
        } else {
          _item.watchUrl = _cursor.getString(_cursorIndexOfWatchUrl);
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
   * Fetches active articles whose GUID is in the list, sorted by APP_TITLE and then TITLE rather
   * than in list order. A GUID listed twice does not duplicate rows, but a GUID shared by several
   * rows returns all of them. The SQL is built on every call because the number of placeholders
   * depends on the list size.
   */
  @Override
  public List<AppArticle> getArticlesFromGuidList(final List<String> guidList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 AND GUID in (");
    // A null list still gets one placeholder, which is bound to NULL below, so the SQL stays valid
    // and matches nothing. An empty list produces in (), which SQLite accepts as always false, so
    // the result is empty. Each element adds one host parameter, so a very long list can exceed
    // SQLite's limit on parameters.
    final int _inputSize = (guidList == null) ? 1 : guidList.size();
    // Appends comma-separated placeholders. Three GUIDs give ?,?,? and are bound at indexes 1 to 3
    // below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY APP_TITLE ASC, TITLE ASC");
    final String _sql = _stringBuilder.toString();
    // No fixed arguments come before the list, so the argument count is just the number of
    // placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // This NULL binding matches the single placeholder reserved above for a null list.
    if (guidList == null) {
      _statement.bindNull(_argIndex);
    } else {
      // The index advances once per element in iteration order, null elements included. A null
      // element is bound as NULL and can never match.
      for (String _item : guidList) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKED");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "LINK");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_ID");
      final int _cursorIndexOfYoutubeId = CursorUtil.getColumnIndexOrThrow(_cursor, "YOUTUBE_ID");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PUB_DATE");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "THUMBNAIL");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_TITLE");
      final int _cursorIndexOfNotAvailableCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "NOT_AVAILABLE_COUNTRIES");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "RATING");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NEW");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "DISABLED");
      final int _cursorIndexOfPlayedSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "PLAYED_SECONDS");
      final int _cursorIndexOfTotalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SECONDS");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "CATEGORIES");
      final int _cursorIndexOfWatchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "WATCH_URL");
      // Rows that passed the filter become fresh AppArticle objects. The input list is only read
      // and never changed.
      final List<AppArticle> _result = new ArrayList<AppArticle>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppArticle _item_1;
        _item_1 = new AppArticle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item_1.id = null;
        } else {
          _item_1.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item_1.author = null;
        } else {
          _item_1.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfChecked);
        }
        _item_1.checked = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item_1.content = null;
        } else {
          _item_1.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item_1.date = null;
        } else {
          _item_1.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item_1.description = null;
        } else {
          _item_1.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item_1.guid = null;
        } else {
          _item_1.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _item_1.link = null;
        } else {
          _item_1.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _item_1.packageId = null;
        } else {
          _item_1.packageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        if (_cursor.isNull(_cursorIndexOfYoutubeId)) {
          _item_1.youtubeId = null;
        } else {
          _item_1.youtubeId = _cursor.getString(_cursorIndexOfYoutubeId);
        }
        if (_cursor.isNull(_cursorIndexOfPubDate)) {
          _item_1.pubDate = null;
        } else {
          _item_1.pubDate = _cursor.getString(_cursorIndexOfPubDate);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item_1.thumbnail = null;
        } else {
          _item_1.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item_1.title = null;
        } else {
          _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppTitle)) {
          _item_1.appTitle = null;
        } else {
          _item_1.appTitle = _cursor.getString(_cursorIndexOfAppTitle);
        }
        if (_cursor.isNull(_cursorIndexOfNotAvailableCountries)) {
          _item_1.notAvailableCountries = null;
        } else {
          _item_1.notAvailableCountries = _cursor.getString(_cursorIndexOfNotAvailableCountries);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item_1.rating = null;
        } else {
          _item_1.rating = _cursor.getString(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item_1.version = null;
        } else {
          _item_1.version = _cursor.getString(_cursorIndexOfVersion);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item_1.isNew = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisabled);
        }
        _item_1.disabled = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfPlayedSeconds)) {
          _item_1.playedSeconds = null;
        } else {
          _item_1.playedSeconds = _cursor.getInt(_cursorIndexOfPlayedSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSeconds)) {
          _item_1.totalSeconds = null;
        } else {
          _item_1.totalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _item_1.categories = null;
        } else {
          _item_1.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfWatchUrl)) {
          _item_1.watchUrl = null;
        } else {
          _item_1.watchUrl = _cursor.getString(_cursorIndexOfWatchUrl);
        }
        _result.add(_item_1);
      }
      // The list size can differ from guidList's size: GUIDs that are missing or disabled add
      // nothing, and a GUID shared by several rows adds each of them.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same shape as getArticlesFromGuidList, but it matches the ID column, binds longs and sorts by
   * APP_TITLE then TITLE. A null list yields a single NULL placeholder and an empty result.
   */
  @Override
  public List<AppArticle> getArticlesFromIdList(final List<Long> idList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 AND ID in (");
    // For example, idList [5, 9] gives ID in (?,?) with 5 bound at index 1 and 9 at index 2. An
    // empty list gives in () and an empty result.
    final int _inputSize = (idList == null) ? 1 : idList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY APP_TITLE ASC, TITLE ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (idList == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (Long _item : idList) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          // A boxed Long is unboxed into bindLong only after the null check above, so a null
          // element binds NULL instead of throwing.
          _statement.bindLong(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKED");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "LINK");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_ID");
      final int _cursorIndexOfYoutubeId = CursorUtil.getColumnIndexOrThrow(_cursor, "YOUTUBE_ID");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PUB_DATE");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "THUMBNAIL");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_TITLE");
      final int _cursorIndexOfNotAvailableCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "NOT_AVAILABLE_COUNTRIES");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "RATING");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NEW");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "DISABLED");
      final int _cursorIndexOfPlayedSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "PLAYED_SECONDS");
      final int _cursorIndexOfTotalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SECONDS");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "CATEGORIES");
      final int _cursorIndexOfWatchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "WATCH_URL");
      // Each ID matches at most one row when ID is the table's key, so here the result is at most
      // as long as the list.
      final List<AppArticle> _result = new ArrayList<AppArticle>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppArticle _item_1;
        _item_1 = new AppArticle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item_1.id = null;
        } else {
          _item_1.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item_1.author = null;
        } else {
          _item_1.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfChecked);
        }
        _item_1.checked = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item_1.content = null;
        } else {
          _item_1.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item_1.date = null;
        } else {
          _item_1.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item_1.description = null;
        } else {
          _item_1.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item_1.guid = null;
        } else {
          _item_1.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _item_1.link = null;
        } else {
          _item_1.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _item_1.packageId = null;
        } else {
          _item_1.packageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        if (_cursor.isNull(_cursorIndexOfYoutubeId)) {
          _item_1.youtubeId = null;
        } else {
          _item_1.youtubeId = _cursor.getString(_cursorIndexOfYoutubeId);
        }
        if (_cursor.isNull(_cursorIndexOfPubDate)) {
          _item_1.pubDate = null;
        } else {
          _item_1.pubDate = _cursor.getString(_cursorIndexOfPubDate);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item_1.thumbnail = null;
        } else {
          _item_1.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item_1.title = null;
        } else {
          _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppTitle)) {
          _item_1.appTitle = null;
        } else {
          _item_1.appTitle = _cursor.getString(_cursorIndexOfAppTitle);
        }
        if (_cursor.isNull(_cursorIndexOfNotAvailableCountries)) {
          _item_1.notAvailableCountries = null;
        } else {
          _item_1.notAvailableCountries = _cursor.getString(_cursorIndexOfNotAvailableCountries);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item_1.rating = null;
        } else {
          _item_1.rating = _cursor.getString(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item_1.version = null;
        } else {
          _item_1.version = _cursor.getString(_cursorIndexOfVersion);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item_1.isNew = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisabled);
        }
        _item_1.disabled = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfPlayedSeconds)) {
          _item_1.playedSeconds = null;
        } else {
          _item_1.playedSeconds = _cursor.getInt(_cursorIndexOfPlayedSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSeconds)) {
          _item_1.totalSeconds = null;
        } else {
          _item_1.totalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _item_1.categories = null;
        } else {
          _item_1.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfWatchUrl)) {
          _item_1.watchUrl = null;
        } else {
          _item_1.watchUrl = _cursor.getString(_cursorIndexOfWatchUrl);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Lists active articles for any listed PACKAGE_ID. Unlike the GUID and ID lookups, this one
   * orders by DATE, newest first. Several articles can share one package, so the result can be
   * longer than the list.
   */
  @Override
  public List<AppArticle> getArticlesFromPackageIdList(final List<String> packageIdList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM APP_ARTICLE WHERE DISABLED != 1 AND PACKAGE_ID in (");
    // A null list becomes a single NULL placeholder and an empty list becomes in (); both return
    // an empty list.
    final int _inputSize = (packageIdList == null) ? 1 : packageIdList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // Appended after the placeholders, so the ORDER BY applies to the whole filtered set.
    _stringBuilder.append(") ORDER BY DATE DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the NULL that fills the one placeholder reserved for a null list.
    if (packageIdList == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _item : packageIdList) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKED");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "LINK");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_ID");
      final int _cursorIndexOfYoutubeId = CursorUtil.getColumnIndexOrThrow(_cursor, "YOUTUBE_ID");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PUB_DATE");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "THUMBNAIL");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_TITLE");
      final int _cursorIndexOfNotAvailableCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "NOT_AVAILABLE_COUNTRIES");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "RATING");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NEW");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "DISABLED");
      final int _cursorIndexOfPlayedSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "PLAYED_SECONDS");
      final int _cursorIndexOfTotalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SECONDS");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "CATEGORIES");
      final int _cursorIndexOfWatchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "WATCH_URL");
      // The list is filled in DATE DESC order, so articles from different packages are interleaved
      // by date rather than grouped by package.
      final List<AppArticle> _result = new ArrayList<AppArticle>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppArticle _item_1;
        _item_1 = new AppArticle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item_1.id = null;
        } else {
          _item_1.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item_1.author = null;
        } else {
          _item_1.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfChecked);
        }
        _item_1.checked = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item_1.content = null;
        } else {
          _item_1.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item_1.date = null;
        } else {
          _item_1.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item_1.description = null;
        } else {
          _item_1.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item_1.guid = null;
        } else {
          _item_1.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _item_1.link = null;
        } else {
          _item_1.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _item_1.packageId = null;
        } else {
          _item_1.packageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        if (_cursor.isNull(_cursorIndexOfYoutubeId)) {
          _item_1.youtubeId = null;
        } else {
          _item_1.youtubeId = _cursor.getString(_cursorIndexOfYoutubeId);
        }
        if (_cursor.isNull(_cursorIndexOfPubDate)) {
          _item_1.pubDate = null;
        } else {
          _item_1.pubDate = _cursor.getString(_cursorIndexOfPubDate);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item_1.thumbnail = null;
        } else {
          _item_1.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item_1.title = null;
        } else {
          _item_1.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppTitle)) {
          _item_1.appTitle = null;
        } else {
          _item_1.appTitle = _cursor.getString(_cursorIndexOfAppTitle);
        }
        if (_cursor.isNull(_cursorIndexOfNotAvailableCountries)) {
          _item_1.notAvailableCountries = null;
        } else {
          _item_1.notAvailableCountries = _cursor.getString(_cursorIndexOfNotAvailableCountries);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item_1.rating = null;
        } else {
          _item_1.rating = _cursor.getString(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item_1.version = null;
        } else {
          _item_1.version = _cursor.getString(_cursorIndexOfVersion);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item_1.isNew = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisabled);
        }
        _item_1.disabled = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfPlayedSeconds)) {
          _item_1.playedSeconds = null;
        } else {
          _item_1.playedSeconds = _cursor.getInt(_cursorIndexOfPlayedSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSeconds)) {
          _item_1.totalSeconds = null;
        } else {
          _item_1.totalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _item_1.categories = null;
        } else {
          _item_1.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfWatchUrl)) {
          _item_1.watchUrl = null;
        } else {
          _item_1.watchUrl = _cursor.getString(_cursorIndexOfWatchUrl);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Picks up to 10 rows at random from articles that share at least one category with the article
   * at articleLink. The outer join emits one row per matching category link, so an article sharing
   * two categories can appear twice. Neither the source article itself nor disabled articles are
   * excluded. The result changes between calls because of ORDER BY RANDOM().
   */
  @Override
  public List<AppArticle> getRelatedArticles(final String articleLink) {
    // The subquery, through its own join, collects the category IDs of every article with LINK =
    // ?; the outer query keeps link-table rows whose category is among them. When the article has
    // no categories, or no article has the link, the subquery is empty and so is the result.
    final String _sql = "SELECT APP_ARTICLE.* FROM APP_ARTICLE JOIN APP_ARTICLE_CATEGORY_NM ON APP_ARTICLE_CATEGORY_NM.APP_ARTICLEID=APP_ARTICLE.ID WHERE APP_ARTICLE_CATEGORY_NM.APP_CATEGORYID IN (SELECT APP_ARTICLE_CATEGORY_NM.APP_CATEGORYID FROM APP_ARTICLE_CATEGORY_NM JOIN  APP_ARTICLE ON (APP_ARTICLE.ID = APP_ARTICLE_CATEGORY_NM.APP_ARTICLEID) WHERE LINK = ?) ORDER BY RANDOM() LIMIT 10;";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null link makes LINK = NULL false in the subquery, so no categories are found and the list
    // is empty.
    if (articleLink == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, articleLink);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHOR");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "CHECKED");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "DATE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "GUID");
      final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "LINK");
      final int _cursorIndexOfPackageId = CursorUtil.getColumnIndexOrThrow(_cursor, "PACKAGE_ID");
      final int _cursorIndexOfYoutubeId = CursorUtil.getColumnIndexOrThrow(_cursor, "YOUTUBE_ID");
      final int _cursorIndexOfPubDate = CursorUtil.getColumnIndexOrThrow(_cursor, "PUB_DATE");
      final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "THUMBNAIL");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfAppTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "APP_TITLE");
      final int _cursorIndexOfNotAvailableCountries = CursorUtil.getColumnIndexOrThrow(_cursor, "NOT_AVAILABLE_COUNTRIES");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "RATING");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "VERSION");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_NEW");
      final int _cursorIndexOfDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "DISABLED");
      final int _cursorIndexOfPlayedSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "PLAYED_SECONDS");
      final int _cursorIndexOfTotalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "TOTAL_SECONDS");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "CATEGORIES");
      final int _cursorIndexOfWatchUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "WATCH_URL");
      // getCount is at most 10 here because of the LIMIT in the SQL.
      final List<AppArticle> _result = new ArrayList<AppArticle>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AppArticle _item;
        _item = new AppArticle();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.id = null;
        } else {
          _item.id = _cursor.getLong(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _item.author = null;
        } else {
          _item.author = _cursor.getString(_cursorIndexOfAuthor);
        }
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfChecked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfChecked);
        }
        _item.checked = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfContent)) {
          _item.content = null;
        } else {
          _item.content = _cursor.getString(_cursorIndexOfContent);
        }
        if (_cursor.isNull(_cursorIndexOfDate)) {
          _item.date = null;
        } else {
          _item.date = _cursor.getString(_cursorIndexOfDate);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfGuid)) {
          _item.guid = null;
        } else {
          _item.guid = _cursor.getString(_cursorIndexOfGuid);
        }
        if (_cursor.isNull(_cursorIndexOfLink)) {
          _item.link = null;
        } else {
          _item.link = _cursor.getString(_cursorIndexOfLink);
        }
        if (_cursor.isNull(_cursorIndexOfPackageId)) {
          _item.packageId = null;
        } else {
          _item.packageId = _cursor.getString(_cursorIndexOfPackageId);
        }
        if (_cursor.isNull(_cursorIndexOfYoutubeId)) {
          _item.youtubeId = null;
        } else {
          _item.youtubeId = _cursor.getString(_cursorIndexOfYoutubeId);
        }
        if (_cursor.isNull(_cursorIndexOfPubDate)) {
          _item.pubDate = null;
        } else {
          _item.pubDate = _cursor.getString(_cursorIndexOfPubDate);
        }
        if (_cursor.isNull(_cursorIndexOfThumbnail)) {
          _item.thumbnail = null;
        } else {
          _item.thumbnail = _cursor.getString(_cursorIndexOfThumbnail);
        }
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfAppTitle)) {
          _item.appTitle = null;
        } else {
          _item.appTitle = _cursor.getString(_cursorIndexOfAppTitle);
        }
        if (_cursor.isNull(_cursorIndexOfNotAvailableCountries)) {
          _item.notAvailableCountries = null;
        } else {
          _item.notAvailableCountries = _cursor.getString(_cursorIndexOfNotAvailableCountries);
        }
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _item.rating = null;
        } else {
          _item.rating = _cursor.getString(_cursorIndexOfRating);
        }
        if (_cursor.isNull(_cursorIndexOfVersion)) {
          _item.version = null;
        } else {
          _item.version = _cursor.getString(_cursorIndexOfVersion);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfIsNew)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        }
        _item.isNew = _tmp_1 == null ? null : _tmp_1 != 0;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDisabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfDisabled);
        }
        _item.disabled = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfPlayedSeconds)) {
          _item.playedSeconds = null;
        } else {
          _item.playedSeconds = _cursor.getInt(_cursorIndexOfPlayedSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSeconds)) {
          _item.totalSeconds = null;
        } else {
          _item.totalSeconds = _cursor.getInt(_cursorIndexOfTotalSeconds);
        }
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _item.categories = null;
        } else {
          _item.categories = _cursor.getString(_cursorIndexOfCategories);
        }
        if (_cursor.isNull(_cursorIndexOfWatchUrl)) {
          _item.watchUrl = null;
        } else {
          _item.watchUrl = _cursor.getString(_cursorIndexOfWatchUrl);
        }
        _result.add(_item);
      }
      // Callers get between 0 and 10 entries, possibly with the same article more than once, in
      // random order.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Flags every row with this link as new, sets its PUB_DATE, and stamps DATE with the current
   * time. That moves the row ahead in the DATE DESC orderings of getAllArticles,
   * getArticlesByCategory, getArticlesFromPackageIdList and removeNewTagsExcess, as long as the
   * other DATE values use the same text format and are older. A removeNewTagsExcess call made
   * afterwards then keeps this row's IS_NEW flag.
   */
  @Override
  public void updateAsNewArticle(final String pubDate, final String link) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before binding, so the arguments go onto the shared compiled
    // statement for this call only. It is released in the outer finally block.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAsNewArticle.acquire();
    // Placeholder 1 is PUB_DATE and 2 is LINK, following their order in the UPDATE text. Swapping
    // the two arguments would write the link into PUB_DATE.
    int _argIndex = 1;
    if (pubDate == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pubDate);
    }
    _argIndex = 2;
    // A null link binds NULL, and LINK = NULL matches no row, so nothing is updated.
    if (link == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, link);
    }
    // The outer finally releases the shared statement whether or not the transaction commits. The
    // inner finally ends the transaction, which rolls it back if executeUpdateDelete threw before
    // setTransactionSuccessful.
    try {
      __db.beginTransaction();
      try {
        // Returns the number of changed rows, which this method discards, so callers cannot tell
        // whether any row had the link.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Releasing the statement makes the cached compiled statement available to the next call
      // instead of leaving it held.
      __preparedStmtOfUpdateAsNewArticle.release(_stmt);
    }
  }

  /**
   * Keeps IS_NEW only within the three latest rows by DATE. Running it twice in a row changes
   * nothing more. Disabled rows take part in the ranking because the subquery has no DISABLED
   * filter. SQLite sorts NULL DATEs last under DESC, so such rows lose the flag unless fewer than
   * three rows exist.
   */
  @Override
  public void removeNewTagsExcess() {
    __db.assertNotSuspendingTransaction();
    // No arguments are bound, because the statement is fixed text with no placeholders.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveNewTagsExcess.acquire();
    try {
      __db.beginTransaction();
      try {
        // With three rows or fewer, the NOT IN set covers every row, so no row changes.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfRemoveNewTagsExcess.release(_stmt);
    }
  }

  /**
   * Soft-deletes every row that shares the GUID by setting DISABLED = 1. The rows stay in the
   * table and findByGuid still returns them.
   */
  @Override
  public void markArticleAsDisabled(final String guid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfMarkArticleAsDisabled.acquire();
    int _argIndex = 1;
    // A null guid binds NULL, and GUID = NULL matches nothing, so no row is disabled.
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    try {
      __db.beginTransaction();
      try {
        // All rows with the GUID are updated in one statement inside the transaction, so they are
        // either all disabled or none are.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfMarkArticleAsDisabled.release(_stmt);
    }
  }

  /**
   * Deletes within one transaction, so either every duplicate goes or none does. Because the
   * lowest rowid per GUID is always kept, running it again removes nothing more. Unlike
   * markArticleAsDisabled, the rows are removed from the table.
   */
  @Override
  public void removeDuplicates() {
    __db.assertNotSuspendingTransaction();
    // The DELETE has no placeholders, so the acquired statement is executed without binding.
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveDuplicates.acquire();
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete returns the number of deleted rows, which this method discards.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Released in the outer finally block, so a failed delete still hands the shared statement
      // back for the next call.
      __preparedStmtOfRemoveDuplicates.release(_stmt);
    }
  }
}
