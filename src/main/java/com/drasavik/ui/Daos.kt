/*
 * Implements Room DAOs by hand over a RoomDatabase. Each insert and update runs an adapter's
 * prepared statement inside inTransaction. Each read binds a RoomSQLiteQuery and maps the cursor
 * inside query, which closes the cursor and releases the statement afterwards. Three private
 * helpers at the end are shared: null-aware text binding, transaction wrapping and cursor
 * handling. MediaExtDao and DownloadSliceDao declare no methods.
 */
package com.drasavik.ui

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import com.drasavik.lib_download.db.Downloads

// Room DAOs and their implementations, written in the shape Room's processor gives them.

interface MediaDao {
    fun insert(entity: ResourceEntity): Long
}

class MediaDaoImpl(private val db: RoomDatabase) : MediaDao {
    private val insertionAdapter = object : EntityInsertionAdapter<ResourceEntity>(db) {
        // nullif(?, 0) turns an id of 0 into NULL, so the table assigns a new id. A nonzero id is
        // stored as given, and a duplicate one makes the ABORT insert fail.
        override fun createQuery() = "INSERT OR ABORT INTO `MediaEntity` (`id`,`title`,`path`,`thumbnail`,`url`,`thumbnailWidth`,`thumbnailHeight`,`timestamp`,`downloadId`,`source`,`sourceUrl`,`sourceColor`,`mediaType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: ResourceEntity) {
            // Bind indexes start at 1 and follow the column order in createQuery; changing one
            // without the other writes values into the wrong columns.
            stmt.bindLong(1, value.id.toLong())
            bindText(stmt, 2, value.title)
            bindText(stmt, 3, value.path)
            bindText(stmt, 4, value.thumbnail)
            bindText(stmt, 5, value.url)
            stmt.bindLong(6, value.thumbnailWidth.toLong())
            stmt.bindLong(7, value.thumbnailHeight.toLong())
            stmt.bindLong(8, value.timestamp)
            stmt.bindLong(9, value.downloadId.toLong())
            bindText(stmt, 10, value.source)
            bindText(stmt, 11, value.sourceUrl)
            stmt.bindLong(12, value.sourceColor.toLong())
            stmt.bindLong(13, value.mediaType.toLong())
        }
    }

    /**
     * Returns the row id of the inserted row.
     */
    override fun insert(entity: ResourceEntity): Long = inTransaction(db) { insertionAdapter.insertAndReturnId(entity) }
}

interface ParsingDao {
    fun insert(request: ParseRequest): Long
}

class ParsingDaoImpl(private val db: RoomDatabase) : ParsingDao {
    private val insertionAdapter = object : EntityInsertionAdapter<ParseRequest>(db) {
        // No id column is listed, so the id is left to the table.
        override fun createQuery() = "INSERT OR ABORT INTO `ParsingEntity` (`url`,`status`,`timestamp`,`source`,`sourceColor`) VALUES (?,?,?,?,?)"

        override fun bind(stmt: SupportSQLiteStatement, value: ParseRequest) {
            // Property and column names differ here: sourceUrl goes to url, createTime to
            // timestamp and platform to source.
            bindText(stmt, 1, value.sourceUrl)
            stmt.bindLong(2, value.status.toLong())
            stmt.bindLong(3, value.createTime)
            bindText(stmt, 4, value.platform)
            stmt.bindLong(5, value.sourceColor.toLong())
        }
    }

    override fun insert(request: ParseRequest): Long = inTransaction(db) { insertionAdapter.insertAndReturnId(request) }
}

/** Nothing here reads or writes res_exts yet. */
interface MediaExtDao

class MediaExtDao_Impl(@Suppress("unused") private val db: RoomDatabase) : MediaExtDao

interface DownloadDao {
    fun insert(download: Downloads): Long
    fun countByUrl(url: String): Int
    fun countByPath(path: String): Int
    fun findByStatus(status: Int): List<Downloads>
    fun update(download: Downloads): Int
}

class DownloadDao_Impl(private val db: RoomDatabase) : DownloadDao {
    private val insertionAdapter = object : EntityInsertionAdapter<Downloads>(db) {
        // deleteFile, allowedNetworkTypes and speed are fixed at 0 in the SQL, and the id is left
        // to the table. That leaves eight placeholders, bound 1 to 8 below in column order.
        override fun createQuery() = "INSERT OR ABORT INTO `Downloads` (`url`,`deleteFile`,`path`,`mimetype`,`mNumFailed`,`status`,`allowedNetworkTypes`,`lastModified`,`totalBytes`,`currentBytes`,`speed`) VALUES (?,0,?,?,?,?,0,?,?,?,0)"

        override fun bind(stmt: SupportSQLiteStatement, value: Downloads) {
            bindText(stmt, 1, value.url)
            bindText(stmt, 2, value.path)
            bindText(stmt, 3, value.mimetype)
            stmt.bindLong(4, value.mNumFailed.toLong())
            stmt.bindLong(5, value.status.toLong())
            stmt.bindLong(6, value.lastModified)
            stmt.bindLong(7, value.totalBytes)
            stmt.bindLong(8, value.currentBytes)
        }
    }

