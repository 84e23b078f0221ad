/*
 * Receives a call each time network connectivity is gained or lost.
 */
package network

interface NetworkListener {
    fun onConnectivityChanged(isConnected: Boolean)
}
