/*
 * Room's implementation of MediaDatabase for schema version 3: it creates, drops, validates and
 * opens the MediaEntity and ParsingEntity tables, tracks changes to them and hands out lazily
 * built DAOs. createOpenHelper wraps a RoomOpenHelper delegate, and Room calls its hooks on first
 * creation, destructive migration, open and migration. After creation or migration, the validation
 * hook compares the live table layout with the expected one. The two DAO fields and the inherited
 * database handle are shared state, and each DAO is built once per database object under a lock on
 * that object.
 */
package com.drasavik.lib_parser.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import com.drasavik.ui.MediaDao;
import com.drasavik.ui.MediaDaoImpl;
import com.drasavik.ui.ParsingDao;
import com.drasavik.ui.ParsingDaoImpl;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MediaDatabase_Impl extends MediaDatabase {
    /**
     * Volatile so that the unlocked fast-path read in the getters sees a fully constructed DAO.
     */
    private volatile MediaDao mediaDao;
    private volatile ParsingDao parsingDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 3 must match the target of the migrations registered in MediaDatabase; a file at
        // an older version runs them or the destructive fallback.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The same layout as the MIGRATION_1_3 table, including mediaType, for fresh
                // databases that never had ResourceEntity.
                db.execSQL("CREATE TABLE IF NOT EXISTS `MediaEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `path` TEXT, `thumbnail` TEXT, `url` TEXT, `thumbnailWidth` INTEGER NOT NULL, `thumbnailHeight` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `source` TEXT, `sourceUrl` TEXT, `sourceColor` INTEGER NOT NULL, `mediaType` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ParsingEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `source` TEXT, `sourceColor` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash that RoomOpenHelper compares on open with the
                // hashes passed below, so this string and the first one there must stay identical.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c650b25c02f7d7f3a46cb84bb44bdb3a')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Used by the destructive fallback before the tables are recreated; only the two
                // entity tables are dropped here.
                db.execSQL("DROP TABLE IF EXISTS `MediaEntity`");
                db.execSQL("DROP TABLE IF EXISTS `ParsingEntity`");
                // Registered builder callbacks hear about the destructive migration after the
                // tables are gone; a null list skips them.
                List list = mCallbacks;
                if (list != null) {
                    int index = 0;
                    int count = list.size();
                    while (index < count) {
                        ((RoomDatabase.Callback)mCallbacks.get(index)).onDestructiveMigration(db);
                        ++index;
                    }
                }

            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                List list = mCallbacks;
                if (list != null) {
                    int index = 0;
                    int count = list.size();
                    while (index < count) {
                        ((RoomDatabase.Callback)mCallbacks.get(index)).onCreate(db);
                        ++index;
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stores the open handle in the inherited field before the invalidation tracker
                // and the callbacks run, so they all work on the same connection.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                List list = mCallbacks;
                if (list != null) {
                    int index = 0;
                    int count = list.size();
                    while (index < count) {
                        ((RoomDatabase.Callback)mCallbacks.get(index)).onOpen(db);
                        ++index;
                    }
                }

            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // A capacity of 13 matches the thirteen MediaEntity columns below. Each entry
                // gives the name, the declared type, the not-null flag and the primary-key
                // position, and only id has position 1.
                HashMap columns = new HashMap(13);
                columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                columns.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                columns.put("thumbnail", new TableInfo.Column("thumbnail", "TEXT", false, 0, null, 1));
                columns.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                columns.put("thumbnailWidth", new TableInfo.Column("thumbnailWidth", "INTEGER", true, 0, null, 1));
                columns.put("thumbnailHeight", new TableInfo.Column("thumbnailHeight", "INTEGER", true, 0, null, 1));
                columns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                columns.put("downloadId", new TableInfo.Column("downloadId", "INTEGER", true, 0, null, 1));
                columns.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
                columns.put("sourceUrl", new TableInfo.Column("sourceUrl", "TEXT", false, 0, null, 1));
                columns.put("sourceColor", new TableInfo.Column("sourceColor", "INTEGER", true, 0, null, 1));
                columns.put("mediaType", new TableInfo.Column("mediaType", "INTEGER", true, 0, null, 1));
                HashSet foreignKeys = new HashSet(0);
                HashSet indices = new HashSet(0);
                TableInfo tableInfoMediaEntity = new TableInfo("MediaEntity", columns, foreignKeys, indices);
                TableInfo existingMediaEntity = TableInfo.read(db, "MediaEntity");
                // Stops at the first table that differs; Room turns a false result into an error
                // that carries this expected-versus-found text.
                if (!tableInfoMediaEntity.equals(existingMediaEntity)) {
                    return new RoomOpenHelper.ValidationResult(false, "MediaEntity(com.drasavik.lib_parser.room.entity.MediaEntity).\n Expected:\n" + tableInfoMediaEntity + "\n Found:\n" + existingMediaEntity);
                } else {
                    // Reached only when MediaEntity matched, so a valid result needs both tables
                    // to match.
                    HashMap parsingColumns = new HashMap(6);
                    parsingColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                    parsingColumns.put("url", new TableInfo.Column("url", "TEXT", false, 0, null, 1));
                    parsingColumns.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, 1));
                    parsingColumns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                    parsingColumns.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, 1));
                    parsingColumns.put("sourceColor", new TableInfo.Column("sourceColor", "INTEGER", true, 0, null, 1));
                    HashSet parsingForeignKeys = new HashSet(0);
                    HashSet parsingIndices = new HashSet(0);
                    TableInfo tableInfoParsingEntity = new TableInfo("ParsingEntity", parsingColumns, parsingForeignKeys, parsingIndices);
                    TableInfo existingParsingEntity = TableInfo.read(db, "ParsingEntity");
                    return !tableInfoParsingEntity.equals(existingParsingEntity) ? new RoomOpenHelper.ValidationResult(false, "ParsingEntity(com.drasavik.lib_parser.room.entity.ParsingEntity).\n Expected:\n" + tableInfoParsingEntity + "\n Found:\n" + existingParsingEntity) : new RoomOpenHelper.ValidationResult(true, null);
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Removes full-text sync triggers before migrations run; this schema declares no
                // full-text tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "c650b25c02f7d7f3a46cb84bb44bdb3a", "4c6c2732f4c6ad7d4ac6bbb39e62c08e");
        // Passes the file name from the builder configuration and uses the RoomOpenHelper as the
        // callback, so the platform helper's create, upgrade and open events reach the delegate
        // above.
        SupportSQLiteOpenHelper.Configuration storeConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(storeConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Tracks changes to only the two entity tables; no full-text shadow tables or views map
        // onto them.
        return new InvalidationTracker((RoomDatabase)this, shadowTablesMap, viewTables, "MediaEntity", "ParsingEntity");
    }

    @Override
    public MediaDao getMediaDao() {
        // Returns without locking once the DAO exists; the synchronized block checks again so that
        // concurrent first calls still create only one MediaDaoImpl.
        if (mediaDao != null) {
            return mediaDao;
        } else {
            synchronized (this) {
                if (mediaDao == null) {
                    mediaDao = (MediaDao)(new MediaDaoImpl(this));
                }

                return mediaDao;
            }
        }
    }

    @Override
    public ParsingDao getParsingDao() {
        // The same once-only lazy creation as getMediaDao, guarded by the same lock on this
        // database.
        if (parsingDao != null) {
            return parsingDao;
        } else {
            synchronized (this) {
                if (parsingDao == null) {
                    parsingDao = (ParsingDao)(new ParsingDaoImpl(this));
                }

                return parsingDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Checks the calling thread against the builder's main-thread setting before any delete
        // runs.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so the two tables are emptied together or not at
            // all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `MediaEntity`");
            _db.execSQL("DELETE FROM `ParsingEntity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Runs even when a delete failed; a full WAL checkpoint writes pending pages back to
            // the main file before VACUUM compacts it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer
            // transaction is still open.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
