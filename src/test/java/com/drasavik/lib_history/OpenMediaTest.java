/*
 * Checks how media opened from the browser reach a viewer. With VDService created, a
 * BrowserImageEvent downloads the image from LocalWeb and opens ImageViewerActivity on the saved
 * file, a failed download is only logged, and a BrowserVideoEvent starts PlayerActivity with the
 * URI. ImageViewerActivity itself is driven through intent extras: a file path, a position it
 * reports on EventBus when paused, a save folder, and flags that hide its buttons. Native graphics
 * mode lets the tests encode and decode real PNGs.
 */
package com.drasavik.lib_history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.drasavik.AppTestCase;
import com.drasavik.LocalWeb;
import com.drasavik.lib_service.VDService;
import com.drasavik.player.PlayerActivity;
import com.drasavik.ui.BrowserImageEvent;
import com.drasavik.ui.BrowserVideoEvent;
import com.drasavik.ui.PositionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenMediaTest extends AppTestCase {
    /**
     * Encodes a solid 40 × 30 image as PNG. PNG is lossless and ignores the quality argument, so a
     * pixel read back after decoding equals color.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Intent awaitStartedActivity() throws Exception {
        // A one-slot array lets the lambda keep the Intent it found, since a lambda cannot assign
        // a local variable.
        Intent[] started = new Intent[1];
        waitFor("an activity to start", () -> (started[0] = nextStartedActivity()) != null);
        return started[0];
    }

    /**
     * The viewer is started with the button hidden, and the file at its path holds exactly the
     * served bytes.
     */
    @Test
    public void aBrowserImageIsDownloadedAndOpenedInTheViewer() throws Exception {
        byte[] image = png(Color.RED);
        Robolectric.buildService(VDService.class).create();
        try (LocalWeb web = new LocalWeb().serve("/i.png", image)) {
            EventBus.getDefault().post(new BrowserImageEvent("http://scontent.xx.fbcdn.net/i.png"));
            Intent viewer = awaitStartedActivity();
            assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
            assertTrue(viewer.getBooleanExtra("com.drasavik.extra.hide_button", false));
            assertArrayEquals(image, Files.readAllBytes(new File(viewer.getStringExtra("com.drasavik.extra.path")).toPath()));
        }
    }

    @Test
    public void aFailedImageDownloadIsReportedAndOpensNothing() throws Exception {
        Robolectric.buildService(VDService.class).create();
        try (LocalWeb web = new LocalWeb()) {
            EventBus.getDefault().post(new BrowserImageEvent("http://scontent.xx.fbcdn.net/missing.png"));
            waitFor("the crash report", () -> !ShadowLog.getLogsForTag("FirebaseCrashlytics").isEmpty());
        }
        assertNull(nextStartedActivity());
    }

    @Test
    public void aBrowserVideoOpensThePlayer() {
        Robolectric.buildService(VDService.class).create();
        // Unlike the image case, the test reads the started player right after post with no wait.
        EventBus.getDefault().post(new BrowserVideoEvent("https://video.xx.fbcdn.net/v.mp4"));
        Intent player = nextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(Uri.parse("https://video.xx.fbcdn.net/v.mp4"), player.getParcelableExtra("com.drasavik.extra.uri"));
    }

    /**
     * Collects the position of each PositionEvent in arrival order.
     */
    public static final class Positions {
        final List<Integer> seen = new ArrayList<>();

        @Subscribe
        public void onPosition(PositionEvent event) {
            seen.add(event.getPosition());
        }
    }

    /**
     * Loads a blue PNG from the cache dir and saves it under VideoDownloader/Saved, as named by
     * the save_dir extra. It announces the copy with a broadcast whose data is the file URI. It
     * then shares the image inside a chooser as a content URI from the app's FileProvider, and on
     * pause reports position 4 once.
     */
    @Test
    public void theViewerShowsSavesAndSharesAnImageAndReportsItsPosition() throws Exception {
        File source = new File(app.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            out.write(png(Color.BLUE));
        }
        Positions positions = new Positions();
        EventBus.getDefault().register(positions);
        Intent intent = new Intent(app, ImageViewerActivity.class)
                .putExtra("com.drasavik.extra.path", source.getAbsolutePath())
                .putExtra("com.drasavik.extra.position", 4)
                .putExtra("com.drasavik.extra.save_dir", "Saved");
        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup();
        ImageViewerActivity viewer = controller.get();
        ImageView photo = viewer.findViewById(R.id.photo_view);
        waitFor("the image", () -> photo.getDrawable() != null);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.btn_save).getVisibility());

        viewer.findViewById(R.id.btn_save).performClick();
        File saveDir = new File(Environment.getExternalStorageDirectory(), "VideoDownloader/Saved");
        // Waits until the folder holds exactly one file, then decodes that file to check its
        // colour.
        waitFor("the saved copy", () -> saveDir.listFiles() != null && saveDir.listFiles().length == 1);
        Bitmap saved = BitmapFactory.decodeFile(saveDir.listFiles()[0].getAbsolutePath());
        assertEquals(Color.BLUE, saved.getPixel(5, 5));
        waitFor("the media scan", () -> !shadowOf(app).getBroadcastIntents().isEmpty());
        assertEquals(Uri.fromFile(saveDir.listFiles()[0]), shadowOf(app).getBroadcastIntents().get(0).getData());

        // The click is repeated inside the wait until a started activity is recorded.
        // peekNextStartedActivity leaves it in place for nextStartedActivity below.
        waitFor("the share copy", () -> {
            viewer.findViewById(R.id.btn_share).performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        Intent chooser = nextStartedActivity();
        // The chooser wraps the send intent, whose stream is a content URI under the fileprovider
        // authority rather than a file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.video.downloades.fileprovider", stream.getAuthority());

        controller.pause();
        // List.of(4) means the pause produced exactly one PositionEvent carrying the position
        // extra, and none was posted earlier.
        assertEquals(List.of(4), positions.seen);
    }

    /**
     * With no path extra the viewer finishes at once. With a path, even to a file never written,
     * hide_save sets btn_save to GONE and hide_button hides the bottom bar, while the photo view
     * still exists.
     */
    @Test
    public void theViewerClosesWithoutAPathAndHidesWhatItIsAskedTo() {
        assertTrue(Robolectric.buildActivity(ImageViewerActivity.class, new Intent()).setup().get().isFinishing());

        File source = new File(app.getCacheDir(), "p.png");
        Intent intent = new Intent().putExtra("com.drasavik.extra.path", source.getAbsolutePath())
                .putExtra("com.drasavik.extra.hide_save", true).putExtra("com.drasavik.extra.hide_button", true);
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.btn_save).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.layout_bottom).getVisibility());
        assertNotNull(viewer.findViewById(R.id.photo_view));
    }
}
