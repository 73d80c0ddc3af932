/*
 * Groups small helpers: log and analytics output, event posting, a background pool with posting to
 * the main thread, files, sharing, dp conversion, view visibility and system bar styling.
 * Analytics events end up in Logger's companion, which also serves as a Sink, so all of this
 * output goes to android.util.Log. Several typealiases give the same objects other names, so code
 * under different names shares one pool, one handler and one set of functions. A
 * StatusBarConfig.Builder collects options and changes the window only when apply() or commit()
 * runs on an attached activity.
 */
package com.drasavik.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import org.greenrobot.eventbus.EventBus
import java.io.Closeable
import java.io.File
import java.util.concurrent.Executors

/** Debug logging over android.util.Log. */
class Logger {
    /**
     * The instance method logs under the companion's TAG at debug level.
     */
    fun log(msg: String) {
        Log.d(TAG, msg)
    }

    interface Sink {
        fun log(tag: String, msg: String)
    }

    /**
     * Because the companion implements Sink, Logger itself can be passed where a Sink is expected,
     * and Logger.log(tag, msg) resolves here.
     */
    companion object : Sink {
        private const val TAG = "VideoDownloader"

        /**
         * Exposes a shared instance to Java as a static field.
         */
        @JvmField
        val INSTANCE = Logger()

        @JvmStatic
        fun e(tag: String, throwable: Throwable) {
            // Logs the throwable's text as the message, plus its stack trace.
            Log.e(tag, throwable.toString(), throwable)
        }

        @JvmStatic
        fun e(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        fun d(msg: String) {
            Log.d(TAG, msg)
        }

        fun debug(msg: String) {
            Log.d(TAG, msg)
        }

        fun error(msg: String, throwable: Throwable) {
            Log.e(TAG, msg, throwable)
        }

        fun error(tag: String, msg: String, throwable: Throwable) {
            Log.e(tag, msg, throwable)
        }

        override fun log(tag: String, msg: String) {
            Log.d(tag, msg)
        }
    }
}

/** Analytics events; with no analytics backend here they are written to the log, tag "Analytics". */
object Analytics {
    @JvmStatic
    fun logEvent(name: String, params: Bundle? = null) {
        // The Bundle is appended as its toString() output, and only when params are given.
        Logger.log("Analytics", if (params == null) name else "$name $params")
    }

    fun track(name: String, params: (Bundle) -> Unit) {
        // The lambda fills a fresh Bundle, e.g. track("redirect", RedirectLogger(url)) logs the
        // URL under "url".
        logEvent(name, Bundle().also(params))
    }
}

typealias EventTracker = Analytics

/** The parameters of a login redirect event: the URL navigated to. */
class RedirectLogger(private val url: String) : (Bundle) -> Unit {
    override fun invoke(params: Bundle) {
        params.putString("url", url)
    }
}

object ServiceEventReporter {
    fun report(event: String, startId: Int) {
        Analytics.logEvent(event, Bundle().apply { putInt("start_id", startId) })
    }
}

object EventPoster {
    @JvmStatic
    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }
}

/** Background work on a shared pool, and posts to the main thread. */
object ThreadUtils {
    /**
     * A cached pool makes threads as needed and reuses idle ones, with no upper bound.
     */
    private val background = Executors.newCachedThreadPool()
    /**
     * Bound to the main looper, so posting from any thread runs the block on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun runInBackground(block: () -> Unit) {
        background.execute(block)
    }

    fun execute(block: () -> Unit) = runInBackground(block)

    fun runOnUi(block: () -> Unit) {
        // The block is queued even when called on the main thread, so it never runs before this
        // call returns.
        mainHandler.post(block)
    }

    fun post(task: Runnable) {
        mainHandler.post(task)
    }
}

typealias TaskRunner = ThreadUtils
typealias UiThread = ThreadUtils

object FileUtils {
    /** The folder downloads go to: VideoDownloader on the shared external storage. */
    fun getExternalRoot(context: Context): String =
        File(Environment.getExternalStorageDirectory(), "VideoDownloader").absolutePath

    @JvmStatic
    fun copy(source: File, target: File) {
        // Parent folders are created first, and an existing target is overwritten.
        target.parentFile?.mkdirs()
        source.inputStream().use { input -> target.outputStream().use { input.copyTo(it) } }
    }

    /** Whether [path] names a readable file; a missing one is logged. */
    fun checkPath(path: String): Boolean {
        val ok = File(path).canRead()
        if (!ok) {
            Logger.e("FileUtils", "cannot read $path")
        }
        return ok
    }

    fun closeQuietly(closeable: Closeable?) {
        try {
            // Exceptions from close() are swallowed, and null is ignored.
            closeable?.close()
        } catch (ignored: Exception) {
        }
    }
}

typealias PathUtils = FileUtils
typealias IoUtils = FileUtils

