package media.respawn.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.annotation.StringRes
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.store.KeystoreSessionTokenStore
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import stubs.api.ApiStandIn
import stubs.api.State
import stubs.keystore.AndroidKeyStoreStandIn
import java.net.InetAddress
import java.nio.file.Paths
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/**
 * The app as a phone starts it, against the API stand-in on 443 (reached by the app's own host
 * name, see the surefire argLine): [serve] runs in a test class's @BeforeClass, before Robolectric
 * creates RespawnApplication; [launch] then starts MainActivity.
 */
object AppUnderTest {
    private var server: ApiStandIn? = null

    /** The stand-in's state, to seed or break it. */
    fun <T> state(block: State.() -> T): T = checkNotNull(server).read(block)

    fun serve(configure: State.() -> Unit = {}) {
        // Robolectric has no Android Keystore; the session and OAuth stores need one.
        AndroidKeyStoreStandIn.install()
        // The session store caches the tokens it read for the whole JVM (one process on a phone); a token of an
        // earlier class's stand-in would be unknown to this one.
        runBlocking { KeystoreSessionTokenStore.forgetTokensRead() }
        server = ApiStandIn().also {
            it.read(configure)
            // On the address that the hosts file gives the app's host (loopback).
            it.start(443, ApiStandIn.sslContext(Paths.get("target/standin.p12"), "standin"), InetAddress.getByName("app.example"))
        }
    }

    fun stop() {
        server?.stop()
        server = null
    }

    /**
     * Starts MainActivity. Robolectric's default network has no internet capability, so unless
     * [connected] is false the system first announces a Wi-Fi with internet (see [connect]).
     */
    fun launch(
        intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
        connected: Boolean = true,
    ): ActivityController<MainActivity> {
        if (connected) connect()
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** The system's default network gets internet (or loses it), and its callbacks hear of it as on a phone. */
    fun connect() = announce(NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_METERED)

    fun disconnect() = announce()

    private fun announce(vararg capabilities: Int) {
        val connectivity = app().getSystemService(ConnectivityManager::class.java)!!
        val network = connectivity.activeNetwork!!
        val caps = ShadowNetworkCapabilities.newInstance().also { c -> capabilities.forEach { shadowOf(c).addCapability(it) } }
        shadowOf(connectivity).setNetworkCapabilities(network, caps)
        shadowOf(connectivity).networkCallbacks.toList().forEach {
            if (capabilities.isEmpty()) it.onLost(network) else it.onCapabilitiesChanged(network, caps)
        }
    }

    /**
     * Signs in through the app's own auth service (seed users share the password), as the sign-in screen does: on
     * another thread while the main looper moves on, since replacing an earlier session does some work on Main.
     */
    fun signIn(email: String = "boris@example.com") {
        val done = CompletableFuture<AuthOutcome<*>>()
        Thread { runCatching { runBlocking { app().container.auth.signIn(email, "password123") } }.fold(done::complete, done::completeExceptionally) }.start()
        while (!done.isDone) {
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        val outcome = done.get()
        check(outcome is AuthOutcome.Success) { "sign-in failed: $outcome" }
    }

    fun app(): RespawnApplication = ApplicationProvider.getApplicationContext()

    fun text(@StringRes id: Int): String = ApplicationProvider.getApplicationContext<RespawnApplication>().getString(id)
}

/**
 * Waits (the app's calls run on other threads) until some node's text contains [text], moving the
 * paused main looper's clock on with real time meanwhile (waitUntil alone does not run it).
 */
fun ComposeTestRule.awaitText(text: String, timeoutMillis: Long = 30_000) = awaitNode(hasText(text, substring = true), timeoutMillis)

/** As [awaitText], for any node that [matcher] finds. */
fun ComposeTestRule.awaitNode(matcher: SemanticsMatcher, timeoutMillis: Long = 30_000) {
    repeat((timeoutMillis / 200).toInt()) {
        waitForIdle()
        if (onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty()) return
        Thread.sleep(200)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
    }
    error("${matcher.description} did not show in $timeoutMillis ms; on screen:\n" + onRoot().printToString())
}

/** The bottom bar's tab named by [id] (a screen's heading may carry the same text). */
fun ComposeTestRule.tab(@StringRes id: Int) = onNode(hasText(AppUnderTest.text(id)) and isSelectable())
