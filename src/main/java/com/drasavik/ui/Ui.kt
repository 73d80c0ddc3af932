package com.drasavik.ui

import android.content.Intent
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.drasavik.lib_base.activity.PrivacyPolicyActivity
import com.video.downloades.R

/** The privacy consent: a dialog that records acceptance and links to the policy screen. */
object PrivacyHelper {
    private const val KEY_ACCEPTED = "com.drasavik.sp.key.privacy_accepted"

    fun showDialog(activity: AppCompatActivity, cancelable: Boolean) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_title)
            .setMessage(R.string.privacy_message)
            .setCancelable(cancelable)
            .setPositiveButton(R.string.privacy_accept) { _, _ ->
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEY_ACCEPTED, true).apply()
            }
            .setNeutralButton(R.string.privacy_read) { _, _ ->
                activity.startActivity(Intent(activity, PrivacyPolicyActivity::class.java))
            }
            .show()
    }

    fun isPrivacyAccepted(activity: FragmentActivity): Boolean =
        PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(KEY_ACCEPTED, false)
}

/** Fills the drawer header with the app's logo and name. */
object HeaderInflater {
    fun inflateInto(inflater: LayoutInflater, container: ViewGroup) {
        container.removeAllViews()
        inflater.inflate(R.layout.drawer_header_content, container, true)
    }
}

/** Shows a page's loading progress in [bar] and fades the bar out when loading ends. */
class LoginChromeClient(private val bar: ProgressBar?, private val animDuration: Int) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        val bar = bar ?: return
        bar.progress = newProgress
        if (newProgress >= 100) {
            bar.animate().alpha(0f).setDuration(animDuration.toLong()).withEndAction { bar.visibility = View.GONE }.start()
        } else {
            bar.animate().cancel()
            bar.alpha = 1f
            bar.visibility = View.VISIBLE
        }
    }
}

/** Ends the Instagram login once it has redirected: the WebView's cookies keep the session. */
class LoginRedirectTask(private val dialog: InstagramLoginDialog) : Runnable {
    override fun run() {
        dialog.dismissAllowingStateLoss()
    }
}
