/*
 * Feeds user-agent strings to DeviceLabel.of and checks each label kind: App with the device name,
 * Browser with browser and system names, and Unknown.
 */
package media.respawn.app.ui.account

import org.junit.Assert.assertEquals
import org.junit.Test

/** A session row names its device from the user agent the session was opened with. */
class DeviceLabelTest {
    @Test
    fun appSessionNamesTheDevice() {
        assertEquals(DeviceLabel.App("Pixel 9"), DeviceLabel.of("Respawn/1.4.0 (android; site; Pixel 9)"))
    }

    @Test
    fun browserSessionNamesBrowserAndSystem() {
        // This agent also carries Chrome and Safari tokens, so the Edg marker has to win over them
        // for the result to be Edge.
        val edge = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) " +
            "Chrome/130.0 Safari/537.36 Edg/130.0"
        assertEquals(DeviceLabel.Browser("Edge", "Windows"), DeviceLabel.of(edge))
        val android = "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 Chrome/130.0 Mobile Safari/537.36"
        assertEquals(DeviceLabel.Browser("Chrome", "Android"), DeviceLabel.of(android))
    }

    @Test
    fun missingOrUnreadableAgentIsUnknown() {
        assertEquals(DeviceLabel.Unknown, DeviceLabel.of(null))
        // An agent that fits neither the app form nor a browser form falls back to Unknown, the
        // same as null.
        assertEquals(DeviceLabel.Unknown, DeviceLabel.of("curl/8.5"))
    }
}
