/*
 * Exercises the main screen's navigation drawer, the privacy dialog, the hidden developer-mode
 * switch, the feedback screen and the quit bottom sheet. openMain builds FBMainActivity and opens
 * its drawer without animation. select fires a menu item and steps the looper and the drawer so
 * that the drawer's close finishes. backToQuitSheet closes the drawer and presses back to get the
 * sheet tagged "quit". Firestore documents persist from test to test here, so each feedback test
 * compares against a count taken at its start.
 */
package com.drasavik.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.drasavik.AppTestCase;
import com.drasavik.lib_base.activity.FeedBackActivity;
import com.drasavik.lib_base.activity.PrivacyPolicyActivity;
import com.drasavik.ui.AppSettings;
import com.drasavik.ui.DownloadBottomSheet;
import com.drasavik.ui.DynamicFeatureManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.video.downloades.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrawerAndSettingsTest extends AppTestCase {
    private FBMainActivity main;
    private DrawerLayout drawer;
    private NavigationView navigation;

    private void openMain() {
        main = Robolectric.buildActivity(FBMainActivity.class).setup().get();
        drawer = main.findViewById(R.id.drawer_layout);
        // The NavigationView is the root view of the fragment held in drawer_container, not a view
        // found by its own id.
        navigation = (NavigationView) main.getSupportFragmentManager().findFragmentById(R.id.drawer_container).requireView();
        // Passing false opens the drawer at once, without an animation to wait for.
        drawer.openDrawer(GravityCompat.START, false);
    }

    private void select(int item) {
        // performIdentifierAction with flag 0 runs the item's selection handling as a tap would.
        navigation.getMenu().performIdentifierAction(item, 0);
        // Let the drawer's closing slide run to its end.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            drawer.computeScroll();
        }
    }

    @Test
    public void theDrawerItemsShareOpenFeedbackAndPrivacyAndCloseTheDrawer() {
        openMain();
        select(R.id.menu_share);
        Intent chooser = nextStartedActivity();
        // The share item starts a chooser, so the actual send intent sits in the chooser's
        // EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.video.downloades", send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Feedback is chosen from a reopened drawer. Privacy is chosen right after, with the
        // drawer already closed.
        drawer.openDrawer(GravityCompat.START, false);
        select(R.id.menu_feedback);
        assertEquals(FeedBackActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        select(R.id.menu_privacy);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The neutral button opens the policy screen. The positive button, used in the next test,
        // accepts the policy instead.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent policy = nextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), policy.getComponent().getClassName());

        PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class, policy).setup().get();
        WebView web = screen.findViewById(R.id.web_view);
        // The policy screen loads the URL from the privacy_policy_url string resource into its
        // WebView and shows the up arrow.
        assertEquals(screen.getString(R.string.privacy_policy_url), shadowOf(web).getLastLoadedUrl());
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void acceptingPrivacyRemovesItsItem() {
        openMain();
        assertNotNull(navigation.getMenu().findItem(R.id.menu_privacy));
        select(R.id.menu_privacy);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting persists beyond this activity: a newly built main screen no longer lists the
        // privacy item.
        idle();
        openMain();
        assertNull(navigation.getMenu().findItem(R.id.menu_privacy));
    }

    @Test
    public void fiveQuickHeaderTapsSwitchOnDeveloperModeForTheNextStart() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        openMain();
        View header = navigation.getHeaderView(0).findViewById(R.id.header_trigger);
        // The header container starts with a single child.
        assertEquals(1, ((android.view.ViewGroup) navigation.getHeaderView(0).findViewById(R.id.header_container)).getChildCount());
        // No clock time passes between the taps. Four leave debug mode off, and the fifth switches
        // it on and shows a toast.
        for (int i = 0; i < 4; i++) {
            header.performClick();
        }
        assertFalse(AppSettings.INSTANCE.isDebugMode());
        header.performClick();
        assertTrue(AppSettings.INSTANCE.isDebugMode());
        assertEquals("开发者模式", ShadowToast.getTextOfLatestToast());

        // Turning on debug mode does not install the feature at once. It is installed when the
        // application's onCreate runs again, as it would on the next start.
        assertFalse(DynamicFeatureManager.INSTANCE.getInstalled());
        app.onCreate();
        assertTrue(DynamicFeatureManager.INSTANCE.getInstalled());
    }

    private FeedBackActivity feedback(String text) {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.feedback_text)).setText(text);
        return activity;
    }

    @Test
    public void feedbackIsStoredFromTheButtonOrTheMenuAndTheScreenCloses() throws Exception {
        // The stand-in keeps documents across tests: only those stored here count.
        int stored = FirebaseFirestore.getInstance().collection("vd_FeedBacks").getDocuments().size();
        // Only documents past the count taken above are compared, in order, so leftovers from
        // other tests don't matter.
        FeedBackActivity activity = feedback("Great app");
        activity.findViewById(R.id.feedback_send).performClick();
        // The store finishes on another thread, so the test loops the looper until the screen
        // finishes rather than idling once.
        waitFor("the screen to close", activity::isFinishing);

        FeedBackActivity second = feedback("More please");
        // The toolbar's send action stores feedback just as the button does.
        shadowOf(second).clickMenuItem(R.id.action_send);
        waitFor("the screen to close", second::isFinishing);
        List<Object> contents = new ArrayList<>();
        for (Map<String, Object> doc : FirebaseFirestore.getInstance().collection("vd_FeedBacks").getDocuments().values()) {
            contents.add(doc.get("content"));
        }
        assertEquals(List.of("Great app", "More please"), contents.subList(stored, contents.size()));
    }

    @Test
    public void emptyFeedbackOnlyAsksForText() throws Exception {
        int stored = FirebaseFirestore.getInstance().collection("vd_FeedBacks").getDocuments().size();
        FeedBackActivity activity = feedback("");
        activity.findViewById(R.id.feedback_send).performClick();
        // The sleep and idle give any background store time to land, so the unchanged count and
        // the still-open screen show that nothing was sent.
        Thread.sleep(200);
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(stored, FirebaseFirestore.getInstance().collection("vd_FeedBacks").getDocuments().size());
        // The snackbar is looked up from the window's decor view, where Material attaches it.
        View snackbar = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.feedback_empty), ((TextView) snackbar).getText().toString());
    }

    private DownloadBottomSheet backToQuitSheet() {
        openMain();
        // The drawer is closed first so that back reaches the screen's own handling instead of
        // just closing the drawer.
        drawer.closeDrawer(GravityCompat.START, false);
        main.onBackPressed();
        idle();
        DownloadBottomSheet sheet = (DownloadBottomSheet) main.getSupportFragmentManager().findFragmentByTag("quit");
        assertNotNull(sheet);
        return sheet;
    }

    @Test
    public void backShowsTheQuitSheetWhoseQuitAndBackLeave() {
        DownloadBottomSheet sheet = backToQuitSheet();
        View bottom = sheet.requireDialog().findViewById(com.google.android.material.R.id.design_bottom_sheet);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(bottom).getState());
        assertFalse(main.isFinishing());
        // Tapping the quit text finishes the main screen.
        sheet.requireView().findViewById(R.id.quit_text).performClick();
        assertTrue(main.isFinishing());

        // backToQuitSheet builds a new main screen, so main now refers to a fresh, unfinished
        // activity.
        DownloadBottomSheet again = backToQuitSheet();
        // A back key sent to the sheet's dialog also finishes the main screen.
        again.requireDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void theQuitSheetsDownloadButtonClosesItAndShowsAConfiguredTitle() {
        // The sheet's title, subtitle and text color come from default shared preferences, so they
        // are written before the screen is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("com.drasavik.sp.key.sheet_title", "Video Saver")
                .putString("com.drasavik.sp.key.sheet_subtitle1", "Fast")
                .putString("com.drasavik.sp.key.sheet_text_color", "#FF0000").apply();
        DownloadBottomSheet sheet = backToQuitSheet();
        View root = sheet.requireView();
        assertEquals("Video Saver", ((TextView) root.findViewById(R.id.video_downloader_text)).getText().toString());
        assertEquals("Fast", ((TextView) root.findViewById(R.id.just_support_facebook_text)).getText().toString());
        TextView button = root.findViewById(R.id.button_download_text);
        // The button reads "Download " followed by the configured title, and "#FF0000" parses to
        // Color.RED.
        assertEquals("Download Video Saver", button.getText().toString());
        assertEquals(Color.RED, button.getCurrentTextColor());
        assertTrue(root.findViewById(R.id.video_downloader_text).getBackground() instanceof GradientDrawable);

        // Tapping the title dismisses the sheet without finishing the main screen and logs
        // quit_sheet_close.
        root.findViewById(R.id.video_downloader_text).performClick();
        idle();
        assertFalse(sheet.isAdded());
        assertFalse(main.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> l.msg.equals("quit_sheet_close")));
    }
}
