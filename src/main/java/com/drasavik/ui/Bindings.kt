/*
 * Provides view-binding classes, each of which inflates a layout and looks up its views by id
 * once, in field initialisers. Every root goes through the private inflate helper, which builds it
 * unattached and adds it to the parent only when asked. PlayerBinding nests two bar bindings built
 * over views inside its own root. LayoutDataBinding gives the data-binding subclasses no variables
 * and no binding work, so each of them only tags its root view.
 */
package com.drasavik.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import androidx.viewbinding.ViewBinding
import com.drasavik.player.VideoPlayer
import com.drasavik.player.VideoView
import com.video.downloades.R

// View bindings in the shape the Android build generates: inflate(), getRoot() and one field per
// view with an id.

private fun inflate(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View {
    // With attach false, inflate returns the layout's own root rather than the parent, which is
    // what the casts in the factories below rely on; a non-null parent still supplies layout
    // params.
    val root = inflater.inflate(layout, parent, false)
    if (attachToParent) {
        // Attaching needs a parent: a null parent with attachToParent true throws here.
        parent!!.addView(root)
    }
    return root
}

class SplashBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Every field is looked up from rootView during construction, so the ids must exist in the
     * inflated layout before any binding is built.
     */
    @JvmField val progressBar: ProgressBar = rootView.findViewById(R.id.progress_bar)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = SplashBinding(inflate(inflater, R.layout.splash, null, false))
    }
}

class FeedBackBinding private constructor(private val rootView: RelativeLayout) : ViewBinding {
    @JvmField val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    @JvmField val feedbackText: EditText = rootView.findViewById(R.id.feedback_text)
    @JvmField val feedbackSend: Button = rootView.findViewById(R.id.feedback_send)

    override fun getRoot(): RelativeLayout = rootView

