/*
 * Provides a WebView preconfigured for loading pages: JavaScript and DOM storage on, images
 * neither loaded automatically nor fetched from the network, wide viewport with pinch zoom, and a
 * fixed browser user agent built from the device model. Each of the three constructors applies the
 * same setup after the matching WebView constructor, so a change must be made in all three. The
 * nested Companion only supplies the user agent string.
 */
package com.drasavik.lib_parser.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;

import com.drasavik.ui.ResColors;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ResourceWebview extends WebView {
    /**
     * Shared instance the constructors use to fetch the user agent.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Takes a marker argument that is never read and delegates to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        // Legacy Android browser user agent carrying the device model
        public final String getUserAgent() {
            // The branch changes only the claimed Android version, 6.0.1 from API 23 up and 4.4
            // below; for a model value M the string contains "en-us; M Build/JOP24G" either way.
            if (Build.VERSION.SDK_INT >= 23) {
                return "Mozilla/5.0 (Linux; U; Android 6.0.1; en-us; " + Build.MODEL + " Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
            }
            return "Mozilla/5.0 (Linux; U; Android 4.4; en-us; " + Build.MODEL + " Build/JOP24G) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
        }
    }

    /**
     * Both background-clearing calls run before the colour is set, so this view ends up with the
     * colour resource as its background.
     */
    public ResourceWebview(Context context) {
        super(context);
        // Drawing-cache flags keep a cached bitmap of the view; the cache background colour 0 is
        // fully transparent.
        setAlwaysDrawnWithCacheEnabled(true);
        setAnimationCacheEnabled(true);
        setDrawingCacheBackgroundColor(0);
        setDrawingCacheEnabled(true);
        setWillNotCacheDrawing(false);
        setSaveEnabled(true);
        ViewCompat.setBackground(this, null);
        ViewCompat.setBackground(getRootView(), null);
        setBackgroundColor(getContext().getResources().getColor(ResColors.webview_background));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollbarFadingEnabled(true);
        WebSettings settings = getSettings();
        // Content and file URLs may be loaded, but pages from file URLs get no access to other
        // file or cross-origin content.
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        // -1 is WebSettings.LOAD_DEFAULT, the normal cache policy.
        settings.setCacheMode(-1);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        String absolutePath = getContext().getFilesDir().toString();
        // The app's internal files directory holds geolocation data.
        settings.setGeolocationDatabasePath(absolutePath);
        // Pinch zoom works through the built-in controls while the on-screen zoom buttons stay
        // hidden.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        // Together with setBlockNetworkImage(true) below, image resources are neither loaded
        // automatically nor downloaded from the network.
        settings.setLoadsImagesAutomatically(false);
        // Wide viewport with overview mode lays the page out at its declared width and zooms out
        // to fit the screen; text zoom 100 keeps text at its normal size.
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setBlockNetworkImage(true);
        // JavaScript runs in every loaded page, and the user agent from Companion replaces the
        // default WebView string.
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(Companion.getUserAgent());
    }

    public ResourceWebview(Context context, AttributeSet attributeSet) {
        // Same setup as the single-argument constructor; only the superclass call differs.
        super(context, attributeSet);
        setAlwaysDrawnWithCacheEnabled(true);
        setAnimationCacheEnabled(true);
        setDrawingCacheBackgroundColor(0);
        setDrawingCacheEnabled(true);
        setWillNotCacheDrawing(false);
        setSaveEnabled(true);
        ViewCompat.setBackground(this, null);
        ViewCompat.setBackground(getRootView(), null);
        setBackgroundColor(getContext().getResources().getColor(ResColors.webview_background));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollbarFadingEnabled(true);
        WebSettings settings = getSettings();
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setCacheMode(-1);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        String absolutePath = getContext().getFilesDir().toString();
        settings.setGeolocationDatabasePath(absolutePath);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadsImagesAutomatically(false);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setBlockNetworkImage(true);
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(Companion.getUserAgent());
    }

    public ResourceWebview(Context context, AttributeSet attributeSet, int i) {
        // Same setup again, with the style attribute i passed through to WebView.
        super(context, attributeSet, i);
        setAlwaysDrawnWithCacheEnabled(true);
        setAnimationCacheEnabled(true);
        setDrawingCacheBackgroundColor(0);
        setDrawingCacheEnabled(true);
        setWillNotCacheDrawing(false);
        setSaveEnabled(true);
        ViewCompat.setBackground(this, null);
        ViewCompat.setBackground(getRootView(), null);
        setBackgroundColor(getContext().getResources().getColor(ResColors.webview_background));
        setFocusable(true);
        setFocusableInTouchMode(true);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setScrollbarFadingEnabled(true);
        WebSettings settings = getSettings();
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setCacheMode(-1);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        String absolutePath = getContext().getFilesDir().toString();
        settings.setGeolocationDatabasePath(absolutePath);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setLoadsImagesAutomatically(false);
        settings.setLoadWithOverviewMode(true);
        settings.setTextZoom(100);
        settings.setUseWideViewPort(true);
        settings.setBlockNetworkImage(true);
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(Companion.getUserAgent());
    }
}
