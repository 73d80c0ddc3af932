/*
 * Shows a bottom sheet with a promoted download entry, a close action and a quit action for the
 * host activity. onCreateView inflates the binding, and onActivityCreated wires the listeners
 * after it. On every layout pass, onViewCreated forces the sheet to the expanded state. When
 * SheetConfig supplies a title, the promoted entry and button are restyled with its colours and
 * texts; otherwise the layout keeps its defaults.
 */
package com.drasavik.ui

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.video.downloades.R

class DownloadBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: QuitBinding

    companion object {
    }

    private fun onCloseClicked(view: View) {
        Analytics.logEvent(SheetConfig.closeEventName())
        // Allows dismissal even after the host's state has been saved.
        dismissAllowingStateLoss()
    }

    private fun onDownloadClicked(view: View) {
        // Forwards to buttonDownloadText's listener, which is onCloseClicked.
        binding.buttonDownloadText.performClick()
    }

    private fun expandSheet() {
        // Nothing to expand before the dialog exists.
        val dialog = dialog ?: return
        val view = (dialog as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
        // Relies on the material dialog's design_bottom_sheet container being present.
        val bottomSheetBehavior = BottomSheetBehavior.from(view!!)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun onBackKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        // Consuming the back key stops the dialog from merely dismissing and finishes the whole
        // activity instead.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            requireActivity().finish()
            true
        } else {
            false
        }
    }

    /**
     * Runs after onCreateView, so binding is initialised here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        binding.buttonDownloadText.setOnClickListener { view ->
            onCloseClicked(view)
        }
        binding.videoDownloaderText.setOnClickListener { view ->
            onDownloadClicked(view)
        }
        dialog?.setOnKeyListener { dialog, keyCode, event ->
            onBackKey(dialog, keyCode, event)
        }
        binding.quitText.setOnClickListener {
            requireActivity().finish()
        }

        val config = SheetConfig
        val name = config.title()

        // Without a configured title the layout keeps its default look
        if (TextUtils.isEmpty(name)) {
            return
        }

        // Color.parseColor throws IllegalArgumentException on a malformed colour string, so the
        // colours must be valid whenever a title is configured.
        val colors = intArrayOf(
            Color.parseColor(config.startColor()),
            Color.parseColor(config.endColor()),
        )
        val gradientDrawable = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            colors,
        )
        binding.videoDownloaderText.background = gradientDrawable
        binding.videoDownloaderText.text = name
        binding.justSupportFacebookText.text = config.subtitle1()
        binding.downloadFromWebsiteText.text = config.subtitle2()
        binding.buttonDownloadText.text = getString(R.string.download) + " " + name
        binding.buttonDownloadText.setTextColor(Color.parseColor(config.textColor()))
        // The cast requires the button's layout background to be a GradientDrawable; it gains a 1
        // dp stroke in the text colour.
        val background = binding.buttonDownloadText.background as GradientDrawable
        background.setStroke(DpUtil.dp(1f), Color.parseColor(config.textColor()))
        binding.buttonDownloadText.background = background
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = QuitBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is never removed, so expandSheet runs on every global layout pass.
        view.viewTreeObserver.addOnGlobalLayoutListener {
            expandSheet()
        }
    }
}
