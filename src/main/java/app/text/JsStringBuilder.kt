package app.text

object JsStringBuilder {
    /** Appends [value] and [suffix] to [builder] and returns the text. */
    @JvmStatic
    fun finish(builder: StringBuilder, value: String?, suffix: String): String = builder.append(value).append(suffix).toString()
}
