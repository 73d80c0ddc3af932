/*
 * A full-screen viewer for one image file named by an intent extra, with save and share buttons.
 * onCreate reads the extras, wires the buttons and loads the image with Glide. Once the bitmap
 * arrives it is kept as the photo view's tag, and a PNG copy is written in the background under
 * the cache directory for sharing. Save writes a second PNG copy under the external root on a
 * background thread, then reports the result on the UI thread. writeBitmapToFile serves both
 * copies. On pause the viewer posts its position through EventBus, and on destroy it deletes the
 * cached copy.
 */
package com.drasavik.lib_history

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.github.clans.fab.FloatingActionButton
import com.drasavik.ui.BaseActivity
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.drasavik.ui.DpUtil
import org.greenrobot.eventbus.EventBus
import com.drasavik.ui.FileUtils
import com.drasavik.ui.IoUtils
import com.drasavik.ui.Logger
import com.drasavik.ui.MainApplication
import com.drasavik.ui.PathUtils
import com.drasavik.ui.PositionEvent
import com.drasavik.ui.ShareUtils
import com.drasavik.ui.StatusBarConfig
import com.drasavik.ui.ThreadUtils
import java.io.File
import java.io.FileOutputStream

class ImageViewerActivity : BaseActivity() {

    private var imageFile: File? = null
    private var position: Int = 0
    private var savedFile: File? = null
    private var saveDir: String? = null
    private var fileSaved = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_image_viewer)
        StatusBarConfig.builder().setLightMode(true).setColor(0xff000000.toInt()).setAlpha(100)
            .attach(this).commit()
        val intent = intent
        val path = intent.getStringExtra("com.drasavik.extra.path")
        // Without a path there is nothing to show, so the activity closes at once.
        if (path.isNullOrEmpty()) {
            finish()
            return
        }
        // Defaults to -1 when absent; the value is sent back through EventBus in onPause.
        position = intent.getIntExtra("com.drasavik.extra.position", -1)
        val hideSave = intent.getBooleanExtra("com.drasavik.extra.hide_save", false)
        val hideButton = intent.getBooleanExtra("com.drasavik.extra.hide_button", false)
        // Used as the subfolder name both for the cache copy and for the public saved copy.
        saveDir = intent.getStringExtra("com.drasavik.extra.save_dir")
        imageFile = File(path)
        PathUtils.checkPath(path)

        val photoView = findViewById<PhotoView>(R.id.photo_view)
        val saveButton = findViewById<FloatingActionButton>(R.id.btn_save)
        val shareButton = findViewById<FloatingActionButton>(R.id.btn_share)
        if (hideSave) {
            saveButton.visibility = View.GONE
        } else {
            saveButton.visibility = View.VISIBLE
        }
        // The listener captures the file as it is at this point.
        saveButton.setOnClickListener(createSaveClickListener(imageFile!!))
        shareButton.setOnClickListener { v: View -> onShareClick(v) }

        Glide.with(this)
            .asBitmap()
            .load(path)
            .into(object : BitmapImageViewTarget(photoView) {
                override fun setResource(resource: Bitmap?) {
                    super.setResource(resource)
                    // Keeping the bitmap here lets writeBitmapToFile fall back to it when the file
                    // itself cannot be decoded.
                    photoView.tag = resource
                    // The share copy starts only after Glide has delivered a bitmap, so share does
                    // nothing before the image loads.
                    saveToTempFile(imageFile!!)
                }
            })
        val llBottom = findViewById<View>(R.id.layout_bottom)
        if (hideButton) {
            llBottom.visibility = View.GONE
        }
        // Adds the navigation bar height to the bottom margin so the buttons stay above that bar.
        if (StatusBarConfig.needsStatusBarPadding(this)) {
            val layoutParams = llBottom.layoutParams as ViewGroup.MarginLayoutParams
            val margin = DpUtil.getNavigationBarHeight(this)
            layoutParams.setMargins(
                layoutParams.leftMargin,
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin + margin
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Deletes only the cached share copy, not files saved by the save button.
        ThreadUtils.runInBackground {
            if (savedFile != null) {
                savedFile!!.delete()
            }
        }
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            finish()
        }
        // Reports every menu item as handled, not only home.
        return true
    }

    override fun onPause() {
        super.onPause()
        // Posted on every pause, not only when the viewer closes.
        EventBus.getDefault().post(PositionEvent(position))
    }

    private fun createSaveClickListener(file: File): View.OnClickListener =
        View.OnClickListener { view -> onSaveClick(file, view) }


    private fun onSaveClick(file: File, view: View) {
        try {
            val path = FileUtils.getExternalRoot(this)
            // Saving goes ahead only when the external root lies inside the external storage
            // directory; otherwise the failure toast is shown.
            if (path.startsWith(Environment.getExternalStorageDirectory().toString())) {
                val saveDirPath = "$path/$saveDir/"
                // Named by the current time in milliseconds plus ".png", so repeated saves create
                // separate files.
                val savedImage = File(saveDirPath + System.currentTimeMillis() + ".png")
                // Read here, inside the try, so a missing saveDir is caught and not thrown later on
                // the main thread.
                val savedMessage = "This File is saved in $path/${saveDir!!}"
                ThreadUtils.runInBackground {
                    val saved = writeBitmapToFile(file, savedImage)
                    // The toast and the media scan wait for the write, and name the file it wrote.
                    ThreadUtils.runOnUi {
                        if (saved) {
                            Toast.makeText(this, savedMessage, Toast.LENGTH_SHORT).show()
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            intent.data = Uri.fromFile(savedImage)
                            sendBroadcast(intent)
                        } else {
                            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show()
            }
        } catch (throwable: Exception) {
            throwable.printStackTrace()
            Logger.e("GridView", "onClick: Error: " + throwable.message)
        }
    }

    private fun onShareClick(view: View) {
        // fileSaved is set by the background write in saveToTempFile; until that write succeeds, a
        // tap on share does nothing.
        if (savedFile != null && fileSaved) {
            ShareUtils.shareFile(MainApplication.appContext, savedFile!!.absolutePath)
        }
    }

    // Writes a temporary PNG copy of the image for sharing
    private fun saveToTempFile(file: File) {
        // Resolves to cacheDir/temp/<saveDir>/ followed by a millisecond-timestamp file name.
        val tempPath = "${File(cacheDir, "temp").absolutePath}/$saveDir/"
        val targetFile = File(tempPath + System.currentTimeMillis() + ".png")
        ThreadUtils.runInBackground {
            fileSaved = writeBitmapToFile(file, targetFile)
        }
        // Set right away, before the background write finishes, which is why share also checks
        // fileSaved.
        savedFile = targetFile
    }


    /** Returns whether the copy was written. */
    private fun writeBitmapToFile(sourceFile: File, targetFile: File): Boolean {
        var out: FileOutputStream? = null
        try {
            val parentFile = targetFile.parentFile
            // Creates any missing directories so the FileOutputStream below can open the target.
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs()
            }
            // Decodes the file again at full size rather than reusing the displayed bitmap.
            val bitmap = BitmapFactory.decodeFile(sourceFile.absolutePath)
            var resBitmap: Bitmap? = bitmap
            // Fall back to the bitmap already shown in the photo view
            if (resBitmap == null) {
                val imageView =
                    findViewById<View>(R.id.photo_view)
                if (imageView.tag is Bitmap) {
                    resBitmap = imageView.tag as Bitmap
                }
            }
            out = FileOutputStream(targetFile)
            // If neither the file nor the tag gave a bitmap, the !! throws and the catch returns
            // false.
            resBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.flush()
            out.close()
            return true
        } catch (throwable: Throwable) {
            // On success the stream was already closed above, so closing is needed only on this
            // failure path.
            IoUtils.closeQuietly(out)
            throwable.printStackTrace()
            return false
        }
    }

    companion object
}
