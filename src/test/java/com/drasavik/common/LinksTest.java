/*
 * Drives the app's link intake under Robolectric. Text is fed in through a share intent, the
 * clipboard or a direct parse request, and the tests check the rows written to the Room databases,
 * the services and activities started, and the analytics log lines. Link acceptance is also
 * checked directly against DownloadCenter. The parse tests pair FBMainActivity with a
 * CoreParseUrlService run against LocalWeb, so page fetches are answered locally. They rely on
 * AppTestCase having dropped the databases before each test, so every table starts empty.
 */
package com.drasavik.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.widget.TextView;

import com.drasavik.AppTestCase;
import com.drasavik.LocalWeb;
import com.drasavik.fb.FBMainActivity;
import com.drasavik.lib_download.DownloadService;
import com.drasavik.lib_download.db.DownloadsDatabase;
import com.drasavik.lib_parser.room.MediaDatabase;
import com.drasavik.lib_parser.service.CoreParseUrlService;
import com.drasavik.lib_service.VDService;
import com.drasavik.ui.DownloadCenter;
import com.video.downloades.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class LinksTest extends AppTestCase {
    /**
     * Plain http, so the parse's fetch goes through LocalWeb's http proxy; LocalWeb matches its
     * path "/watch/" and ignores the query.
     */
    static final String PAGE = "http://www.facebook.com/watch/?v=1";
    /**
     * The og:video URL carries an escaped &amp;. The queued-download assertion below expects it
     * stored unescaped as a=1&b=2, and the og:title value gives the saved file its name.
     */
    static final String VIDEO_PAGE_HTML = "<html><head><meta property=\"og:title\" content=\"A clip\">"
            + "<meta property=\"og:video\" content=\"http://video.xx.fbcdn.net/v/clip.mp4?a=1&amp;b=2\">"
            + "<meta property=\"og:image\" content=\"http://scontent.xx.fbcdn.net/t.jpg\"></head></html>";

    /**
     * Queries the media database with raw SQL and returns column 0 of each row as a string, so
     * callers should select exactly one column.
     */
    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = MediaDatabase.Companion.getDatabase().getOpenHelper().getReadableDatabase().query(sql)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0));
            }
        }
        return rows;
    }

    /**
     * Matches by prefix, so an event counts even when more text follows its name in the log
     * message.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }

    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void sharingAPageLinkStartsItsParseAndOpensTheMainScreen() throws Exception {
        // Takes the service start made when the application was created, so the next
        // nextStartedService returns the one this test triggers.
        nextStartedService(); // VDService, started by FBApp
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, share(PAGE)).setup().get();

        // The parse row already exists once setup returns, before any service has run, so
        // ShareActivity writes it itself.
        assertEquals(List.of(PAGE), rows("SELECT url FROM ParsingEntity WHERE source = 'Facebook'"));
        Intent parse = nextStartedService();
        assertEquals(CoreParseUrlService.class.getName(), parse.getComponent().getClassName());
        assertEquals(PAGE, parse.getStringExtra("com.drasavik.extra.target_url"));
        assertTrue(logged("Analytics", "url_by_share"));
        Intent main = nextStartedActivity();
        assertEquals(FBMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(PAGE, main.getStringExtra("com.drasavik.extra.target_url"));
        // A main screen that is open takes the next link in onNewIntent.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(main.getComponent(), 0).launchMode);
        // ShareActivity hands off to the main screen and finishes in the same pass.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unsupportedOrEmptyTextOpensTheMainScreenOnlyAndOtherIntentsNothing() {
        nextStartedService();
        // Empty text and a link on an unsupported host both still open the main screen carrying
        // that exact text, but neither starts a parse.
        for (String text : new String[] {"", "https://www.youtube.com/watch?v=1"}) {
            Robolectric.buildActivity(ShareActivity.class, share(text)).setup();
            assertNull(nextStartedService());
            assertEquals(text, nextStartedActivity().getStringExtra("com.drasavik.extra.target_url"));
        }
        // An intent that is not ACTION_SEND opens nothing, and none of the three runs writes a row
        // or logs the share event.
        Robolectric.buildActivity(ShareActivity.class, new Intent(Intent.ACTION_VIEW)).setup();
        assertNull(nextStartedActivity());
        assertTrue(rows("SELECT url FROM ParsingEntity").isEmpty());
        assertFalse(logged("Analytics", "url_by_share"));
    }

    @Test
    public void supportedLinksArePagesOfFacebookOrInstagram() {
        DownloadCenter center = DownloadCenter.INSTANCE;
        // The same page link passes with the flag false and fails with it true, while the short
        // watch link passes with true. Surrounding spaces are tolerated, but a bare home page, a
        // host that only begins with the site's domain, a non-http scheme and plain words are all
        // rejected.
        assertTrue(center.isSupportedUrl(PAGE, false));
        assertTrue(center.isSupportedUrl(" https://www.instagram.com/p/abc/ ", false));
        assertTrue(center.isSupportedUrl("https://fb.watch/xyz/", true));
        assertFalse(center.isSupportedUrl(PAGE, true));
        assertFalse(center.isSupportedUrl("https://www.facebook.com/", false));
        assertFalse(center.isSupportedUrl("https://www.facebook.com.evil.net/watch", false));
        assertFalse(center.isSupportedUrl("ftp://www.facebook.com/watch", false));
        assertFalse(center.isSupportedUrl("look at this", false));
        // findParser also accepts the host without www, and it returns null for a host no parser
        // handles.
        assertEquals("Instagram", center.findParser("https://instagram.com/p/abc/").getPlatformName());
        assertNull(center.findParser("https://vimeo.com/1"));
    }

    @Test
    public void copyingAPageLinkWhileTheServiceRunsStartsItsParse() {
        nextStartedService();
        // The clipboard reaction is only tested while VDService is created. Plain words start
        // nothing, and a supported link starts both a parse and the main screen.
        ServiceController<VDService> service = Robolectric.buildService(VDService.class).create();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "just words"));
        assertNull(nextStartedActivity());
        assertNull(nextStartedService());

        clipboard.setPrimaryClip(ClipData.newPlainText("link", PAGE));
        assertEquals(PAGE, nextStartedService().getStringExtra("com.drasavik.extra.target_url"));
        Intent link = nextStartedActivity();
        assertEquals(FBMainActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(PAGE, link.getStringExtra("com.drasavik.extra.target_url"));
        // NEW_TASK is set because the start comes from a service context, which has no task of its
        // own to start an activity in.
        assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(logged("Analytics", "download_by_background"));
        assertEquals(List.of(PAGE), rows("SELECT url FROM ParsingEntity"));
        service.destroy();
    }

    /**
     * Opens the main screen for url and checks it shows the link. It then runs the parse service
     * and waits, for up to 15 seconds, until the service stops itself. The last idle delivers
     * results posted to the main looper, so the returned status view shows the outcome.
     */
    private TextView parse(String url) throws Exception {
        FBMainActivity main = Robolectric.buildActivity(FBMainActivity.class,
                new Intent().putExtra("com.drasavik.extra.target_url", url)).setup().get();
        TextView status = main.findViewById(R.id.status_text);
        assertEquals(main.getString(R.string.main_link, url), status.getText().toString());
        ServiceController<CoreParseUrlService> service = Robolectric.buildService(CoreParseUrlService.class,
                new Intent().putExtra("com.drasavik.extra.target_url", url)).create().startCommand(0, 7);
        waitFor("the parse to end", () -> shadowOf(service.get()).isStoppedBySelf());
        idle();
        return status;
    }

    @Test
    public void parsingAPageQueuesItsMediaAndTellsTheMainScreen() throws Exception {
        // The server is closed before the databases are read, so the rows checked afterwards were
        // written during the parse.
        try (LocalWeb web = new LocalWeb().page("/watch/", VIDEO_PAGE_HTML)) {
            TextView status = parse(PAGE);
            assertEquals(app.getString(R.string.main_media_found, PAGE), status.getText().toString());
        }
        List<String> queued = new ArrayList<>();
        try (Cursor cursor = DownloadsDatabase.Companion.getDatabase().getOpenHelper().getReadableDatabase()
                .query("SELECT url, path FROM Downloads")) {
            while (cursor.moveToNext()) {
                // Only the stored path's file name is kept. The title "A clip" becomes A_clip.mp4,
                // with the space turned into an underscore.
                queued.add(cursor.getString(0) + " -> " + cursor.getString(1).replaceAll(".*/", ""));
            }
        }
        assertEquals(List.of("http://video.xx.fbcdn.net/v/clip.mp4?a=1&b=2 -> A_clip.mp4"), queued);
        assertEquals(List.of("A clip"), rows("SELECT title FROM MediaEntity WHERE source = 'Facebook'"));
        Intent download = nextStartedService();
        // Other services may have been started first, so intents are skipped until
        // DownloadService. If the queue runs out, download is null and the assertion below throws.
        while (download != null && !DownloadService.class.getName().equals(download.getComponent().getClassName())) {
            download = nextStartedService();
        }
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
    }

    @Test
    public void aPageWithoutMediaOrAFailedFetchFindsNothing() throws Exception {
        // Three no-media cases: a page without og tags, a fetch that gets a 500 from LocalWeb, and
        // a URL on a host the parsers don't handle.
        try (LocalWeb web = new LocalWeb().page("/empty/", "<html><head><title>x</title></head></html>").fail("/gone/", 500)) {
            String empty = "http://www.facebook.com/empty/";
            assertEquals(app.getString(R.string.main_no_media, empty), parse(empty).getText().toString());
            String gone = "http://www.facebook.com/gone/";
            assertEquals(app.getString(R.string.main_no_media, gone), parse(gone).getText().toString());
            // The failed fetch shows up as the IOException's text logged under the tag
            // parsingByVid.
            assertTrue(logged("parsingByVid", "java.io.IOException: HTTP 500"));
            String other = "http://example.com/clip";
            assertEquals(app.getString(R.string.main_no_media, other), parse(other).getText().toString());
        }
        // Read after all three parses, so it shows that none of them stored a media row.
        assertTrue(rows("SELECT url FROM MediaEntity").isEmpty());
    }
}
