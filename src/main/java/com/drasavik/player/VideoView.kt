/*
 * Wraps a Jzvd-based player in a FrameLayout with its own top and bottom control bars, and keeps
 * the rotation mode and mute setting in shared preferences across sessions. The inner player
 * reports its state through the VideoPlayer.Listener callbacks here, which show or hide the bars
 * and switch the system bars between full screen and translucent via StatusBarConfig, posting a
 * FullScreenEvent on EventBus each time. A host calls setUpVideo to pick a media backend and start
 * playback, and can bracket interruptions with pausePlayback and resumePlayback. The lock flag is
 * shared by the lock buttons, the inner player and dispatchTouchEvent.
 */
package com.drasavik.player

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.media.AudioManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import cn.jzvd.JZMediaInterface
import cn.jzvd.Jzvd
import com.google.android.gms.ads.nativead.NativeAdView
import com.drasavik.ui.AdManager
import cn.jzvd.JZMediaSystem
import com.drasavik.ui.DpUtil
import org.greenrobot.eventbus.EventBus
import com.drasavik.ui.FullScreenEvent
import com.drasavik.ui.IconRes
import com.drasavik.ui.Logger
import com.drasavik.ui.MainApplication
import cn.jzvd.JZMediaManager
import com.drasavik.ui.PlayerBinding
import cn.jzvd.JZUtils
import com.drasavik.ui.StatusBarConfig
import com.drasavik.ui.VDBaseActivity
import com.drasavik.ui.ViewIds
import com.drasavik.ui.ViewUtil

/**
 * Custom video player View with player controls.
 *
 * Supports:
 * - Playback control (play, pause, seek)
 * - Screen rotation (3 modes)
 * - Mute toggle
 * - Screen lock
 * - Pause ad, with native ad height adjustment in landscape
 *
 * This view provides a complete video player UI with touch controls,
 * auto-hide functionality, and fullscreen support.
 */
class VideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), VideoPlayer.Listener {

    private lateinit var binding: PlayerBinding

    /**
     * Preferences come from the application context, so the saved rotation and mute survive this
     * view and its activity being recreated.
     */
    private val prefs = MainApplication.getContext()
        .getSharedPreferences(SPMVPVIDEO, Context.MODE_PRIVATE)
    /**
     * Defaults to 4 when nothing is saved; the rotate button cycles this value and passes it on as
     * the requested screen orientation.
     */
    private var rotation = prefs.getInt(KEY_ROTATE, 4)
    /**
     * Restored mute state is pushed to the audio stream and the inner player during initView.
     */
    private var muted = prefs.getBoolean(KEY_MUTE, false)

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Set only when pausePlayback actually paused something, so resumePlayback never restarts a
     * video the user paused.
     */
    private var resumeAfterPause = false
    /**
     * Holds the view inflated from pauseAdStub; the stub is inflated at most once because later
     * calls reuse this reference.
     */
    private var pauseAdView: View? = null

    /**
     * True only after AdManager reports a pause ad shown; hidePauseAd and onPlayingClear reset it.
     */
    var showPauseAd = false
    var lock = false

    /**
     * Runs after the property initializers above, so prefs, rotation, muted and audioManager are
     * ready when initView reads them.
     */
    init {
        initView(context)
    }

