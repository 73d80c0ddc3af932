/*
 * Room database exposing the download and slice DAOs, shared through one process-wide instance.
 * Companion.getDatabase builds it lazily with double-checked locking on the class. The database
 * lives in "downloads.db" under the application context, and queries on the main thread are
 * allowed. An upgrade from version 3 adds the DownloadSlice table, and other version gaps fall
 * back to dropping and recreating the tables. setInstance can replace the shared instance, and
 * getDatabase then returns whatever was set.
 */
package com.drasavik.lib_download.db;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import com.drasavik.ui.DownloadDao;
import com.drasavik.ui.DownloadSliceDao;
import com.drasavik.ui.MainApplication;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class DownloadsDatabase extends RoomDatabase {
    public static final Companion Companion = new Companion(null);
    /**
     * volatile so a thread taking the unlocked fast path in getDatabase sees a fully built
     * database, not a partly published one.
     */
    private static volatile DownloadsDatabase instance;
    // Adds the DownloadSlice table when upgrading from schema version 3.
    private static final Migration MIGRATION_3_5 = new Migration(3, 5) {
        private String createTableSql = "CREATE TABLE IF NOT EXISTS `DownloadSlice` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `downloadId` INTEGER NOT NULL, `currentLength` INTEGER NOT NULL, `startLength` INTEGER NOT NULL, `endLength` INTEGER NOT NULL)";

        @Override
        public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            // The CREATE statement runs inside its own transaction. If execSQL throws,
            // endTransaction is never reached.
            supportSQLiteDatabase.beginTransaction();
            supportSQLiteDatabase.execSQL(createTableSql);
            supportSQLiteDatabase.setTransactionSuccessful();
            supportSQLiteDatabase.endTransaction();
        }
    };

    public static final Migration getMIGRATION_3_5() {
        return MIGRATION_3_5;
    }

    public static final void setInstance(DownloadsDatabase database) {
        instance = database;
    }

    public static final DownloadsDatabase getInstance() {
        return instance;
    }

    public abstract DownloadDao downloadDao();

    public abstract DownloadSliceDao downloadSliceDao();

    public static final class Companion {
        private Companion() {
        }


        public final DownloadsDatabase getDatabase() {
            DownloadsDatabase tempInstance = DownloadsDatabase.getInstance();
            if (tempInstance != null) {
                return tempInstance;
            }
            // The second check under the lock stops two threads that both saw null from each
            // building a database.
            synchronized (DownloadsDatabase.class) {
                DownloadsDatabase tempInstance2 = DownloadsDatabase.getInstance();
                if (tempInstance2 != null) {
                    return tempInstance2;
                }
                // Only the 3-to-5 path is registered. Starting from 4, for example, has no
                // migration, so fallbackToDestructiveMigration drops every table and its rows. The
                // cast holds because Room's builder instantiates the generated subclass.
                RoomDatabase database = Room
                        .databaseBuilder(MainApplication.Companion.getAppContext(), DownloadsDatabase.class, "downloads.db")
                        .allowMainThreadQueries()
                        .addMigrations(getMIGRATION_3_5())
                        .fallbackToDestructiveMigration()
                        .build();
                DownloadsDatabase.setInstance((DownloadsDatabase) database);
                return (DownloadsDatabase) database;
            }
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
