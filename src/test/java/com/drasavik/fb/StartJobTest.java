/*
 * Checks the cold-start path. The application Robolectric creates from the manifest registers the
 * main and player activity names and starts VDService. The splash screen then shows a progress bar
 * and starts nothing until just over five seconds pass. After that it starts FBMainActivity once,
 * with the launch extras carried over and a rate-dialog flag set, and finishes. The main screen
 * built from that intent has an action bar, the drawer header and a drawer that opens.
 */
package com.drasavik.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.drasavik.AppTestCase;
import com.drasavik.common.SplashActivity;
import com.drasavik.lib_service.VDService;
import com.drasavik.player.PlayerActivity;
import com.drasavik.ui.ActivityRegistry;
import com.video.downloades.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartJobTest extends AppTestCase {
    @Test
    public void launchShowsSplashThenMainScreenAfterTheTimeout() {
        // FBApp, created from the manifest, registered the screens and started VDService.
        assertEquals(FBMainActivity.class.getName(), ActivityRegistry.INSTANCE.getMainActivity());
        assertEquals(PlayerActivity.class.getName(), ActivityRegistry.INSTANCE.getVideoPlayerActivityName());
        // The first recorded service start is VDService, made during application creation.
        assertEquals(VDService.class.getName(), nextStartedService().getComponent().getClassName());

        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("from_test", "x");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.progress_bar).getVisibility());
        assertNull(nextStartedActivity());

        // 5002 ms steps just past a five-second delay. The null that follows shows that only one
        // main screen was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5002));
        Intent main = nextStartedActivity();
        assertEquals(FBMainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("com.drasavik.extra.show_rate_dialog", false));
        // Extras on the launch intent are copied onto the main screen's intent.
        assertEquals("x", main.getStringExtra("from_test"));
        assertTrue(splash.isFinishing());
        assertNull(nextStartedActivity());

        FBMainActivity activity = Robolectric.buildActivity(FBMainActivity.class, main).setup().get();
        assertNotNull(activity.getSupportActionBar());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertNotNull(activity.findViewById(R.id.header_trigger));
        drawer.openDrawer(androidx.core.view.GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(androidx.core.view.GravityCompat.START));
    }
}