    fun initView(context: Context) {
        // Inflates straight into this FrameLayout, so the player and both bars become children of
        // this view.
        binding = PlayerBinding.inflate(LayoutInflater.from(context), this, true)

        binding.videoPlayer.videoPlayerListener = this
        binding.bottomBar.seekBar.setOnSeekBarChangeListener(binding.videoPlayer)

        ViewUtil.setMargins(binding.bottomBar.seekBar, DpUtil.dp(16f), DpUtil.dp(16f), 0, 0)
        ViewUtil.setMargins(binding.bottomBar.fullScreenButton, DpUtil.dp(16f), DpUtil.dp(16f), 0, 0)

        // Jzvd.FULLSCREEN_ORIENTATION is kept equal to rotation. The click handler below updates both together.
        Jzvd.FULLSCREEN_ORIENTATION = rotation
        binding.topBar.rotateButton.setImageResource(getRotationIcon(rotation))
        binding.topBar.rotateButton.setOnClickListener {
            // Cycle is 4 -> 0 -> 1 -> 4; any other saved value also falls to 4 on the next tap.
            rotation = when (rotation) {
                0 -> 1
                4 -> 0
                else -> 4
            }
            binding.topBar.rotateButton.setImageResource(getRotationIcon(rotation))
            JZUtils.setRequestedOrientation(context, rotation)
            Jzvd.FULLSCREEN_ORIENTATION = rotation
            prefs.edit().putInt(KEY_ROTATE, rotation).apply()
            // Each control tap restarts the auto-hide timer so the bars stay up while the user is
            // interacting.
            binding.videoPlayer.restartDismissTimer()
        }

        // Mutes the device's music stream, not only this player, so the setting also reaches other
        // audio on that stream.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted)
        binding.topBar.muteButton.setImageResource(if (muted) IconRes.MUTED else IconRes.UNMUTED)
        binding.videoPlayer.mute = muted
        binding.topBar.muteButton.setOnClickListener {
            muted = !muted
            binding.videoPlayer.mute = muted
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted)
            binding.topBar.muteButton.setImageResource(if (muted) IconRes.MUTED else IconRes.UNMUTED)
            prefs.edit().putBoolean(KEY_MUTE, muted).apply()
            binding.videoPlayer.restartDismissTimer()
        }

        binding.bottomBar.playButton.setOnClickListener {
            // Delegates to the library's start button so its own state machine decides between
            // play, pause and resume.
            binding.videoPlayer.startButton.performClick()
        }

        binding.bottomBar.rewindButton.setOnClickListener {
            // Positions are in milliseconds and the step is 10 s; at 7000 ms the target is -3000,
            // clamped to 0, and the time label is reset at once. A duration of 0 or less skips the
            // seek.
            val duration = JZMediaManager.getDuration()
            val currentPosition = JZMediaManager.getCurrentPosition()
            if (duration > 0) {
                val targetPosition = (currentPosition - 10000).coerceAtLeast(0)
                JZMediaManager.seekTo(targetPosition)
                if (targetPosition <= 0) {
                    binding.bottomBar.currentTime.text = "00:00"
                }
            }
            binding.videoPlayer.restartDismissTimer()
        }

        binding.bottomBar.forwardButton.setOnClickListener {
            val duration = JZMediaManager.getDuration()
            val currentPosition = JZMediaManager.getCurrentPosition()
            if (duration > 0) {
                // Clamped to the end: with duration 60000 and position 55000 the target 65000
                // becomes 60000.
                val targetPosition = (currentPosition + 10000).coerceAtMost(duration)
                JZMediaManager.seekTo(targetPosition)
            }
            binding.videoPlayer.restartDismissTimer()
        }

        binding.bottomBar.root.setOnClickListener {
            binding.videoPlayer.restartDismissTimer()
        }

        // One listener serves both the lock and unlock buttons and flips lock. Locking hides both
        // bars, shows the lock overlay and unlock button and enters full screen; unlocking
        // reverses each step.
        val lockListener = OnClickListener {
            binding.videoPlayer.restartDismissTimer()
            lock = !lock
            binding.videoPlayer.lock = lock
            if (lock) {
                ViewUtil.hide(binding.topBar.root)
                ViewUtil.hide(binding.bottomBar.root)
                ViewUtil.show(binding.videoPlayer.lockView)
                ViewUtil.show(binding.unlockButton)
                enterFullScreen()
            } else {
                ViewUtil.show(binding.topBar.root)
                ViewUtil.show(binding.bottomBar.root)
                ViewUtil.showFast(binding.unlockButton)
                ViewUtil.hide(binding.videoPlayer.lockView)
                exitFullScreen()
            }
        }
        binding.bottomBar.lockButton.setOnClickListener(lockListener)
        binding.unlockButton.setOnClickListener(lockListener)

