/*
 * Extends a JzvdStd video view with swipe gestures for seeking, volume and brightness, a lock flag
 * that turns touch handling off, and a Listener that mirrors progress, buffering and control-state
 * changes to outside code. On the surface container, the first large move of a touch picks one of
 * three mode flags, later moves compute a value relative to what was captured at that moment, and
 * ACTION_UP applies the seek and closes the dialogs. The private bottomVisibility field records
 * whether the controls count as shown; the changeUiTo* overrides and resetControlsView update it,
 * and the two toggle methods read it to choose between show and clear. The fab is only touched
 * when currentUrl is a String starting with "http", and playback completion finishes the hosting
 * Activity.
 */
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
import cn.jzvd.JZMediaManager
import cn.jzvd.JZUtils
import com.drasavik.ui.ViewIds
import com.drasavik.ui.ViewUtil
import kotlin.math.abs

class VideoPlayer : JzvdStd {

    /**
     * While true, onTouch returns false at once, so no gesture, dialog, timer or control toggle is
     * triggered by touches.
     */
    internal var lock = false
    /**
     * Lets super.onPrepared run at most once per instance; nothing here resets it, so later
     * prepared callbacks are dropped.
     */
    private var preparedHandled = false
    /**
     * While true, right-half vertical drags still enter volume mode but neither change the stream
     * volume nor show the volume dialog.
     */
    internal var mute = false
    internal var videoPlayerListener: Listener? = null
    /**
     * Tracks whether controls count as shown; setAllControlsVisiblity does not change it, only the
     * changeUiTo* methods and resetControlsView do.
     */
    private var bottomVisibility = View.INVISIBLE
    private val fab: View by lazy { findViewById(ViewIds.fab) }
    val lockView: View by lazy { findViewById(ViewIds.lockView) }
    val screenType: Int get() = currentScreen

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    override fun getLayoutId(): Int = LayoutIds.videoPlayer

    /**
     * The player must be created with an Activity context, since the cast here throws otherwise.
     */
    override fun onCompletion() {
        super.onCompletion()
        (context as Activity).finish()
    }

    override fun onProgress(percent: Int, position: Long, duration: Long) {
        super.onProgress(percent, position, duration)
        // Zero-percent ticks are not forwarded; showProgressDialog reports the zero case itself.
        if (percent != 0) {
            videoPlayerListener?.onPlaybackProgress(percent, position, duration)
        }
    }

    override fun onPrepared() {
        if (!preparedHandled) {
            preparedHandled = true
            super.onPrepared()
        }
    }

    /**
     * Calls super, then builds this class's own dialog from LayoutIds.progressDialog the first
     * time and reuses it afterwards.
     */
    override fun showProgressDialog(deltaX: Float, seekTime: String, seekPosition: Long, totalTime: String, duration: Long) {
        super.showProgressDialog(deltaX, seekTime, seekPosition, totalTime, duration)
        if (mProgressDialog == null) {
            val layout = LayoutInflater.from(context).inflate(LayoutIds.progressDialog, null)
            mDialogProgressBar = layout.findViewById(ViewIds.progressDialogBar)
            mDialogSeekTime = layout.findViewById(ViewIds.progressDialogCurrent)
            mDialogTotalTime = layout.findViewById(ViewIds.progressDialogTotal)
            mDialogIcon = layout.findViewById(ViewIds.progressDialogIcon)
            mProgressDialog = createDialogWithView(layout)
        }
        if (!mProgressDialog.isShowing) {
            mProgressDialog.show()
        }
        mDialogSeekTime.text = seekTime
        mDialogTotalTime.text = " / $totalTime"
        // Example: seekPosition 30000 and duration 120000 give 25; a zero or negative value on
        // either side gives 0, which also avoids dividing by zero.
        mDialogProgressBar.progress = if (duration <= 0 || seekPosition <= 0) 0 else (seekPosition * 100 / duration).toInt()
        // The listener gets a 0-percent report only in the case onProgress filters out.
        if (seekPosition <= 0 || duration <= 0) {
            videoPlayerListener?.onPlaybackProgress(0, seekPosition, duration)
        }
        mDialogIcon.setBackgroundResource(if (deltaX > 0) IconRes.forward else IconRes.backward)
        // Hides any controls that are showing while the seek dialog is up.
        onCLickUiToggleToClear()
    }

