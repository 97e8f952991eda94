/*
 * Tracks the device's default network and publishes its kind through two state flows. Both flows
 * start from the active network's capabilities. A default-network callback, registered at
 * construction, then overwrites them through update on each capability change or loss. online is
 * derived from the same value that is written to connection.
 */
package media.respawn.app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import media.respawn.shared.offline.NetworkConnection

class NetworkMonitor(context: Context) {
    private val connectivity: ConnectivityManager = context.getSystemService(ConnectivityManager::class.java)!!

    /**
     * A missing active network or missing capabilities yields None.
     */
    private val initial = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        ?.connection()
        ?: NetworkConnection.None

    private val connectionState = MutableStateFlow(initial)
    private val onlineState = MutableStateFlow(initial != NetworkConnection.None)

    val online: StateFlow<Boolean> = onlineState.asStateFlow()
    val connection: StateFlow<NetworkConnection> = connectionState.asStateFlow()

    init {
        connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(
                network: Network,
                networkCapabilities: NetworkCapabilities,
            ) = update(networkCapabilities.connection())

            override fun onLost(network: Network) = update(NetworkConnection.None)
        })
    }

    private fun update(connection: NetworkConnection) {
        connectionState.value = connection
        onlineState.value = connection != NetworkConnection.None
    }

    /**
     * Networks without INTERNET count as None. Everything else is Metered unless NOT_METERED is
     * present, or, from Android 11 on, TEMPORARILY_NOT_METERED. For example, a temporarily
     * unmetered network on API 29 is Metered.
     */
    private fun NetworkCapabilities.connection(): NetworkConnection = when {
        !hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) -> NetworkConnection.None
        !hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED) &&
            (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
                !hasCapability(NetworkCapabilities.NET_CAPABILITY_TEMPORARILY_NOT_METERED)) ->
            NetworkConnection.Metered
        else -> NetworkConnection.Unmetered
    }
}
