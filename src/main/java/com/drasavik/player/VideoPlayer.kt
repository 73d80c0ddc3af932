package com.drasavik.player

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import cn.jzvd.JzvdStd
import com.drasavik.ui.IconRes
import com.drasavik.ui.LayoutIds
import com.drasavik.ui.Logger
import com.drasavik.ui.PlaybackController
import com.drasavik.ui.PlayerUtil
import com.drasavik.ui.ViewIds
import com.drasavik.ui.ViewUtil
import kotlin.math.abs

class VideoPlayer : JzvdStd {

    internal var lock = false
    private var autoCompleteHandled = false
    internal var mute = false
    internal var videoPlayerListener: Listener? = null
    private var bottomVisibility = View.INVISIBLE
    private val fab: View by lazy { findViewById(ViewIds.fab) }

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    override fun getLayoutId(): Int = LayoutIds.videoPlayer

    /**
     * This finishes the host, so the view must be created with an Activity context or the cast
     * throws.
     */
    override fun OooOOOo() {
        super.OooOOOo()
        (context as Activity).finish()
    }

    /**
     * A zero percent is not forwarded, so listeners never receive a 0 from this path.
     */
    override fun OooOo0(percent: Int, position: Long, duration: Long) {
        super.OooOo0(percent, position, duration)
        if (percent != 0) {
            videoPlayerListener?.onPlaybackProgress(percent, position, duration)
        }
    }

    /**
     * This runs super at most once per instance. The private flag is never cleared, so later calls
     * are dropped.
     */
    override fun OooOo00() {
        if (!autoCompleteHandled) {
            autoCompleteHandled = true
            super.OooOo00()
        }
    }