    /**
     * Does not call super, and only user drags update the label: progress 50 with duration 200000
     * gives currentTime 100000 ms.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            val currentTime = progress * duration / 100
            val progressTime = JZUtils.stringForTime(currentTime)
            currentTimeTextView.text = progressTime
            videoPlayerListener?.onSeekProgress(progressTime)
        }
    }

    /**
     * Runs two passes over each event: first auto-hide timers and tap toggling, then the gesture
     * logic. The flags the first pass reads on ACTION_UP are still those set during the moves,
     * because they are only cleared on ACTION_DOWN. It always returns false.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (lock) {
            return false
        }
        
        when (v.id) {
            ViewIds.surfaceContainer -> {
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        startDismissControlViewTimer()
                        if (mChangePosition) {
                            // A duration of 0 is replaced by 1 to keep the division defined.
                            val progressValue = mSeekTimePosition * 100 / if (duration == 0L) 1L else duration
                            bottomProgressBar.progress = progressValue.toInt()
                        }

                        // A touch that picked no gesture mode counts as a tap and toggles the
                        // controls.
                        if (!mChangePosition && !mChangeVolume && !mChangeBrightness) {
                            onEvent(102)
                            onClickUiToggle()
                        }
                    }
                }
            }
            // On the seek bar the auto-hide timer is paused while the finger is down and restarted
            // on release.
            ViewIds.seekProgress -> when (event.action) {
                MotionEvent.ACTION_DOWN -> cancelDismissControlViewTimer()
                MotionEvent.ACTION_UP -> startDismissControlViewTimer()
            }
        }
        
        val x = event.x
        val y = event.y
        if (v.id == ViewIds.surfaceContainer) {
            val screenWidthPixels = mScreenWidth
            val screenHeightPixels = mScreenHeight
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    Logger.log("JZVD", "onTouch surfaceContainer actionDown [${hashCode()}] ")
                    mTouchingProgressBar = true
                    mDownX = x
                    mDownY = y
                    // Clearing all three mode flags makes each new touch choose its mode afresh.
                    mChangeVolume = false
                    mChangePosition = false
                    mChangeBrightness = false
                }

                MotionEvent.ACTION_MOVE -> {
                    Logger.log("JZVD", "onTouch surfaceContainer actionMove [${hashCode()}] ")
                    val deltaX = x - mDownX
                    val deltaY = y - mDownY
                    val absDeltaX = abs(deltaX)
                    val absDeltaY = abs(deltaY)
                    // Horizontal drags seek; vertical drags change brightness on the left half, volume on the right half
                    if (currentScreen == 2 && !mChangePosition && !mChangeVolume && !mChangeBrightness && (absDeltaX > 80 || absDeltaY > 80)) {
                        cancelProgressTimer()
                        // A mode is picked once per touch, only when currentScreen is 2 and a move
                        // passes 80 px; a horizontal move of at least 80 wins, so a drag of (90,
                        // 120) seeks.
                        if (absDeltaX >= 80) {
                            // When currentState is 7 a horizontal drag picks no mode, and since no
                            // flag is set, a later move of the same touch may still pick one.
                            if (currentState != 7) {
                                mChangePosition = true
                                // Seeking is measured from this position, captured when the mode
                                // was chosen.
                                mGestureDownPosition = currentPositionWhenPlaying
                            }
                        } else {
                            // The half is decided by the down point, not the current finger
                            // position.
                            if (mDownX < screenWidthPixels * 0.5f) {
                                mChangeBrightness = true
                                val lp = JZUtils.getWindow(context).attributes
                                // A negative window brightness means the window has no own value,
                                // so the 0..255 system setting is read instead. If that setting is
                                // missing, mGestureDownBrightness keeps its previous value.
                                if (lp.screenBrightness < 0) {
                                    try {
                                        mGestureDownBrightness =
                                            Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                                                .toFloat()
                                        Logger.log("JZVD", "current system brightness: $mGestureDownBrightness")
                                    } catch (e: Settings.SettingNotFoundException) {
                                        e.printStackTrace()
                                    }
                                } else {
                                    // The window value ranges over 0..1, so it is scaled to the
                                    // 0..255 units of the system setting.
                                    mGestureDownBrightness = lp.screenBrightness * 255
                                    Logger.log("JZVD", "current activity brightness: $mGestureDownBrightness")
                                }
                            } else {
                                mChangeVolume = true
                                // Volume changes are applied relative to this captured level.
                                mGestureDownVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                            }
                        }
                    }
                    if (mChangePosition) {
                        val totalTimeDuration = duration
                        // A drag across the full screen width moves 60 s: width 1080 and deltaX
                        // 540 from 10000 ms give 40000 ms, then clamped to 0..duration.
                        mSeekTimePosition = (mGestureDownPosition + deltaX * 60 * 1000 / screenWidthPixels).toLong()
                        if (mSeekTimePosition > totalTimeDuration) {
                            mSeekTimePosition = totalTimeDuration
                        }
                        if (mSeekTimePosition < 0L) {
                            mSeekTimePosition = 0L
                        }
                        val seekTime = JZUtils.stringForTime(mSeekTimePosition)
                        val totalTime = JZUtils.stringForTime(totalTimeDuration)
                        showProgressDialog(deltaX, seekTime, mSeekTimePosition, totalTime, totalTimeDuration)
                    }
                    if (mChangeVolume && !mute) {
                        // Negated so an upward drag, which has negative deltaY, raises the volume.
                        val normalizedDeltaY = -deltaY
                        val streamMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        // A drag of one third of the screen height spans the whole range: max 15,
                        // height 1800, 600 px up gives 15*600*3/1800 = 15 steps.
                        val deltaVolume = (streamMaxVolume * normalizedDeltaY * 3 / screenHeightPixels).toInt()
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mGestureDownVolume + deltaVolume, 0)
                        val volumePercent =
                            (mGestureDownVolume * 100 / streamMaxVolume + normalizedDeltaY * 3 * 100 / screenHeightPixels).toInt()
                        showVolumeDialog(-normalizedDeltaY, volumePercent)
                    }
                    if (mChangeBrightness) {
                        val normalizedDeltaY = -deltaY
                        // Same one-third-height scale: starting at 128 with height 1800, 300 px up
                        // gives 127, the sum reaches 255 and the branch below sets 1f.
                        val deltaBrightness = (255 * normalizedDeltaY * 3 / screenHeightPixels).toInt()
                        val lp = JZUtils.getWindow(context).attributes
                        // The result is held between 0.01 and 1; 0.01 rather than 0 when the sum
                        // drops to zero or below.
                        if (mGestureDownBrightness + deltaBrightness < 255) {
                            if (mGestureDownBrightness + deltaBrightness > 0) {
                                lp.screenBrightness = (mGestureDownBrightness + deltaBrightness) / 255
                            } else {
                                lp.screenBrightness = 0.01f
                            }
                        } else {
                            lp.screenBrightness = 1f
                        }
                        // Assigning the attributes back is what makes the window apply the new
                        // brightness.
                        JZUtils.getWindow(context).attributes = lp
                        val brightnessPercent = (mGestureDownBrightness * 100 / 255 + (normalizedDeltaY * 3 * 100 / screenHeightPixels)).toInt()
                        showBrightnessDialog(brightnessPercent)
                    }
                }

                MotionEvent.ACTION_UP -> {
                    Logger.log("JZVD", "onTouch surfaceContainer actionUp [${hashCode()}] ")
                    mTouchingProgressBar = false
                    dismissProgressDialog()
                    dismissVolumeDialog()
                    dismissBrightnessDialog()
                    if (mChangePosition) {
                        onEvent(12)
                        // Seeks to the clamped position computed during the moves.
                        JZMediaManager.seekTo(mSeekTimePosition)
                        val progressValue = mSeekTimePosition * 100 / if (duration == 0L) 1L else duration
                        progressBar.progress = progressValue.toInt()
                    }
                    if (mChangeVolume) {
                        onEvent(11)
                    }
                    // Restarts the progress timer that was cancelled when the gesture mode was
                    // picked.
                    startProgressTimer()
                }
            }
        }
        return false
    }

    override fun setBufferProgress(bufferProgress: Int) {
        super.setBufferProgress(bufferProgress)
        // Zero buffer values are not forwarded to the listener.
        if (bufferProgress != 0) {
            videoPlayerListener?.onBufferProgress(bufferProgress)
        }
    }

    /**
     * The listener is notified in every currentScreen state; the layout changes only for 0, 1 and 2.
     */
    override fun changeUiToPreparing() {
        when (currentScreen) {
            0, 1, 2 -> {
                bottomVisibility = View.INVISIBLE
                // Only the center and loading groups (fourth and fifth arguments) are visible;
                // super is not called.
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE)
                updateStartImage()
            }
        }
        videoPlayerListener?.onPreparing()
    }

    /**
     * Hides all seven groups; unlike the other playing and paused transitions, the listener is not
     * notified.
     */
    override fun changeUiToPauseClear() {
        when (currentScreen) {
            0, 1, 2 -> {
                bottomVisibility = View.INVISIBLE
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE)
            }
        }
    }

    /**
     * Marks the controls as shown without calling setAllControlsVisiblity; only bottomProgressBar
     * and, for http URLs, the fab are hidden.
     */
    override fun changeUiToPauseShow() {
        when (currentScreen) {
            0, 1, 2 -> {
                bottomVisibility = View.VISIBLE
                ViewUtil.hide(bottomProgressBar)
                hideFabIfHttp()
            }
        }
        videoPlayerListener?.onPauseShow()
    }

    override fun changeUiToPlayingClear() {
        when (currentScreen) {
            0, 1, 2 -> {
                bottomVisibility = View.INVISIBLE
                // Only the sixth argument is visible, so for http URLs the override below shows
                // the fab.
                setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.VISIBLE, View.INVISIBLE)
            }
        }
        videoPlayerListener?.onPlayingClear()
    }

    override fun changeUiToPlayingShow() {
        when (currentScreen) {
            0, 1, 2 -> {
                bottomVisibility = View.VISIBLE
                ViewUtil.hide(bottomProgressBar)
                hideFabIfHttp()
            }
        }
        videoPlayerListener?.onPlayingShow()
    }

    private fun showFabIfHttp() {
        val currentUrl = currentUrl
        // The type check also covers a null or non-String currentUrl; any prefix "http", "https"
        // included, matches.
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
    override fun setAllControlsVisiblity(
        topVisibility: Int,
        bottomPanelVisibility: Int,
        startVisibility: Int,
        centerVisibility: Int,
        loadingVisibility: Int,
        fabVisibility: Int,
        retryVisibility: Int
    ) {
        super.setAllControlsVisiblity(
            topVisibility,
            bottomPanelVisibility,
            startVisibility,
            centerVisibility,
            loadingVisibility,
            fabVisibility,
            retryVisibility
        )
        val currentUrl = currentUrl
        if (currentUrl is String && currentUrl.startsWith("http")) {
            // For non-http sources the fab keeps whatever visibility it had.
            fab.visibility = fabVisibility
        }
    }

    /**
     * Only updates the tracking field: no views change and the listener is not called.
     */
    override fun changeUiToComplete() {
        when (currentScreen) {
            0, 1, 2 -> bottomVisibility = View.INVISIBLE
        }
    }

    override fun changeUiToError() {
        when (currentScreen) {
            0, 1, 2 -> setAllControlsVisiblity(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE)
        }
        videoPlayerListener?.onPlaybackError()
    }

    /**
     * Left empty so normal-state transitions leave the views as they are.
     */
    override fun changeUiToNormal() {}

    override fun dissmissControlView() {
        // Skipped when currentState is 0, 5, 6 or 7; otherwise the reset is posted to the view's
        // message queue and runs later on the UI thread.
        if (currentState != 0 &&
            currentState != 7 &&
            currentState != 5 &&
            currentState != 6
        ) {
            post { resetControlsView(this@VideoPlayer) }
        }
    }

    private fun resetControlsView(player: VideoPlayer) {
        player.bottomContainer.visibility = View.INVISIBLE
        // Resetting the tracking field too lets the next tap show the controls again.
        player.bottomVisibility = View.INVISIBLE
        player.topContainer.visibility = View.INVISIBLE
        player.startButton.visibility = View.INVISIBLE
        player.clarityPopWindow?.dismiss()
        // When currentScreen is 3, bottomProgressBar stays hidden and the fab is not shown.
        if (player.currentScreen != 3) {
            player.bottomProgressBar.visibility = View.VISIBLE
            player.showFabIfHttp()
        }
        player.videoPlayerListener?.onControlsDismissed()
    }

    private fun getBottomVisibility(): Int = bottomVisibility

    /**
     * Exposes the library's auto-hide timer start to outside callers.
     */
    fun restartDismissTimer() = startDismissControlViewTimer()

    override fun onClickUiToggle() {
        // Before showing, the time, battery and clarity label are refreshed from jzDataSource's
        // current key.
        if (bottomVisibility != View.VISIBLE) {
            setSystemTimeAndBattery()
            clarity.text = jzDataSource.getCurrentKey().toString()
        }
        when (currentState) {
            1 -> {
                changeUiToPreparing()
                // When currentScreen is 0, 1 or 2, changeUiToPreparing has just set
                // bottomVisibility to INVISIBLE, so this refresh runs again.
                if (bottomVisibility != View.VISIBLE) {
                    setSystemTimeAndBattery()
                }
            }

            // Visible controls are cleared, hidden ones shown; currentState values other than 1, 3
            // and 5 only get the refresh above.
            3 -> if (getBottomVisibility() == View.VISIBLE) {
                changeUiToPlayingClear()
            } else {
                changeUiToPlayingShow()
            }

            5 -> if (getBottomVisibility() == View.VISIBLE) {
                changeUiToPauseClear()
            } else {
                changeUiToPauseShow()
            }
        }
    }

    /**
     * These hide only what is currently visible. Other currentState values do nothing.
     */
    override fun onCLickUiToggleToClear() {
        when (currentState) {
            1 -> if (bottomVisibility == View.VISIBLE) {
                changeUiToPreparing()
            }

            3 -> if (bottomVisibility == View.VISIBLE) {
                changeUiToPlayingClear()
            }

            5 -> if (bottomVisibility == View.VISIBLE) {
                changeUiToPauseClear()
            }

            // changeUiToComplete only resets bottomVisibility and changes no views.
            6 -> if (bottomVisibility == View.VISIBLE) {
                changeUiToComplete()
            }
        }
    }

    /**
     * Every callback is made through a null-safe call, so with no listener set they are skipped.
     */
    interface Listener {
        fun onPauseShow()
        fun onPreparing()
        fun onPlayingClear()
        fun onPlaybackProgress(percent: Int, position: Long, duration: Long)
        fun onBufferProgress(percent: Int)
        fun onSeekProgress(progressTime: String)
        fun onPlaybackError()
        fun onPlayingShow()
        fun onControlsDismissed()
    }
}
