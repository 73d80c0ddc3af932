/*
 * Backs a SQLite database holding one table, res_exts, through Room. createOpenHelper builds a
 * delegate that creates, drops and checks that table and forwards create, open and
 * destructive-migration events to each registered callback, then hands the configured helper to
 * the factory from the configuration. createInvalidationTracker watches res_exts, getMediaExtDao
 * lazily builds one shared DAO bound to this instance, and clearAllTables empties the table and
 * compacts the file.
 */
package com.drasavik.lib_parser.room;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomDatabase;

import com.drasavik.ui.MediaExtDao;
import com.drasavik.ui.MediaExtDao_Impl;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MediaExtDatabase_Impl extends MediaExtDatabase {
    /**
     * Read without a lock on the fast path of getMediaExtDao; volatile makes an instance set under
     * the lock visible to other threads.
     */
    private volatile MediaExtDao resExtDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
        // Schema version 1; the identity hash is checked against room_master_table on open
        RoomOpenHelper openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // row_id is an autoincrementing key, res_id and ext_id must be non-null, and
                // report_source is the only nullable column; this must match the expectations
                // built in onValidateSchema.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `res_exts` (`row_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `res_id` INTEGER NOT NULL, `report_source` TEXT, `ext_id` INTEGER NOT NULL)");
                // The unique index allows at most one row per res_id value.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_res_exts_res_id` ON `res_exts` (`res_id`)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed id 42 keeps a single row that is overwritten on each create; the
                // stored hash must equal the identity hash passed to RoomOpenHelper or opening
                // fails.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6b68bccec3bcbe9627afe8b697b3ce28')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Each mCallbacks entry runs after the drop and sees the emptied database. A null
                // list is skipped.
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `res_exts`");
                if (MediaExtDatabase_Impl.this.mCallbacks != null) {
                    int size = MediaExtDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MediaExtDatabase_Impl.this.mCallbacks.get(i)).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            // Runs only when the database is first created, after createAllTables has made the
            // tables.
            @Override
            protected void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (MediaExtDatabase_Impl.this.mCallbacks != null) {
                    int size = MediaExtDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MediaExtDatabase_Impl.this.mCallbacks.get(i)).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // The database is stored on the instance before the tracker and the mCallbacks entries
                // run, so they observe it already set.
                MediaExtDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                MediaExtDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (MediaExtDatabase_Impl.this.mCallbacks != null) {
                    int size = MediaExtDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        ((RoomDatabase.Callback) MediaExtDatabase_Impl.this.mCallbacks.get(i)).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Room's FTS sync triggers are removed before migrations run; onPostMigrate
                // restores nothing.
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                HashMap<String, TableInfo.Column> hashMap = new HashMap<>(4);
                // The fourth argument is the primary-key position: 1 for row_id, 0 for columns
                // outside the key.
                hashMap.put("row_id", new TableInfo.Column("row_id", "INTEGER", true, 1, null, 1));
                hashMap.put("res_id", new TableInfo.Column("res_id", "INTEGER", true, 0, null, 1));
                hashMap.put("report_source", new TableInfo.Column("report_source", "TEXT", false, 0, null, 1));
                hashMap.put("ext_id", new TableInfo.Column("ext_id", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> hashSet = new HashSet<>(0);
                HashSet<TableInfo.Index> hashSet2 = new HashSet<>(1);
                hashSet2.add(new TableInfo.Index("index_res_exts_res_id", true, Arrays.asList("res_id")));
                TableInfo tableInfo = new TableInfo("res_exts", hashMap, hashSet, hashSet2);
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "res_exts");
                // A difference in any column's type, nullability or key position, in the index, or
                // an extra column fails the check; the message embeds both the expected and the
                // found descriptions.
                if (tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "res_exts(com.drasavik.lib_parser.room.entity.ext.ResExtEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
            }
        }, "6b68bccec3bcbe9627afe8b697b3ce28", "131bd8201b0d43d9b96d5e232d1dbf81");
        // RoomOpenHelper also received a second hash, which the identity check accepts as an
        // alternative; the helper configuration takes the name from the Room configuration and
        // this RoomOpenHelper as its callback, so every lifecycle event passes through the
        // delegate above.
        SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(openHelper).build();
        return config.sqliteOpenHelperFactory.create(helperConfiguration);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> hashMap = new HashMap<>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        // No shadow-table or view mappings are given, so only writes to res_exts invalidate
        // observers.
        return new InvalidationTracker(this, hashMap, hashMap2, "res_exts");
    }

    @Override
    public MediaExtDao getMediaExtDao() {
        MediaExtDao mediaExtDao;
        // Double-checked locking: the unlocked read serves the common case, and the second check
        // under the lock keeps two threads from each building a MediaExtDao_Impl.
        if (this.resExtDao != null) {
            return this.resExtDao;
        }
        synchronized (this) {
            if (this.resExtDao == null) {
                this.resExtDao = new MediaExtDao_Impl(this);
            }
            mediaExtDao = this.resExtDao;
        }
        return mediaExtDao;
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless main-thread queries were allowed in the
        // configuration.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `res_exts`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs after the transaction ends so the committed delete can be copied from the
            // write-ahead log into the database file; the returned cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds
            // an outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
