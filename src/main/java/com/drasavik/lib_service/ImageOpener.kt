/*
 * Opens ImageViewerActivity for a downloaded file, passing the file's absolute path and a
 * hide-button flag as intent extras.
 */
package com.drasavik.lib_service

import android.content.Intent
import com.drasavik.ui.MainApplication
import com.drasavik.lib_history.ImageViewerActivity
import java.io.File

// Opens the full-screen image viewer for a file
internal object ImageOpener {
    fun openImageViewer(file: File) {
        val application = MainApplication.application
        val intent = Intent(application, ImageViewerActivity::class.java)
        intent.putExtra("com.drasavik.extra.path", file.absolutePath)
        intent.putExtra("com.drasavik.extra.hide_button", true)
        // Starting an activity from the application context rather than from an Activity requires
        // this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        application.startActivity(intent)
    }
}
