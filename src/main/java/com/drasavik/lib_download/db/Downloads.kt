package com.drasavik.lib_download.db

/** A row of the Downloads table: one file to fetch and how far it has got. */
class Downloads {
    var id: Long = 0
    var url: String? = null
    var path: String? = null
    var mimetype: String? = null
    var mNumFailed: Int = 0
    var status: Int = STATUS_PENDING
    var lastModified: Long = 0
    var totalBytes: Long = 0
    var currentBytes: Long = 0

    companion object {
        const val STATUS_PENDING = 190
        const val STATUS_RUNNING = 192
        const val STATUS_SUCCESS = 200
        /** A transfer that broke off without an HTTP error status. */
        const val STATUS_HTTP_DATA_ERROR = 495
    }
}
