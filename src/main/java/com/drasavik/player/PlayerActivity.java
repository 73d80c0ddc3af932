/*
 * Shows a full-screen player for a URL or a local file passed in intent extras, with buttons to
 * share, delete, save a copy to a status folder and download. onCreate reads the extras and uses
 * the path, position and source values to choose which bottom-bar buttons are shown. It then wires
 * their listeners and hands the decoded URL and title to the VideoView. The activity registers
 * with the EventBus in onCreate and unregisters in onDestroy; in between it handles ad and
 * full-screen events on the main thread. Deleting a video finishes with an OK result carrying the
 * original position and path back to the caller.
 */
package com.drasavik.player;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import cn.jzvd.Jzvd;

import com.drasavik.ui.ActivityPlayerBinding;
import com.drasavik.ui.AdCloseEvent;
import com.drasavik.ui.AppAdConfig;
import com.drasavik.ui.AdIdUtils;
import com.drasavik.ui.AdRemovedEvent;
import com.drasavik.ui.Analytics;
import com.drasavik.ui.BaseActivity;
import com.drasavik.ui.BrowserMediaEvent;
import com.drasavik.ui.DpUtil;
import org.greenrobot.eventbus.EventBus;
import com.drasavik.ui.EventPoster;
import com.drasavik.ui.FileUtils;
import com.drasavik.ui.FullScreenEvent;
import com.drasavik.ui.IconRes;
import kotlin.jvm.internal.Intrinsics;
import com.drasavik.ui.Logger;
import com.drasavik.ui.MainApplication;
import com.drasavik.ui.PlayerClosedEvent;
import com.drasavik.ui.PlayerPausedEvent;
import cn.jzvd.JZUtils;
import com.drasavik.ui.ShareUtils;
import com.drasavik.ui.StatusBarConfig;
import kotlin.text.StringsKt;
import com.drasavik.ui.StringIds;
import org.greenrobot.eventbus.Subscribe;
import com.drasavik.ui.ViewIds;
import com.drasavik.ui.ViewUtil;

import java.io.File;
import java.net.URLDecoder;

import org.greenrobot.eventbus.ThreadMode;

public final class PlayerActivity extends BaseActivity {
    private boolean fromTransition;

    /**
     * List position from the extras, with -1 meaning none; it decides whether the delete button
     * shows, is returned in the delete result, and is reported in pause events and on close.
     */
    private int position = -1;

    private int downloadId = -1;

    private boolean isPaused;

    /**
     * Non-null only when a non-empty path extra was given; the share, save and delete actions work
     * on this file.
     */
    private File videoFile;

    /**
     * Time of the last back press that showed the "press again" toast, used for the two-second
     * double-press check.
     */
    private long lastBackPressTime;

    private String videoPath;
    /**
     * URL-decoded form of the uri extra, or empty when that extra is missing.
     */
    private String videoUrl;
    private String videoTitle;
    private ActivityPlayerBinding binding;


