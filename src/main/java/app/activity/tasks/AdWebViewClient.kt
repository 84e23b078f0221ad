package app.activity.tasks

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.TypedValue
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.webkit.WebViewClient
import org.json.JSONObject

/** The web view client of the ad screens: it hands each page event to its [listener]. */
open class AdWebViewClient : WebViewClient() {

    var listener: PageEventListener? = null

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        listener?.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView, url: String) {
        listener?.onPageFinished(url)
    }

    /** Main-frame errors; the newer form of this callback calls this one for them. */
    @Deprecated("Deprecated in Java")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        listener?.onReceivedError(view, errorCode, description, failingUrl)
    }

    /** The newer form of this callback calls this one. */
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        listener?.shouldOverrideUrlLoading(view, url) ?: false

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        listener?.onRenderFailed(view)
        return true
    }

    /** What a screen does with its web view's page events. */
    interface PageEventListener {
        fun onPageFinished(url: String)
        fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String)
        fun onPageStarted(view: WebView, url: String, favicon: Bitmap?)
        fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
        fun onRenderFailed(view: WebView) {}

        object Defaults {
            /** [dp] in pixels. */
            @JvmStatic
            fun dpToPx(dp: Int, context: Context): Int = Converter.dpToPx(dp, context)

            /**
             * A URL that is not a web page (http, https, about, data, javascript) is handed to the
             * app that opens it; true when that was done.
             */
            @JvmStatic
            fun handlePageStarted(context: Context, url: String): Boolean {
                val scheme = Uri.parse(url).scheme?.lowercase() ?: return false
                if (scheme in WEB_SCHEMES) return false
                return try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    true
                } catch (e: ActivityNotFoundException) {
                    false
                }
            }

            /** Web pages load in the web view; any other URL is opened outside it. */
            @JvmStatic
            fun shouldOverrideUrlLoading(listener: PageEventListener, view: WebView, url: String): Boolean = handlePageStarted(view.context, url)

            private val WEB_SCHEMES = setOf("http", "https", "about", "data", "javascript")
        }
    }

    object Converter {
        @JvmStatic
        fun dpToPx(dp: Int, context: Context): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

        /** A colour given as "RRGGBB" or "#RRGGBB" (or with alpha). */
        @JvmStatic
        fun colorOf(color: String): Int = Color.parseColor(if (color.startsWith("#")) color else "#$color")
    }

    object JsonFields {
        /** The value at [key] as text, or null when it is missing or null. */
        @JvmStatic
        fun getString(json: JSONObject, key: String): String? = if (json.isNull(key)) null else json.get(key).toString()
    }
}
