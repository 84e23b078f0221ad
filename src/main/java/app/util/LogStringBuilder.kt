package app.util

object LogStringBuilder {
    /** A builder that starts with [prefix]. */
    @JvmStatic
    fun start(prefix: String): StringBuilder = StringBuilder(prefix)
}
