/*
 * Drives the splash screens and the burst ad screen in Robolectric and checks where each one
 * routes. SplashActivity is steered by SplashAdEvent posts on the default EventBus. SplashNativeAd
 * decides from a dated counter in the default SharedPreferences whether to start
 * SplashNativeActivity, which then forwards to FBMainActivity. Time moves only by idling the main
 * looper with idleFor, and that runs the delayed navigation these tests check.
 */
package com.drasavik.lib_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.drasavik.AppTestCase;
import com.drasavik.common.SplashActivity;
import com.drasavik.fb.FBMainActivity;
import com.drasavik.lib_base.ad.SplashNativeAd;
import com.drasavik.lib_base.ad.activity.SplashNativeActivity;
import com.drasavik.lib_base.ad.activity.VDBurstDialogAdActivity;
import com.drasavik.ui.DateStamp;
import com.drasavik.ui.SplashAdEvent;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.video.downloades.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class SplashAndAdsTest extends AppTestCase {
    /**
     * Preference key whose value is a count, an underscore and a day stamp; after one showing from
     * an empty store it reads "1_" followed by DateStamp.today().
     */
    private static final String KEY = "com.drasavik.sp.key.splash_ad_show_num";

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Setup shows the progress bar and registers the activity on EventBus. The first failed-ad
     * event starts FBMainActivity at once. After the looper idles for 5002 ms, a second failure
     * starts nothing, so the route is taken a single time, and destroy unregisters the activity.
     */
    @Test
    public void aFailedSplashAdLeavesAtOnceAndOnlyOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ProgressBar bar = controller.get().findViewById(R.id.progress_bar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(EventBus.getDefault().isRegistered(controller.get()));

        EventBus.getDefault().post(new SplashAdEvent(false));
        assertEquals(FBMainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        // Runs any main-thread work delayed by up to 5002 ms, so a delayed second navigation would
        // already be recorded before the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5002));
        EventBus.getDefault().post(new SplashAdEvent(false));
        assertNull(nextStartedActivity());

        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(controller.get()));
    }

    /**
     * From an empty counter, showSplashIfNeeded starts SplashNativeActivity. Building that
     * activity stores a count of 1 for today and shows a progress bar in its first content child.
     * Only after 500 ms of looper time does it start FBMainActivity and finish itself.
     */
    @Test
    public void theNativeSplashCountsItsShowingAndRoutesToTheMainScreen() {
        SplashNativeAd.INSTANCE.showSplashIfNeeded(app);
        Intent intent = nextStartedActivity();
        assertEquals(SplashNativeActivity.class.getName(), intent.getComponent().getClassName());

        SplashNativeActivity splash = Robolectric.buildActivity(SplashNativeActivity.class, intent).setup().get();
        assertEquals("1_" + DateStamp.INSTANCE.today(), prefs().getString(KEY, ""));
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, content.getChildAt(0).findViewById(R.id.progress_bar).getVisibility());
        // Nothing is routed yet, because the forward to the main screen waits on the looper.
        assertNull(nextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(FBMainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * A stored count of 3 for today blocks the splash. The same count stamped with an earlier day
     * starts it, and once the activity is set up the counter restarts at 1 for today.
     */
    @Test
    public void theDailyCapAppliesToTodayOnly() {
        prefs().edit().putString(KEY, "3_" + DateStamp.INSTANCE.today()).apply();
        SplashNativeAd.INSTANCE.showSplashIfNeeded(app);
        assertNull(nextStartedActivity());

        prefs().edit().putString(KEY, "3_19990101").apply();
        SplashNativeAd.INSTANCE.showSplashIfNeeded(app);
        Robolectric.buildActivity(SplashNativeActivity.class, nextStartedActivity()).setup();
        assertEquals("1_" + DateStamp.INSTANCE.today(), prefs().getString(KEY, ""));
    }

    /**
     * Each splash screen is torn down before its delay runs out, and idling past that delay
     * afterwards starts no activity, so pending navigation is dropped on destroy for both screens.
     */
    @Test
    public void aSplashLeftEarlyRoutesNowhere() {
        ActivityController<SplashNativeActivity> controller = Robolectric.buildActivity(SplashNativeActivity.class).setup();
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(nextStartedActivity());

        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5002));
        assertNull(nextStartedActivity());
    }

    /**
     * The NativeAdView is the last child of the content view. A pause and resume leave the screen
     * open, and a click on the ad view finishes it.
     */
    @Test
    public void theBurstScreenShowsItsAdAndClosesWhenTheAdIsTapped() {
        ActivityController<VDBurstDialogAdActivity> controller = Robolectric.buildActivity(VDBurstDialogAdActivity.class).setup();
        VDBurstDialogAdActivity activity = controller.get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        View ad = content.getChildAt(content.getChildCount() - 1);
        assertTrue(ad instanceof NativeAdView);
        controller.pause().resume();
        assertFalse(activity.isFinishing());
        ad.performClick();
        assertTrue(activity.isFinishing());
    }
}
