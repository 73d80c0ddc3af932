/*
 * Checks parts of the app that live outside the player: the Instagram login dialog,
 * ResourceWebview's settings, DragFloatView's dragging and edge snapping, and the app emptying
 * Glide's bitmap pool when memory is trimmed. The login test watches the dialog through the
 * WebView shadow's clients and through the "Analytics" log tag. The drag tests send touch events
 * straight to a view inside a FrameLayout of known size.
 */
package com.drasavik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.drasavik.AppTestCase;
import com.drasavik.fb.FBMainActivity;
import com.drasavik.lib_base.widget.DragFloatView;
import com.drasavik.lib_parser.ui.ResourceWebview;
import com.video.downloades.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

public class LoginAndWidgetsTest extends AppTestCase {
    /**
     * Searches the captured logs under the "Analytics" tag for a redirect entry whose message
     * contains "url=" plus the given URL. Because the match is by substring, a logged URL that
     * begins with the given one also counts.
     */
    private static boolean tracked(String url) {
        return ShadowLog.getLogsForTag("Analytics").stream()
                .anyMatch(item -> item.msg.startsWith("login_ins_redirect") && item.msg.contains("url=" + url));
    }

    @Test
    public void theLoginDialogLoadsTheLoginPageAndClosesOnARedirect() {
        FBMainActivity main = Robolectric.buildActivity(FBMainActivity.class).setup().get();
        InstagramLoginDialog dialog = new InstagramLoginDialog();
        dialog.show(main.getSupportFragmentManager(), "login");
        idle();
        ResourceWebview web = dialog.requireView().findViewById(R.id.webview);
        // Opening the dialog loads the login page straight away.
        assertEquals("https://www.instagram.com/accounts/login/", shadowOf(web).getLastLoadedUrl());

        ProgressBar bar = dialog.requireView().findViewById(R.id.main_progress_bar);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // At 100 the bar is not hidden at once; it is gone only after one second of main-looper
        // time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, bar.getVisibility());

        String step = "https://www.instagram.com/accounts/login/two_factor";
        // A two-factor step URL returns false, so the page keeps loading inside the WebView. It is
        // logged, and the dialog stays added.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, step));
        idle();
        assertTrue(tracked(step));
        assertTrue(dialog.isAdded());

        // A redirect to the site root is logged and dismisses the dialog.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.instagram.com/");
        idle();
        assertTrue(tracked("https://www.instagram.com/"));
        assertFalse(dialog.isAdded());
    }

    @Test
    public void everyWebViewConstructorAppliesTheSameSetup() {
        // Each of the three constructors is checked against the same expected settings, so a
        // setting that one constructor misses fails the test.
        for (ResourceWebview web : new ResourceWebview[] {new ResourceWebview(app), new ResourceWebview(app, null),
                new ResourceWebview(app, null, 0)}) {
            WebSettings settings = web.getSettings();
            assertEquals("Mozilla/5.0 (Linux; U; Android 6.0.1; en-us; " + Build.MODEL + " Build/JOP24G) AppleWebKit/534.30 "
                    + "(KHTML, like Gecko) Version/4.0 Mobile Safari/534.30", settings.getUserAgentString());
            assertTrue(settings.getJavaScriptEnabled());
            assertTrue(settings.getBlockNetworkImage());
            assertFalse(settings.getLoadsImagesAutomatically());
            assertEquals(100, settings.getTextZoom());
            assertEquals(app.getColor(R.color.webview_background), shadowOf(web).getBackgroundColor());
        }
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private DragFloatView floatIn(FrameLayout parent, float x) {
        DragFloatView view = new DragFloatView(app);
        parent.addView(view, new FrameLayout.LayoutParams(100, 100));
        // The parent is measured and laid out at 1000×2000 so that the view has bounds to clamp
        // to; the 100×100 view then starts at (x, 500).
        parent.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 1000, 2000);
        view.setX(x);
        view.setY(500);
        return view;
    }

    @Test
    public void aDraggedFloatViewStaysInsideItsParentAndSlidesToTheNearerEdge() {
        FrameLayout parent = new FrameLayout(app);
        DragFloatView view = floatIn(parent, 400);
        // The view starts at x 400. The drag moves it by (250, 2450): x becomes 650, and y, 500 +
        // 2450, is clamped to 2000 − 100 = 1900.
        touch(view, MotionEvent.ACTION_DOWN, 450, 550);
        touch(view, MotionEvent.ACTION_MOVE, 700, 3000);
        assertEquals(650, view.getX(), 0.01);
        assertEquals(1900, view.getY(), 0.01);
        touch(view, MotionEvent.ACTION_UP, 700, 3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // On release, with its centre at 700, past the middle at 500, the view slides to the right
        // edge: 1000 − 100 = 900.
        assertEquals(900, view.getX(), 0.01);

        // From x 900, dragging left by 450 brings the view to 450, and the release at 400 leaves
        // it on the left side, so it slides to 0.
        touch(view, MotionEvent.ACTION_DOWN, 950, 1950);
        touch(view, MotionEvent.ACTION_MOVE, 500, 1950);
        touch(view, MotionEvent.ACTION_UP, 400, 1950);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, view.getX(), 0.01);
    }

    @Test
    public void aShortMoveOnAnEdgeIsAClick() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        DragFloatView view = new DragFloatView(activity);
        parent.addView(view, new FrameLayout.LayoutParams(100, 100));
        idle();
        boolean[] clicked = {false};
        view.setOnClickListener(v -> clicked[0] = true);
        // A move of (5, 2) pixels between down and up is treated as a click, and the view stays at
        // x 0.
        touch(view, MotionEvent.ACTION_DOWN, 50, 550);
        touch(view, MotionEvent.ACTION_UP, 55, 552);
        idle();
        assertTrue(clicked[0]);
        assertEquals(0, view.getX(), 0.01);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void trimmingMemoryEmptiesGlidesBitmapPool() {
        BitmapPool pool = Glide.get(app).getBitmapPool();
        // The pool returns the bitmap put into it last, so after two puts, get gives back the
        // second one.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        pool.put(bitmap);
        pool.put(bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertSame(bitmap, pool.get(8, 8, Bitmap.Config.ARGB_8888));
        pool.put(bitmap);
        // Glide's own callback keeps its pool at this level: only FBApp's call empties it.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        // A different object returned after the trim shows that the pool was emptied.
        assertNotSame(bitmap, pool.get(8, 8, Bitmap.Config.ARGB_8888));
    }
}
