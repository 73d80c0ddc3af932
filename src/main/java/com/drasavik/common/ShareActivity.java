/*
 * Receives plain-text shares, starts parsing the shared text when it is a link that a parser
 * accepts, and then hands the text to the main activity. The activity never shows any UI. Every
 * path ends in finish(). The device id and app version are copied into settings before any parsing
 * starts.
 */
package com.drasavik.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.drasavik.ui.ActivityMonitor;
import com.drasavik.ui.ActivityRegistry;
import com.drasavik.ui.Analytics;
import com.drasavik.ui.AppSettings;
import com.drasavik.ui.BaseActivity;
import com.drasavik.ui.DeviceInfo;
import com.drasavik.ui.DownloadCenter;
import com.drasavik.ui.MainApplication;
import com.drasavik.ui.ParseRequest;
import com.drasavik.ui.ParserTask;

public final class ShareActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppSettings.INSTANCE.setDeviceId(DeviceInfo.INSTANCE.getDeviceId());
        AppSettings.INSTANCE.setAppVersion(DeviceInfo.INSTANCE.getAppVersion());
        ActivityMonitor.INSTANCE.track(this);
        Intent intent = getIntent();
        // TextUtils.equals treats null as unequal to a non-null string, so an intent with no
        // action or no type skips straight to finish().
        if (intent != null && TextUtils.equals("android.intent.action.SEND", intent.getAction()) && TextUtils.equals("text/plain", intent.getType())) {
            String stringExtra = intent.getStringExtra("android.intent.extra.TEXT");
            // The flag is false: http and https links are both taken.
            if (!TextUtils.isEmpty(stringExtra) && DownloadCenter.INSTANCE.isSupportedUrl(stringExtra, false)) {
                // findParser can still return null for a URL that passed isSupportedUrl; then
                // nothing is parsed or logged, but the main activity still opens.
                ParserTask parseUrl = DownloadCenter.INSTANCE.findParser(stringExtra);
                if (parseUrl != null) {
                    // The record takes its platform name and icon from the matched parser. The
                    // icon is loaded through the application context, not this short-lived
                    // activity.
                    ParseRequest downloadRecord = new ParseRequest();
                    downloadRecord.setCreateTime(System.currentTimeMillis());
                    downloadRecord.setPlatform(parseUrl.getPlatformName());
                    downloadRecord.setIcon(ContextCompat.getDrawable(MainApplication.Companion.getAppContext(), parseUrl.getIconRes()));
                    downloadRecord.setSourceUrl(stringExtra);
                    DownloadCenter.INSTANCE.startParse(parseUrl, downloadRecord);
                    Analytics.logEvent("url_by_share", null);
                }
            }
            // Reached whether or not parsing started, even for empty text, so the extra may carry
            // an empty or null string.
            Intent intent2 = new Intent();
            String mainActivity = ActivityRegistry.INSTANCE.getMainActivity();
            // The target class name comes from ActivityRegistry at run time.
            intent2.setClassName(this, mainActivity);
            intent2.putExtra("com.drasavik.extra.target_url", stringExtra);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }
        finish();
    }
}
