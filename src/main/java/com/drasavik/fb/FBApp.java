/*
 * Application class that wires this app flavour together. Ad configuration and three service
 * registrations are set in attachBaseContext, the earliest hook. Activity registrations happen
 * before the base class initialises its components, and a background service is started after
 * that. Startup installs dynamic modules only in debug mode, and every memory-trim callback clears
 * caches.
 */
package com.drasavik.fb;

import android.content.Context;
import android.content.Intent;

import com.drasavik.ui.ActivityRegistry;
import com.drasavik.ui.AdIdUtils;
import com.drasavik.ui.AppAdConfig;
import com.drasavik.ui.AppSettings;
import androidx.multidex.MultiDex;
import com.drasavik.ui.BrowserApp;
import com.drasavik.ui.DiffBusinessService;
import com.drasavik.ui.DynamicFeatureManager;
import com.drasavik.ui.HowToUseItem;
import com.drasavik.ui.MainApplication;
import com.drasavik.ui.MemoryManager;
import com.drasavik.ui.PreferenceStore;
import com.drasavik.ui.ThemeManager;
import com.drasavik.lib_service.VDService;
import com.drasavik.player.PlayerActivity;

public final class FBApp extends MainApplication {
    @Override
    public void initAppComponents() {
        // Registered before super.initAppComponents() so base initialisation sees them.
        // ShareActivity and SplashActivity read the main activity name from this registry.
        ActivityRegistry.INSTANCE.registerMainActivity(FBMainActivity.class.getName());
        ActivityRegistry.INSTANCE.registerPlayerActivity(PlayerActivity.class.getName());
        super.initAppComponents();
        try {
            // On newer Android versions startService can throw IllegalStateException while the app
            // is in the background. Catching Throwable keeps app start going.
            startService(new Intent(this, VDService.class));
        } catch (Throwable th) {
            // a failed service start is ignored
        }
    }

    @Override
    public void runStartupFlow() {
        super.runStartupFlow();
        // Dynamic modules are installed only when AppSettings reports debug mode.
        if (AppSettings.INSTANCE.isDebugMode()) {
            ThemeManager themeManager = ThemeManager.INSTANCE;
            PreferenceStore preferenceStore = PreferenceStore.INSTANCE;
            DynamicFeatureManager.INSTANCE.installDynamicModules();
        }
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install runs right after super.attachBaseContext and before the rest of the
        // setup, so classes from secondary dex files can load on older platforms.
        MultiDex.install(this);
        // Package name, version and debug flag are given to the ad configuration as fixed values.
        AppAdConfig.setPackageName("com.sampleworks.facebook.video.downloader");
        AppAdConfig.setVersionCode(659);
        AppAdConfig.setVersionName("6.5.9");
        AppAdConfig.setDebug(false);
        AppAdConfig.setAdAppId("ca-app-pub-0000000000000000~0000000000");
        // Each setAdIds call fills one id list from AppAdConfig with three ids, each passed
        // through the AdIdUtils getter named in the call.
        AdIdUtils.setAdIds(AppAdConfig.getAdIds(), AdIdUtils.getInterstitialAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getInterstitialAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getInterstitialAdId("ca-app-pub-0000000000000000/0000000000"));
        AppAdConfig.setInterstitialAdId(AdIdUtils.getInterstitialAdId("ca-app-pub-0000000000000000/0000000000"));
        AdIdUtils.setAdIds(AppAdConfig.getNativeAdIds(), AdIdUtils.getBannerAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getBannerAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getBannerAdId("ca-app-pub-0000000000000000/0000000000"));
        AdIdUtils.setAdIds(AppAdConfig.getBannerAdIds(), AdIdUtils.getBannerAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getBannerAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getBannerAdId("ca-app-pub-0000000000000000/0000000000"));
        AdIdUtils.setAdIds(AppAdConfig.getRewardedAdIds(), AdIdUtils.getBannerAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getBannerAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getBannerAdId("ca-app-pub-0000000000000000/0000000000"));
        AppAdConfig.setRewardedAdId(AdIdUtils.getRewardedAdId("ca-app-pub-0000000000000000/0000000000"));
        // The rewarded and banner fallback ids are set apart from their primary ids.
        AppAdConfig.setRewardedFallbackId(AdIdUtils.getRewardedAdId("ca-app-pub-0000000000000000/0000000000"));
        AdIdUtils.setAdIds(AppAdConfig.getInterstitialAdIds(), AdIdUtils.getNativeAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getNativeAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getNativeAdId("ca-app-pub-0000000000000000/0000000000"));
        AdIdUtils.setAdIds(AppAdConfig.getSplashAdIds(), AdIdUtils.getNativeAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getNativeAdId("ca-app-pub-0000000000000000/0000000000"), AdIdUtils.getNativeAdId("ca-app-pub-0000000000000000/0000000000"));
        AppAdConfig.setBannerAdId("ca-app-pub-0000000000000000/0000000000");
        AppAdConfig.setAppOpenAdId("ca-app-pub-0000000000000000/0000000000");
        AppAdConfig.setBannerFallbackId(AdIdUtils.getBannerAdId("ca-app-pub-0000000000000000/0000000000"));
        AppAdConfig.setNativeAdId("ca-app-pub-0000000000000000/0000000000");
        AppAdConfig.setSplashAdId("ca-app-pub-0000000000000000/0000000000");
        // The three service objects go into the same registry that holds the activity names, under
        // these string keys.
        ActivityRegistry.INSTANCE.registerService("tutorial_service", new HowToUseItem());
        ActivityRegistry.INSTANCE.registerService("diff_business_service", new DiffBusinessService());
        ActivityRegistry.INSTANCE.registerService("browser_app", new BrowserApp());
    }

    @Override
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
        // Runs after the base handling at every trim level, and clears caches whatever the level
        // value is.
        MemoryManager.INSTANCE.clearCaches();
    }
}
