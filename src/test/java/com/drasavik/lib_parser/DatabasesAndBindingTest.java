/*
 * Opens the app's three Room databases through their getDatabase singletons and checks their
 * schemas, versions and upgrades, writing SQLite files by hand before Room first touches them.
 * create builds a raw file at the app's database path. versionOneHelper reopens video_download.db
 * without Room so one migration step can be run alone, and rows flattens any query into
 * space-joined strings for comparison. The last test inflates each data-binding layout and probes
 * the generated binder mapper's tag checks.
 */
package com.drasavik.lib_parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.drasavik.AppTestCase;
import com.drasavik.lib_download.db.DownloadsDatabase;
import com.drasavik.lib_parser.room.MediaDatabase;
import com.drasavik.lib_parser.room.MediaExtDatabase;
import com.drasavik.ui.DialogResourceInjectDrawerBinding;
import com.drasavik.ui.FragmentDownloadingBinding;
import com.drasavik.ui.FragmentDownloadingContainerBinding;
import com.drasavik.ui.FragmentHistory2Binding;
import com.drasavik.ui.FragmentHistoryContainer2Binding;
import com.drasavik.ui.ItemMediaDownload2Binding;
import com.drasavik.ui.ItemParsing2Binding;
import com.drasavik.ui.ItemResourceInjectBinding;
import com.video.downloades.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class DatabasesAndBindingTest extends AppTestCase {
    /**
     * Opens or creates the file in the app's database directory, runs each statement in order,
     * then sets user_version, which Room reads as the schema version. The caller must close the
     * handle before Room opens the same file.
     */
    private SQLiteDatabase create(String name, int version, String... sql) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(name), null);
        for (String statement : sql) {
            db.execSQL(statement);
        }
        db.setVersion(version);
        return db;
    }

    /**
     * The version 1 schema of video_download.db, with one ResourceEntity table.
     */
    private static final String V1_TABLE = "CREATE TABLE ResourceEntity (id INTEGER PRIMARY KEY, title TEXT, path TEXT, "
            + "thumbnail TEXT, url TEXT, width INTEGER, height INTEGER, timestamp INTEGER)";
    /**
     * Two rows whose ids and timestamps run in opposite order: id 7 has the older timestamp 1000,
     * and id 9 the newer 2000.
     */
    private static final String[] V1_ROWS = {
        "INSERT INTO ResourceEntity VALUES (7, 'old', '/p/old.mp4', 't1', 'u1', 10, 20, 1000)",
        "INSERT INTO ResourceEntity VALUES (9, 'new', '/p/new.mp4', 't2', 'u2', 30, 40, 2000)"};

    /**
     * Joins each row's columns with single spaces. getString gives null for a NULL column, and the
     * builder prints it as "null".
     */
    private static List<String> rows(androidx.room.RoomDatabase db, String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.getOpenHelper().getReadableDatabase().query(sql)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.append(i == 0 ? "" : " ").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    private static final String MIGRATED = "SELECT id, title, downloadId, source, sourceColor, mediaType FROM MediaEntity ORDER BY id";

    private static List<String> expectedMigratedRows() {
        // After migration, ids restart at 1 with the newer row first: new (old id 9, timestamp
        // 2000) becomes id 1, and old (id 7) becomes id 2. The old id moves to downloadId, and
        // every row gets the same source label, the colour int of #fff000, and mediaType 1.
        String yellow = String.valueOf(Color.parseColor("#fff000"));
        return List.of("1 new 9 BuzzVideo " + yellow + " 1", "2 old 7 BuzzVideo " + yellow + " 1");
    }

    /**
     * Index i matches files, versions and tables in the test below: media, media ext, then
     * downloads.
     */
    @SuppressWarnings("unchecked")
    private static final Supplier<androidx.room.RoomDatabase>[] DATABASES = new Supplier[] {
        MediaDatabase.Companion::getDatabase, MediaExtDatabase.Companion::getDatabase, DownloadsDatabase.Companion::getDatabase};

    @Test
    public void freshDatabasesOpenAndAnExistingFileIsValidated() throws Exception {
        // Each database can be opened for writing; media reports version 3 and downloads version
        // 5.
        for (Supplier<androidx.room.RoomDatabase> db : DATABASES) {
            assertTrue(db.get().getOpenHelper().getWritableDatabase().isOpen());
        }
        assertEquals(3, MediaDatabase.Companion.getDatabase().getOpenHelper().getReadableDatabase().getVersion());
        assertEquals(5, DownloadsDatabase.Companion.getDatabase().getOpenHelper().getReadableDatabase().getVersion());

        // A file without Room's identity row is validated on open: its own schema passes, one with
        // an extra column is refused.
        String[] files = {"video_download.db", "video_download_ext.db", "downloads.db"};
        // Expected user_version of each file, matched by index to files and tables.
        int[] versions = {3, 1, 5};
        String[] tables = {"MediaEntity", "res_exts", "Downloads"};
        // The loop makes two passes. With null, each file keeps its own schema, so opening must
        // succeed; with the ALTER format, an unknown column is added to each table, so opening
        // must fail.
        for (String alter : new String[] {null, "ALTER TABLE %s ADD COLUMN extra TEXT"}) {
            freshProcess();
            for (int i = 0; i < files.length; i++) {
                // DROP TABLE without IF EXISTS throws when the table is absent, so each file must
                // already carry room_master_table when create runs.
                String drop = "DROP TABLE room_master_table";
                create(files[i], versions[i], alter == null ? new String[] {drop} : new String[] {drop, String.format(alter, tables[i])}).close();
                try {
                    // assertNull throws AssertionError, not IllegalStateException, so an altered
                    // file that opens is reported rather than swallowed by the catch.
                    assertTrue(DATABASES[i].get().getOpenHelper().getWritableDatabase().isOpen());
                    assertNull(alter);
                } catch (IllegalStateException e) {
                    assertNotNull(alter);
                    // Only the prefix naming the table is compared; the rest of Room's message is
                    // not checked.
                    assertTrue(e.getMessage().startsWith("Pre-packaged database has an invalid schema: " + tables[i]));
                }
            }
        }
    }

    /** Opens video_download.db as it is, with no migration of its own. */
    private SupportSQLiteOpenHelper versionOneHelper() {
        // The requested version 1 equals the stored one and both callbacks are empty, so opening
        // leaves the file exactly as create wrote it.
        return new FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
                .builder(app).name("video_download.db").callback(new SupportSQLiteOpenHelper.Callback(1) {
                    @Override
                    public void onCreate(SupportSQLiteDatabase db) {
                    }

                    @Override
                    public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                    }
                }).build());
    }

    /**
     * Room opens the version 1 file and runs its migrations up to version 3 itself, yielding the
     * rows of expectedMigratedRows.
     */
    @Test
    public void aVersionOneDatabaseOpensAtVersionThreeWithItsRows() {
        create("video_download.db", 1, V1_TABLE, V1_ROWS[0], V1_ROWS[1]).close();
        assertEquals(expectedMigratedRows(), rows(MediaDatabase.Companion.getDatabase(), MIGRATED));
    }

    @Test
    public void versionOneThroughTwoAndTwoToThreeGiveTheSameRows() {
        create("video_download.db", 1, V1_TABLE, V1_ROWS[0], V1_ROWS[1]).close();
        SupportSQLiteOpenHelper helper = versionOneHelper();
        SupportSQLiteDatabase v1 = helper.getWritableDatabase();
        // Runs only the 1 to 2 step by hand; setting version 2 afterwards makes Room start from
        // the 2 to 3 step.
        MediaDatabase.getMIGRATION_1_2().migrate(v1);
        v1.setVersion(2);
        // Closing releases the file before Room opens it.
        helper.close();
        assertEquals(expectedMigratedRows(), rows(MediaDatabase.Companion.getDatabase(), MIGRATED));
    }

    /**
     * A version 1 table without the columns the migration copies makes Room's open throw, and
     * running MIGRATION_1_2 by hand throws too. Afterwards the version is still 1, MediaEntity
     * does not exist, and the ResourceEntity row is intact.
     */
    @Test
    public void aVersionOneDatabaseWhoseRowsCannotBeCopiedIsLeftAsItWas() {
        String odd = "CREATE TABLE ResourceEntity (id INTEGER PRIMARY KEY, title TEXT)";
        create("video_download.db", 1, odd, "INSERT INTO ResourceEntity VALUES (7, 'old')").close();
        try {
            // Any RuntimeException counts as expected. fail() throws AssertionError, an Error, so
            // the catch below does not swallow it.
            MediaDatabase.Companion.getDatabase().getOpenHelper().getWritableDatabase();
            fail();
        } catch (RuntimeException expected) {
        }
        SupportSQLiteOpenHelper helper = versionOneHelper();
        SupportSQLiteDatabase v1 = helper.getWritableDatabase();
        try {
            MediaDatabase.getMIGRATION_1_2().migrate(v1);
            fail();
        } catch (RuntimeException expected) {
        }
        // The failed step left no partial state behind.
        assertEquals(1, v1.getVersion());
        try (Cursor tables = v1.query("SELECT name FROM sqlite_master WHERE name = 'MediaEntity'");
                Cursor old = v1.query("SELECT title FROM ResourceEntity")) {
            assertEquals(0, tables.getCount());
            assertEquals(1, old.getCount());
        }
        helper.close();
    }

    /**
     * Room opens a version 3 Downloads file holding one finished row, keeps that row, and adds an
     * empty DownloadSlice table.
     */
    @Test
    public void aVersionThreeDownloadsDatabaseGainsItsSliceTable() {
        SQLiteDatabase old = create("downloads.db", 3, "CREATE TABLE IF NOT EXISTS `Downloads` (`id` INTEGER PRIMARY KEY "
                + "AUTOINCREMENT NOT NULL, `url` TEXT, `deleteFile` INTEGER NOT NULL, `path` TEXT, `mimetype` TEXT, "
                + "`mNumFailed` INTEGER NOT NULL, `status` INTEGER NOT NULL, `allowedNetworkTypes` INTEGER NOT NULL, "
                + "`lastModified` INTEGER NOT NULL, `useragent` TEXT, `totalBytes` INTEGER NOT NULL, `currentBytes` "
                + "INTEGER NOT NULL, `etag` TEXT, `speed` INTEGER NOT NULL, `redirectUrl` TEXT)",
                "INSERT INTO Downloads (url, deleteFile, mNumFailed, status, allowedNetworkTypes, lastModified, totalBytes, "
                        + "currentBytes, speed) VALUES ('http://a/b.mp4', 0, 0, 200, 0, 0, 5, 5, 0)");
        old.close();
        DownloadsDatabase db = DownloadsDatabase.Companion.getDatabase();
        assertEquals(List.of("http://a/b.mp4 200"), rows(db, "SELECT url, status FROM Downloads"));
        // SELECT * on a missing table would throw, so getting an empty list shows the table
        // exists.
        assertEquals(List.of(), rows(db, "SELECT * FROM DownloadSlice"));
    }

    /**
     * Each layout in the table inflates to its generated binding class, and
     * DataBindingUtil.getBinding on the root returns that same binding.
     */
    @Test
    public void eachBindingLayoutInflatesToItsBindingAndBadRootsAreRefused() {
        LayoutInflater inflater = LayoutInflater.from(app);
        Object[][] layouts = {
            {R.layout.fragment_downloading, FragmentDownloadingBinding.class},
            {R.layout.fragment_downloading_container, FragmentDownloadingContainerBinding.class},
            {R.layout.fragment_history2, FragmentHistory2Binding.class},
            {R.layout.fragment_history_container2, FragmentHistoryContainer2Binding.class},
            {R.layout.item_media_download2, ItemMediaDownload2Binding.class},
            {R.layout.item_parsing2, ItemParsing2Binding.class},
            {R.layout.dialog_resource_inject_drawer, DialogResourceInjectDrawerBinding.class},
            {R.layout.item_resource_inject, ItemResourceInjectBinding.class}};
        for (Object[] layout : layouts) {
            // A null parent with attach false inflates the layout's root on its own.
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, (Integer) layout[0], null, false);
            assertEquals(layout[1], binding.getClass());
            assertEquals(binding, DataBindingUtil.getBinding(binding.getRoot()));
        }

        com.drasavik.lib_history.DataBinderMapperImpl mapper = new com.drasavik.lib_history.DataBinderMapperImpl();
        // A plain FrameLayout carries no binding tag, so the mapper rejects it.
        View bare = new FrameLayout(app);
        try {
            mapper.getDataBinder(null, bare, R.layout.item_parsing2);
            fail();
        } catch (RuntimeException e) {
            assertEquals("view must have a tag", e.getMessage());
        }
        // A tag that names the right layout but ends in _1 is refused, with the layout name and
        // the received tag in the message.
        bare.setTag("layout/item_parsing2_1");
        try {
            mapper.getDataBinder(null, bare, R.layout.item_parsing2);
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("The tag for item_parsing2 is invalid. Received: layout/item_parsing2_1", e.getMessage());
        }
        // The lib_parser package's own DataBinderMapperImpl maps a tag string back to its layout
        // id.
        assertEquals(R.layout.item_resource_inject, new DataBinderMapperImpl().getLayoutId("layout/item_resource_inject_0"));
    }
}
