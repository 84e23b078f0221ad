/*
 * Holds the completion URL, viewing id, timing limits and target URLs.
 */
package app.ad.config

class CompletionConfig(
    val completionUrl: String,
    val viewingId: String,
    val visitLength: Int,
    val maxPageLoadWaitSeconds: Int,
    val urls: List<SeltaNexUrl>
) {
    companion object

}
