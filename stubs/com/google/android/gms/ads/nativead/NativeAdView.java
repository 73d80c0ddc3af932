// Stand-in for the Mobile Ads SDK's NativeAdView (the ad SDK is not rebuilt): a plain FrameLayout
// that the app's placeholder ads use as their container.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
