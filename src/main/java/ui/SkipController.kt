/*
 * A skip countdown label whose visibility depends on timing state that callers keep in elapsedTime
 * and currentTime. The setVisibility override forces the view visible near skipOffset once
 * elapsedTime reaches 1000, while setVisibilityDirect skips that rule. A click resets elapsedTime,
 * and attaching a listener leaves the view unclickable.
 */
package ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.activity.tasks.AdWebViewClient
import com.hyprmx.android.R
import com.hyprmx.android.sdk.assert_.ThreadAssert
import java.text.SimpleDateFormat
import java.util.Locale

class SkipController(context: Context, private val skipOffset: Int, private val assert: ThreadAssert) : RelativeLayout(context) {

    var elapsedTime: Int = 0
    var skipOffsetReached: Boolean = false
    var alreadyHiddenAfterThreeSeconds = false
    private val countDownView: TextView

    private val secondsFormat = SimpleDateFormat("ss", Locale.US)

    lateinit var skipControllerListener: SkipControllerListener
    var visibleWhenSkipOffsetReached = false
    var currentTime: Int = 0

    interface SkipControllerListener

    init {

        tag = SkipController::class.java.simpleName

        id = R.id.hyprmx_skip_controller
        // This goes through the override while elapsedTime is still 0, so the requested INVISIBLE
        // is applied.
        visibility = View.INVISIBLE
        isClickable = false

        assert.runningOnMainThread()

        val textView = TextView(context)
        with(textView) {
            tag = SkipController::class.java.simpleName
            // The starting text always uses 30, whatever skipOffset is.
            text = context.getString(R.string.hyprmx_skip_in, 30)
            setSingleLine()
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AdWebViewClient.Converter.dpToPx(15, context).toFloat())
            setWidth(AdWebViewClient.Converter.dpToPx(80, context))
            gravity = Gravity.CENTER
            val paddingVertical = AdWebViewClient.Converter.dpToPx(VERTICAL_PADDING, context)
            setPadding(
                    0,
                    paddingVertical,
                    0,
                    paddingVertical)
            val drawable = GradientDrawable()
            drawable.cornerRadius = 12.0f
            drawable.setColor(Color.BLACK)
            drawable.alpha = 180
            background = drawable
        }

        countDownView = textView
        addView(countDownView)

    }

    /**
     * Applies the given visibility unconditionally, bypassing the override below.
     */
    fun setVisibilityDirect(visibility: Int) {
        super.setVisibility(visibility)
    }

    /**
     * Resetting to 0 means the forced-visible rule cannot apply again until elapsedTime reaches
     * 1000 once more.
     */
    override fun performClick(): Boolean {
        elapsedTime = 0
        return super.performClick()
    }

    /**
     * The platform makes a view clickable when a listener is set; clearing the flag afterwards
     * keeps it unclickable until it is enabled separately.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        isClickable = false
    }

    // Stays visible near the skip offset once at least a second has elapsed.
    override fun setVisibility(visibility: Int) {
        super.setVisibility(when {
            // With skipOffset 5000 and currentTime 4500, the difference is -500, which is in
            // range, so with elapsedTime 1200 the view shows even if GONE was requested. A
            // currentTime of 8000 gives 3000, which is out of range.
            currentTime - skipOffset in -999..2999 && elapsedTime >= 1000 -> View.VISIBLE
            else -> visibility
        })
    }

    companion object {
        private const val VERTICAL_PADDING = 8
    }
}
