package app.core

import java.io.Closeable

/**
 * The JS engine: runs scripts, exposes objects to them and reports console errors to its listeners.
 * Extends Closeable so the session resource can be released with close() or try-with-resources.
 */
interface CloseableSession : Closeable {
    val consoleListeners: MutableList<ConsoleListener>
    fun addJavascriptInterface(obj: Any, name: String)
    suspend fun evaluate(javascript: String)
}

/** Told of an uncaught error in the JS engine's console. */
interface ConsoleListener {
    fun onError(error: String)
}

/** Stores the core JS on disk and loads it back. */
interface StorageHelper {
    fun initialize()
    fun loadCoreJs(): String
    fun saveCoreJs(coreJs: String): Boolean
    fun purgeFailedUpgrade(): Boolean
}
