/*
 * Reports, as Compose state, whether Data Saver currently restricts the active network.
 * rememberDataSaver reads a starting value. It keeps that value current through a default-network
 * callback and a receiver for background-restriction broadcasts, which are registered while the
 * effect is active and removed on dispose. Every update uses the same check, which needs both a
 * metered active network and an enabled restrict-background status.
 */
package media.respawn.app.ui.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.core.content.ContextCompat

@Composable
public fun rememberDataSaver(): Boolean {
    // In inspection mode, such as previews, the function returns false at once and registers
    // nothing.
    if (LocalInspectionMode.current) return false
    val applicationContext = LocalContext.current.applicationContext
    val connectivityManager = remember(applicationContext) {
        checkNotNull(applicationContext.getSystemService(ConnectivityManager::class.java))
    }
    val saver = remember(connectivityManager) {
        mutableStateOf(connectivityManager.dataSaverOn())
    }
    DisposableEffect(connectivityManager) {
        // Network callbacks are delivered on the main looper, so saver is only written from the
        // main thread.
        val callbackHandler = Handler(Looper.getMainLooper())
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(
                network: Network,
                capabilities: NetworkCapabilities,
            ) {
                saver.value = connectivityManager.dataSaverOn()
            }

            // When the default network is lost, the value is read again from whatever network is
            // now active.
            override fun onLost(network: Network) {
                saver.value = connectivityManager.dataSaverOn()
            }
        }
        // Switching Data Saver on or off may not change network capabilities, so this broadcast
        // covers that case.
        val saverReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                saver.value = connectivityManager.dataSaverOn()
            }
        }

        connectivityManager.registerDefaultNetworkCallback(networkCallback, callbackHandler)
        ContextCompat.registerReceiver(
            applicationContext,
            saverReceiver,
            IntentFilter(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // Reads the value again after registering, so a change between the first read in remember
        // and the registration is not missed.
        saver.value = connectivityManager.dataSaverOn()

        onDispose {
            applicationContext.unregisterReceiver(saverReceiver)
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }
    return saver.value
}

private fun ConnectivityManager.dataSaverOn(): Boolean =
    dataSaverOn(
        metered = isActiveNetworkMetered,
        restrictBackgroundStatus = restrictBackgroundStatus,
    )

/**
 * Example: metered true with status ENABLED gives true, while unmetered, DISABLED or WHITELISTED
 * gives false.
 */
internal fun dataSaverOn(
    metered: Boolean,
    restrictBackgroundStatus: Int,
): Boolean = metered &&
    restrictBackgroundStatus == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED
