/*
 * Accepts start requests carrying a target URL and queues one ParseUrlTask per request, which
 * stops the service for that start id when it finishes.
 */
package com.drasavik.lib_parser.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drasavik.ui.ThreadUtils;

public final class CoreParseUrlService extends Service {
    private final void startParsing(String url, int startId) {
        ThreadUtils.INSTANCE.execute(new ParseUrlTask(url, this, startId));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String stringExtra;
        if (intent != null && (stringExtra = intent.getStringExtra("com.drasavik.extra.target_url")) != null) {
            startParsing(stringExtra, startId);
        }
        // Without a URL extra nothing is queued; a killed service is not restarted unless new
        // start requests arrive.
        return Service.START_NOT_STICKY;
    }
}
