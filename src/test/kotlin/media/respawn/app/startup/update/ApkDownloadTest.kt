/*
 * Runs `downloadApk` against a JDK HttpServer on a free local port. `/app.apk` serves a fixed
 * 300,000-byte body and `/moved.apk` answers with a 302 redirect to it. A good download must leave
 * only the final file in place. A redirect must end with a Network failure, and a body longer than
 * the declared size must end with Corrupted. In both failure cases no file is left behind.
 */
package media.respawn.app.startup.update

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApkDownloadTest {
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * The content is deterministic, so `sha256Of(body)` gives the digest the release declares.
     */
    private val body = ByteArray(300_000) { (it % 251).toByte() }

    /**
     * Port 0 lets the system pick a free port, which `release` reads back from `server.address`.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/app.apk") { exchange ->
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        createContext("/moved.apk") { exchange ->
            exchange.responseHeaders.add("Location", "/app.apk")
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(302, -1)
            exchange.close()
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * By default the declared digest and size match the served body.
     */
    private fun release(path: String, size: Long = body.size.toLong()) =
        SiteRelease(9, "0.2.0", "http://127.0.0.1:${server.address.port}$path", sha256Of(body), size)

    private fun download(release: SiteRelease, apk: File): UpdateFailure? =
        runBlocking { downloadApk(release, apk, UUID.randomUUID(), onProgress = {}) }

    @Test
    fun completeDownloadIsRenamedIntoPlaceFromItsPartFile() {
        val apk = File(temp.root, "respawn-9.apk")
        assertNull(download(release("/app.apk"), apk))
        assertArrayEquals(body, apk.readBytes())
        // Only the final name is listed, which shows the part file was renamed and not left beside
        // it.
        assertEquals(listOf(apk.name), temp.root.list()!!.toList())
    }

    @Test
    fun redirectIsNotFollowed() {
        val apk = File(temp.root, "respawn-9.apk")
        // The redirect target would serve a valid body, so the Network failure shows the redirect
        // was not followed.
        assertEquals(UpdateFailure.Network, download(release("/moved.apk"), apk))
        assertEquals(emptyList<String>(), temp.root.list()!!.toList())
    }

    @Test
    fun bodyPastTheDeclaredSizeIsCutOffAndNothingIsKept() {
        val apk = File(temp.root, "respawn-9.apk")
        // Only 100,000 of the 300,000 bytes are declared, so the extra bytes lead to Corrupted and
        // the partial file is removed.
        assertEquals(UpdateFailure.Corrupted, download(release("/app.apk", size = 100_000L), apk))
        assertFalse(apk.exists())
        assertEquals(emptyList<String>(), temp.root.list()!!.toList())
    }
}