        binding.topBar.backButton.setOnClickListener {
            (context as Activity).finish()
        }
    }

    /**
     * Acts only when currentState is 3 or 1: sets state 5, pauses the media and remembers to
     * resume. Other states leave everything unchanged.
     */
    fun pausePlayback() {
        Logger.debug("binding.videoPlayer?.currentState:${binding.videoPlayer.currentState}")
        val currentState = binding.videoPlayer.currentState
        if (currentState == 3 || currentState == 1) {
            binding.videoPlayer.setState(5)
            JZMediaManager.pause()
            resumeAfterPause = true
        }
    }

    /**
     * Removing the child views drops the ad content, not just its visibility.
     */
    fun hidePauseAd() {
        ViewUtil.hide(binding.playerPauseContainer)
        binding.playerPauseContainer.removeAllViews()
        showPauseAd = false
    }

    /**
     * Resumes only if the state is still 5 and pausePlayback set the flag; a video already paused
     * by the user stays paused.
     */
    fun resumePlayback() {
        val currentState = binding.videoPlayer.currentState
        if (currentState == 5 && resumeAfterPause) {
            binding.videoPlayer.setState(3)
            JZMediaManager.start()
            resumeAfterPause = false
        }
    }

    fun setUpVideo(url: String, title: String, screen: Int) {
        // https URLs use JZMediaSystem; any other URL tries the IJK class, and any Throwable from
        // lookup or construction falls back to JZMediaSystem.
        val mediaInterface: JZMediaInterface = if (url.startsWith("https")) {
            JZMediaSystem()
        } else {
            // The IJK backend is optional and loaded by reflection
            val ijkInterface = try {
                Class.forName("com.drasavik.player.JZMediaIjk").newInstance() as JZMediaInterface
            } catch (e: Throwable) {
                Logger.error("JZVD", "setUp", e)
                null
            }
            ijkInterface ?: JZMediaSystem()
        }
        // setMediaInterface is static on Jzvd, so the chosen backend applies to the library
        // globally, not only this view.
        Jzvd.setMediaInterface(mediaInterface)
        binding.videoPlayer.setUp(url, title, screen)
        // Playback starts immediately after setUp, with no tap needed.
        binding.videoPlayer.startButton.performClick()
        binding.topBar.titleText.text = title
    }

    /**
     * Screen types 0 to 2 show both bars; every type ends with translucent system bars.
     */
    override fun onPlayingShow() {
        Logger.debug("changeUiToPlayingShow")
        when (binding.videoPlayer.screenType) {
            0, 1 -> showControlsAndExitFullScreen()
            2 -> showControlsAndExitFullScreen()
        }
        exitFullScreen()
    }

    /**
     * Hides both bars while preparing for screen types 0 to 2; other screen types change nothing.
     */
    override fun onPreparing() {
        Logger.debug("changeUiToPreparing")
        when (binding.videoPlayer.screenType) {
            0, 1 -> {
                ViewUtil.hide(binding.topBar.root)
                ViewUtil.hide(binding.bottomBar.root)
                exitFullScreen()
            }
            2 -> {
                ViewUtil.hide(binding.topBar.root)
                ViewUtil.hide(binding.bottomBar.root)
                exitFullScreen()
            }
        }
    }

    /**
     * Hides the bars, goes full screen and removes any pause ad, since playback has moved past the
     * paused state.
     */
    override fun onPlayingClear() {
        Logger.debug("changeUiToPlayingClear")
        when (binding.videoPlayer.screenType) {
            0, 1 -> hideControlsAndEnterFullScreen()
            2 -> hideControlsAndEnterFullScreen()
        }
        binding.bottomBar.playButton.setImageResource(IconRes.PLAY)
        ViewUtil.hide(binding.playerPauseContainer)
        binding.playerPauseContainer.removeAllViews()
        showPauseAd = false
    }

    override fun onPlaybackProgress(progress: Int, currentTime: Long, totalTime: Long) {
        binding.bottomBar.seekBar.progress = progress
        binding.bottomBar.currentTime.text = JZUtils.stringForTime(currentTime)
        binding.bottomBar.totalTime.text = JZUtils.stringForTime(totalTime)
    }

    /**
     * Secondary progress draws the buffered share as a percent on the same seek bar.
     */
    override fun onBufferProgress(percent: Int) {
        binding.bottomBar.seekBar.secondaryProgress = percent
    }

    override fun onSeekProgress(progressTime: String) {
        binding.bottomBar.currentTime.text = progressTime
    }

    /**
     * Called when the auto-hide timer fires; the unlock button is shown again so a locked screen
     * can still be unlocked.
     */
    override fun onControlsDismissed() {
        hideControlsAndEnterFullScreen()
        ViewUtil.showFast(binding.unlockButton)
    }

    /**
     * Shows the top bar so the back button stays reachable, and inflates the stub only on the
     * first error.
     */
    override fun onPlaybackError() {
        ViewUtil.show(binding.topBar.root)
        if (pauseAdView == null) {
            pauseAdView = binding.pauseAdStub.inflate()
        }
    }

    /**
     * A pause ad appears only if an ad is ready, the activity is not finishing and a
     * VDBaseActivity host allows it. The current orientation is passed so AdManager can lay the ad
     * out. The close button is looked up only after AdManager has filled the container.
     */
    override fun onPauseShow() {
        binding.bottomBar.playButton.setImageResource(IconRes.PAUSE)
        if (AdManager.isAdReady() &&
            !(context as Activity).isFinishing &&
            binding.playerPauseContainer.context is VDBaseActivity &&
            (binding.playerPauseContainer.context as VDBaseActivity).canShowPauseAd()
        ) {
            ViewUtil.show(binding.playerPauseContainer)
            showPauseAd = AdManager.showPauseAdIn(
                binding.playerPauseContainer,
                resources.configuration.orientation
            )
            binding.playerPauseContainer.findViewById<View>(ViewIds.PAUSE_AD_CLOSE)?.setOnClickListener {
                hidePauseAd()
            }
        }
    }

    /**
     * While locked, any touch restarts the timer and reveals the unlock button; the event is still
     * passed on to the children.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (lock) {
            binding.videoPlayer.restartDismissTimer()
            ViewUtil.show(binding.unlockButton)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Hides the system bars; the EventBus post lets other components react, carrying false here
     * and true from exitFullScreen.
     */
    private fun enterFullScreen() {
        StatusBarConfig.builder().setFullScreen(true).attach(context as Activity).apply()
        EventBus.getDefault().post(FullScreenEvent(false))
    }

    private fun exitFullScreen() {
        // Keeps the full-screen layout but draws black status and navigation bars at alpha 128
        // over the video.
        StatusBarConfig.fullScreenBuilder()
            .setStatusBarColor(Color.BLACK)
            .setStatusBarAlpha(128)
            .setFullScreen(true)
            .setNavigationBarColor(Color.BLACK)
            .setNavigationBarAlpha(128)
            .attach(context as Activity)
            .apply()
        EventBus.getDefault().post(FullScreenEvent(true))
    }

    private fun hideControlsAndEnterFullScreen() {
        ViewUtil.hide(binding.topBar.root)
        ViewUtil.hide(binding.bottomBar.root)
        enterFullScreen()
    }

    private fun showControlsAndExitFullScreen() {
        ViewUtil.show(binding.topBar.root)
        ViewUtil.show(binding.bottomBar.root)
        exitFullScreen()
    }

    /**
     * Handles configuration changes, particularly for orientation changes.
     *
     * When switching to landscape mode, adjusts the height of native advertisements
     * if they are present in the player view.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // In landscape, a native ad 150 dp or taller is set to exactly 150 dp, so 200 dp becomes
        // 150 dp and 120 dp is left alone. Returning to portrait does not restore the height.
        newConfig?.let { config ->
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Adjust native advertising height for landscape mode
                findViewById<NativeAdView>(ViewIds.NATIVE_AD)?.let { nativeAdView ->
                    val minHeightForLandscape = DpUtil.dp(150f)
                    if (nativeAdView.height >= minHeightForLandscape) {
                        nativeAdView.layoutParams.height = DpUtil.dp(150f)
                        nativeAdView.requestLayout()
                    }
                }
            }
        }
    }

    /**
     * Maps 0 and 1 to their icons; 4 and any other value use ROTATE_4, matching the fallback in
     * the rotate cycle.
     */
    private fun getRotationIcon(rotation: Int): Int {
        return when (rotation) {
            0 -> IconRes.ROTATE_0
            1 -> IconRes.ROTATE_1
            else -> IconRes.ROTATE_4
        }
    }

    companion object {
        /**
         * File name and keys for the preferences that store rotation and mute.
         */
        private const val SPMVPVIDEO = "com.drasavik.sp_mvp_video"
        private const val KEY_ROTATE = "com.drasavik.sp.key.rotation"
        private const val KEY_MUTE = "com.drasavik.sp.key.mute"
    }
}
