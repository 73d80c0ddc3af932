package com.drasavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.drasavik.lib_download.db.DownloadsDatabase;
import com.drasavik.lib_parser.room.MediaDatabase;
import com.drasavik.lib_parser.room.MediaExtDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Each test gets the process state a fresh app start has: the app's singletons (databases, the
 * default event bus, Glide) are dropped, since Robolectric keeps class state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;

    @Before
    public void freshProcess() throws Exception {
        for (androidx.room.RoomDatabase db : new androidx.room.RoomDatabase[] {
                MediaDatabase.getInstance(), MediaExtDatabase.getInstance(), DownloadsDatabase.getInstance()}) {
            if (db != null) {
                db.close();
            }
        }
        MediaDatabase.setInstance(null);
        MediaExtDatabase.setInstance(null);
        DownloadsDatabase.setInstance(null);
        com.bumptech.glide.Glide.tearDown();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        app = RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    protected Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    /** Runs the main looper until [done] holds, for work that finishes on other threads. */
    protected static void waitFor(String what, java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(20);
        }
    }
}
