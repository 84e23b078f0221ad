/*
 * Builds a white screen in code with the no-ad message centred and a close button at the top
 * right, taking the text, colour and size from the presenter's UI components. The components come
 * from the shared AdState when the screen is created. If that presenter is missing or of another
 * type, the screen finishes before any view is built. The close button and back both go through
 * dismiss, which reports the dismissal to the result listener and then finishes.
 */
package com.hyprmx.android.sdk.activity

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.activity.tasks.AdState
import app.activity.tasks.AdWebViewClient
import app.listeners.ActivityResultComponents
import ui.CloseButton

/** Shows that no ad is available for the user's answers; close or back dismisses it. */
class HyprMXNoOffersActivity : Activity() {
    /**
     * Set in onCreate and cleared by the first dismiss, so a second close or back only finishes
     * and sends no second dismissal.
     */
    private var components: ActivityResultComponents? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val components = AdState.presenter as? ActivityResultComponents
        if (components == null) {
            finish()
            return
        }
        this.components = components
        val message = components.uiComponents.noAd
        val layout = RelativeLayout(this)
        layout.setBackgroundColor(Color.WHITE)
        // 24 dp, converted to pixels for this screen's density, used as padding on all four sides
        // of the message.
        val padding = AdWebViewClient.Converter.dpToPx(24, this)
        val text = TextView(this).apply {
            text = message.title
            setTextColor(AdWebViewClient.Converter.colorOf(message.titleColor))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, message.titleSize.toFloat())
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
        }
        layout.addView(text, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.CENTER_IN_PARENT)
        })
        val close = CloseButton(this, true)
        close.setOnClickListener { dismiss() }
        layout.addView(close, RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        })
        setContentView(layout)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        dismiss()
    }

    private fun dismiss() {
        // The listener gets false, and the reference is dropped before finish.
        components?.activityResultListener?.onAdDismissed(false)
        components = null
        finish()
    }
}
