/*
 * Creates and manages the Room database that holds the single Dream_Entity table. createOpenHelper
 * gives RoomOpenHelper a version 1 delegate that creates, drops, validates and opens the schema,
 * then asks the configured factory for a SQLite helper that uses it. The open callback stores the
 * live database and starts the invalidation tracker, which watches Dream_Entity. clearAllTables
 * empties that table off the main thread, and dreamDAO lazily builds one shared DAO bound to this
 * database.
 */
package com.zenravio.mydreamnotes.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDB_Impl extends AppDB {
  /**
   * Volatile, so threads reading it without the lock in dreamDAO see a fully built DAO.
   */
  private volatile Dream_DAO _dreamDAO;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper uses version 1 and the two hash strings to decide whether the opened file is
    // created, validated or migrated; the first hash must stay equal to the one written into
    // room_master_table below.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns, types and NOT NULL flags here must match the TableInfo built in
        // validateMigration, or that check fails on a migrated database.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Dream_Entity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `notes` TEXT NOT NULL, `reward` TEXT NOT NULL, `target_date` TEXT NOT NULL, `dream_picture` TEXT NOT NULL, `reward_picture` TEXT NOT NULL, `completed` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash that is read back on later opens; INSERT OR
        // REPLACE keeps a single row however often this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"8f5e8234da873c48e9215a6b4238f0c2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Dream_Entity`");
      }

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
        // mDatabase is set before the tracker and the callbacks run, so work they do through this
        // database already sees the open connection.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of Dream_Entity: eight columns with only id marked as primary key
        // (position 1, the others 0), no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsDream_Entity = new HashMap<String, TableInfo.Column>(8);
        _columnsDream_Entity.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsDream_Entity.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsDream_Entity.put("notes", new TableInfo.Column("notes", "TEXT", true, 0));
        _columnsDream_Entity.put("reward", new TableInfo.Column("reward", "TEXT", true, 0));
        _columnsDream_Entity.put("target_date", new TableInfo.Column("target_date", "TEXT", true, 0));
        _columnsDream_Entity.put("dream_picture", new TableInfo.Column("dream_picture", "TEXT", true, 0));
        _columnsDream_Entity.put("reward_picture", new TableInfo.Column("reward_picture", "TEXT", true, 0));
        _columnsDream_Entity.put("completed", new TableInfo.Column("completed", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDream_Entity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDream_Entity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDream_Entity = new TableInfo("Dream_Entity", _columnsDream_Entity, _foreignKeysDream_Entity, _indicesDream_Entity);
        final TableInfo _existingDream_Entity = TableInfo.read(_db, "Dream_Entity");
        // Any difference from the on-disk table in columns, types, nullability or keys stops the
        // open, and the message shows both descriptions.
        if (! _infoDream_Entity.equals(_existingDream_Entity)) {
          throw new IllegalStateException("Migration didn't properly handle Dream_Entity(com.zenravio.mydreamnotes.db.Dream_Entity).\n"
                  + " Expected:\n" + _infoDream_Entity + "\n"
                  + " Found:\n" + _existingDream_Entity);
        }
      }
    }, "8f5e8234da873c48e9215a6b4238f0c2", "2cfe06738164ecf328c90a16dcd1328a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only Dream_Entity is watched, so a table added to the schema must also be listed here before
    // observers see its changes.
    return new InvalidationTracker(this, "Dream_Entity");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Dream_Entity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a FULL checkpoint copies the write-ahead log into the main
      // file; the cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer transaction
      // is still open; in that case rows are deleted but the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Dream_DAO dreamDAO() {
    // Fast path without a lock; the synchronized block checks again because two threads can both
    // see null here, and only the first one builds the DAO.
    if (_dreamDAO != null) {
      return _dreamDAO;
    } else {
      synchronized(this) {
        if(_dreamDAO == null) {
          _dreamDAO = new Dream_DAO_Impl(this);
        }
        return _dreamDAO;
      }
    }
  }
}
