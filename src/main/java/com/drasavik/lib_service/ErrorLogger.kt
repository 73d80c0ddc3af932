package com.drasavik.lib_service

import com.google.firebase.crashlytics.FirebaseCrashlytics

// Helper to log errors to Crashlytics
internal object ErrorLogger {
    /**
     * Recorded as a non-fatal exception, so the app keeps running.
     */
    fun logError(throwable: Throwable) {
        // 使用 Firebase Crashlytics 上报非致命异常
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }
}
