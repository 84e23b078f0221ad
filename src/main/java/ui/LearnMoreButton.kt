/*
 * A layout holding one centred, single-line white "learn more" label on a rounded, translucent
 * black background. It is built invisible and not clickable, so something else must reveal and
 * enable it. The main-thread check runs before the label view is created.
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

class LearnMoreButton(context: Context, val assert: ThreadAssert) : RelativeLayout(context) {

    init {

        tag = LearnMoreButton::class.java.simpleName

        id = R.id.hyprmx_learn_more_button
        // Hidden and inert until shown; clicks are ignored until isClickable is set again.
        visibility = View.INVISIBLE
        isClickable = false

        assert.runningOnMainThread()
        val textView = TextView(context)
        with(textView) {
            text = context.getString(R.string.hyprmx_learn_more)
            setSingleLine()
            setTextColor(Color.WHITE)
            // The dp value is applied in raw pixels, so the size follows screen density but not
            // the user's font scale.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AdWebViewClient.Converter.dpToPx(15, context).toFloat())
            gravity = Gravity.CENTER
            setPadding(
                    AdWebViewClient.Converter.dpToPx(HORIZONTAL_PADDING, context),
                    AdWebViewClient.Converter.dpToPx(VERTICAL_PADDING, context),
                    AdWebViewClient.Converter.dpToPx(HORIZONTAL_PADDING, context),
                    AdWebViewClient.Converter.dpToPx(VERTICAL_PADDING, context))
            val drawable = GradientDrawable()
            // This radius is in pixels and is not converted from dp, so the corners look smaller
            // on denser screens.
            drawable.cornerRadius = 12.0f
            drawable.setColor(Color.BLACK)
            // Alpha 180 of 255 gives roughly 71% opacity.
            drawable.alpha = 180
            background = drawable
        }
        addView(textView)
    }

    companion object {
        private const val VERTICAL_PADDING = 8
        private const val HORIZONTAL_PADDING = 12
    }
}
