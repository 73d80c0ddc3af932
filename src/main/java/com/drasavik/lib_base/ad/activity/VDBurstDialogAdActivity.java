/*
 * Hosts a native dialog ad. On creation it registers with the EventBus, sets the orientation,
 * attaches the shared NativeDialogAd and starts loading it. Load and click outcomes come back as
 * bus events on the main thread. A loaded ad is shown unless ads are off or the activity is
 * finishing, and a click closes the activity. Registration in onCreate is paired with
 * unregistration in onDestroy.
 */
package com.drasavik.lib_base.ad.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.drasavik.ui.AdHelper;
import com.drasavik.ui.AppRes;
import com.drasavik.ui.BaseActivity;
import org.greenrobot.eventbus.EventBus;
import kotlin.jvm.internal.Intrinsics;
import com.drasavik.ui.NativeDialogAd;
import com.drasavik.ui.NativeDialogAdClickedEvent;
import com.drasavik.ui.NativeDialogAdLoadedEvent;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public final class VDBurstDialogAdActivity extends BaseActivity {
	private final AdHelper adHelper = new AdHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering before load lets this activity receive the loaded event however soon loading
		// finishes.
		EventBus.getDefault().register(this);
		// API level 26 gets SCREEN_ORIENTATION_UNSPECIFIED; every other level is locked to
		// portrait.
		setRequestedOrientation(Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(AppRes.activityBurstDialogAd);
		NativeDialogAd ad = NativeDialogAd.INSTANCE;
		ad.attach(this);
		ad.load();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from calling these handlers on a destroyed activity.
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onNativeDialogAdClicked(NativeDialogAdClickedEvent event) {
		Intrinsics.checkNotNullParameter(event, "event");
		finish();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public final void onNativeDialogAdLoaded(NativeDialogAdLoadedEvent event) {
		Intrinsics.checkNotNullParameter(event, "event");
		// The isFinishing check keeps the ad from showing on an activity that is already closing,
		// for example after a click event has called finish.
		if (!getAdSettings().isAdFree() && !isFinishing()) {
			NativeDialogAd.INSTANCE.show(this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
}