    private val updateAdapter = object : EntityDeletionOrUpdateAdapter<Downloads>(db) {
        // url and path are not in the SET list, so an update never changes them. The row is
        // matched by id, which is bound last, at index 7.
        override fun createQuery() = "UPDATE OR ABORT `Downloads` SET `mimetype` = ?,`mNumFailed` = ?,`status` = ?,`lastModified` = ?,`totalBytes` = ?,`currentBytes` = ? WHERE `id` = ?"

        override fun bind(stmt: SupportSQLiteStatement, value: Downloads) {
            bindText(stmt, 1, value.mimetype)
            stmt.bindLong(2, value.mNumFailed.toLong())
            stmt.bindLong(3, value.status.toLong())
            stmt.bindLong(4, value.lastModified)
            stmt.bindLong(5, value.totalBytes)
            stmt.bindLong(6, value.currentBytes)
            stmt.bindLong(7, value.id)
        }
    }

    override fun insert(download: Downloads): Long = inTransaction(db) { insertionAdapter.insertAndReturnId(download) }

    /**
     * handle returns the number of rows changed, which is 0 when no row has that id.
     */
    override fun update(download: Downloads): Int = inTransaction(db) { updateAdapter.handle(download) }

    override fun countByUrl(url: String): Int = count("SELECT COUNT(*) FROM Downloads WHERE url = ?", url)

    override fun countByPath(path: String): Int = count("SELECT COUNT(*) FROM Downloads WHERE path = ?", path)

    private fun count(sql: String, value: String): Int {
        // acquire takes a statement from Room's pool with one argument slot, and query releases it
        // afterwards.
        val statement = RoomSQLiteQuery.acquire(sql, 1)
        statement.bindString(1, value)
        // COUNT(*) always returns one row, so the 0 branch only covers a cursor with no rows.
        return query(db, statement) { if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    override fun findByStatus(status: Int): List<Downloads> {
        // The selected column order fixes the indexes read below, and rows come back in ascending
        // id.
        val statement = RoomSQLiteQuery.acquire("SELECT id, url, path, mimetype, mNumFailed, status, lastModified, totalBytes, currentBytes FROM Downloads WHERE status = ? ORDER BY id", 1)
        statement.bindLong(1, status.toLong())
        return query(db, statement) { cursor ->
            val result = ArrayList<Downloads>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(Downloads().apply {
                    id = cursor.getLong(0)
                    url = cursor.getString(1)
                    path = cursor.getString(2)
                    mimetype = cursor.getString(3)
                    mNumFailed = cursor.getInt(4)
                    // this.status is needed because a bare status would mean the method parameter,
                    // not the new object's property.
                    this.status = cursor.getInt(5)
                    lastModified = cursor.getLong(6)
                    totalBytes = cursor.getLong(7)
                    currentBytes = cursor.getLong(8)
                })
            }
            result
        }
    }
}

/** Nothing here splits a download into slices yet. */
interface DownloadSliceDao

class DownloadSliceDao_Impl(@Suppress("unused") private val db: RoomDatabase) : DownloadSliceDao

private fun bindText(stmt: SupportSQLiteStatement, index: Int, value: String?) {
    // A null value is bound as SQL NULL rather than passed to bindString.
    if (value == null) stmt.bindNull(index) else stmt.bindString(index, value)
}

private fun <T> inTransaction(db: RoomDatabase, block: () -> T): T {
    // This is Room's guard against running this blocking call inside a suspending transaction.
    db.assertNotSuspendingTransaction()
    db.beginTransaction()
    try {
        val result = block()
        // If block throws, the transaction is never marked successful, so endTransaction rolls
        // back everything the block wrote.
        db.setTransactionSuccessful()
        return result
    } finally {
        db.endTransaction()
    }
}

private fun <T> query(db: RoomDatabase, statement: RoomSQLiteQuery, read: (Cursor) -> T): T {
    db.assertNotSuspendingTransaction()
    // false asks Room not to copy the cursor, and null passes no cancellation signal.
    val cursor = DBUtil.query(db, statement, false, null)
    try {
        return read(cursor)
    } finally {
        // The finally block closes the cursor and returns the statement to the pool even when read
        // throws.
        cursor.close()
        statement.release()
    }
}
