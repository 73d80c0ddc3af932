/*
 * Drives PlayerActivity under Robolectric and checks what its controls do to the player, the saved
 * preferences, the activity result and the EventBus. Each test first calls open(), which writes a
 * small clip to the cache directory, starts the activity with the clip's URI and any extras, and
 * waits until the player's state reaches 3. The tests then click views by id, dispatch taps or
 * press back, and read the player, the views, the shadows or an Events collector. FakeMedia can
 * replace the media engine so that seek targets can be read back.
 */
package com.drasavik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drasavik.AppTestCase;
import com.drasavik.host.Display;
import com.drasavik.ui.AdRemovedEvent;
import com.drasavik.ui.BrowserMediaEvent;
import com.drasavik.ui.PlayerClosedEvent;
import com.drasavik.ui.PlayerPausedEvent;
import com.video.downloades.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;

public class PlayerTest extends AppTestCase {
    private ActivityController<PlayerActivity> controller;
    private PlayerActivity activity;
    private VideoPlayer player;
    /**
     * Rewritten by every open() call, so a test that opens twice still refers to the same cache
     * file path.
     */
    private File clip;

    /**
     * Collects every event posted on the bus while it is registered, in posting order, so a test
     * can count them or cast each to its expected type.
     */
    public static final class Events {
        final List<Object> seen = new ArrayList<>();

        /**
         * Subscribing to Object receives any event type, since EventBus delivers by the event's
         * class and its supertypes.
         */
        @Subscribe
        public void on(Object event) {
            seen.add(event);
        }
    }

