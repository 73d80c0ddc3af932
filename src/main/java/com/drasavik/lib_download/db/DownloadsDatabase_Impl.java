/*
 * Generated Room implementation of DownloadsDatabase for schema version 5. createOpenHelper wraps
 * a delegate that creates, drops and validates the Downloads and DownloadSlice tables. On open,
 * the delegate publishes the database, starts invalidation tracking and notifies registered
 * callbacks. The identity hash written into room_master_table lets RoomOpenHelper detect a schema
 * that differs from what this code expects. Each DAO is created lazily, at most once per database
 * object. clearAllTables empties both tables in one transaction, then checkpoints the write-ahead
 * log and vacuums.
 */
package com.drasavik.lib_download.db;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import com.drasavik.ui.DownloadDao;
import com.drasavik.ui.DownloadDao_Impl;
import com.drasavik.ui.DownloadSliceDao;
import com.drasavik.ui.DownloadSliceDao_Impl;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DownloadsDatabase_Impl extends DownloadsDatabase {

    /**
     * volatile plus the synchronized block in downloadDao gives lazy, single creation. Without
     * volatile, another thread could see a partly constructed DAO.
     */
    private volatile DownloadDao downloadDao;

    private volatile DownloadSliceDao downloadSliceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // Version 5 is the schema version, which is also MIGRATION_3_5's target. The first hash
        // string is the same value createAllTables stores in room_master_table, and RoomOpenHelper
        // compares the two when opening.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types and nullability here must match the Downloads expectations
                // in onValidateSchema, or opening fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Downloads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `deleteFile` INTEGER NOT NULL, `path` TEXT, `mimetype` TEXT, `mNumFailed` INTEGER NOT NULL, `status` INTEGER NOT NULL, `allowedNetworkTypes` INTEGER NOT NULL, `lastModified` INTEGER NOT NULL, `useragent` TEXT, `totalBytes` INTEGER NOT NULL, `currentBytes` INTEGER NOT NULL, `etag` TEXT, `speed` INTEGER NOT NULL, `redirectUrl` TEXT)");
                // Identical to the SQL in MIGRATION_3_5, so a migrated database and a freshly
                // created one pass the same validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadSlice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloadId` INTEGER NOT NULL, `currentLength` INTEGER NOT NULL, `startLength` INTEGER NOT NULL, `endLength` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room keeps the identity hash in the single row with id 42. INSERT OR REPLACE
                // overwrites any earlier value.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dd7413c66c8d3bc72a36321d1f59269a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used for destructive migration. Registered callbacks are told only after both
                // tables are gone.
                _db.execSQL("DROP TABLE IF EXISTS `Downloads`");
                _db.execSQL("DROP TABLE IF EXISTS `DownloadSlice`");
                // mCallbacks is null when no callbacks were registered on the builder, so every
                // loop here is guarded.
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is assigned before invalidation tracking starts and before
                // callbacks run, so both work on the open connection.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    int _size = mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Capacity 15 matches the column count. Each Column takes the name, type affinity,
                // not-null flag and primary-key position (0 means not part of the key), then a
                // default value of null and a last argument of 1. Only id is a key column, at
                // position 1.
                final HashMap<String, TableInfo.Column> _columnsDownloads = new HashMap<String, TableInfo.Column>(15);
                _columnsDownloads.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsDownloads.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                _columnsDownloads.put("deleteFile", new TableInfo.Column("deleteFile", "INTEGER", true, 0, null, 1));
                _columnsDownloads.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                _columnsDownloads.put("mimetype", new TableInfo.Column("mimetype", "TEXT", false, 0, null, 1));
                _columnsDownloads.put("mNumFailed", new TableInfo.Column("mNumFailed", "INTEGER", true, 0, null, 1));
                _columnsDownloads.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                _columnsDownloads.put("allowedNetworkTypes", new TableInfo.Column("allowedNetworkTypes", "INTEGER", true, 0, null, 1));
                _columnsDownloads.put("lastModified", new TableInfo.Column("lastModified", "INTEGER", true, 0, null, 1));
                _columnsDownloads.put("useragent", new TableInfo.Column("useragent", "TEXT", false, 0, null, 1));
                _columnsDownloads.put("totalBytes", new TableInfo.Column("totalBytes", "INTEGER", true, 0, null, 1));
                _columnsDownloads.put("currentBytes", new TableInfo.Column("currentBytes", "INTEGER", true, 0, null, 1));
                _columnsDownloads.put("etag", new TableInfo.Column("etag", "TEXT", false, 0, null, 1));
                _columnsDownloads.put("speed", new TableInfo.Column("speed", "INTEGER", true, 0, null, 1));
                _columnsDownloads.put("redirectUrl", new TableInfo.Column("redirectUrl", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDownloads = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDownloads = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDownloads = new TableInfo("Downloads", _columnsDownloads, _foreignKeysDownloads, _indicesDownloads);
                final TableInfo _existingDownloads = TableInfo.read(_db, "Downloads");
                // TableInfo equality compares columns, foreign keys and indices. A mismatch
                // returns failure with the expected and found descriptions, and DownloadSlice is
                // not checked at all.
                if (!_infoDownloads.equals(_existingDownloads)) {
                    return new RoomOpenHelper.ValidationResult(false, "Downloads(com.drasavik.lib_download.db.Downloads).\n"
                            + " Expected:\n" + _infoDownloads + "\n"
                            + " Found:\n" + _existingDownloads);
                }
                final HashMap<String, TableInfo.Column> _columnsDownloadSlice = new HashMap<String, TableInfo.Column>(5);
                _columnsDownloadSlice.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsDownloadSlice.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, 1));
                _columnsDownloadSlice.put("currentLength", new TableInfo.Column("currentLength", "INTEGER", true, 0, null, 1));
                _columnsDownloadSlice.put("startLength", new TableInfo.Column("startLength", "INTEGER", true, 0, null, 1));
                _columnsDownloadSlice.put("endLength", new TableInfo.Column("endLength", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadSlice = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDownloadSlice = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDownloadSlice = new TableInfo("DownloadSlice", _columnsDownloadSlice, _foreignKeysDownloadSlice, _indicesDownloadSlice);
                final TableInfo _existingDownloadSlice = TableInfo.read(_db, "DownloadSlice");
                // Reached only when Downloads matched, so a failure message names one table at a
                // time.
                if (!_infoDownloadSlice.equals(_existingDownloadSlice)) {
                    return new RoomOpenHelper.ValidationResult(false, "DownloadSlice(com.drasavik.lib_download.db.DownloadSlice).\n"
                            + " Expected:\n" + _infoDownloadSlice + "\n"
                            + " Found:\n" + _existingDownloadSlice);
                }
                // Both tables matched, so validation passes with no message.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Runs before any migration. It removes full-text-search sync triggers, and this
                // schema defines no such tables.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "dd7413c66c8d3bc72a36321d1f59269a", "e1b3d42458c08e9d01094c30d2bf1ca2");
        // The helper reuses the database name from the builder configuration and routes create,
        // upgrade and open events through _openCallback.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory supplied in the configuration decides which SQLite open-helper
        // implementation backs Room.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only the two entity tables are observed. The shadow-table and view maps are empty
        // because the schema has neither.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Downloads", "DownloadSlice");
    }

    @Override
    public DownloadDao downloadDao() {
        // Fast path without locking; the null check is repeated under the lock so two threads
        // can't each create a DAO.
        if (downloadDao != null) {
            return downloadDao;
        } else {
            synchronized (this) {
                if (downloadDao == null) {
                    downloadDao = new DownloadDao_Impl(this);
                }
                return downloadDao;
            }
        }
    }

    @Override
    public DownloadSliceDao downloadSliceDao() {
        // Same lazy, locked creation as downloadDao, but for the slice DAO.
        if (downloadSliceDao != null) {
            return downloadSliceDao;
        } else {
            synchronized (this) {
                if (downloadSliceDao == null) {
                    downloadSliceDao = new DownloadSliceDao_Impl(this);
                }
                return downloadSliceDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries, which
        // DownloadsDatabase's builder does.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // DELETE empties the rows but keeps the tables, so the schema and room_master_table
            // stay valid.
            _db.execSQL("DELETE FROM `Downloads`");
            _db.execSQL("DELETE FROM `DownloadSlice`");
            super.setTransactionSuccessful();
        } finally {
            // Runs in finally so the transaction ends even when a DELETE throws. If
            // setTransactionSuccessful was not reached, the deletes roll back.
            super.endTransaction();
            // A full checkpoint copies the write-ahead log into the main file before VACUUM. The
            // returned cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when an outer transaction
            // is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
