/*
 * Runs the app outside a test suite. main passes its arguments through a system property and runs
 * the Host JUnit class under Robolectric with native graphics. Host creates the application,
 * starts one component from an intent built from the arguments, then loops. Each round drains the
 * main looper, hands surfaces to texture views, prints new toasts and starts the next pending
 * activity or service, and six rounds in a row with nothing to start end the loop. Each activity
 * built is then rendered to a PNG.
 */
package com.drasavik.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way Android does, with Robolectric as the host: the application from the
 * manifest, then one component from an intent, then every activity and service that was started
 * in turn. Prints a line per started component and per toast, and draws each activity's screen to
 * target/screens/.
 *
 * Arguments (all optional): [component class] [action=ACTION] [type=MIME] [key=value ...] where
 * key=value is a string extra and uri:key=value a Uri extra. With no class, the launcher intent.
 * Run it with: mvn -q test-compile exec:java@start -Dstart="..."
 */
public final class StartApp {
    public static void main(String[] args) {
        // Robolectric loads the host class again in its own class loader, so the arguments go
        // across as a system property.
        System.setProperty("start.args", String.join("\n", args));
        Result result = JUnitCore.runClasses(Host.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when Host ran without failure; failure traces are printed first.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Host {
        /**
         * Every activity built, in start order. The list gives each screenshot its number and is
         * searched for an open single-task activity.
         */
        private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
        /**
         * Count of toasts already printed, so each toast is printed once across rounds.
         */
        private int toasts;

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("application " + app.getClass().getName());
            start(app, intentFromArguments(app));
            ShadowApplication shadowApp = shadowOf(app);
            int quietRounds = 0;
            // With a 250 ms sleep per quiet round, the loop stops after about 1.5 seconds without
            // a new start. Any start resets the count.
            while (quietRounds < 6) {
                // runToEndOfTasks also runs delayed tasks, moving the clock forward, so timed
                // steps such as the splash delay fire in the same round.
                shadowOf(Looper.getMainLooper()).runToEndOfTasks();
                for (ActivityController<? extends Activity> controller : controllers) {
                    // Surfaces are handed out every round because new TextureViews may have
                    // appeared. Display remembers the views it has served, so each gets one
                    // callback.
                    Display.attachSurfaces(controller.get());
                }
                printToasts();
                // Pending activities go before services, and only one component is started per
                // round.
                Intent next = shadowApp.getNextStartedActivity();
                if (next == null) {
                    next = shadowApp.getNextStartedService();
                }
                if (next != null) {
                    start(app, next);
                    quietRounds = 0;
                } else {
                    // Let background work (parsing, downloads) post its results.
                    Thread.sleep(250);
                    quietRounds++;
                }
            }
            for (int i = 0; i < controllers.size(); i++) {
                drawScreen(controllers.get(i).get(), i + 1);
            }
        }

        private Intent intentFromArguments(Application app) {
            Intent intent = new Intent();
            String component = null;
            // The property holds the arguments joined by newlines. With no arguments the split
            // yields one empty string, which is skipped.
            for (String arg : System.getProperty("start.args", "").split("\n")) {
                if (arg.startsWith("action=")) {
                    intent.setAction(arg.substring(7));
                } else if (arg.startsWith("type=")) {
                    intent.setType(arg.substring(5));
                } else if (arg.startsWith("uri:") && arg.contains("=")) {
                    int eq = arg.indexOf('=');
                    intent.putExtra(arg.substring(4, eq), Uri.parse(arg.substring(eq + 1)));
                } else if (arg.contains("=")) {
                    int eq = arg.indexOf('=');
                    intent.putExtra(arg.substring(0, eq), arg.substring(eq + 1));
                } else if (!arg.isEmpty()) {
                    // An argument without '=' names the component; a later one replaces an earlier
                    // one.
                    component = arg;
                }
            }
            if (component != null) {
                intent.setClassName(app, component);
                return intent;
            }
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Uses the first launcher activity found, and get(0) throws if the package declares
            // none.
            ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
            return launcher.setClassName(app, info.activityInfo.name);
        }

        @SuppressWarnings("unchecked")
        private void start(Application app, Intent intent) throws Exception {
            ComponentName name = intent.getComponent();
            // Implicit intents are not resolved; they are only printed and skipped.
            if (name == null) {
                System.out.println("not started (no component): " + intent);
                return;
            }
            Class<?> type = Class.forName(name.getClassName());
            if (Activity.class.isAssignableFrom(type)) {
                // As Android does, an open single-task activity takes the intent in onNewIntent.
                if (app.getPackageManager().getActivityInfo(name, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                    for (ActivityController<? extends Activity> open : controllers) {
                        if (open.get().getClass() == type && !open.get().isFinishing()) {
                            System.out.println("new intent " + name.getClassName());
                            open.newIntent(intent);
                            return;
                        }
                    }
                }
                System.out.println("activity " + name.getClassName());
                ActivityController<? extends Activity> controller =
                        Robolectric.buildActivity((Class<? extends Activity>) type, intent).setup();
                controllers.add(controller);
            } else if (Service.class.isAssignableFrom(type)) {
                System.out.println("service " + name.getClassName());
                // A service is created and given one start command. No reference to it is kept, so
                // it is never destroyed here.
                Robolectric.buildService((Class<? extends Service>) type, intent).create().startCommand(0, 1);
            }
        }

        private void printToasts() {
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            // The loop carries on from the stored count, printing only toasts shown since the last
            // round.
            for (; toasts < shown.size(); toasts++) {
                System.out.println("toast " + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text"));
            }
        }

        private void drawScreen(Activity activity, int index) throws Exception {
            View root = activity.getWindow().getDecorView();
            // A fixed 480x800 size with EXACTLY specs makes each picture independent of the host
            // window. The file name is the start position plus the class name, for example
            // 1-SplashActivity.png.
            int width = 480;
            int height = 800;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/screens/" + index + "-" + activity.getClass().getSimpleName() + ".png");
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screen " + out.getPath());
        }
    }
}
