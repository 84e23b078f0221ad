/*
 * An image view that shows the close drawable centred inside 8 dp of padding on every side, with a
 * fixed view id and tag. When asked, it also draws a translucent dark-grey oval behind the icon.
 */
package ui

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import app.activity.tasks.AdWebViewClient
import com.hyprmx.android.R

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class CloseButton(context: Context, showBackground: Boolean = false) : AppCompatImageView(context, null) {

    init {

        id = R.id.hyprmx_video_controller_close_button
        tag = CloseButton::class.java.simpleName
        val convertedPadding = AdWebViewClient.Converter.dpToPx(PADDING_DP, context)
        setPadding(convertedPadding, convertedPadding, convertedPadding, convertedPadding)
        scaleType = ImageView.ScaleType.CENTER_INSIDE
        adjustViewBounds = true
        setImageResource(R.drawable.hyprmx_close_button)

        if (showBackground) {
            val drawable = GradientDrawable()
            drawable.shape = GradientDrawable.OVAL
            drawable.setColor(Color.DKGRAY)
            // 180 out of 255 makes the oval about 71% opaque.
            drawable.alpha = 180
            background = drawable
        }
    }

    companion object {
        private const val PADDING_DP = 8
    }
}
