// Stand-in for ijkplayer's IjkMediaPlayer (a native decoder, not served here). It decodes nothing:
// it keeps the listeners, reports prepared after prepareAsync and rendering start on the first
// start, and tracks the play state and position that start, pause, seekTo and release change.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;

public final class IjkMediaPlayer implements IMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPrepared;
    private OnInfoListener onInfo;
    private OnSeekCompleteListener onSeekComplete;
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    private boolean renderingReported;
    private boolean released;
    private long position;
    private long playingSince;
    private float speed = 1f;

    /**
     * Options are ignored in this stub, while ijkplayer hands them to its native player.
     */
    public void setOption(int category, String name, long value) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    /**
     * This listener is dropped and never called, as are the completion, error, buffering and
     * timed-text ones, unlike ijkplayer.
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    public void setOnTimedTextListener(OnTimedTextListener listener) {
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        dataSource = path;
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setSurface(Surface surface) {
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("prepareAsync before setDataSource");
        }
        handler.post(() -> {
            if (!released) {
                prepared = true;
                if (onPrepared != null) {
                    onPrepared.onPrepared(this);
                }
            }
        });
    }

    public synchronized void start() {
        if (!prepared || released || playing) {
            return;
        }
        playing = true;
        playingSince = SystemClock.uptimeMillis();
        if (!renderingReported) {
            renderingReported = true;
            handler.post(() -> {
                if (onInfo != null && !released) {
                    onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        }
    }

    public synchronized void pause() {
        if (playing) {
            position = getCurrentPosition();
            playing = false;
        }
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void seekTo(long msec) {
        position = Math.max(0, msec);
        playingSince = SystemClock.uptimeMillis();
        handler.post(() -> {
            if (onSeekComplete != null && !released) {
                onSeekComplete.onSeekComplete(this);
            }
        });
    }

    public synchronized long getCurrentPosition() {
        // Position comes from the clock scaled by speed, not from decoded media: 1000 ms played at
        // speed 2 adds 2000 ms.
        return playing ? position + (long) ((SystemClock.uptimeMillis() - playingSince) * speed) : position;
    }

    public synchronized void setSpeed(float speed) {
        position = getCurrentPosition();
        playingSince = SystemClock.uptimeMillis();
        this.speed = speed;
    }

    /** Nothing is heard from this player, so there is no volume to keep. */
    public void setVolume(float leftVolume, float rightVolume) {
    }

    /**
     * Always 0 here, where ijkplayer reports the stream's duration.
     */
    public long getDuration() {
        return 0;
    }

    /**
     * Fixed at 0, like the height, whereas ijkplayer reports the decoded video size.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public synchronized void release() {
        released = true;
        playing = false;
    }
}