    companion object {
        /**
         * The cast requires the root of feed_back to be a RelativeLayout, or this factory throws
         * ClassCastException.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            FeedBackBinding(inflate(inflater, R.layout.feed_back, null, false) as RelativeLayout)
    }
}

class PrivacyPolicyBinding private constructor(private val rootView: LinearLayout) : ViewBinding {
    @JvmField val toolbar: Toolbar = rootView.findViewById(R.id.toolbar)
    @JvmField val webView: WebView = rootView.findViewById(R.id.web_view)

    override fun getRoot(): LinearLayout = rootView

    companion object {
        /**
         * The root of privacy_policy must be a LinearLayout for this cast to succeed.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            PrivacyPolicyBinding(inflate(inflater, R.layout.privacy_policy, null, false) as LinearLayout)
    }
}

class QuitBinding private constructor(private val rootView: View) : ViewBinding {
    @JvmField val videoDownloaderText: TextView = rootView.findViewById(R.id.video_downloader_text)
    @JvmField val justSupportFacebookText: TextView = rootView.findViewById(R.id.just_support_facebook_text)
    @JvmField val downloadFromWebsiteText: TextView = rootView.findViewById(R.id.download_from_website_text)
    @JvmField val buttonDownloadText: TextView = rootView.findViewById(R.id.button_download_text)
    @JvmField val quitText: TextView = rootView.findViewById(R.id.quit_text)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Only QuitBinding and PlayerBinding take a parent and can attach to it. The other
         * factories always inflate with no parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            QuitBinding(inflate(inflater, R.layout.quit, parent, attachToParent))
    }
}

class ActivityPlayerBinding private constructor(private val rootView: View) : ViewBinding {
    @JvmField val videoView: VideoView = rootView.findViewById(R.id.video_view)
    @JvmField val bottomBar: LinearLayout = rootView.findViewById(R.id.bottom_bar)
    @JvmField val whatsappButton: ImageView = rootView.findViewById(R.id.whatsapp_button)
    @JvmField val sharePathButton: ImageView = rootView.findViewById(R.id.share_path_button)
    @JvmField val deleteButton: ImageView = rootView.findViewById(R.id.delete_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = ActivityPlayerBinding(inflate(inflater, R.layout.activity_player, null, false))
    }
}

/**
 * The constructor is public because PlayerBinding builds this binding over its included top_bar
 * view instead of inflating a layout.
 */
class PlayerTopBarBinding(private val rootView: View) : ViewBinding {
    @JvmField val backButton: ImageView = rootView.findViewById(R.id.back_button)
    @JvmField val titleText: TextView = rootView.findViewById(R.id.title_text)
    @JvmField val rotateButton: ImageView = rootView.findViewById(R.id.rotate_button)
    @JvmField val muteButton: ImageView = rootView.findViewById(R.id.mute_button)

    override fun getRoot(): View = rootView
}

class PlayerBottomBarBinding(private val rootView: View) : ViewBinding {
    @JvmField val playButton: ImageView = rootView.findViewById(R.id.play_button)
    @JvmField val rewindButton: ImageView = rootView.findViewById(R.id.rewind_button)
    @JvmField val forwardButton: ImageView = rootView.findViewById(R.id.forward_button)
    @JvmField val currentTime: TextView = rootView.findViewById(R.id.current_time)
    @JvmField val seekBar: SeekBar = rootView.findViewById(R.id.seek_bar)
    @JvmField val totalTime: TextView = rootView.findViewById(R.id.total_time)
    @JvmField val lockButton: ImageView = rootView.findViewById(R.id.lock_button)
    @JvmField val fullScreenButton: ImageView = rootView.findViewById(R.id.full_screen_button)

    override fun getRoot(): View = rootView
}

class PlayerBinding private constructor(private val rootView: View) : ViewBinding {
    @JvmField val videoPlayer: VideoPlayer = rootView.findViewById(R.id.video_player)
    /**
     * The top_bar and bottom_bar ids must name the bar root views. Each bar binding then searches
     * only inside its own root, so ids such as bottom_bar's buttons resolve within that bar.
     */
    @JvmField val topBar = PlayerTopBarBinding(rootView.findViewById(R.id.top_bar))
    @JvmField val bottomBar = PlayerBottomBarBinding(rootView.findViewById(R.id.bottom_bar))
    @JvmField val unlockButton: ImageView = rootView.findViewById(R.id.unlock_button)
    @JvmField val playerPauseContainer: FrameLayout = rootView.findViewById(R.id.player_pause_container)
    /**
     * After the stub is inflated it removes itself from the hierarchy, but this field still holds
     * the stub rather than the inflated view.
     */
    @JvmField val pauseAdStub: ViewStub = rootView.findViewById(R.id.pause_ad_stub)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            PlayerBinding(inflate(inflater, R.layout.player, parent, attachToParent))
    }
}

/**
 * Data-binding classes of layouts that bind no variables: the binding tags the root and has
 * nothing to execute.
 */
abstract class LayoutDataBinding(component: DataBindingComponent?, root: View) : ViewDataBinding(component, root, 0) {
    /**
     * setRootTag tags the root so that DataBindingUtil.getBinding can find this binding from the
     * view.
     */
    init {
        setRootTag(root)
    }

    /**
     * Returning false reports that no observed field changed, so nothing is scheduled for
     * rebinding.
     */
    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    /**
     * Returning false tells callers that this layout knows no variable with that id.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    /**
     * With no variables there is nothing to write into views, so a pending-bindings run has no
     * effect.
     */
    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings(): Boolean = false
}

/**
 * Each subclass only passes its component and root through to LayoutDataBinding and adds no
 * fields.
 */
class FragmentDownloadingBinding(component: DataBindingComponent?, root: View) : LayoutDataBinding(component, root)

class FragmentDownloadingContainerBinding(component: DataBindingComponent?, root: View) : LayoutDataBinding(component, root)

class FragmentHistory2Binding(component: DataBindingComponent?, root: View) : LayoutDataBinding(component, root)

class FragmentHistoryContainer2Binding(component: DataBindingComponent?, root: View) : LayoutDataBinding(component, root)

class ItemMediaDownload2Binding(component: DataBindingComponent?, root: View) : LayoutDataBinding(component, root)

class ItemParsing2Binding(component: DataBindingComponent?, root: View) : LayoutDataBinding(component, root)

class DialogResourceInjectDrawerBinding(component: DataBindingComponent?, root: View) : LayoutDataBinding(component, root)

class ItemResourceInjectBinding(component: DataBindingComponent?, root: View) : LayoutDataBinding(component, root)
