package app.utility

import android.content.Context
import java.net.URLEncoder

object Utils {
    object Converter {
        /** Pixels to density-independent pixels. */
        fun convert(px: Int, context: Context): Int =
            Math.round(px / context.resources.displayMetrics.density)

        /** URL-encodes a value for a form body. */
        fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
    }
}