    override fun Oooo0oO(deltaX: Float, seekTime: String, seekPosition: Long, totalTime: String, duration: Long) {
        super.Oooo0oO(deltaX, seekTime, seekPosition, totalTime, duration)
        // The dialog is inflated on first use and reused afterwards.
        if (o0OoOo0 == null) {
            val layout = LayoutInflater.from(context).inflate(LayoutIds.progressDialog, null)
            ooOO = layout.findViewById(ViewIds.progressDialogBar)
            o00O0O = layout.findViewById(ViewIds.progressDialogCurrent)
            o00Oo0 = layout.findViewById(ViewIds.progressDialogTotal)
            o00Ooo = layout.findViewById(ViewIds.progressDialogIcon)
            o0OoOo0 = Oooooo0(layout)
        }
        if (!o0OoOo0.isShowing) {
            o0OoOo0.show()
        }
        o00O0O.text = seekTime
        o00Oo0.text = " / $totalTime"
        // The zero check avoids dividing by zero. Example: 30000 ms of 120000 ms gives 25.
        ooOO.progress = if (duration <= 0 || seekPosition <= 0) 0 else (seekPosition * 100 / duration).toInt()
        // When either value is not positive, listeners are told 0 percent, the one case where a
        // zero progress is reported.
        if (seekPosition <= 0 || duration <= 0) {
            videoPlayerListener?.onPlaybackProgress(0, seekPosition, duration)
        }
        o00Ooo.setBackgroundResource(if (deltaX > 0) IconRes.forward else IconRes.backward)
        OoooooO()
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            // Example: progress 40 on a 90000 ms video gives 36000 ms. Only user drags update the
            // label and notify the listener.
            val currentTime = progress * duration / 100
            val progressTime = PlayerUtil.formatTime(currentTime)
            OooOO0o.text = progressTime
            videoPlayerListener?.onSeekProgress(progressTime)
        }
    }

    /**
     * Every path returns false so the event is never consumed. While locked, no gesture handling
     * runs at all.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (lock) {
            return false
        }
        
        when (v.id) {
            ViewIds.surfaceContainer -> {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        o00Oo0()
                        if (OooOooO) {
                            // A zero duration is replaced by 1 so the division cannot throw.
                            val progressValue = Oooo0 * 100 / if (duration == 0L) 1L else duration
                            OoooOOO.progress = progressValue.toInt()
                        }

                        // A release with no seek, volume or brightness gesture counts as a tap.
                        if (!OooOooO && !OooOoo && !OooOooo) {
                            OooOOo(102)
                            Ooooooo()
                        }
                    }
                }
            }
            ViewIds.seekProgress -> when (event.action) {
                MotionEvent.ACTION_DOWN -> OoooOOO()
                MotionEvent.ACTION_UP -> o00Oo0()
            }
        }
        
        // This second pass sees the same event after the block above. On ACTION_UP the tap check
        // above still reads the gesture flags left from the drag, because they are cleared only on
        // ACTION_DOWN.
        val x = event.x
        val y = event.y
        if (v.id == ViewIds.surfaceContainer) {
            val screenWidthPixels = OooOo0O
            val screenHeightPixels = OooOo0o
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Logger.log("JZVD", "onTouch surfaceContainer actionDown [${hashCode()}] ")
                    OooOoO = true
                    OooOoOO = x
                    OooOoo0 = y
                    OooOoo = false
                    OooOooO = false
                    OooOooo = false
                }

                MotionEvent.ACTION_MOVE -> {
                    Logger.log("JZVD", "onTouch surfaceContainer actionMove [${hashCode()}] ")
                    val deltaX = x - OooOoOO
                    val deltaY = y - OooOoo0
                    val absDeltaX = abs(deltaX)
                    val absDeltaY = abs(deltaY)
                    // Horizontal drags seek; vertical drags change brightness on the left half, volume on the right half
                    if (OooO0oO == 2 && !OooOooO && !OooOoo && !OooOooo && (absDeltaX > 80 || absDeltaY > 80)) {
                        OooO0OO()
                        if (absDeltaX >= 80) {
                            if (OooO0o != 7) {
                                OooOooO = true
                                Oooo000 = currentPositionWhenPlaying
                            }
                        } else {
                            if (OooOoOO < screenWidthPixels * 0.5f) {
                                OooOooo = true
                                val lp = PlayerUtil.getWindow(context).attributes
                                // A negative window brightness means the window has no own value,
                                // so the 0..255 system setting is read instead. If that setting is
                                // missing, Oooo00o keeps its previous value.
                                if (lp.screenBrightness < 0) {
                                    try {
                                        Oooo00o =
                                            Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                                                .toFloat()
                                        Logger.log("JZVD", "current system brightness: $Oooo00o")
                                    } catch (e: Settings.SettingNotFoundException) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    // The window value is on a 0..1 scale, so it is converted to
                                    // the 0..255 scale used by the drag maths.
                                    Oooo00o = lp.screenBrightness * 255
                                    Logger.log("JZVD", "current activity brightness: $Oooo00o")
                                }
                            } else {
                                OooOoo = true
                                Oooo00O = OooOo.getStreamVolume(AudioManager.STREAM_MUSIC)
                            }
                        }
                    }
                    if (OooOooO) {
                        val totalTimeDuration = duration
                        // A drag across the full screen width moves the target by 60 seconds: with
                        // a width of 1080 px, a 540 px drag adds 30000 ms. The result is then
                        // clamped to 0..duration.
                        Oooo0 = (Oooo000 + deltaX * 60 * 1000 / screenWidthPixels).toLong()
                        if (Oooo0 > totalTimeDuration) {
                            Oooo0 = totalTimeDuration
                        }
                        if (Oooo0 < 0L) {
                            Oooo0 = 0L
                        }
                        val seekTime = PlayerUtil.formatTime(Oooo0)
                        val totalTime = PlayerUtil.formatTime(totalTimeDuration)
                        Oooo0oO(deltaX, seekTime, Oooo0, totalTime, totalTimeDuration)
                    }
                    if (OooOoo && !mute) {
                        val normalizedDeltaY = -deltaY
                        val streamMaxVolume = OooOo.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        // Screen y grows downward, so the delta is negated to make an upward drag
                        // raise the volume. A drag of one third of the screen height spans the
                        // whole range: with a max of 15 and a height of 1920, a 640 px drag gives
                        // +15.
                        val deltaVolume = (streamMaxVolume * normalizedDeltaY * 3 / screenHeightPixels).toInt()
                        OooOo.setStreamVolume(AudioManager.STREAM_MUSIC, Oooo00O + deltaVolume, 0)
                        val volumePercent =
                            (Oooo00O * 100 / streamMaxVolume + normalizedDeltaY * 3 * 100 / screenHeightPixels).toInt()
                        Oooo(-normalizedDeltaY, volumePercent)
                    }
                    if (OooOooo) {
                        val normalizedDeltaY = -deltaY
                        // This uses the same one-third-of-height scale over 0..255. The window
                        // value is kept between 0.01 and 1; a sum of exactly 255 or more maps to
                        // 1.
                        val deltaBrightness = (255 * normalizedDeltaY * 3 / screenHeightPixels).toInt()
                        val lp = PlayerUtil.getWindow(context).attributes
                        if (Oooo00o + deltaBrightness < 255) {
                            if (Oooo00o + deltaBrightness > 0) {
                                lp.screenBrightness = (Oooo00o + deltaBrightness) / 255
                            } else {
                                lp.screenBrightness = 0.01f
                            }
                        } else {
                            lp.screenBrightness = 1f
                        }
                        // The attributes are assigned back, because only then does the window
                        // apply the new brightness.
                        PlayerUtil.getWindow(context).attributes = lp
                        val brightnessPercent = (Oooo00o * 100 / 255 + (normalizedDeltaY * 3 * 100 / screenHeightPixels)).toInt()
                        Oooo0o(brightnessPercent)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    Logger.log("JZVD", "onTouch surfaceContainer actionUp [${hashCode()}] ")
                    OooOoO = false
                    OooO0oo()
                    OooO()
                    OooO0oO()
                    if (OooOooO) {
                        OooOOo(12)
                        // The seek is applied only on release; during the move only the preview
                        // dialog updates.
                        PlaybackController.seekTo(Oooo0)
                        val progressValue = Oooo0 * 100 / if (duration == 0L) 1L else duration
                        OooOO0.progress = progressValue.toInt()
                    }
                    if (OooOoo) {
                        OooOOo(11)
                    }
                    OoooO0()
                }
            }
        }
        return false
    }

    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        if (bufferProgress != 0) {
            videoPlayerListener?.onBufferProgress(bufferProgress)
        }
    }

    /**
     * The listener is notified in every OooO0oO state; the layout changes only for 0, 1 and 2.
     */
    override fun OooooOo() {
        when (OooO0oO) {
            0, 1, 2 -> {
                bottomVisibility = View.INVISIBLE
                o0OoOo0(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE)
                o00Ooo()
            }
        }
        videoPlayerListener?.onPlayPaused()
    }

    override fun Ooooo00() {
        when (OooO0oO) {
            0, 1, 2 -> o0OoOo0(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE)
        }
    }

    override fun Ooooo0o() {
        when (OooO0oO) {
            0, 1, 2 -> {
                bottomVisibility = View.VISIBLE
                ViewUtil.hide(OoooOOO)
                hideFabIfHttp()
            }
        }
        videoPlayerListener?.onPlayStarted()
    }

    override fun OooooO0() {
        when (OooO0oO) {
            0, 1, 2 -> {
                bottomVisibility = View.INVISIBLE
                o0OoOo0(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE)
            }
        }
        videoPlayerListener?.onPlayResumed()
    }

    override fun OooooOO() {
        when (OooO0oO) {
            0, 1, 2 -> {
                bottomVisibility = View.VISIBLE
                ViewUtil.hide(OoooOOO)
                hideFabIfHttp()
            }
        }
        videoPlayerListener?.onStateError()
    }

    /**
     * Only string URLs starting with "http" (which includes https) touch the fab. Other sources
     * leave it as it is.
     */
    private fun showFabIfHttp() {
        val currentUrl = currentUrl
        if (currentUrl is String && currentUrl.startsWith("http")) {
            ViewUtil.show(fab)
        }
    }

    private fun hideFabIfHttp() {
        val currentUrl = currentUrl
        if (currentUrl is String && currentUrl.startsWith("http")) {
            ViewUtil.hide(fab)
        }
    }

    // For network videos the fab follows the bottom progress visibility
    override fun o0OoOo0(
        topVisibility: Int,
        bottomPanelVisibility: Int,
        startVisibility: Int,
        centerVisibility: Int,
        loadingVisibility: Int,
        fabVisibility: Int,
        retryVisibility: Int
    ) {
        super.o0OoOo0(
            topVisibility,
            bottomPanelVisibility,
            startVisibility,
            centerVisibility,
            loadingVisibility,
            fabVisibility,
            retryVisibility
        )
        // Only for those URLs does the sixth argument set the fab.
        val currentUrl = currentUrl
        if (currentUrl is String && currentUrl.startsWith("http")) {
            fab.visibility = fabVisibility
        }
    }

    override fun OoooOo0() {
        when (OooO0oO) {
            0, 1, 2 -> bottomVisibility = View.INVISIBLE
        }
    }

    override fun OoooOoO() {
        when (OooO0oO) {
            0, 1, 2 -> o0OoOo0(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE)
        }
        videoPlayerListener?.onControlsHidden()
    }

    /**
     * This is left empty so the super behaviour does not run.
     */
    override fun OoooOoo() {}

    override fun Oooooo() {
        if (OooO0o != 0 &&
            OooO0o != 7 &&
            OooO0o != 5 &&
            OooO0o != 6
        ) {
            // The reset is posted, so it runs after the current message on the view's queue.
            post { resetControlsView(this@VideoPlayer) }
        }
    }

    private fun resetControlsView(player: VideoPlayer) {
        player.OooOOOo.visibility = View.INVISIBLE
        player.bottomVisibility = View.INVISIBLE
        player.OooOOOO.visibility = View.INVISIBLE
        player.OooO.visibility = View.INVISIBLE
        player.Oooooo0?.dismiss()
        // When OooO0oO is 3, OoooOOO stays hidden and the fab is not shown.
        if (player.OooO0oO != 3) {
            player.OoooOOO.visibility = View.VISIBLE
            player.showFabIfHttp()
        }
        player.videoPlayerListener?.onResetFinished()
    }

    private fun getBottomVisibility(): Int = bottomVisibility

    /**
     * bottomVisibility decides which of each pair of handlers runs, so each call toggles the
     * controls.
     */
    override fun Ooooooo() {
        if (bottomVisibility != View.VISIBLE) {
            o00O0O()
            OooooOo.text = OooOOoo.OooO0O0().toString()
        }
        when (OooO0o) {
            1 -> {
                OooooOo()
                if (bottomVisibility != View.VISIBLE) {
                    o00O0O()
                }
            }

            3 -> if (getBottomVisibility() == View.VISIBLE) {
                OooooO0()
            } else {
                OooooOO()
            }

            5 -> if (getBottomVisibility() == View.VISIBLE) {
                Ooooo00()
            } else {
                Ooooo0o()
            }
        }
    }

    /**
     * These hide only what is currently visible. Other OooO0o values do nothing.
     */
    override fun OoooooO() {
        when (OooO0o) {
            1 -> if (bottomVisibility == View.VISIBLE) {
                OooooOo()
            }

            3 -> if (bottomVisibility == View.VISIBLE) {
                OooooO0()
            }

            5 -> if (bottomVisibility == View.VISIBLE) {
                Ooooo00()
            }

            6 -> if (bottomVisibility == View.VISIBLE) {
                OoooOo0()
            }
        }
    }

    interface Listener {
        fun onPlayStarted()
        fun onPlayPaused()
        fun onPlayResumed()
        fun onPlaybackProgress(percent: Int, position: Long, duration: Long)
        fun onBufferProgress(percent: Int)
        fun onSeekProgress(progressTime: String)
        fun onControlsHidden()
        fun onStateError()
        fun onResetFinished()
    }
}