object ShareUtils {
    /** Offers a local file to other apps through the app's FileProvider. */
    @JvmStatic
    fun shareFile(context: Context, path: String?) {
        // A null or empty path does nothing.
        if (path.isNullOrEmpty()) {
            return
        }
        val file = File(path)
        // The authority "<package>.fileprovider" must match a provider declared for the app;
        // getUriForFile throws IllegalArgumentException for a file outside its configured paths.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
        val send = Intent(Intent.ACTION_SEND)
            .setType(type)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // NEW_TASK lets a non-activity context start the chooser.
        val chooser = Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}

object DpUtil {
    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    fun dp(dp: Float): Int = dpToPx(dp)

    fun getNavigationBarHeight(activity: Activity): Int {
        // Gives 0 when the platform has no such dimension.
        val id = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}

object ViewUtil {
    @JvmStatic
    fun hide(view: View) {
        view.animate().cancel()
        view.visibility = View.GONE
    }

    /** Shows the view with a short fade-in. */
    @JvmStatic
    fun show(view: View) {
        // A view that is already visible is left as is, so it is not faded in again.
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate().alpha(1f).setDuration(200).start()
        }
    }

    @JvmStatic
    fun showFast(view: View) {
        view.animate().cancel()
        view.alpha = 1f
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun setMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // Views whose layout params carry no margins are left unchanged.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.setMargins(left, top, right, bottom)
        view.layoutParams = params
    }

    /** Lets the view take only the width its content needs. */
    @JvmStatic
    fun fitToContent(view: View) {
        val params = view.layoutParams ?: return
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        view.layoutParams = params
    }
}

/** Status and navigation bar styling for a screen, set up with a Builder. */
class StatusBarConfig private constructor() {
    class Builder {
        private var fullScreen = false
        private var transparent = false
        private var lightMode = false
        /**
         * Null leaves the current bar colour untouched; the same holds for navigationBarColor.
         */
        private var statusBarColor: Int? = null
        private var statusBarAlpha = 255
        private var navigationBarColor: Int? = null
        private var navigationBarAlpha = 255
        private var activity: Activity? = null

        fun setFullScreen(fullScreen: Boolean): Builder {
            this.fullScreen = fullScreen
            return this
        }

        fun setTransparent(transparent: Boolean): Builder {
            this.transparent = transparent
            return this
        }

        fun setLightMode(lightMode: Boolean): Builder {
            this.lightMode = lightMode
            return this
        }

        fun setStatusBarColor(color: Int): Builder {
            statusBarColor = color
            return this
        }

        fun setColor(color: Int): Builder = setStatusBarColor(color)

        fun setStatusBarAlpha(alpha: Int): Builder {
            statusBarAlpha = alpha
            return this
        }

        fun setAlpha(alpha: Int): Builder = setStatusBarAlpha(alpha)

        fun setNavigationBarColor(color: Int): Builder {
            navigationBarColor = color
            return this
        }

        fun setNavigationBarAlpha(alpha: Int): Builder {
            navigationBarAlpha = alpha
            return this
        }

        fun attach(activity: Activity): Builder {
            this.activity = activity
            return this
        }


        fun apply() {
            // Does nothing until attach() has supplied an activity.
            val window = activity?.window ?: return
            if (fullScreen) {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            // System bar colours set on the window take effect only with this flag.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            if (transparent) {
                // An explicit status bar colour is applied after this, so it overrides the
                // transparent setting.
                window.statusBarColor = Color.TRANSPARENT
            }
            // The colour's own alpha is replaced: 0xFF336699 with alpha 128 becomes 0x80336699.
            statusBarColor?.let { window.statusBarColor = withAlpha(it, statusBarAlpha) }
            navigationBarColor?.let { window.navigationBarColor = withAlpha(it, navigationBarAlpha) }
            // The light status bar flag exists from API 23.
            if (Build.VERSION.SDK_INT >= 23) {
                val decor = window.decorView
                val light = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                // Sets or clears only the light-status-bar bit and keeps the other flags.
                decor.systemUiVisibility = if (lightMode) decor.systemUiVisibility or light else decor.systemUiVisibility and light.inv()
            }
        }

        fun commit() = apply()

        private fun withAlpha(color: Int, alpha: Int) = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
    }

    companion object {
        fun builder() = Builder()
        fun newBuilder() = Builder()
        /**
         * Same as a new Builder with setFullScreen(true) already called.
         */
        fun fullScreenBuilder() = Builder().setFullScreen(true)

        /** Whether content runs under a translucent navigation bar and so needs room for it. */
        fun needsStatusBarPadding(activity: Activity): Boolean =
            activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION != 0
    }
}

object CollectionUtils {
    /**
     * Null and empty collections both give true.
     */
    @JvmStatic
    fun isNullOrEmpty(collection: Collection<*>?): Boolean = collection == null || collection.isEmpty()
}
