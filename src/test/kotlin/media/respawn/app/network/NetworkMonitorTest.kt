/*
 * Checks how NetworkMonitor reads connectivity, using Robolectric's ConnectivityManager shadow.
 * Capabilities for the active network are set before the monitor is built, so they form its
 * starting reading. The test then calls the registered network callbacks directly and checks
 * `connection` and `online` after each change.
 */
package media.respawn.app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ApplicationProvider
import media.respawn.shared.offline.NetworkConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NetworkMonitorTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val connectivity = context.getSystemService(ConnectivityManager::class.java)!!

    /**
     * The result holds only the listed capabilities. An empty call gives a network without
     * INTERNET.
     */
    private fun capabilities(vararg capability: Int): NetworkCapabilities =
        ShadowNetworkCapabilities.newInstance().also { caps ->
            capability.forEach { shadowOf(caps).addCapability(it) }
        }

    @Test
    fun meteredAtStartThenUnmeteredThenLost() {
        val network = connectivity.activeNetwork!!
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET))
        val monitor = NetworkMonitor(context)
        assertEquals(NetworkConnection.Metered, monitor.connection.value)
        assertTrue(monitor.online.value)

        // The shadow lists the registered callbacks, which include the one the monitor registered
        // when it was built.
        val callbacks = shadowOf(connectivity).networkCallbacks
        callbacks.forEach {
            // Adding NOT_METERED to INTERNET moves the reading from Metered to Unmetered.
            it.onCapabilitiesChanged(
                network,
                capabilities(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_METERED),
            )
        }
        assertEquals(NetworkConnection.Unmetered, monitor.connection.value)

        // Losing the network gives None and sets online to false.
        callbacks.forEach { it.onLost(network) }
        assertEquals(NetworkConnection.None, monitor.connection.value)
        assertFalse(monitor.online.value)
    }

    @Test
    fun networkWithoutInternetIsOffline() {
        // A network that lacks INTERNET reads as None even though it is the active network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork!!, capabilities())
        val monitor = NetworkMonitor(context)
        assertEquals(NetworkConnection.None, monitor.connection.value)
        assertFalse(monitor.online.value)
    }
}
