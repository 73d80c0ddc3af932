package com.drasavik.ui;

import com.drasavik.lib_download.db.DownloadsDatabase;
import com.drasavik.lib_parser.room.MediaDatabase;

/** The databases' shared instances, for Kotlin callers (which cannot reach a Java Companion field). */
final class Databases {
    private Databases() {
    }

    static MediaDatabase media() {
        return MediaDatabase.Companion.getDatabase();
    }

    static DownloadsDatabase downloads() {
        return DownloadsDatabase.Companion.getDatabase();
    }
}
