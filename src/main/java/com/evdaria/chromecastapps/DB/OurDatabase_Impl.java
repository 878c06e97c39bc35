/*
 * Defines the concrete database for three tables: articles, categories, and a link table whose
 * rows pair an article ID with a category ID. createOpenHelper hands the framework a delegate that
 * creates, drops, validates and opens the schema; the database version is 4, and the delegate is
 * checked against a stored identity hash. createInvalidationTracker lists the same three tables so
 * that changes to them are reported to observers. The three DAO getters each create their DAO
 * once, on first use, and share that instance across threads, with this database passed to each
 * DAO.
 */
package com.evdaria.chromecastapps.DB;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OurDatabase_Impl extends OurDatabase {
  // Set once by appArticleDao(); volatile so a thread reading it without the lock sees a fully
  // constructed DAO.
  private volatile AppArticleDao _appArticleDao;

  private volatile AppArticleCategoryNMDao _appArticleCategoryNMDao;

  private volatile AppCategoryDao _appCategoryDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration configuration) {
    // RoomOpenHelper calls this delegate at different points: createAllTables on a fresh file,
    // dropAllTables on a destructive migration, onValidateSchema after creating or migrating, and
    // onOpen on every open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Every column except ID is nullable, and ID is an AUTOINCREMENT primary key, so inserts
        // can omit it. The column order and types here must match what onValidateSchema expects,
        // or opening the database fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `APP_ARTICLE` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT, `AUTHOR` TEXT, `CHECKED` INTEGER, `CONTENT` TEXT, `DATE` TEXT, `DESCRIPTION` TEXT, `GUID` TEXT, `LINK` TEXT, `PACKAGE_ID` TEXT, `YOUTUBE_ID` TEXT, `PUB_DATE` TEXT, `THUMBNAIL` TEXT, `TITLE` TEXT, `APP_TITLE` TEXT, `NOT_AVAILABLE_COUNTRIES` TEXT, `RATING` TEXT, `VERSION` TEXT, `IS_NEW` INTEGER, `DISABLED` INTEGER, `PLAYED_SECONDS` INTEGER, `TOTAL_SECONDS` INTEGER, `CATEGORIES` TEXT, `WATCH_URL` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `APP_ARTICLE_CATEGORY_NM` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT, `APP_ARTICLEID` INTEGER, `APP_CATEGORYID` INTEGER)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `APP_CATEGORY` (`ID` INTEGER PRIMARY KEY AUTOINCREMENT, `NAME` TEXT)");
        // The master table holds a single row whose identity_hash RoomOpenHelper compares with the
        // hash passed to its constructor. A mismatch on open means the schema on disk differs from
        // the entities.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e3ce51b8dc2b5015af064ef3575e675')");
      }

      @Override
      public void dropAllTables(@NonNull SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table is kept so the identity row
        // can be rewritten when the tables are created again.
        _db.execSQL("DROP TABLE IF EXISTS `APP_ARTICLE`");
        _db.execSQL("DROP TABLE IF EXISTS `APP_ARTICLE_CATEGORY_NM`");
        _db.execSQL("DROP TABLE IF EXISTS `APP_CATEGORY`");
        // mCallbacks may be null when no callbacks were registered, so each callback loop is
        // guarded.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull SupportSQLiteDatabase _db) {
        // mDatabase is assigned and the invalidation tracker initialised before user onOpen
        // callbacks run, so those callbacks can already query and observe the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull SupportSQLiteDatabase _db) {
        // Runs before any migration, so triggers that keep FTS tables in sync are removed before
        // the migration changes the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(@NonNull SupportSQLiteDatabase _db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull SupportSQLiteDatabase _db) {
        // Each Column is built as (name, type, notNull, primary-key position, default value,
        // origin). Here every column is nullable with no default, and only ID has position 1,
        // which marks it as the sole primary-key column.
        final HashMap<String, TableInfo.Column> _columnsAPPARTICLE = new HashMap<String, TableInfo.Column>(23);
        _columnsAPPARTICLE.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("AUTHOR", new TableInfo.Column("AUTHOR", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("CHECKED", new TableInfo.Column("CHECKED", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("CONTENT", new TableInfo.Column("CONTENT", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("DATE", new TableInfo.Column("DATE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("DESCRIPTION", new TableInfo.Column("DESCRIPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("GUID", new TableInfo.Column("GUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("LINK", new TableInfo.Column("LINK", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("PACKAGE_ID", new TableInfo.Column("PACKAGE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("YOUTUBE_ID", new TableInfo.Column("YOUTUBE_ID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("PUB_DATE", new TableInfo.Column("PUB_DATE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("THUMBNAIL", new TableInfo.Column("THUMBNAIL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("APP_TITLE", new TableInfo.Column("APP_TITLE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("NOT_AVAILABLE_COUNTRIES", new TableInfo.Column("NOT_AVAILABLE_COUNTRIES", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("RATING", new TableInfo.Column("RATING", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("VERSION", new TableInfo.Column("VERSION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("IS_NEW", new TableInfo.Column("IS_NEW", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("DISABLED", new TableInfo.Column("DISABLED", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("PLAYED_SECONDS", new TableInfo.Column("PLAYED_SECONDS", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("TOTAL_SECONDS", new TableInfo.Column("TOTAL_SECONDS", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("CATEGORIES", new TableInfo.Column("CATEGORIES", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLE.put("WATCH_URL", new TableInfo.Column("WATCH_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAPPARTICLE = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAPPARTICLE = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAPPARTICLE = new TableInfo("APP_ARTICLE", _columnsAPPARTICLE, _foreignKeysAPPARTICLE, _indicesAPPARTICLE);
        // Reads the live table's columns, foreign keys and indices from SQLite. equals then
        // compares them with the expected description, so a missing column or a changed type
        // yields a failure result.
        final TableInfo _existingAPPARTICLE = TableInfo.read(_db, "APP_ARTICLE");
        if (! _infoAPPARTICLE.equals(_existingAPPARTICLE)) {
          // The message names the table and entity class and prints both descriptions, so a failed
          // open shows exactly which column differs.
          return new RoomOpenHelper.ValidationResult(false, "APP_ARTICLE(com.evdaria.chromecastapps.DB.AppArticle).\n"
                  + " Expected:\n" + _infoAPPARTICLE + "\n"
                  + " Found:\n" + _existingAPPARTICLE);
        }
        // Validation stops at the first mismatching table. If APP_ARTICLE fails, this table and
        // APP_CATEGORY are not checked.
        final HashMap<String, TableInfo.Column> _columnsAPPARTICLECATEGORYNM = new HashMap<String, TableInfo.Column>(3);
        _columnsAPPARTICLECATEGORYNM.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLECATEGORYNM.put("APP_ARTICLEID", new TableInfo.Column("APP_ARTICLEID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPARTICLECATEGORYNM.put("APP_CATEGORYID", new TableInfo.Column("APP_CATEGORYID", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAPPARTICLECATEGORYNM = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAPPARTICLECATEGORYNM = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAPPARTICLECATEGORYNM = new TableInfo("APP_ARTICLE_CATEGORY_NM", _columnsAPPARTICLECATEGORYNM, _foreignKeysAPPARTICLECATEGORYNM, _indicesAPPARTICLECATEGORYNM);
        final TableInfo _existingAPPARTICLECATEGORYNM = TableInfo.read(_db, "APP_ARTICLE_CATEGORY_NM");
        if (! _infoAPPARTICLECATEGORYNM.equals(_existingAPPARTICLECATEGORYNM)) {
          return new RoomOpenHelper.ValidationResult(false, "APP_ARTICLE_CATEGORY_NM(com.evdaria.chromecastapps.DB.AppArticleCategoryNM).\n"
                  + " Expected:\n" + _infoAPPARTICLECATEGORYNM + "\n"
                  + " Found:\n" + _existingAPPARTICLECATEGORYNM);
        }
        final HashMap<String, TableInfo.Column> _columnsAPPCATEGORY = new HashMap<String, TableInfo.Column>(2);
        _columnsAPPCATEGORY.put("ID", new TableInfo.Column("ID", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAPPCATEGORY.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAPPCATEGORY = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAPPCATEGORY = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAPPCATEGORY = new TableInfo("APP_CATEGORY", _columnsAPPCATEGORY, _foreignKeysAPPCATEGORY, _indicesAPPCATEGORY);
        final TableInfo _existingAPPCATEGORY = TableInfo.read(_db, "APP_CATEGORY");
        if (! _infoAPPCATEGORY.equals(_existingAPPCATEGORY)) {
          return new RoomOpenHelper.ValidationResult(false, "APP_CATEGORY(com.evdaria.chromecastapps.DB.AppCategory).\n"
                  + " Expected:\n" + _infoAPPCATEGORY + "\n"
                  + " Found:\n" + _existingAPPCATEGORY);
        }
        // Only reached when all three tables match; RoomOpenHelper then accepts the schema.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "7e3ce51b8dc2b5015af064ef3575e675", "7a1d895364ad2de751ecb94aa9465bc5");
    // The open helper gets the context, database file name and the callback built above; the
    // configured factory decides which SQLite implementation actually opens the file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views, so each
    // observed name maps straight to a real table.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "APP_ARTICLE","APP_ARTICLE_CATEGORY_NM","APP_CATEGORY");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and VACUUM below block on disk I/O.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three DELETEs run in one transaction, so the tables are emptied together or, if one
      // statement throws, not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `APP_ARTICLE`");
      _db.execSQL("DELETE FROM `APP_ARTICLE_CATEGORY_NM`");
      _db.execSQL("DELETE FROM `APP_CATEGORY`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction is closed even when a DELETE throws;
      // without setTransactionSuccessful it rolls back.
      super.endTransaction();
      // A full checkpoint writes the write-ahead log back into the main file before VACUUM
      // compacts it; the returned cursor is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped when a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface is mapped to the converter classes its implementation declares, so the
    // base class can check that every required converter was supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppArticleDao.class, AppArticleDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AppArticleCategoryNMDao.class, AppArticleCategoryNMDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(AppCategoryDao.class, AppCategoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty because this database declares no auto-migration specs.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // The list is empty, so any version upgrade depends on migrations supplied through the builder
    // or on destructive migration.
    List<Migration> _autoMigrations = new ArrayList();
    return _autoMigrations;
  }

  // Double-checked locking: the unsynchronised read handles the common case, and the second check
  // inside the lock stops two threads that both saw null from each creating a DAO.
  @Override
  public AppArticleDao appArticleDao() {
    if (_appArticleDao != null) {
      return _appArticleDao;
    } else {
      synchronized(this) {
        if(_appArticleDao == null) {
          _appArticleDao = new AppArticleDao_Impl(this);
        }
        return _appArticleDao;
      }
    }
  }

  // Same lazy, once-only creation as appArticleDao, guarded by the same lock on this.
  @Override
  public AppArticleCategoryNMDao appArticleCategoryNMDao() {
    if (_appArticleCategoryNMDao != null) {
      return _appArticleCategoryNMDao;
    } else {
      synchronized(this) {
        if(_appArticleCategoryNMDao == null) {
          _appArticleCategoryNMDao = new AppArticleCategoryNMDao_Impl(this);
        }
        return _appArticleCategoryNMDao;
      }
    }
  }

  // Same pattern again. Because all three getters lock on this, creating one DAO briefly blocks
  // first-time creation of the others.
  @Override
  public AppCategoryDao appCategoryDao() {
    if (_appCategoryDao != null) {
      return _appCategoryDao;
    } else {
      synchronized(this) {
        if(_appCategoryDao == null) {
          _appCategoryDao = new AppCategoryDao_Impl(this);
        }
        return _appCategoryDao;
      }
    }
  }
}
