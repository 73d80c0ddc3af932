/*
 * Resource ids for the screens are gathered here as compile-time constants, each copied from R, so
 * they can be used wherever a constant is required. Several objects split the same kinds of ids by
 * screen, and one id can appear under two names.
 */
package com.drasavik.ui

import com.video.downloades.R

// Holders of resource ids under the names the screens use; each value is the merged R id.

object StringRes {
    /**
     * This is a string resource id, not the URL itself; the text must be read with getString.
     */
    const val privacyPolicyUrl = R.string.privacy_policy_url
    const val feedbackTitle = R.string.feedback_title
    const val feedbackEmpty = R.string.feedback_empty
}

object StringIds {
    /**
     * An id for a string resource, to be resolved through Resources before it is shown.
     */
    const val PRESS_BACK_AGAIN = R.string.press_back_again
}

object TutorialStrings {
    const val shareChooserTitle = R.string.share_chooser_title
}

object ServiceStrings {
    const val toastAdded = R.string.toast_added
    const val toastAddFailed = R.string.toast_add_failed
}

object IdRes {
    const val actionSend = R.id.action_send
}

object MenuRes {
    /**
     * A menu resource id, meant for a MenuInflater.
     */
    const val feedback = R.menu.feedback
}

object AppRes {
    /**
     * Layout resource ids for inflation, not view ids.
     */
    const val activityBurstDialogAd = R.layout.activity_burst_dialog_ad
    const val dialogLoading = R.layout.dialog_loading
}

object LayoutIds {
    const val videoPlayer = R.layout.video_player
    const val progressDialog = R.layout.jz_dialog_progress
}

object SplashLayouts {
    const val splash = R.layout.splash
}

object TutorialLayouts {
    const val drawerSetting = R.layout.drawer_setting
}

object TutorialIds {
    const val menuPrivacy = R.id.menu_privacy
    const val menuShare = R.id.menu_share
    const val menuFeedback = R.id.menu_feedback
    const val headerContainer = R.id.header_container
    const val headerTrigger = R.id.header_trigger
}

object ViewIds {
    /**
     * This is the same id as DOWNLOAD_BUTTON, so a lookup by either name finds the same view.
     */
    const val fab = R.id.fab
    const val lockView = R.id.lock_view
    const val progressDialogBar = R.id.duration_progressbar
    const val progressDialogCurrent = R.id.tv_current
    const val progressDialogTotal = R.id.tv_duration
    const val progressDialogIcon = R.id.duration_image_tip
    const val surfaceContainer = R.id.surface_container
    const val seekProgress = R.id.bottom_seek_progress
    const val ACTION_BUTTON = R.id.action_button
    // The player's floating button is its download button.
    const val DOWNLOAD_BUTTON = R.id.fab
    const val PAUSE_AD_CLOSE = R.id.pause_ad_close
    const val NATIVE_AD = R.id.native_ad
}

object IconRes {
    /**
     * Drawable resource ids, for setImageResource or ContextCompat.getDrawable.
     */
    const val forward = R.drawable.jz_forward_icon
    const val backward = R.drawable.jz_backward_icon
    const val MUTED = R.drawable.ic_muted
    const val UNMUTED = R.drawable.ic_unmuted
    const val PLAY = R.drawable.ic_play
    const val PAUSE = R.drawable.ic_pause
    const val ROTATE_0 = R.drawable.ic_rotate_0
    const val ROTATE_1 = R.drawable.ic_rotate_1
    const val ROTATE_4 = R.drawable.ic_rotate_4
    const val DOWNLOAD = R.drawable.ic_download
    const val SHARE = R.drawable.ic_share
}

object ServiceDrawables {
    /**
     * A drawable resource id used as an icon.
     */
    const val commonIcon = R.drawable.ic_common
}

object ResColors {
    /**
     * A colour resource id; the colour value must be read through Resources or ContextCompat.
     */
    const val webview_background = R.color.webview_background
}
