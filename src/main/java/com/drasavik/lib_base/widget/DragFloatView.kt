/*
 * An image view that the user drags around inside its parent. On release it slides to the nearer
 * left or right edge unless it already sits on one. ACTION_DOWN records the raw touch point and
 * caches the parent's size. ACTION_MOVE shifts x and y by the raw deltas, clamped to those cached
 * bounds. ACTION_UP measures the whole gesture to tell a tap from a drag. The dragging flag and
 * the cached parent size are shared by onTouchEvent, snapToEdge and isAtEdge, so every gesture
 * relies on its DOWN event having filled them first.
 */
package com.drasavik.lib_base.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import com.drasavik.ui.DpUtil
import kotlin.math.sqrt

class DragFloatView : AppCompatImageView {
    /**
     * Raw point of the last applied move step, so each MOVE adds only the distance since the
     * previous one.
     */
    private var lastRawX = 0
    private var lastRawY = 0
    private var parentHeight = 0
    private var parentWidth = 0
    private var parentView: ViewGroup? = null
    /**
     * When run, sets this view's alpha to 0.3.
     */
    var runnable: Runnable = Runnable { dimView(this@DragFloatView) }
    private var dragging = false
    /**
     * Raw point of ACTION_DOWN, kept so ACTION_UP can measure the total travel of the gesture.
     */
    private var downRawX = 0
    private var downRawY = 0

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val rawX = event.rawX.toInt()
        val rawY = event.rawY.toInt()
        val action = event.action and MotionEvent.ACTION_MASK
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                dragging = false
                // Stops ancestors from stealing the following MOVE events, for example a scrolling
                // container.
                parent.requestDisallowInterceptTouchEvent(true)
                lastRawX = rawX
                lastRawY = rawY
                downRawX = rawX
                downRawY = rawY
                parent?.let {
                    parentView = it as ViewGroup
                    parentHeight = parentView!!.height
                    parentWidth = parentView!!.width
                }
            }
            // The sizes are ints, so this test passes only when the parent reported zero, for
            // example before layout, and the view is then not moved.
            MotionEvent.ACTION_MOVE -> if (parentHeight <= 0.2 || parentWidth <= 0.2) {
                dragging = false
            } else {
                dragging = true
                val deltaX = rawX - lastRawX
                val deltaY = rawY - lastRawY
                // The deltas are whole pixels, so the length is 0 only when both deltas are 0.
                val len = sqrt((deltaX * deltaX).toDouble() + deltaY.toDouble() * deltaY).toInt()

                if (len == 0) {
                    dragging = false
                } else {
                    // Keep the view inside the parent's bounds
                    var newLeft = x + deltaX
                    var newTop = y + deltaY
                    if (newLeft < 0) {
                        newLeft = 0f
                    } else if (newLeft > (parentWidth - width).toFloat()) {
                        newLeft = (parentWidth - width).toFloat()
                    }
                    if (newTop < 0) {
                        newTop = 0f
                    } else if (newTop + height > parentHeight) {
                        newTop = (parentHeight - height).toFloat()
                    }
                    x = newLeft
                    y = newTop
                    lastRawX = rawX
                    lastRawY = rawY
                }
            }
            MotionEvent.ACTION_UP -> {
                val deltaX = rawX - downRawX
                val deltaY = rawY - downRawY
                val len = sqrt((deltaX * deltaX).toDouble() + deltaY.toDouble() * deltaY).toInt()
                // A short movement counts as a tap, not a drag
                if (len < DpUtil.dpToPx(24f)) {
                    dragging = false
                }

                if (!isAtEdge) {
                    snapToEdge(rawX)
                } else {
                    onDragFinished()
                }
            }
        }
        // Returns true unless the view rests on an edge and the base handler does not consume the
        // event.
        return if (isAtEdge && !super.onTouchEvent(event)) false else true
    }

    private fun onDragFinished() {}

    // Animates the view to the nearer horizontal edge of the parent
    private fun snapToEdge(rawX: Int) {
        // The release point picks the side: with a parent 1080 wide, a rawX of 540 or more goes
        // right.
        if (rawX >= parentWidth / 2) {
            animate().setInterpolator(DecelerateInterpolator())
                .setDuration(200)
                .xBy((parentWidth - width - x))
                .start()
            onDragFinished()
        } else {
            val animatorX = ObjectAnimator.ofFloat(this, "x", x, 0f)
            animatorX.interpolator = DecelerateInterpolator()
            animatorX.duration = 200
            animatorX.start()
            onDragFinished()
        }
    }

    private fun dimView(view: View) {
        view.alpha = 0.3f
    }

    private val isAtEdge: Boolean
        private get() {
            // Exact float comparison, so x must equal 0 or parentWidth - width precisely.
            return !dragging && (x == 0f || x == parentWidth.toFloat() - width)
        }
}
