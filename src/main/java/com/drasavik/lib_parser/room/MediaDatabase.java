/*
 * Builds and shares one Room database for media and parsing records, and defines the migrations
 * that bring older database files to the version-3 layout. Companion.getDatabase creates the
 * instance lazily under a class lock. It registers all three migrations and falls back to dropping
 * and recreating the tables when no migration path fits. The 1→2 and 1→3 migrations read every old
 * ResourceEntity row into memory, then insert each one as a MediaEntity row with fixed source
 * fields; the 2→3 migration only adds the mediaType column.
 */
package com.drasavik.lib_parser.room;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.drasavik.ui.MainApplication;
import com.drasavik.ui.MediaDao;
import com.drasavik.ui.ParsingDao;
import com.drasavik.ui.ResourceEntity;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;

/**
 * Abstract so that Room's generated subclass supplies the open helper, the invalidation tracker
 * and the two DAO getters.
 */
public abstract class MediaDatabase extends RoomDatabase {

    public static final MediaDatabase.Companion Companion = new MediaDatabase.Companion((DefaultConstructorMarker) null);
    /**
     * Volatile so that a thread skipping the lock in getDatabase still sees a fully built database
     * once another thread has stored it.
     */
    private static volatile MediaDatabase instance;
    /**
     * The three migrations are assigned once in the static initializer below and passed together
     * to the builder in getDatabase.
     */
    private static final Migration MIGRATION_1_2;
    private static final Migration MIGRATION_1_3;
    private static final Migration MIGRATION_2_3;

    public abstract MediaDao getMediaDao();

    public abstract ParsingDao getParsingDao();

    public static final Migration getMIGRATION_1_2() {
        return MIGRATION_1_2;
    }

    public static final Migration getMIGRATION_2_3() {
        return MIGRATION_2_3;
    }

    public static final Migration getMIGRATION_1_3() {
        return MIGRATION_1_3;
    }

    /**
     * Returns null until getDatabase or setInstance has stored a database; callers wanting a ready
     * instance go through Companion.getDatabase.
     */
    public static final MediaDatabase getInstance() {
        return instance;
    }

    /**
     * Overwrites the shared instance without taking the class lock, so later getDatabase calls
     * return whatever was stored here.
     */
    public static final void setInstance(MediaDatabase database) {
        instance = database;
    }

