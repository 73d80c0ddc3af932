/*
 * Background service that turns browser events and copied links into downloads or viewers.
 * onCreate registers it on the default EventBus and attaches a clipboard listener, and onDestroy
 * removes both, so the handlers only run between those calls. Parsed browser media becomes a
 * parser task added to DownloadCenter. Images are fetched through Glide and opened in the viewer,
 * and videos open the player activity. A supported copied link starts parsing and opens the link
 * screen.
 */
package com.drasavik.lib_service

import android.app.Service
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.text.TextUtils
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.drasavik.ui.ActivityRoutes
import com.drasavik.ui.Analytics
import io.reactivex.android.schedulers.AndroidSchedulers
import com.drasavik.ui.BrowserImageEvent
import com.drasavik.ui.BrowserMediaEvent
import com.drasavik.ui.BrowserVideoEvent
import com.drasavik.ui.DownloadAddedEvent
import com.drasavik.ui.DownloadCenter
import com.drasavik.ui.DownloadRecorder
import org.greenrobot.eventbus.EventBus
import com.drasavik.ui.FacebookParser
import com.drasavik.ui.InstagramParser
import com.drasavik.ui.MainApplication
import io.reactivex.Observable
import com.drasavik.ui.ParseRequest
import com.drasavik.ui.PlatformConfig
import com.drasavik.ui.ResourceEntity
import io.reactivex.schedulers.Schedulers
import com.drasavik.ui.ServiceStrings
import org.greenrobot.eventbus.Subscribe
import com.drasavik.ui.UiThread
import org.greenrobot.eventbus.ThreadMode
import java.io.File

class VDService : Service() {

    /**
     * Kept so that onDestroy removes the same listener instance onCreate registered; it is null
     * until onCreate runs.
     */
    private var clipListener: ClipboardManager.OnPrimaryClipChangedListener? = null

    /**
     * Delivered on a background thread, so the toasts are posted to the UI thread. The platform
     * must match exactly: "Instagram" or "Facebook" picks that parser, and anything else falls
     * back to CommonTask. A null source URL drops the event without a toast.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onBrowserMediaParsed(event: BrowserMediaEvent) {
        val resource = ResourceEntity.from(event)
        val url = resource.getSourceUrl()

        if (url != null) {
            val task = if (event.getPlatform() == "Instagram") {
                InstagramParser(url).prepare(resource)
            } else if (event.getPlatform() == "Facebook") {
                FacebookParser(url).prepare(resource)
            } else {
                CommonTask(url).prepare(resource)
            }
            // Only a successful add records the task under its source name and posts
            // DownloadAddedEvent; a rejected add only shows the failure toast.
            if (DownloadCenter.addDownload(task)) {
                UiThread.runOnUi {
                    Toast.makeText(this@VDService, ServiceStrings.toastAdded, Toast.LENGTH_SHORT).show()
                }
                DownloadRecorder.record(task, task.getSourceName())
                EventBus.getDefault().post(DownloadAddedEvent())
            } else {
                UiThread.runOnUi {
                    Toast.makeText(this@VDService, ServiceStrings.toastAddFailed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Registering lets the @Subscribe methods below receive events; onDestroy undoes it.
        EventBus.getDefault().register(this)

        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val listener = createClipListener(clipboardManager)
        clipListener = listener
        clipboardManager.addPrimaryClipChangedListener(listener)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)

        clipListener?.let {
            val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.removePrimaryClipChangedListener(it)
        }
    }

    /**
     * Glide's submit().get() blocks, so the download runs on the io scheduler and the cached file
     * reaches the viewer on the main thread; failures are sent to Crashlytics through ErrorLogger.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewBrowserImage(image: BrowserImageEvent) {
        Observable.create<File> {
            it.onNext(Glide.with(MainApplication.application).downloadOnly().load(image.url).submit().get())
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { result ->
                    ImageOpener.openImageViewer(result)
                },
                { error ->
                    ErrorLogger.logError(error)
                }
            )
    }

    /**
     * The player activity is resolved by class name, and the !! throws if ActivityRoutes returns
     * null; the new-task flag is needed because a Service starts it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onViewBrowserVideo(video: BrowserVideoEvent) {
        val intent = Intent().apply {
            setClassName(MainApplication.application, ActivityRoutes.getVideoPlayerActivityName()!!)
            putExtra("com.drasavik.extra.uri", Uri.parse(video.getUrl()))
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(intent)
    }

    /**
     * The listener captures this service so the handler can start activities from it.
     */
    private fun createClipListener(clipboardManager: ClipboardManager): ClipboardManager.OnPrimaryClipChangedListener {
        return ClipboardManager.OnPrimaryClipChangedListener {
            handleClipboardChange(clipboardManager, this)
        }
    }

    /**
     * Empty or null clipboard text is ignored. For a supported URL whose platform is enabled, a
     * ParseRequest holding the current time, platform, icon and URL goes to
     * DownloadCenter.startParse, the event is logged, and the link activity opens with the URL as
     * target_url.
     */
    private fun handleClipboardChange(clipboardManager: ClipboardManager, service: VDService) {
        if (TextUtils.isEmpty(clipboardManager.getText())) {
            return
        }
        val clipText = clipboardManager.getText().toString()
        if (DownloadCenter.isSupportedUrl(clipText, false)) {
            val parser = DownloadCenter.findParser(clipText)
            if (!PlatformConfig.isEnabled(parser?.getPlatformName())) {
                return
            }
            parser?.let {
                val downloadParam = ParseRequest()
                downloadParam.setCreateTime(System.currentTimeMillis())
                downloadParam.setPlatform(it.getPlatformName())
                downloadParam.setIcon(ContextCompat.getDrawable(MainApplication.application, it.getIconRes()))
                downloadParam.setSourceUrl(clipText)

                DownloadCenter.startParse(it, downloadParam)
                Analytics.logEvent("download_by_background")

                val intent = Intent()
                intent.setClassName(MainApplication.application, ActivityRoutes.getLinkActivityName()!!)
                intent.putExtra("com.drasavik.extra.target_url", clipText)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                service.startActivity(intent)
            }
        } else if (clipText.startsWith("http")) {
            clipText.startsWith("youtu")
        }
    }

    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
