/*
 * Shows a splash screen with a tinted progress spinner and decides whether to show a splash ad
 * before opening the main activity. Three paths can leave the screen: an ad already ready in
 * onCreate, a SplashAdEvent posted on the EventBus while the timer runs, and the timer running
 * out. finishSplash guards all of them, so the main activity is launched at most once. The
 * activity registers with EventBus in onCreate and unregisters in onDestroy. The timer is built
 * lazily on first use.
 */
package com.drasavik.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

import com.drasavik.ui.ActivityMonitor;
import com.drasavik.ui.ActivityRegistry;
import com.drasavik.ui.AppConfig;
import kotlin.jvm.internal.DefaultConstructorMarker;
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.Lambda;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import com.drasavik.ui.SplashAdEvent;
import com.drasavik.ui.SplashAdManager;
import com.drasavik.ui.SplashBinding;
import org.greenrobot.eventbus.Subscribe;
import com.drasavik.lib_base.ad.SplashNativeAd;

import org.greenrobot.eventbus.ThreadMode;

public final class SplashActivity extends Activity {
    public static final Companion Companion = new Companion(null);
    /**
     * Set once a loaded event has been acted on, so a repeated loaded event does not navigate
     * again.
     */
    private boolean adHandled;
    private SplashBinding binding;
    /**
     * Read and written only inside the synchronized block of finishSplash; once true, later calls
     * do nothing.
     */
    private boolean finished;
    private final Lazy timer$delegate = LazyKt.lazy(new TimerFactory());

    private final class TimerFactory extends Lambda<SplashTimer> implements Function0<SplashTimer> {
        TimerFactory() {
            super(0);
        }

        @Override
        public final SplashTimer invoke() {
            // A timeout of 0 counts as unset and becomes 5002 ms; any other value is used as the
            // whole wait.
            long splashTimeout = AppConfig.INSTANCE.getSplashTimeout();
            if (splashTimeout == 0) {
                splashTimeout = 5002;
            }
            return new SplashTimer(splashTimeout, SplashActivity.this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onSplashAdLoaded(SplashAdEvent splashAdEvent) {
        // A loaded event navigates only if the ad manager also reports the ad ready. An event with
        // isLoaded false cancels the timer and opens the main activity at once.
        if (splashAdEvent.isLoaded()) {
            if (!this.adHandled && SplashAdManager.INSTANCE.isAdReady()) {
                this.adHandled = true;
                getTimer().cancel();
                navigateAfterAd(false);
            }
            return;
        }
        getTimer().cancel();
        finishSplash();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        SplashBinding inflate = SplashBinding.inflate(getLayoutInflater());
        this.binding = inflate;
        setContentView(inflate.getRoot());
        ProgressBar progressBar = this.binding.progressBar;
        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
        indeterminateDrawable.setColorFilter(getResources().getColor(com.video.downloades.R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);
        ActivityMonitor.INSTANCE.track(this);
        if (SplashAdManager.INSTANCE.isSplashNeeded()) {
            if (SplashAdManager.INSTANCE.isAdReady()) {
                // The argument is the negation of isFirstLaunch, so on first launch
                // navigateAfterAd(false) calls showSplashAd, and on later launches it takes the
                // native splash path.
                navigateAfterAd(true ^ SplashAdManager.INSTANCE.isFirstLaunch());
            } else {
                startSplashTimer();
            }
        } else {
            finishSplash();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // A splash left early (e.g. with back) must not open the main activity later.
        getTimer().cancel();
    }

    private final void startSplashTimer() {
        // If canShowSplash(0) is false there is nothing to wait for, and the splash closes at
        // once.
        if (SplashAdManager.INSTANCE.canShowSplash(0)) {
            getTimer().start();
        } else {
            finishSplash();
        }
    }

    private final void navigateAfterAd(boolean z) {
        // The main activity is started and this activity finished before the ad call is made, with
        // this activity passed in.
        finishSplash();
        if (z) {
            SplashNativeAd.INSTANCE.showSplashIfNeeded(this);
        } else {
            SplashAdManager.INSTANCE.showSplashAd(this);
        }
    }

    private final void finishSplash() {
        synchronized (this) {
            if (!this.finished) {
                launchMain();
                finish();
                this.finished = true;
            }
        }
    }

    private final void launchMain() {
        Intent intent = new Intent();
        String mainActivity = ActivityRegistry.INSTANCE.getMainActivity();
        intent.setClassName(this, mainActivity);
        // Extras of the launching intent are forwarded first, so the show_rate_dialog value set
        // next overrides any value they held.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("com.drasavik.extra.show_rate_dialog", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private final CountDownTimer getTimer() {
        // The first call builds a SplashTimer through TimerFactory and later calls reuse it, so
        // the cancel() in onDestroy creates a timer if none exists yet.
        return (CountDownTimer) this.timer$delegate.getValue();
    }

    /**
     * Static entry used by SplashTimer.onFinish.
     */
    public static final void onTimerFinished(SplashActivity splashActivity) {
        splashActivity.finishSplash();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