    /** Opens the player on [uri] (the clip file when null) with extra "key", value pairs. */
    private void open(String uri, Object... extras) throws Exception {
        // The file holds 2048 zero bytes; the player is given it by path or URI, and the WhatsApp
        // test compares its length with the copy's.
        clip = new File(app.getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        // A null uri means the clip's file URI; any other string is parsed as given, which is how
        // the web-video test passes an http address.
        Intent intent = new Intent().putExtra("com.drasavik.extra.uri", uri == null ? Uri.fromFile(clip) : Uri.parse(uri))
                .putExtra("com.drasavik.extra.title", "Clip");
        // The extras are read as key/value pairs, so an odd count throws on extras[i + 1]. The
        // value "CLIP" becomes the clip's absolute path, an Integer is put as an int, and anything
        // else is cast to String.
        for (int i = 0; i < extras.length; i += 2) {
            if ("CLIP".equals(extras[i + 1])) {
                intent.putExtra((String) extras[i], clip.getAbsolutePath());
            } else if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // setup() runs create, start and resume, so the activity is fully shown before its views
        // are looked up.
        controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        activity = controller.get();
        player = activity.findViewById(R.id.video_player);
        Display.attachSurfaces(activity);
        // The tests depend on this wait: each one starts from state 3, which this helper treats as
        // playback.
        waitFor("playback", () -> player.currentState == 3);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void playsTheGivenUri() throws Exception {
        open(null, "com.drasavik.extra.path", "CLIP");
        // A local file is played through JZMediaIjk, not the engine's default interface.
        assertTrue(JZMediaManager.instance().jzMediaInterface instanceof JZMediaIjk);
        assertEquals(Uri.fromFile(clip).toString(), player.getCurrentUrl());
        assertEquals("Clip", ((TextView) view(R.id.title_text)).getText().toString());
        assertFalse(activity.isFinishing());
        view(R.id.back_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationAndMuteCycleAndAreSaved() throws Exception {
        open(null);
        ImageView rotate = (ImageView) view(R.id.rotate_button);
        // Each click on the rotate button moves to the next value in this order. The value is
        // checked both in the preferences and as the requested orientation, so the stored number
        // is the orientation itself.
        int[] expected = {0, 1, 4};
        for (int rotation : expected) {
            rotate.performClick();
            assertEquals(rotation, activity.getSharedPreferences("com.drasavik.sp_mvp_video", Context.MODE_PRIVATE)
                    .getInt("com.drasavik.sp.key.rotation", -1));
            assertEquals(rotation, activity.getRequestedOrientation());
        }
        // Mute is a toggle: the first click turns it on and saves true, and the second click turns
        // it off again.
        view(R.id.mute_button).performClick();
        assertTrue(player.getMute$video_downloader());
        assertTrue(activity.getSharedPreferences("com.drasavik.sp_mvp_video", Context.MODE_PRIVATE)
                .getBoolean("com.drasavik.sp.key.mute", false));
        view(R.id.mute_button).performClick();
        assertFalse(player.getMute$video_downloader());
    }

    /** A media engine with a known length and position, to see where the player seeks. */
    static final class FakeMedia extends JZMediaInterface {
        long position;
        /**
         * The 60000 ms length is the bound that forward seeks are clamped to.
         */
        long duration = 60000;

        @Override public void start() {}
        @Override public void prepare() {}
        @Override public void pause() {}
        /**
         * Always reporting that it is playing keeps the player from treating the fake engine as
         * stopped when a seek button is pressed.
         */
        @Override public boolean isPlaying() { return true; }
        @Override public void seekTo(long time) { position = time; }
        @Override public void release() {}
        @Override public long getCurrentPosition() { return position; }
        @Override public long getDuration() { return duration; }
        @Override public void setSurface(Surface surface) {}
        @Override public void setVolume(float left, float right) {}
        @Override public void setSpeed(float speed) {}
    }

    @Test
    public void rewindAndForwardMoveTenSecondsWithinTheVideo() throws Exception {
        open(null);
        FakeMedia media = new FakeMedia();
        JZMediaManager.instance().jzMediaInterface = media;
        // Each seek button moves ten seconds and is clamped to the video. 7000 − 10000 is clamped
        // to 0, and 20000 − 10000 gives 10000. 55000 + 10000 is clamped to the 60000 length, and
        // 20000 + 10000 gives 30000.
        media.position = 7000;
        view(R.id.rewind_button).performClick();
        assertEquals(0, media.position);
        // After a rewind, the current-time label shows the new position straight away.
        assertEquals("00:00", ((TextView) view(R.id.current_time)).getText().toString());
        media.position = 20000;
        view(R.id.rewind_button).performClick();
        assertEquals(10000, media.position);
        media.position = 55000;
        view(R.id.forward_button).performClick();
        assertEquals(60000, media.position);
        media.position = 20000;
        view(R.id.forward_button).performClick();
        assertEquals(30000, media.position);
    }

    /** A tap on the video, as a finger gives it. */
    private void tap() {
        View surface = view(R.id.surface_container);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, with no move between them, so the
        // player sees a tap and not a drag.
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    /**
     * Returns the view's bounds in screen coordinates, so that views under different parents can
     * be checked for overlap.
     */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    @Test
    public void lockHidesTheBarsAndBackNeedsASecondPressWhileLocked() throws Exception {
        open(null);
        // The bottom bar is looked up inside the video view, because the bar that lock hides
        // belongs to the player.
        View playerBar = view(R.id.video_view).findViewById(R.id.bottom_bar);
        tap();
        assertEquals(View.VISIBLE, view(R.id.top_bar).getVisibility());
        assertEquals(View.VISIBLE, playerBar.getVisibility());
        view(R.id.lock_button).performClick();
        assertEquals(View.GONE, view(R.id.top_bar).getVisibility());
        assertEquals(View.GONE, playerBar.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.unlock_button).getVisibility());
        assertEquals(View.VISIBLE, player.getLockView().getVisibility());

        // While the screen is locked, the first back press only shows the "press back again" toast
        // and does not leave.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());

        view(R.id.unlock_button).performClick();
        assertEquals(View.VISIBLE, view(R.id.top_bar).getVisibility());
        assertEquals(View.GONE, player.getLockView().getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLockedBackPressTwiceLeaves() throws Exception {
        open(null);
        view(R.id.lock_button).performClick();
        activity.onBackPressed();
        // Two back presses while locked finish the activity without unlocking first.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausingShowsThePauseAdWhichCloseBackOrRemovalHide() throws Exception {
        open(null);
        ViewGroup container = (ViewGroup) view(R.id.player_pause_container);
        // Play toggles between state 3 and state 5; entering 5 shows the pause ad container.
        view(R.id.play_button).performClick();
        assertEquals(5, player.currentState);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Closing the ad hides the container and also removes its children.
        container.findViewById(R.id.pause_ad_close).performClick();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());

        view(R.id.play_button).performClick();
        assertEquals(3, player.currentState);
        view(R.id.play_button).performClick();
        assertEquals(View.VISIBLE, container.getVisibility());
        // With the pause ad showing, back dismisses the ad and keeps the activity open.
        activity.onBackPressed();
        assertEquals(View.GONE, container.getVisibility());
        assertFalse(activity.isFinishing());

        view(R.id.play_button).performClick();
        view(R.id.play_button).performClick();
        // The ad is hidden only by a removal event whose id matches the pause ad's id; an event
        // carrying any other id leaves it visible.
        EventBus.getDefault().post(new AdRemovedEvent("another"));
        assertEquals(View.VISIBLE, container.getVisibility());
        EventBus.getDefault().post(new AdRemovedEvent("ca-app-pub-0000000000000000/0000000000"));
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void tapsWhilePausedHideAndShowTheControlsInTurn() throws Exception {
        open(null);
        View container = view(R.id.player_pause_container);
        view(R.id.play_button).performClick();
        container.findViewById(R.id.pause_ad_close).performClick();
        // With the pause ad closed, the first tap hides the controls and the container stays gone;
        // the second tap shows the controls again and brings the container back.
        tap();
        assertEquals(View.GONE, container.getVisibility());
        tap();
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void leavingPausesAndReturningResumesWithoutClosing() throws Exception {
        open(null);
        Events events = new Events();
        // Registered after open(), so the first event collected is the one the pause below posts.
        EventBus.getDefault().register(events);
        controller.pause();
        assertEquals(5, player.currentState);
        assertFalse(JZMediaManager.isPlaying());
        controller.resume();
        idle();
        assertEquals(3, player.currentState);
        assertTrue(JZMediaManager.isPlaying());
        assertFalse(activity.isFinishing());
        // The pause event reports position −1 here.
        assertEquals(-1, ((PlayerPausedEvent) events.seen.get(0)).getPosition());

        // Tearing the activity down posts PlayerClosedEvent, and it is the last event collected.
        controller.pause().stop().destroy();
        assertTrue(events.seen.get(events.seen.size() - 1) instanceof PlayerClosedEvent);
    }

    @Test
    public void theBarsMoveWithFullScreen() throws Exception {
        open(null, "com.drasavik.extra.path", "CLIP", "com.drasavik.extra.position", 3);
        // The parent of the WhatsApp button holds the row of actions whose bottom padding changes
        // with lock and unlock.
        View actions = (View) view(R.id.whatsapp_button).getParent();
        view(R.id.lock_button).performClick();
        // Locked, the padding is 0; unlocked, it is above 0.
        assertEquals(0, actions.getPaddingBottom());
        view(R.id.unlock_button).performClick();
        assertTrue(actions.getPaddingBottom() > 0);

        // With the controls shown, the share/delete buttons sit apart from the play button.
        idle();
        // Screen positions are read only after idle(), once layout has settled.
        Rect play = onScreen(view(R.id.play_button));
        for (int id : new int[] {R.id.share_path_button, R.id.delete_button, R.id.action_button}) {
            assertFalse(Rect.intersects(play, onScreen(view(id))));
        }
    }

    @Test
    public void deleteAsksThenRemovesTheFileAndReturnsItsPosition() throws Exception {
        // The position extra 3 is not used by the player here; the activity returns it unchanged
        // in its result.
        open(null, "com.drasavik.extra.path", "CLIP", "com.drasavik.extra.position", 3);
        view(R.id.delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting only happens after the positive button of the confirmation dialog is pressed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(clip.exists());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("com.drasavik.extra.position", -1));
        assertEquals(clip.getAbsolutePath(), result.getStringExtra("com.drasavik.extra.path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheWhatsAppSourceKeepsTheSaveButtonWhichCopiesTheFile() throws Exception {
        open(null, "com.drasavik.extra.path", "CLIP");
        // Without the from extra set to "whatsapp", the save button is hidden.
        assertEquals(View.GONE, view(R.id.whatsapp_button).getVisibility());
        open(null, "com.drasavik.extra.path", "CLIP", "com.drasavik.extra.from", "whatsapp");
        view(R.id.whatsapp_button).performClick();
        // The copy is written under a fixed folder on external storage and keeps the clip's file
        // name. Equal lengths (2048 bytes) are taken as proof of the copy.
        File copy = new File(Environment.getExternalStorageDirectory(), "VideoDownloader/WhatsAppStatus/clip.mp4");
        assertEquals(clip.length(), copy.length());
    }

    @Test
    public void aLocalFileIsSharedAndAWebVideoOffersItsDownload() throws Exception {
        // A local video given without its path has no file to share.
        open(null);
        // With no path extra, the action button starts nothing.
        view(R.id.action_button).performClick();
        assertNull(nextStartedActivity());
        open(null, "com.drasavik.extra.path", "CLIP");
        view(R.id.action_button).performClick();
        // Sharing starts a chooser. The wrapped intent carries the file as a content URI, not as a
        // file URI.
        Intent share = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        view(R.id.share_path_button).performClick();
        assertEquals(Intent.ACTION_CHOOSER, nextStartedActivity().getAction());

        // On Wi-Fi, so the player does not first ask about mobile data.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connectivity shadow reports Wi-Fi as the connected network.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        String web = "http://video.xx.fbcdn.net/v.mp4";
        open(web);
        Events events = new Events();
        // Registered after the web player opens, so only the two clicks below are counted.
        EventBus.getDefault().register(events);
        assertEquals(View.GONE, view(R.id.share_path_button).getVisibility());
        view(R.id.action_button).performClick();
        view(R.id.fab).performClick();
        // The action button and the floating button each post one BrowserMediaEvent. Both events
        // carry the web URL and the platform name that the test expects for that host.
        assertEquals(2, events.seen.size());
        for (Object event : events.seen) {
            assertEquals(web, ((BrowserMediaEvent) event).getUrl());
            assertEquals("Facebook", ((BrowserMediaEvent) event).getPlatform());
        }
    }
}
