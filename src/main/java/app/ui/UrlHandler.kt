/*
 * Is told of a link the user clicked, by its URL.
 */
package app.ui

interface UrlHandler {
    fun onLinkedClicked(url: String)
}
