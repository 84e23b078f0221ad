/*
 * Sends network availability and loss to a set of listeners, with this object registered with
 * ConnectivityManager only while the set is non-empty.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.util.HashSet

internal class NetworkCallbackMonitor(private val context: Context) : ConnectivityManager.NetworkCallback(), NetworkMonitor {

    private val listeners: MutableSet<NetworkListener> = HashSet()

    override fun removeListener(listener: NetworkListener) {
        // Unregisters only when this removal empties the set; removing a listener that isn't held
        // does nothing.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            try {
                // An IllegalStateException here is logged at debug level and not rethrown, and the
                // set stays empty either way.
                connectivityManager.unregisterNetworkCallback(this)
            } catch (e: IllegalStateException) {
                HyprMXLog.d("Exception caught de-registering the network monitor")
            }
        }
    }

    override fun addListener(listener: NetworkListener) {
        // Registers when the set goes from empty to one listener; adding a listener it holds
        // registers nothing again.
        if (listeners.add(listener) && listeners.size == 1) {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A request built with no added settings matches every network that meets the
            // builder's defaults, and callbacks arrive for each one; with two such networks up,
            // losing one reports false though the other remains.
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), this)
        }
    }

    /**
     * Each listener gets true here and false in onLost, once per matching network event.
     */
    override fun onAvailable(network: Network) {
        listeners.forEach {
            it.onConnectivityChanged(true)
        }
    }

    override fun onLost(network: Network?) {
        listeners.forEach {
            it.onConnectivityChanged(false)
        }
    }
}