    static {
        // Creates the new tables and copies the rows of the old ResourceEntity table into MediaEntity
        MIGRATION_1_2 = new Migration(1, 2) {
            // The version-3 MediaEntity layout without mediaType; IF NOT EXISTS keeps an existing
            // table as it is.
            final String createMediaEntitySql = "CREATE TABLE IF NOT EXISTS `MediaEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `path` TEXT, `thumbnail` TEXT, `url` TEXT, `thumbnailWidth` INTEGER NOT NULL, `thumbnailHeight` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `source` TEXT, `sourceUrl` TEXT, `sourceColor` INTEGER NOT NULL)";
            final String createParsingEntitySql = "CREATE TABLE IF NOT EXISTS `ParsingEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `source` TEXT, `sourceColor` INTEGER NOT NULL)";
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                Intrinsics.checkNotNullParameter(db, "database");
                // Creating the tables, copying the rows and every insert share one transaction, so
                // either all of them land or none do.
                db.beginTransaction();
                try {
                    db.execSQL(createMediaEntitySql);
                    db.execSQL(createParsingEntitySql);
                    // The old rows are buffered in full first, so the cursor is closed before any
                    // insert writes to the database.
                    ArrayList<ResourceEntity> list = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        // Columns are read by position below, so this relies on the old table's
                        // column order: id, title, path, thumbnail, url, width, height, timestamp.
                        // The newest rows come first, so they are inserted first and get the
                        // lowest new ids.
                        cursor = db.query("SELECT * FROM ResourceEntity ORDER BY timestamp DESC");
                        // A null cursor leaves the list empty; the tables are still created and
                        // the migration succeeds with no rows copied.
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                int id = cursor.getInt(0);
                                String title = cursor.getString(1);
                                String path = cursor.getString(2);
                                String thumbnail = cursor.getString(3);
                                String url = cursor.getString(4);
                                int width = cursor.getInt(5);
                                int height = cursor.getInt(6);
                                long timestamp = cursor.getLong(7);
                                ResourceEntity entity = new ResourceEntity();
                                entity.setTitle(title);
                                entity.setPath(path);
                                entity.setThumbnail(thumbnail);
                                entity.setUrl(url);
                                entity.setThumbnailWidth(width);
                                entity.setThumbnailHeight(height);
                                entity.setTimestamp(timestamp);
                                // The old row's id is kept only as downloadId, and the new id is
                                // left to AUTOINCREMENT because no id goes into the values. For
                                // example, an old row with id 7 becomes a row with downloadId 7
                                // and whatever id SQLite assigns next.
                                entity.setDownloadId(id);
                                list.add(entity);
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Parsed once outside the loop; every copied row gets this same sourceColor,
                    // an empty sourceUrl and the same fixed source name.
                    int color = Color.parseColor("#fff000");
                    for(ResourceEntity entity : list) {
                        ContentValues values = new ContentValues();
                        values.put("title", entity.getTitle());
                        values.put("path", entity.getPath());
                        values.put("thumbnail", entity.getThumbnail());
                        values.put("url", entity.getUrl());
                        values.put("thumbnailWidth", entity.getThumbnailWidth());
                        values.put("thumbnailHeight", entity.getThumbnailHeight());
                        values.put("timestamp", entity.getTimestamp());
                        values.put("downloadId", entity.getDownloadId());
                        values.put("source", "BuzzVideo");
                        values.put("sourceUrl", "");
                        values.put("sourceColor", color);
                        // 5 is the REPLACE conflict algorithm
                        db.insert("MediaEntity", 5, values);
                    }
                    // Without this mark, endTransaction in the finally block rolls back every
                    // table and row created above.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // A failed copy rolls the whole migration back and fails the upgrade, so the
                    // old rows stay where they were.
                    e.printStackTrace();
                    // Rethrown after logging so that Room sees the failure instead of treating the
                    // upgrade as complete.
                    throw e;
                } finally {
                    db.endTransaction();
                }
            }
        };
        // The DEFAULT 1 gives existing MediaEntity rows a value that satisfies NOT NULL.
        MIGRATION_2_3 = new Migration(2, 3) {
            private String sql = "ALTER TABLE MediaEntity ADD mediaType INTEGER NOT NULL DEFAULT 1";

            @Override
            public void migrate(SupportSQLiteDatabase database) {
                Intrinsics.checkNotNullParameter(database, "database");
                database.beginTransaction();
                database.execSQL(sql);
                database.setTransactionSuccessful();
                database.endTransaction();
            }
        };
        // Same as MIGRATION_1_2, but with the mediaType column
        MIGRATION_1_3 = new Migration(1, 3) {
            // Includes mediaType, matching the version-3 table that MediaDatabase_Impl creates and
            // validates.
            final String createMediaEntitySql = "CREATE TABLE IF NOT EXISTS `MediaEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `path` TEXT, `thumbnail` TEXT, `url` TEXT, `thumbnailWidth` INTEGER NOT NULL, `thumbnailHeight` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `downloadId` INTEGER NOT NULL, `source` TEXT, `sourceUrl` TEXT, `sourceColor` INTEGER NOT NULL, `mediaType` INTEGER NOT NULL)";
            final String createParsingEntitySql = "CREATE TABLE IF NOT EXISTS `ParsingEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT, `status` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `source` TEXT, `sourceColor` INTEGER NOT NULL)";

            @Override
            public void migrate(SupportSQLiteDatabase database) {
                Intrinsics.checkNotNullParameter(database, "database");
                database.beginTransaction();
                try {
                    database.execSQL(createMediaEntitySql);
                    database.execSQL(createParsingEntitySql);
                    ArrayList<ResourceEntity> list = new ArrayList<>();
                    Cursor cursor = null;
                    try {
                        cursor = database.query("SELECT * FROM ResourceEntity ORDER BY timestamp DESC");
                        if (cursor != null) {
                            while (cursor.moveToNext()) {
                                int id = cursor.getInt(0);
                                String title = cursor.getString(1);
                                String path = cursor.getString(2);
                                String thumbnail = cursor.getString(3);
                                String url = cursor.getString(4);
                                int width = cursor.getInt(5);
                                int height = cursor.getInt(6);
                                long timestamp = cursor.getLong(7);
                                ResourceEntity entity = new ResourceEntity();
                                entity.setTitle(title);
                                entity.setPath(path);
                                entity.setThumbnail(thumbnail);
                                entity.setUrl(url);
                                entity.setThumbnailWidth(width);
                                entity.setThumbnailHeight(height);
                                entity.setTimestamp(timestamp);
                                entity.setDownloadId(id);
                                list.add(entity);
                            }
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    int color = Color.parseColor("#fff000");
                    for(ResourceEntity entity : list) {
                        ContentValues values = new ContentValues();
                        values.put("title", entity.getTitle());
                        values.put("path", entity.getPath());
                        values.put("thumbnail", entity.getThumbnail());
                        values.put("url", entity.getUrl());
                        values.put("thumbnailWidth", entity.getThumbnailWidth());
                        values.put("thumbnailHeight", entity.getThumbnailHeight());
                        values.put("timestamp", entity.getTimestamp());
                        values.put("downloadId", entity.getDownloadId());
                        values.put("source", "BuzzVideo");
                        values.put("sourceUrl", "");
                        values.put("sourceColor", color);
                        // Set to 1 so that copied rows get the same value the 2→3 default would
                        // have given them.
                        values.put("mediaType", 1);
                        // 5 is the REPLACE conflict algorithm
                        database.insert("MediaEntity", 5, values);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                } finally {
                    database.endTransaction();
                }
            }
        };
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * Double-checked locking: the unsynchronized first read skips the lock once the instance
         * exists, and the second read inside the lock stops two threads that both saw null from
         * building two databases.
         */
        public final MediaDatabase getDatabase() {
            MediaDatabase mediaDatabase = getInstance();
            if (mediaDatabase == null) {
                synchronized (MediaDatabase.class) {
                    mediaDatabase = getInstance();
                    if (mediaDatabase == null) {
                        // Room chooses a path from the file's stored version to 3 among the
                        // registered migrations; with no path it drops and recreates the tables.
                        // Queries on the main thread are allowed on this instance.
                        RoomDatabase built = Room.databaseBuilder(MainApplication.Companion.getAppContext(), MediaDatabase.class, "video_download.db").addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_1_3).addMigrations(MIGRATION_2_3).allowMainThreadQueries().fallbackToDestructiveMigration().build();
                        setInstance((MediaDatabase)built);
                        Intrinsics.checkNotNullExpressionValue(built, "databaseBuilder(\n       …his\n                    }");
                        mediaDatabase = (MediaDatabase)built;
                    }
                }
            }
            // Either the existing instance or the one just built and stored.
            return mediaDatabase;
        }
    }
}
