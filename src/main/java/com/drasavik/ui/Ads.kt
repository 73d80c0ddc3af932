// The app's ad layer. The ad SDK itself is not part of this build, so these are plain stand-ins
// that let the screens run: no launch ad is ever ready, the pause ad and the dialog ad are
// placeholder views.
package com.drasavik.ui

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import com.video.downloades.R
import java.lang.ref.WeakReference

/** App identity and ad unit ids, set once when the app attaches. */
object AppAdConfig {
    @JvmStatic var packageName: String = ""
    @JvmStatic var versionCode: Int = 0
    @JvmStatic var versionName: String = ""
    @JvmStatic var debug: Boolean = false
    @JvmStatic var adAppId: String = ""
    @JvmStatic var interstitialAdId: String = ""
    @JvmStatic var rewardedAdId: String = ""
    @JvmStatic var rewardedFallbackId: String = ""
    @JvmStatic var bannerAdId: String = ""
    @JvmStatic var appOpenAdId: String = ""
    @JvmStatic var bannerFallbackId: String = ""
    @JvmStatic var nativeAdId: String = ""
    @JvmStatic var splashAdId: String = ""
    @JvmStatic val adIds: MutableList<String> = ArrayList()
    @JvmStatic val nativeAdIds: MutableList<String> = ArrayList()
    @JvmStatic val bannerAdIds: MutableList<String> = ArrayList()
    @JvmStatic val rewardedAdIds: MutableList<String> = ArrayList()
    @JvmStatic val interstitialAdIds: MutableList<String> = ArrayList()
    @JvmStatic val splashAdIds: MutableList<String> = ArrayList()
}

object AdIdUtils {
    /** Replaces the content of [target] with the three ids. */
    @JvmStatic
    fun setAdIds(target: MutableList<String>, first: String, second: String, third: String) {
        target.clear()
        target.add(first)
        target.add(second)
        target.add(third)
    }

    @JvmStatic fun getInterstitialAdId(id: String): String = id.trim()
    @JvmStatic fun getBannerAdId(id: String): String = id.trim()
    @JvmStatic fun getRewardedAdId(id: String): String = id.trim()
    @JvmStatic fun getNativeAdId(id: String): String = id.trim()

    @JvmStatic
    fun containsAdId(ids: List<String>, id: String?): Boolean = id != null && ids.contains(id)
}

class AdHelper

/** Launch ad: the splash is wanted, but no launch ad is ever ready, so the splash runs its timer. */
object SplashAdManager {
    fun isSplashNeeded(): Boolean = true
    fun isAdReady(): Boolean = false
    fun isFirstLaunch(): Boolean = true
    fun canShowSplash(reserved: Int = 0): Boolean = true
    fun showSplashAd(activity: Activity) {}
}

/** Pause ad: always ready; shows a labelled placeholder with a close control. */
object AdManager {
    fun isAdReady(): Boolean = true

    fun showPauseAdIn(container: ViewGroup, orientation: Int): Boolean {
        container.removeAllViews()
        LayoutInflater.from(container.context).inflate(R.layout.pause_ad, container, true)
        return true
    }
}

/** Dialog ad: load() reports loaded at once; the placeholder reports its tap. */
object NativeDialogAd {
    private var host: WeakReference<Activity>? = null

    fun attach(activity: Activity) {
        host = WeakReference(activity)
    }

    fun load() {
        if (host?.get() != null) {
            EventPoster.post(NativeDialogAdLoadedEvent())
        }
    }

    fun show(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val ad = LayoutInflater.from(activity).inflate(R.layout.native_dialog_ad, content, false)
        ad.setOnClickListener { EventPoster.post(NativeDialogAdClickedEvent()) }
        content.addView(ad)
    }
}

/** Leaves a splash screen for the main screen. */
object SplashRouter {
    fun proceed(activity: BaseActivity) {
        val intent = Intent()
        intent.setClassName(activity, ActivityRegistry.getMainActivity())
        activity.startActivity(intent)
    }
}
