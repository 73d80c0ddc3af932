/*
 * Settings drawer fragment whose layout root is a NavigationView, which onActivityCreated casts
 * directly. Once the activity exists, it inflates extra header content and wires a header tap to a
 * five-tap developer-mode detector. It also drops the privacy item once privacy is accepted and
 * installs the item listener. Each menu selection shows the privacy dialog, shares the store link
 * or opens feedback, and then posts DrawerCloseEvent(true).
 */
package com.drasavik.lib_tutorial.ui

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.google.android.material.navigation.NavigationView
import com.drasavik.ui.BaseFragment
import com.drasavik.ui.DeveloperMode
import com.drasavik.ui.DrawerCloseEvent
import com.drasavik.ui.EventPoster
import com.drasavik.ui.HeaderInflater
import com.drasavik.ui.PrivacyHelper
import com.drasavik.ui.TutorialIds
import com.drasavik.ui.TutorialLayouts
import com.drasavik.ui.TutorialStrings
import com.drasavik.lib_base.activity.FeedBackActivity

class DrawerSettingFragment : BaseFragment() {

    /**
     * Sliding window of the last five header-tap uptimes, oldest first; it starts as zeros and is
     * new for each fragment instance.
     */
    private val clickTimes: LongArray by lazy { LongArray(5) }

    // Five taps within one second switch on developer mode
    private fun checkDeveloperMode() {
        // Shift left to drop the oldest time, then store the newest at the end. Example: taps at
        // 5000, 5200, 5400, 5600 and 5800 ms give 5800 - 5000 = 800 <= 1000, so developer mode is
        // enabled; each further tap inside that one-second window enables it and shows the toast
        // again.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.size - 1)
        clickTimes[clickTimes.size - 1] = SystemClock.uptimeMillis()
        if (clickTimes[clickTimes.size - 1] - clickTimes[0] <= 1000) {
            DeveloperMode.enable()
            Toast.makeText(requireActivity(), "开发者模式", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onHeaderClick(view: View) {
        checkDeveloperMode()
    }

    private fun onDrawerItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // The cast requires the host activity to be an AppCompatActivity.
            TutorialIds.menuPrivacy -> PrivacyHelper.showDialog(
                activity as AppCompatActivity,
                true
            )

            TutorialIds.menuShare -> {
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    // Shares the Play Store page for this app's own package name.
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=${requireActivity().packageName}"
                    )
                    type = "text/plain"
                }
                startActivity(Intent.createChooser(shareIntent, getString(TutorialStrings.shareChooserTitle)))
            }

            TutorialIds.menuFeedback ->
                startActivity(Intent(activity, FeedBackActivity::class.java))

        }
        // Runs for every item, including ids no branch matches, and returning true marks the item
        // as handled.
        EventPoster.post(DrawerCloseEvent(true))
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val nav = (requireView() as NavigationView)
        val headerLayout = nav.getHeaderView(0)

        val container = headerLayout.findViewById<View>(TutorialIds.headerContainer) as ViewGroup

        val li = getLayoutInflater()
        HeaderInflater.inflateInto(li, container)


        val headerContent = headerLayout.findViewById<View>(TutorialIds.headerTrigger) as View
        headerContent.setOnClickListener(this::onHeaderClick)


        // Remove policy item if privacy accepted
        val activity: FragmentActivity = requireActivity()
        if (PrivacyHelper.isPrivacyAccepted(activity)) {
            val menu = (requireView() as NavigationView).menu
            menu.removeItem(TutorialIds.menuPrivacy)
        }

        val view = (requireView() as NavigationView)
        view.setNavigationItemSelectedListener(this::onDrawerItemSelected)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(TutorialLayouts.drawerSetting, container, false)
    }
}
