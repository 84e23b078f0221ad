/*
 * Handles taps on linked text in a TextView. On press it selects the clickable span under the
 * finger, and on release it passes the URL to urlHandler if that span is a URLSpan. Touches that
 * land on a span are consumed. Other touches clear the selection and go on to LinkMovementMethod.
 */
package app.ui

import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView

/**
 * This class will only capture url - based links (i.e. ClickableSpans backed by URLSpan instances).
 */
class UrlLinkMovementMethod(
    private val urlHandler: UrlHandler
) : LinkMovementMethod() {

    override fun onTouchEvent(
        widget: TextView,
        buffer: Spannable,
        event: MotionEvent
    ): Boolean {
        val action = event.action

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            var x = event.x.toInt()
            var y = event.y.toInt()

            // Touch coordinates are turned into layout coordinates by removing padding and adding
            // scroll; for example x=50 with left padding 10 and scrollX 20 gives 60.
            x -= widget.totalPaddingLeft
            y -= widget.totalPaddingTop

            x += widget.scrollX
            y += widget.scrollY

            val layout = widget.layout
            val line = layout.getLineForVertical(y)
            val off = layout.getOffsetForHorizontal(line, x.toFloat())

            // A zero-width range returns the spans covering that offset, and only the first one
            // found is used.
            val link = buffer.getSpans(off, off, ClickableSpan::class.java)

            if (link.isNotEmpty()) {
                if (action == MotionEvent.ACTION_UP) {
                    // A ClickableSpan that is not a URLSpan is still consumed on release but is
                    // never invoked.
                    if (link[0] is URLSpan) {
                        urlHandler.onLinkedClicked((link[0] as URLSpan).url)
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(
                        buffer,
                        buffer.getSpanStart(link[0]),
                        buffer.getSpanEnd(link[0])
                    )
                }
                return true
            } else {
                // A press or release outside any span drops a selection left over from an earlier
                // press.
                Selection.removeSelection(buffer)
            }
        }

        return super.onTouchEvent(widget, buffer, event)
    }
}
