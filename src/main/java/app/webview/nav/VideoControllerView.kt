/*
 * Shows a rounded, semi-transparent black bar holding a close button, a logo and a countdown text,
 * placed in left, centre and right slots by RelativeLayout rules. The constructor fills the slots
 * according to closeOnLeft. setCloseButtonVisible later moves the views between slots: a visible
 * close button goes left with the logo in the centre, and a hidden one leaves the logo on the
 * left. timeFormat prints mm:ss in GMT for the countdown. buildLayoutParams in the companion sizes
 * the bar and places it at the bottom centre of its parent.
 */
package app.webview.nav

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.activity.tasks.AdWebViewClient.PageEventListener
import com.hyprmx.android.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import ui.CloseButton

@TargetApi(16)
class VideoControllerView(context: Context, closeOnLeft: Boolean) : RelativeLayout(context) {
    val closeButton: CloseButton
    val countdownView: TextView
    /**
     * Using GMT keeps a local time-zone offset out of elapsed times; for example, 65000 ms formats
     * as 01:05. Only minutes and seconds are printed, so 3600000 ms shows as 00:00.
     */
    val timeFormat = SimpleDateFormat("mm:ss", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("GMT")
    }
    val logoView: ImageView

    init {
        id = R.id.hyprmx_video_controller_root_view
        tag = "d"
        layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The corner radius is 12 raw pixels with no dp conversion; an alpha of 180 out of 255
        // lets the content behind show through.
        background = GradientDrawable().apply {
            cornerRadius = 12f
            setColor(Color.BLACK)
            alpha = 180
        }
        closeButton = CloseButton(context)
        logoView = ImageView(context).apply {
            setImageResource(R.drawable.hyprmx_video_logo)
            id = R.id.hyprmx_video_controller_logo_imageview
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            adjustViewBounds = true
        }
        countdownView = TextView(context).apply {
            id = R.id.hyprmx_video_controller_countdown_view
            text = context.getString(R.string.hyprmx_count_down_default)
            setSingleLine()
            setTextColor(Color.WHITE)
            // Text size is given in pixels after converting 15 dp, so it follows screen density
            // but ignores the user's font scale.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                PageEventListener.Defaults.dpToPx(15, context).toFloat()
            )
        }
        // When closeOnLeft is false the close button takes the centre slot and is set INVISIBLE,
        // so it keeps its space but cannot be seen.
        if (closeOnLeft) {
            addView(closeButton, getLayoutParamsForLeftHorizontal())
            addView(logoView, getLayoutParamsForMiddleHorizontal())
            addView(countdownView, getLayoutParamsForRightHorizontal())
        } else {
            addView(logoView, getLayoutParamsForLeftHorizontal())
            addView(closeButton, getLayoutParamsForMiddleHorizontal())
            addView(countdownView, getLayoutParamsForRightHorizontal())
            closeButton.visibility = View.INVISIBLE
        }
    }

    /**
     * Left slot: 12 dp from the parent's left edge and 8 dp above and below, centred vertically.
     */
    private fun getLayoutParamsForLeftHorizontal(): ViewGroup.LayoutParams {
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        params.setMargins(
            PageEventListener.Defaults.dpToPx(12, context),
            PageEventListener.Defaults.dpToPx(8, context),
            0,
            PageEventListener.Defaults.dpToPx(8, context)
        )
        return params
    }

    /**
     * Centre slot: centred on both axes with 8 dp above and below and no side margins.
     */
    private fun getLayoutParamsForMiddleHorizontal(): ViewGroup.LayoutParams {
        return RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            setMargins(
                0,
                PageEventListener.Defaults.dpToPx(8, context),
                0,
                PageEventListener.Defaults.dpToPx(8, context)
            )
        }
    }

    /**
     * Right slot: mirrors the left slot with a 12 dp right margin.
     */
    private fun getLayoutParamsForRightHorizontal(): RelativeLayout.LayoutParams {
        return RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.CENTER_VERTICAL)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            setMargins(
                0,
                PageEventListener.Defaults.dpToPx(8, context),
                PageEventListener.Defaults.dpToPx(12, context),
                PageEventListener.Defaults.dpToPx(8, context)
            )
        }
    }

    /**
     * Each call creates new params objects and assigns them again, so the slots can be swapped any
     * number of times. Hiding uses INVISIBLE rather than GONE.
     */
    fun setCloseButtonVisible(visible: Boolean) {
        if (visible) {
            logoView.layoutParams = getLayoutParamsForMiddleHorizontal()
            countdownView.layoutParams = getLayoutParamsForRightHorizontal()
            closeButton.visibility = View.VISIBLE
            closeButton.layoutParams = getLayoutParamsForLeftHorizontal()
            return
        }
        closeButton.visibility = View.INVISIBLE
        logoView.layoutParams = getLayoutParamsForLeftHorizontal()
        countdownView.layoutParams = getLayoutParamsForRightHorizontal()
    }

    /**
     * Wraps the Kotlin function in a View.OnClickListener; each call replaces the close button's
     * previous listener.
     */
    fun setCloseButtonOnClickListener(listener: (View) -> Unit) {
        closeButton.setOnClickListener(CloseClickListener(listener))
    }

    private class CloseClickListener(private val listener: (View) -> Unit) : View.OnClickListener {
        override fun onClick(view: View) = listener(view)
    }

    companion object {
        /**
         * Narrow screens get full width with the converted 34 side margins. Wider screens get a
         * fixed, centred width with no side margins and a bottom margin converted from 35 instead
         * of 34. The test is displayWidth > 2m + w, where m is the converted side margin and w the
         * converted 270. For example, at density 1 any screen wider than 338 px takes the fixed width.
         */
        fun buildLayoutParams(context: Context): RelativeLayout.LayoutParams {
            var leftMargin = PageEventListener.Defaults.dpToPx(34, context)
            var rightMargin = PageEventListener.Defaults.dpToPx(34, context)
            var bottomMargin = PageEventListener.Defaults.dpToPx(34, context)
            // This is the full display width, not the parent's width, so the test ignores any
            // insets or padding in the parent.
            val displayWidth = context.resources.displayMetrics.widthPixels
            val width: Int

            // Fixed width without side margins when the screen is wide enough, else full width
            if (displayWidth > leftMargin + PageEventListener.Defaults.dpToPx(270, context) + rightMargin) {
                bottomMargin = PageEventListener.Defaults.dpToPx(35, context)
                width = PageEventListener.Defaults.dpToPx(270, context)
                leftMargin = 0
                rightMargin = 0
            } else {
                width = RelativeLayout.LayoutParams.MATCH_PARENT
            }

            // In both branches the bar is centred horizontally and pinned to the parent's bottom;
            // only the width and the margins differ.
            return RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                setMargins(leftMargin, 0, rightMargin, bottomMargin)
            }
        }
    }
}
