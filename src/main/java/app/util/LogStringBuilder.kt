package app.util

object LogStringBuilder {
    /** A builder that starts with [prefix]. */
    @JvmStatic
    fun a(prefix: String): StringBuilder = StringBuilder(prefix)
}
