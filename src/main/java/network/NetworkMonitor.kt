package network

/**
 * Tells its listeners when the network connection comes and goes.
 */
interface NetworkMonitor {
    fun addListener(listener: NetworkListener)
    fun removeListener(listener: NetworkListener)
}
