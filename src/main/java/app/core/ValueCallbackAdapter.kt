/*
 * Adapts a Kotlin lambda to WebView's ValueCallback, passing each received value on unchanged.
 */
package app.core

import android.webkit.ValueCallback

internal class ValueCallbackAdapter(
    private val callback: (Any?) -> Unit
) : ValueCallback<Any?> {
    override fun onReceiveValue(value: Any?) {
        callback(value)
    }
}
