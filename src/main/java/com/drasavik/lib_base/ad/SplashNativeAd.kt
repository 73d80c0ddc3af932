/*
 * Decides whether to open a full-screen splash activity, and can also cover any activity with a
 * plain splash layout that has no ad. showSplashIfNeeded reads a per-day show counter from default
 * shared preferences and launches SplashNativeActivity only while that counter is below the
 * configured maximum. showSplashWithoutAd replaces the activity's content with the splash layout
 * and starts a 500 ms SplashTimer. A lifecycle observer removes the view and cancels the timer on
 * destroy. When the timer finishes, it routes onward and finishes the activity.
 */
package com.drasavik.lib_base.ad

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.drasavik.lib_base.ad.activity.SplashNativeActivity
import com.drasavik.ui.AppConfig
import com.drasavik.ui.BaseActivity
import com.drasavik.ui.DateStamp
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleObserver
import com.drasavik.ui.MainApplication
import com.drasavik.ui.SplashLayouts
import com.drasavik.ui.SplashRouter

object SplashNativeAd {

    fun showSplashIfNeeded(context: Context) {
        val appContext = MainApplication.appContext
        // The empty default splits to a single element, so a missing key leaves the count at zero.
        val splashShowNumStr = PreferenceManager.getDefaultSharedPreferences(appContext)
            .getString("com.drasavik.sp.key.splash_ad_show_num", "")!!
        // Stored as "<count>_<stamp>"
        val numStrArray = splashShowNumStr.split("_")
        var splashShowNum = 0
        if (numStrArray.size == 2) {
            val showCount = numStrArray[0]
            val stamp = numStrArray[1]
            // A count stored on an earlier day is ignored, so "4_<yesterday's stamp>" yields 0 and
            // the limit resets daily.
            if (DateStamp.isToday(stamp)) {
                // A non-numeric count part is treated as zero.
                splashShowNum = showCount.toIntOrNull() ?: 0
            }
        }

        // With a maximum of 3 and a stored "3_<today>", no activity starts; this method only reads
        // the counter and never writes it.
        if (splashShowNum < AppConfig.splashAdMaxShowCount()) {
            val intent = Intent()
            intent.setClass(context, SplashNativeActivity::class.java)
            // NEW_TASK lets the launch work when the given context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    fun showSplashWithoutAd(activity: BaseActivity) {
        val contentView = activity.window.decorView.findViewById<View>(android.R.id.content) as ViewGroup
        val splashView = LayoutInflater.from(activity).inflate(SplashLayouts.splash, contentView, false)
        val viewLP = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // The activity's own views are dropped so only the splash is visible.
        contentView.removeAllViews()
        contentView.addView(splashView, viewLP)

        val splashTimer = SplashTimer(activity)
        splashTimer.start()

        // On destroy the splash view and the observer are removed and the timer is cancelled, so
        // onFinish cannot route from a destroyed activity.
        val observer = object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy(owner: LifecycleOwner) {
                splashView.parent?.run {
                    this as ViewGroup
                    removeView(splashView)
                }
                activity.lifecycle.removeObserver(this)
                splashTimer.cancel()
            }
        }

        activity.lifecycle.addObserver(observer)
    }

    /**
     * Single 500 ms countdown: onTick does nothing and only onFinish matters.
     */
    class SplashTimer(private val activity: BaseActivity) : CountDownTimer(500, 500) {

        override fun onFinish() {
            val isRealShowing = activity.splashState().isRealShowing()
            // Routing is skipped if a real splash is showing or the activity is already finishing.
            if (!isRealShowing && !activity.isFinishing) {
                SplashRouter.proceed(activity)
                activity.finish()
            }
        }

        override fun onTick(millisUntilFinished: Long) {

        }
    }
}
