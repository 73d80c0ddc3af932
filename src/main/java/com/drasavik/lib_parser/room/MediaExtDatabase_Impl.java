package com.drasavik.lib_parser.room;

import androidx.room.OooO;
import androidx.room.OooOOO;
import androidx.room.OooOOO0;

import com.drasavik.ui.MediaExtDao;
import com.drasavik.ui.MediaExtDao_Impl;
import com.drasavik.ui.fc3;
import com.drasavik.ui.r93;
import com.drasavik.ui.s93;
import com.drasavik.ui.uu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database over the single res_exts table. The table SQL, the identity hash and the expected
 * table built during validation must all describe the same schema.
 */
public final class MediaExtDatabase_Impl extends MediaExtDatabase {
    private volatile MediaExtDao resExtDao;

    @Override
    protected s93 OooO0o(androidx.room.OooO00o config) {
        // Schema version 1; the identity hash is checked against room_master_table on open
        OooOOO openHelper = new OooOOO(config, new OooOOO.OooO00o(1) {
            @Override
            public void OooO00o(r93 supportSQLiteDatabase) {
                // The unique index on the next line allows at most one row per res_id. row_id is
                // assigned by AUTOINCREMENT, so it is never reused.
                supportSQLiteDatabase.OooOoO("CREATE TABLE IF NOT EXISTS `res_exts` (`row_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `res_id` INTEGER NOT NULL, `report_source` TEXT, `ext_id` INTEGER NOT NULL)");
                supportSQLiteDatabase.OooOoO("CREATE UNIQUE INDEX IF NOT EXISTS `index_res_exts_res_id` ON `res_exts` (`res_id`)");
                supportSQLiteDatabase.OooOoO("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // id 42 is the only row; INSERT OR REPLACE keeps it single. This hash literal must
                // equal the first hash passed to the helper below.
                supportSQLiteDatabase.OooOoO("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6b68bccec3bcbe9627afe8b697b3ce28')");
            }

            @Override
            public void OooO0O0(r93 supportSQLiteDatabase) {
                // Each OooO0oo entry runs after the drop and sees the emptied database. A null
                // list is skipped.
                supportSQLiteDatabase.OooOoO("DROP TABLE IF EXISTS `res_exts`");
                if (MediaExtDatabase_Impl.this.OooO0oo != null) {
                    int size = MediaExtDatabase_Impl.this.OooO0oo.size();
                    for (int i = 0; i < size; i++) {
                        ((OooOOO0.OooO0O0) MediaExtDatabase_Impl.this.OooO0oo.get(i)).OooO0O0(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            protected void OooO0OO(r93 supportSQLiteDatabase) {
                if (MediaExtDatabase_Impl.this.OooO0oo != null) {
                    int size = MediaExtDatabase_Impl.this.OooO0oo.size();
                    for (int i = 0; i < size; i++) {
                        ((OooOOO0.OooO0O0) MediaExtDatabase_Impl.this.OooO0oo.get(i)).OooO00o(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void OooO0Oo(r93 supportSQLiteDatabase) {
                // The database is stored on the instance before OooOOO0 and the OooO0oo entries
                // run, so they observe it already set.
                MediaExtDatabase_Impl.this.OooO00o_4 = supportSQLiteDatabase;
                MediaExtDatabase_Impl.this.OooOOO0(supportSQLiteDatabase);
                if (MediaExtDatabase_Impl.this.OooO0oo != null) {
                    int size = MediaExtDatabase_Impl.this.OooO0oo.size();
                    for (int i = 0; i < size; i++) {
                        ((OooOOO0.OooO0O0) MediaExtDatabase_Impl.this.OooO0oo.get(i)).OooO0OO(supportSQLiteDatabase);
                    }
                }
            }

            @Override
            public void OooO0o0(r93 supportSQLiteDatabase) {
            }

            @Override
            public void OooO0o(r93 supportSQLiteDatabase) {
                uu.OooO00o(supportSQLiteDatabase);
            }

            @Override
            protected OooOOO.OooO0O0 OooO0oO(r93 supportSQLiteDatabase) {
                HashMap<String, fc3.OooO00o> hashMap = new HashMap<>(4);
                // These entries must agree with the CREATE TABLE above. The true/false flags
                // follow NOT NULL, so report_source is the only nullable column. Only row_id has 1
                // in the fourth argument, matching its PRIMARY KEY.
                hashMap.put("row_id", new fc3.OooO00o("row_id", "INTEGER", true, 1, null, 1));
                hashMap.put("res_id", new fc3.OooO00o("res_id", "INTEGER", true, 0, null, 1));
                hashMap.put("report_source", new fc3.OooO00o("report_source", "TEXT", false, 0, null, 1));
                hashMap.put("ext_id", new fc3.OooO00o("ext_id", "INTEGER", true, 0, null, 1));
                HashSet<fc3.OooO0O0> hashSet = new HashSet<>(0);
                HashSet<fc3.OooO0o> hashSet2 = new HashSet<>(1);
                // Must mirror index_res_exts_res_id: unique, on res_id alone.
                hashSet2.add(new fc3.OooO0o("index_res_exts_res_id", true, Arrays.asList("res_id")));
                fc3 tableInfo = new fc3("res_exts", hashMap, hashSet, hashSet2);
                fc3 read = fc3.OooO00o(supportSQLiteDatabase, "res_exts");
                if (tableInfo.equals(read)) {
                    return new OooOOO.OooO0O0(true, null);
                }
                // Both descriptions are included in the message so a mismatch can be compared
                // column by column.
                return new OooOOO.OooO0O0(false, "res_exts(com.drasavik.lib_parser.room.entity.ext.ResExtEntity).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
            }
        }, "6b68bccec3bcbe9627afe8b697b3ce28", "131bd8201b0d43d9b96d5e232d1dbf81");
        s93.OooO0O0 helperConfiguration = s93.OooO0O0.OooO00o(config.OooO0O0).OooO0OO(config.OooO0OO).OooO0O0(openHelper).OooO00o();
        return config.OooO00o.OooO00o(helperConfiguration);
    }

    @Override
    protected OooO OooO0o0() {
        HashMap<String, String> hashMap = new HashMap<>(0);
        HashMap<String, Set<String>> hashMap2 = new HashMap<>(0);
        return new OooO(this, hashMap, hashMap2, "res_exts");
    }

    @Override
    public MediaExtDao getMediaExtDao() {
        MediaExtDao mediaExtDao;
        // Double-checked locking. The volatile field makes this unlocked read see a fully built
        // DAO, and at most one MediaExtDao_Impl is ever created.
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
}
