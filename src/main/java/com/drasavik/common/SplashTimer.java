/*
 * Runs one countdown of the given length and then asks the splash activity to finish.
 */
package com.drasavik.common;

import android.os.CountDownTimer;

public final class SplashTimer extends CountDownTimer {
    final SplashActivity activity;

    SplashTimer(long j, SplashActivity splashActivity) {
        // Interval equals duration, so onTick does nothing useful and onFinish is the only effect.
        super(j, j);
        this.activity = splashActivity;
    }

    @Override
    public void onFinish() {
        SplashActivity.onTimerFinished(this.activity);
    }

    @Override
    public void onTick(long j) {
    }
}
