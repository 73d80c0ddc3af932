/*
 * Connects one IjkMediaPlayer to the JZ video framework's media interface. prepare() puts the
 * player into the player field, registers this object as each of its listeners and, unless paused,
 * sets the current URL and starts asynchronous preparation. onPrepared then starts playback, while
 * start() and pause() toggle a paused flag that holds back both source setup and the first start.
 * Player callbacks are reposted to the framework's main-thread handler, where static helpers
 * forward them to the current Jzvd, or drop them when there is none. prepare() must run before the
 * other player calls do anything, because player stays null until then.
 */
package com.drasavik.player;

import android.view.Surface;

import kotlin.jvm.internal.Intrinsics;
import com.drasavik.ui.Logger;
import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import kotlin.text.StringsKt;
import cn.jzvd.JzvdMgr;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public final class JZMediaIjk extends JZMediaInterface implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener, IMediaPlayer.OnTimedTextListener {
    /**
     * The single native player, created with this object; prepare() copies it into player, so a
     * null player means prepare() has not run yet.
     */
    private final IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
    private IjkMediaPlayer player;
    /**
     * Set on the first startPlayback; after that, start() resumes the player directly instead of
     * going through the preparation path.
     */
    private volatile boolean started;
    /**
     * Set by onPrepared so that a start() arriving later can still begin playback.
     */
    private volatile boolean prepared;
    /**
     * Set by pause() and cleared by start(); while it is true, neither setDataSourceIfCan nor
     * startPlayback does anything.
     */
    private volatile boolean paused;
    /**
     * Set before setDataSource is called, so the source is set at most once per instance, even if
     * that call throws.
     */
    private volatile boolean dataSourceSet;

    private static final void notifyBufferProgress(int percent) {
        if (JzvdMgr.getCurrentJzvd() != null) {
            JzvdMgr.getCurrentJzvd().setBufferProgress(percent);
        }
    }

    private static final void notifyError(int what, int extra) {
        if (JzvdMgr.getCurrentJzvd() != null) {
            JzvdMgr.getCurrentJzvd().onError(what, extra);
        }
    }

    private static final void notifyCompletion() {
        if (JzvdMgr.getCurrentJzvd() != null) {
            JzvdMgr.getCurrentJzvd().onAutoCompletion();
        }
    }

    /**
     * A rendering-start event reaches the view as onPrepared only while the view's state is 1, 2
     * or 3, and is dropped in any other state; every other info code is forwarded unchanged.
     */
    private static final void notifyInfo(int what, int extra) {
        if (JzvdMgr.getCurrentJzvd() != null) {
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                if (JzvdMgr.getCurrentJzvd().currentState == 1 ||
                        JzvdMgr.getCurrentJzvd().currentState == 3 ||
                        JzvdMgr.getCurrentJzvd().currentState == 2) {
                    JzvdMgr.getCurrentJzvd().onPrepared();
                }
            } else {
                JzvdMgr.getCurrentJzvd().onInfo(what, extra);
            }
        }
    }

    private static final void notifyVideoSizeChanged() {
        if (JzvdMgr.getCurrentJzvd() != null)
            JzvdMgr.getCurrentJzvd().onVideoSizeChanged();
    }

    private static final void notifySeekComplete() {
        if (JzvdMgr.getCurrentJzvd() != null)
            JzvdMgr.getCurrentJzvd().onSeekComplete();
    }


    private static final void notifyAudioPrepared() {
        if (JzvdMgr.getCurrentJzvd() != null) {
            JzvdMgr.getCurrentJzvd().onPrepared();
        }
    }

    /**
     * Starts the player unless paused. For URLs ending in mp3 or wav it also posts onPrepared
     * itself, because otherwise the view gets onPrepared only from a rendering-start info event,
     * which an audio-only source has no video frames to produce.
     */
    private final void startPlayback() {
        // A pause that lands before preparation finishes leaves a prepared but idle player; the
        // next start() picks it up through startPlayVideo, since prepared is then true.
        if (paused)
            return;
        started = true;

        if (player != null) {
            player.start();
        }

        // Lower-casing makes the suffix test match "SONG.MP3" as well as "song.mp3".
        String lowerUrl = jzDataSource.getCurrentUrl().toString().toLowerCase();
        // for mp3 and wav sources, report the playing state directly
        if (!StringsKt.endsWith(lowerUrl, "mp3", false)
                && !StringsKt.endsWith(lowerUrl, "wav", false)) {
            return;
        }

        JZMediaManager.instance().mainThreadHandler.post(
                () -> notifyAudioPrepared()
        );
    }

    /**
     * If playback has started before, this resumes it; if the player is prepared but never
     * started, it runs startPlayback; otherwise onPrepared will start it later. The closing
     * setDataSourceIfCan covers a prepare() made while paused, and does nothing once the source is
     * set.
     */
    private final void startPlayVideo(IjkMediaPlayer ijkPlayer) {
        Logger.Companion.debug("startPlayVideo");
        if (started)
            ijkPlayer.start();
        else {
            if (this.prepared)
                startPlayback();
        }

        setDataSourceIfCan();
    }

    @Override
    public long getCurrentPosition() {
        // Reports 0 before prepare() and whenever the native call throws.
        if (player == null)
            return 0;
        try {
            return player.getCurrentPosition();
        } catch (Exception e) {
            return 0L;
        }
    }

    @Override
    public long getDuration() {
        long duration;
        if (this.player != null) {
            try {
                duration = this.player.getDuration();
            } catch (Exception e) {
                duration = 0L;
            }
        } else {
            return 0;
        }

        return duration;
    }

    @Override
    public void pause() {
        Logger.Companion.debug("pause");
        if (player != null) {
            player.pause();
        }
        // The flag is set even when player is still null, so a later prepare() will not load the
        // source until start() is called.
        paused = true;
    }

    @Override
    public void prepare() {
        try {
            // Reuses the one player instance; calling prepare() again only re-registers the same
            // listeners, and dataSourceSet stops a second source setup.
            player = mediaPlayer;
            // The enable-accurate-seek option is set before any data source, because preparation
            // starts only in setDataSourceIfCan.
            mediaPlayer.setOption(4, "enable-accurate-seek", 1L);
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnBufferingUpdateListener(this);
            player.setOnSeekCompleteListener(this);
            player.setOnTimedTextListener(this);

            setDataSourceIfCan();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Companion.error("prepare", e);
        }
    }

    private final void setDataSourceIfCan() {
        if (this.paused)
            return;
        if (this.dataSourceSet || player == null) {
            return;
        }
        try {
            Logger.Companion.debug("setDataSourceIfCan ijk");
            dataSourceSet = true;
            player.setDataSource(jzDataSource.getCurrentUrl().toString());
            player.setAudioStreamType(3);
            player.setScreenOnWhilePlaying(true);
            // Returns at once; onPrepared continues the sequence when the player is ready.
            player.prepareAsync();
        } catch (IOException e) {
            Logger.Companion.error("setDataSourceIfCan", e);
            e.printStackTrace();
        }
    }

    @Override
    public void start() {
        Logger.Companion.debug("start");
        this.paused = false;
        if (this.player != null) {
            this.startPlayVideo(this.player);
        }
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mediaPlayer, int percent) {
        Intrinsics.checkNotNullParameter(mediaPlayer, "mediaPlayer");
        JZMediaManager.instance().mainThreadHandler.post(() -> notifyBufferProgress(percent));
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        Intrinsics.checkNotNullParameter(mediaPlayer, "mediaPlayer");
        JZMediaManager.instance().mainThreadHandler.post(() -> notifyCompletion());
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int what, int extra) {
        Intrinsics.checkNotNullParameter(mediaPlayer, "mediaPlayer");
        // Returning true reports the error as handled, so the player should not follow it with a
        // completion callback.
        JZMediaManager.instance().mainThreadHandler.post(() -> notifyError(what, extra));
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, int what, int extra) {
        Intrinsics.checkNotNullParameter(mediaPlayer, "mediaPlayer");
        JZMediaManager.instance().mainThreadHandler.post(() -> notifyInfo(what, extra));
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Intrinsics.checkNotNullParameter(iMediaPlayer, "iMediaPlayer");
        Logger.Companion.debug("onPrepared");

        // prepared must be set before startPlayback, so that a start() blocked by paused can find
        // the prepared state later.
        this.prepared = true;
        this.startPlayback();
    }

    @Override
    public void onSeekComplete(IMediaPlayer mediaPlayer) {
        Intrinsics.checkNotNullParameter(mediaPlayer, "mediaPlayer");
        JZMediaManager.instance().mainThreadHandler.post(() -> notifySeekComplete());
    }

    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText text) {
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
        Intrinsics.checkNotNullParameter(iMediaPlayer, "iMediaPlayer");
        // The dimensions are stored on the shared manager before the post, so the view reads
        // current values when the notification runs on the main thread.
        JZMediaManager.instance().currentVideoWidth = iMediaPlayer.getVideoWidth();
        JZMediaManager.instance().currentVideoHeight = iMediaPlayer.getVideoHeight();
        JZMediaManager.instance().mainThreadHandler.post(
                () -> notifyVideoSizeChanged()
        );
    }

    @Override
    public void seekTo(long position) {
        try {
            // Before prepare() the call is ignored, and any exception from the native seek is
            // swallowed.
            if (player != null)
                player.seekTo(position);
        } catch (Exception e) {
        }
    }

    @Override
    public void release() {
        if (player != null && this.player != null) {
            this.player.release();
        }
    }

    @Override
    public void setSurface(Surface surface) {
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }
}
