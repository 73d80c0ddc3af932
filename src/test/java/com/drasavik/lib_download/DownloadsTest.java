/*
 * Exercises the download pipeline end to end against a LocalWeb server. A BrowserMediaEvent posted
 * to EventBus while VDService is alive becomes a Downloads row and a MediaEntity row.
 * DownloadService then fetches the bytes into VideoDownloader on external storage. The tests read
 * both Room databases through raw queries to check status codes, byte counts, failure counts and
 * file names, while toasts report whether a post was queued. A separate test renders
 * DownloadProgressView into a bitmap to check its colours.
 */
package com.drasavik.lib_download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.drasavik.AppTestCase;
import com.drasavik.LocalWeb;
import com.drasavik.lib_download.db.DownloadsDatabase;
import com.drasavik.lib_history.widget.DownloadProgressView;
import com.drasavik.lib_parser.room.MediaDatabase;
import com.drasavik.lib_service.VDService;
import com.drasavik.ui.BrowserMediaEvent;
import com.drasavik.ui.DownloadAddedEvent;
import com.drasavik.ui.ResourceEntity;
import com.drasavik.ui.ResourceSaver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadsTest extends AppTestCase {
    /**
     * Payload served as a video, 700 × 1024 = 716800 bytes.
     */
    static final byte[] VIDEO = new byte[700 * 1024];

    static {
        // Each byte holds the low eight bits of i * 31, so the content is not uniform; for
        // example, i = 9 gives 279, which is stored as 23.
        for (int i = 0; i < VIDEO.length; i++) {
            VIDEO[i] = (byte) (i * 31);
        }
    }

    /** The Downloads rows as "status total current failed name". */
    private static List<String> downloads() {
        List<String> rows = new ArrayList<>();
        // Reads straight from the Room database's SQLite helper, so rows appear as stored, with
        // the path cut down to its file name; a finished row reads, for example, "200 716800
        // 716800 0 My_clip.mp4".
        try (Cursor c = DownloadsDatabase.Companion.getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT status, totalBytes, currentBytes, mNumFailed, path FROM Downloads")) {
            while (c.moveToNext()) {
                rows.add(c.getInt(0) + " " + c.getLong(1) + " " + c.getLong(2) + " " + c.getInt(3) + " "
                        + new File(c.getString(4)).getName());
            }
        }
        return rows;
    }

    /**
     * One row per MediaEntity as "source title downloadId"; a null title prints as "null", as in
     * "common null 1".
     */
    private static List<String> media() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = MediaDatabase.Companion.getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT source, title, downloadId FROM MediaEntity")) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2));
            }
        }
        return rows;
    }

    private void runDownloads(String doneStatus) throws Exception {
        // Starts DownloadService with start id 1, then polls until every Downloads row's status
        // text begins with doneStatus. An empty table passes at once, so rows must be queued
        // before this is called.
        Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
        waitFor("downloads to end", () -> downloads().stream().allMatch(r -> r.startsWith(doneStatus)));
    }

    public static final class AddedListener {
        final AtomicInteger added = new AtomicInteger();

        @Subscribe
        public void onAdded(DownloadAddedEvent event) {
            added.incrementAndGet();
        }
    }

    private void post(BrowserMediaEvent event, String toast) throws Exception {
        // The toast count is taken first so that a toast from an earlier post cannot end the wait;
        // only the latest toast's text is compared.
        int before = org.robolectric.Shadows.shadowOf(app).getShownToasts().size();
        EventBus.getDefault().post(event);
        waitFor("the toast", () -> org.robolectric.Shadows.shadowOf(app).getShownToasts().size() > before);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBrowserMediaItemIsQueuedDownloadedAndRecorded() throws Exception {
        AddedListener listener = new AddedListener();
        Robolectric.buildService(VDService.class).create();
        EventBus.getDefault().register(listener);
        try (LocalWeb web = new LocalWeb().serve("/v/clip.mp4", VIDEO)) {
            // Queues the clip; its title "My clip" becomes the file name My_clip.mp4, with the
            // space turned into an underscore.
            post(new BrowserMediaEvent("My clip", "Facebook", null, "http://video.xx.fbcdn.net/v/clip.mp4", 1), "Added to downloads");
            runDownloads("200");
        }
        // Status 200, total and current both 716800, and no failures.
        assertEquals(List.of("200 " + VIDEO.length + " " + VIDEO.length + " 0 My_clip.mp4"), downloads());
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "VideoDownloader/My_clip.mp4");
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
        // The media row keeps the platform label and the title and links to download id 1.
        assertEquals(List.of("Facebook My clip 1"), media());
        assertEquals(1, listener.added.get());

        // The same URL again is refused.
        post(new BrowserMediaEvent("Again", "Instagram", null, "http://video.xx.fbcdn.net/v/clip.mp4", 1), "Could not add this download");
        // The refusal adds neither a row nor a DownloadAddedEvent.
        assertEquals(1, downloads().size());
        assertEquals(1, listener.added.get());
    }

    /**
     * A 404 leaves the row at status 404 with zero bytes and one failure. A post with no title or
     * platform label gets the source "common".
     */
    @Test
    public void anHttpErrorFailsTheRowAndAnUnknownPlatformFallsToTheCommonTask() throws Exception {
        Robolectric.buildService(VDService.class).create();
        try (LocalWeb web = new LocalWeb().fail("/gone.mp4", 404)) {
            post(new BrowserMediaEvent(null, null, null, "http://cdn.example.com/gone.mp4", 1), "Added to downloads");
            runDownloads("404");
        }
        assertEquals(List.of("404 0 0 1 gone.mp4"), downloads());
        assertEquals(List.of("common null 1"), media());
    }

    /**
     * A file with the title's name already exists, so the two downloads of "Funny video" take the
     * suffixes _1 and _2 in posting order, while the one-byte file is left untouched.
     */
    @Test
    public void twoMediaOfOneTitleEndInTwoFilesBesideOneThatWasThere() throws Exception {
        File root = new File(android.os.Environment.getExternalStorageDirectory(), "VideoDownloader");
        root.mkdirs();
        Files.write(new File(root, "Funny_video.mp4").toPath(), new byte[] {1});
        // A 1000-byte prefix of VIDEO, so the two downloaded files differ in size and content.
        byte[] other = Arrays.copyOf(VIDEO, 1000);
        Robolectric.buildService(VDService.class).create();
        try (LocalWeb web = new LocalWeb().serve("/v/a.mp4", VIDEO).serve("/v/b.mp4", other)) {
            post(new BrowserMediaEvent("Funny video", "Facebook", null, "http://video.xx.fbcdn.net/v/a.mp4", 1), "Added to downloads");
            post(new BrowserMediaEvent("Funny video", "Facebook", null, "http://video.xx.fbcdn.net/v/b.mp4", 1), "Added to downloads");
            runDownloads("200");
        }
        assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(root, "Funny_video.mp4").toPath()));
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(root, "Funny_video_1.mp4").toPath()));
        assertArrayEquals(other, Files.readAllBytes(new File(root, "Funny_video_2.mp4").toPath()));
    }

    /**
     * The row ends at status 302 with zero bytes and one failure, and nothing is written under the
     * requested name.
     */
    @Test
    public void aRedirectFailsItsRowAndWritesNoFile() throws Exception {
        Robolectric.buildService(VDService.class).create();
        try (LocalWeb web = new LocalWeb().page("/moved.mp4", "Moved to https://x/").fail("/moved.mp4", 302)) {
            post(new BrowserMediaEvent(null, null, null, "http://cdn.example.com/moved.mp4", 1), "Added to downloads");
            runDownloads("302");
        }
        assertEquals(List.of("302 0 0 1 moved.mp4"), downloads());
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "VideoDownloader/moved.mp4").exists());
    }

    /**
     * ResourceSaver.save queues a download under the given file name. Its media row gets a
     * platform label but no title.
     */
    @Test
    public void aSavedParseResultIsDownloadedToItsFile() throws Exception {
        ResourceEntity resource = new ResourceEntity();
        resource.setUrl("http://video.xx.fbcdn.net/v/p.mp4");
        resource.setSourceUrl("http://www.facebook.com/watch/?v=2");
        try (LocalWeb web = new LocalWeb().serve("/v/p.mp4", VIDEO)) {
            assertTrue(ResourceSaver.save(resource, "saved.mp4"));
            runDownloads("200");
        }
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "VideoDownloader/saved.mp4");
        assertArrayEquals(VIDEO, Files.readAllBytes(file.toPath()));
        assertEquals(List.of("Facebook null 1"), media());
    }

    /**
     * Native graphics mode makes draw produce real pixels. At 400 px wide and progress 0.25 the
     * fill ends near x = 100, so x = 50 lies in the bluish fill and x = 300 in the #f0f0f0 track.
     * After pause the fill turns #cccccc and the track is unchanged.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theProgressViewFillsItsShareOfTheWidth() {
        DownloadProgressView view = new DownloadProgressView(app);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 20);
        view.setProgress(0.25f);
        Bitmap running = draw(view);
        assertTrue(Color.blue(running.getPixel(50, 10)) > 200 && Color.red(running.getPixel(50, 10)) < 180);
        assertEquals(Color.parseColor("#f0f0f0"), running.getPixel(300, 10));

        view.pause();
        Bitmap paused = draw(view);
        assertEquals(Color.parseColor("#cccccc"), paused.getPixel(50, 10));
        assertEquals(Color.parseColor("#f0f0f0"), paused.getPixel(300, 10));
    }

    private static Bitmap draw(View view) {
        // Sized to the 400 × 20 layout so every pixel the view draws lands in the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(400, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
