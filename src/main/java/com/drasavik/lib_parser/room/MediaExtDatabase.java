/*
 * Builds and shares a second Room database, kept in its own file, that exposes one DAO.
 * Companion.getDatabase creates it lazily under a class lock and stores it in the static instance
 * field. No migrations are registered, so any version change drops and recreates its tables.
 */
package com.drasavik.lib_parser.room;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import com.drasavik.ui.MainApplication;
import com.drasavik.ui.MediaExtDao;

public abstract class MediaExtDatabase extends RoomDatabase {

    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Volatile for the same reason as in MediaDatabase: threads that skip the lock must see a
     * fully built database.
     */
    private static volatile MediaExtDatabase instance;
    public abstract MediaExtDao getMediaExtDao();
    public static final MediaExtDatabase getInstance() {
        return instance;
    }

    public static final void setInstance(MediaExtDatabase database) {
        instance = database;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final MediaExtDatabase getDatabase() {
            MediaExtDatabase mediaDatabase = getInstance();
            if (mediaDatabase == null) {
                synchronized (MediaExtDatabase.class) {
                    mediaDatabase = getInstance();
                    if (mediaDatabase == null) {
                        // With the destructive fallback and no migrations, stored rows are lost
                        // whenever the schema version changes.
                        RoomDatabase built = Room.databaseBuilder(MainApplication.Companion.getAppContext(), MediaExtDatabase.class, "video_download_ext.db").allowMainThreadQueries().fallbackToDestructiveMigration().build();
                        setInstance((MediaExtDatabase)built);
                        Intrinsics.checkNotNullExpressionValue(built, "databaseBuilder(\n       …his\n                    }");
                        mediaDatabase = (MediaExtDatabase)built;
                    }
                }
            }
            return mediaDatabase;
        }
    }
}