    /**
     * Asks for confirmation first; the negative button only dismisses the dialog, and the positive
     * one runs deleteVideo, which also finishes the activity.
     */
    private static final void showDeleteDialog(final PlayerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        AlertDialog.Builder builder = new AlertDialog.Builder(this$0);
        builder.setMessage("Sure to Delete this Video?").setNegativeButton("Nope", (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int id) {
                PlayerActivity.dismissDialog(dialog, id);
            }
        })).setPositiveButton("Delete", (DialogInterface.OnClickListener) (new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                PlayerActivity.deleteVideo(this$0, dialog, id);
            }
        }));
        builder.create().show();
    }

    private static final void shareVideo(final PlayerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        File file = this$0.videoFile;
        // Without a path extra there is no file, and ShareUtils shares nothing for a null path.
        String path = file == null ? null : file.getAbsolutePath();
        ShareUtils.shareFile(this$0, path);
    }

    /**
     * file is null when no path extra was given; the checkNotNull then throws inside the try, so
     * that case ends in the "Could not save" toast instead of a crash.
     */
    private static final void saveToWhatsAppStatus(File file, final PlayerActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        try {
            // The copy keeps the source file name under VideoDownloader/WhatsAppStatus on external
            // storage. The scan broadcast makes the copy visible to media apps. Any failure is
            // logged and told in a toast.
            String destPath = new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append("/VideoDownloader/WhatsAppStatus/").toString();
            Intrinsics.checkNotNullExpressionValue(destPath, "StringBuffer().append(En\u2026tsAppStatus/\").toString()");
            Intrinsics.checkNotNull(file);
            FileUtils.copy(file, new File(new StringBuffer().append(destPath).append(file.getName()).toString()));
            Toast.makeText(this$0, "This File is saved in /sdcard/VideoDownloader/WhatsAppStatus", 0).show();
            // The scan intent is built from the same destination path as the copy, so media apps
            // index exactly the file that was written.
            Intent mediaScan = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScan.setData(Uri.fromFile(new File(new StringBuffer().append(destPath).append(file.getName()).toString())));
            this$0.sendBroadcast(mediaScan);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.Sink logger = Logger.Companion;
            String message = new StringBuffer().append("onClick: Error: ").append(e.getMessage()).toString();
            Intrinsics.checkNotNullExpressionValue(message, "StringBuffer().append(\"o\u2026end(e.message).toString()");
            logger.log("GridView", message);
            Toast.makeText(this$0, "Could not save this video", 0).show();
        }
    }

    /**
     * Logs the analytics event, then posts a BrowserMediaEvent holding the decoded videoUrl under
     * a fixed source label, leaving the download to whichever subscriber handles that event.
     */
    private static final void downloadVideoFromButton(PlayerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Analytics.logEvent("download_by_player", null);
        EventPoster.post(new BrowserMediaEvent(null, "Facebook", null, this$0.videoUrl, 1));
    }

    /**
     * Shares the raw path extra through the application context, not the videoFile used by the
     * share action button.
     */
    private static final void shareVideoPath(final PlayerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Application appContext = MainApplication.Companion.getAppContext();
        ShareUtils.shareFile(appContext, this$0.videoPath);
    }

    /**
     * Deletes the file if it exists, without checking the result of delete, and then finishes with
     * RESULT_OK (-1). The result carries the position and path, so the caller can tell which entry
     * was removed.
     */
    private final void finishWithResult() {
        Intent rs = new Intent();
        File file = this.videoFile;
        if (file != null && file.exists()) {
            File existing = this.videoFile;
            if (existing != null) {
                existing.delete();
            }
        }

        // Extra keys match the ones onCreate reads, so the caller can use the same constants for
        // both directions.
        rs.putExtra("com.drasavik.extra.position", position);
        rs.putExtra("com.drasavik.extra.path", videoPath);
        this.setResult(-1, rs);
        this.finish();
    }

    private static final void deleteVideo(final PlayerActivity this$0, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.finishWithResult();
        Toast.makeText(this$0, "Video Deleted", 0).show();
    }

    private static final void downloadVideoFromImage(PlayerActivity this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Analytics.logEvent("download_by_player", null);
        EventPoster.post(new BrowserMediaEvent(null, "Facebook", null, this$0.videoUrl, 1));
    }

    private final View.OnClickListener deleteClickListener() {
        return (View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                PlayerActivity.showDeleteDialog(PlayerActivity.this, it);
            }
        });
    }

    private final View.OnClickListener saveClickListener(final File file) {
        return (View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                PlayerActivity.saveToWhatsAppStatus(file, PlayerActivity.this, it);
            }
        });
    }

    private final void initState() {
    }

    private static final void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private final View.OnClickListener sharePathClickListener() {
        return (View.OnClickListener)(new View.OnClickListener() {
            public final void onClick(View it) {
                PlayerActivity.shareVideoPath(PlayerActivity.this, it);
            }
        });
    }

    /**
     * When the pause ad is showing, the press only hides it and returns false. An unlocked view
     * returns true straight away. A locked view needs two presses within 2000 ms: with
     * lastBackPressTime at 0, a press at t=5000 shows the toast, stores 5000 and returns false,
     * and a second press at t=6500 (delta 1500) returns true.
     */
    @Override
    public boolean handleBackPress() {
        ActivityPlayerBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }

        if (binding.videoView.getShowPauseAd()) {
            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }
            binding.videoView.hidePauseAd();
        } else {
            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }

            if (!binding.videoView.getLock()) {
                return true;
            }

            long currentTime = System.currentTimeMillis();
            long timeDelta = currentTime - this.lastBackPressTime;
            if (timeDelta >= (long)2000) {
                Toast.makeText(this, StringIds.PRESS_BACK_AGAIN, 0).show();
                this.lastBackPressTime = currentTime;
                return false;
            }

            return true;
        }

        return false;
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onAdClose(AdCloseEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onRemoveAd(AdRemovedEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Only a removed ad whose id is among the app's configured ad ids hides the pause ad;
        // other removals are ignored.
        if (AdIdUtils.containsAdId(AppAdConfig.getAdIds(), event.getAdId())) {
            ActivityPlayerBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }

            VideoView videoView = binding.videoView;
            if (videoView != null) {
                videoView.hidePauseAd();
            }
        }

    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void onControllerShow(FullScreenEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        // Full screen adds 100 dp of bottom padding to the bar, and leaving it restores zero
        // padding.
        if (event.isFullScreen()) {
            ActivityPlayerBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }

            binding.bottomBar.setPadding(0, 0, 0, DpUtil.dpToPx(100.0F));
        } else {
            ActivityPlayerBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }

            binding.bottomBar.setPadding(0, 0, 0, 0);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Registered before anything else, so events posted while the screen is being set up
            // are already delivered; onDestroy unregisters.
            EventBus.getDefault().register(this);
            ActivityPlayerBinding binding = ActivityPlayerBinding.inflate(this.getLayoutInflater());
            Intrinsics.checkNotNullExpressionValue(binding, "inflate(layoutInflater)");
            this.binding = binding;
            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }

            this.setContentView(binding.getRoot());
            StatusBarConfig.Builder builder = StatusBarConfig.Companion.newBuilder();
            builder.setTransparent(true).attach(this).apply();
            this.fromTransition = this.getIntent().getBooleanExtra("TRANSITION", false);
            Bundle bundle = this.getIntent().getExtras();
            // A launch without extras throws here, and the catch below rethrows it, so the
            // activity fails to create.
            Intrinsics.checkNotNull(bundle);
            videoPath = bundle.getString("com.drasavik.extra.path");
            position = bundle.getInt("com.drasavik.extra.position", -1);
            downloadId = bundle.getInt("com.drasavik.extra.download_id", -1);
            Uri uri = (Uri)bundle.getParcelable("com.drasavik.extra.uri");
            // After this line videoUrl is never null; URLDecoder turns percent escapes back into
            // characters and '+' into a space.
            videoUrl = uri == null ? "" : URLDecoder.decode(uri.toString(), "utf-8");
            videoTitle = bundle.getString("com.drasavik.extra.title");
            initState();
            // The save-to-status button is kept only when the source extra equals the literal
            // compared here; otherwise it is removed and the bar is resized to fit the buttons
            // left.
            if (!Intrinsics.areEqual("whatsapp", bundle.getString("com.drasavik.extra.from"))) {
                binding = this.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding = null;
                }

                binding.whatsappButton.setVisibility(8);
                binding = this.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding = null;
                }

                ViewUtil.fitToContent(binding.bottomBar);
            }

            // A null or empty path leaves videoFile null, which later hides the bar and makes the
            // save action fail.
            if (!TextUtils.isEmpty(videoPath)) {
                this.videoFile = new File(videoPath);
            }

            // With neither a file nor a list position, none of the bar's actions has anything to
            // work on, so the whole bar is removed.
            if (videoFile == null && position == -1) {
                binding = this.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding = null;
                }

                binding.bottomBar.setVisibility(8);
            }

            String url = videoUrl;
            // The share-path button stays only for URLs starting with "file", meaning local
            // content.
            if (url != null && !StringsKt.startsWith(url, "file", false)) {
                binding = this.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding = null;
                }

                binding.sharePathButton.setVisibility(8);
            }

            // The delete button is shown only for entries opened with a list position, because the
            // delete result has to report one.
            if (position != -1) {
                binding = this.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding = null;
                }

                binding.deleteButton.setVisibility(0);
            } else {
                binding = this.binding;
                if (binding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    binding = null;
                }

                binding.deleteButton.setVisibility(8);
            }

            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }

            // The listener captures videoFile as it is at this point, which can be null.
            binding.whatsappButton.setOnClickListener(this.saveClickListener(this.videoFile));
            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }

            binding.sharePathButton.setOnClickListener(this.sharePathClickListener());
            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }

            binding.deleteButton.setOnClickListener(this.deleteClickListener());
            JZUtils.setRequestedOrientation(this, Jzvd.FULLSCREEN_ORIENTATION);
            binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                binding = null;
            }

            VideoView videoView = binding.videoView;
            url = videoUrl;
            if (url == null) {
                url = "";
            }

            String title = videoTitle;
            if (title == null) {
                title = "";
            }

            videoView.setUpVideo(url, title, 2);
            ImageView actionButton = this.findViewById(ViewIds.ACTION_BUTTON);
            url = videoUrl;
            // URLs starting with "http" (so https too) get a download icon and action; any other
            // URL, including an empty one, gets the share action on videoFile.
            if (url != null && StringsKt.startsWith(url, "http", false)) {
                actionButton.setImageResource(IconRes.DOWNLOAD);
                actionButton.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                    public final void onClick(View it) {
                        PlayerActivity.downloadVideoFromImage(PlayerActivity.this, it);
                    }
                }));
            } else {
                actionButton.setImageResource(IconRes.SHARE);
                actionButton.setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                    public final void onClick(View it) {
                        PlayerActivity.shareVideo(PlayerActivity.this, it);
                    }
                }));
            }

            // The separate download button is wired for every URL, even local ones, and posts the
            // same event as the http action button.
            this.findViewById(ViewIds.DOWNLOAD_BUTTON).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
                public final void onClick(View it) {
                    PlayerActivity.downloadVideoFromButton(PlayerActivity.this, it);
                }
            }));
        } catch (Throwable thrown) {
            // Passes anything thrown during setup through unchanged; rethrow lets checked
            // exceptions escape without a throws clause.
            throw rethrow(thrown);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A close event is posted only when the screen was not opened with a list position.
        if (position < 0) {
            EventPoster.post(new PlayerClosedEvent());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isPaused = true;
        ActivityPlayerBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }

        VideoView vv = binding.videoView;
        if (vv != null) {
            // Playback pauses whenever the activity leaves the foreground, and the event reports
            // the position, which is -1 when none was given.
            vv.pausePlayback();
        }

        EventPoster.post(new PlayerPausedEvent(position));
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.isPaused = false;
        ActivityPlayerBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            binding = null;
        }

        VideoView vv = binding.videoView;
        if (vv != null) {
            // Resumes the video view's own playback when the activity comes back.
            vv.resumePlayback();
        }

    }

    // rethrows checked exceptions from onCreate without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable propagates as it is; the
        // RuntimeException return type is never returned and only lets callers write throw
        // rethrow(x).
        throw (T) thrown;
    }
}
