package com.drasavik.lib_base.ad.activity

import android.os.Bundle
import android.preference.PreferenceManager
import com.drasavik.lib_base.ad.SplashNativeAd
import com.drasavik.ui.BaseActivity
import com.drasavik.ui.DateStamp

/**
 * The native splash: counts today's showing, then shows the splash without an ad (no ad SDK
 * here), which routes on to the main screen.
 */
class SplashNativeActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recordShowing()
        SplashNativeAd.showSplashWithoutAd(this)
    }

    /** Stored as "<count>_<stamp>"; a count from another day starts again at 1. */
    private fun recordShowing() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        val parts = prefs.getString(KEY_SHOW_NUM, "")!!.split("_")
        val today = if (parts.size == 2 && DateStamp.isToday(parts[1])) parts[0].toIntOrNull() ?: 0 else 0
        prefs.edit().putString(KEY_SHOW_NUM, "${today + 1}_${DateStamp.today()}").apply()
    }

    private companion object {
        const val KEY_SHOW_NUM = "com.drasavik.sp.key.splash_ad_show_num"
    }
}
