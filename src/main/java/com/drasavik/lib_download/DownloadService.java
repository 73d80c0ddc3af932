/*
 * Started, non-bindable service that hands each non-null start request to
 * DownloadTaskManager.start. It keeps the most recent start id and reports it when destroyed. It
 * logs a null start intent and does nothing else with it. Binding always throws.
 */
package com.drasavik.lib_download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kotlin.jvm.internal.DefaultConstructorMarker;
import com.drasavik.ui.DownloadTaskManager;
import com.drasavik.ui.Logger;
import com.drasavik.ui.ServiceEventReporter;

public final class DownloadService extends Service {

	public static final Companion Companion = new Companion(null);
	/**
	 * Written only in onStartCommand and read in onDestroy; it stays 0 if the service is destroyed
	 * before any start.
	 */
	private int lastStartId;


	@Override
	public void onCreate() {
		super.onCreate();
		Logger.INSTANCE.log("Service onCreate");
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		ServiceEventReporter.INSTANCE.report("Service onDestroy", this.lastStartId);
	}


	@Override
	public int onStartCommand(android.content.Intent i, int flags, int startId) {
		this.lastStartId = startId;
		if (i == null) {
			Logger.INSTANCE.log("DownloadService2 intent == null");
		}

		if (i != null) {
			DownloadTaskManager.INSTANCE.start();
		}
		// START_NOT_STICKY tells the system not to recreate the service after its process is
		// killed unless new start requests are pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(android.content.Intent i) {
		throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
	}

	public static final class Companion {

		private Companion() {
		}

		public Companion(DefaultConstructorMarker defaultConstructorMarker) {
			this();
		}
	}
}
