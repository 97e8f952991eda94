package media.respawn.app

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.annotation.StringRes
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.auth.AuthState
import media.respawn.shared.auth.SessionCleanupException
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
import java.util.concurrent.ExecutionException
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
            listen(it)
        }
    }

    /** The stopped stand-in serves again on the state it kept, as when the phone's Wi-Fi comes back. */
    fun restart() = listen(checkNotNull(server))

    // On the address that the hosts file gives the app's host (loopback).
    private fun listen(server: ApiStandIn) =
        server.start(443, ApiStandIn.sslContext(Paths.get("target/standin.p12"), "standin"), InetAddress.getByName("app.example"))

    fun stop() {
        server?.stop()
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

    /** Signs in through the app's own auth service (seed users share the password), as the sign-in screen does. */
    fun signIn(email: String = "boris@example.com") =
        offMain { app().container.auth.signIn(email, "password123") }.let { check(it is AuthOutcome.Success) { "sign-in failed: $it" } }

    /**
     * Signs a signed-in reader out through the app (@After), so the process-wide token cache is left empty for the
     * next app. A clean-up step that fails (the offline copy of an article still being written) is thrown after the
     * session has ended, so it is let go here.
     */
    fun signOut() {
        if (app().container.auth.state.value !is AuthState.SignedIn) return
        try {
            offMain { app().container.auth.signOut() }
        } catch (e: SessionCleanupException) {
            // The session has ended; only a private store's clean-up failed.
        }
    }

    /**
     * Runs the app's [call] on another thread while the main looper moves on, as on a phone: signing in or out
     * replaces the session, which does some work on the main thread, and a blocked main thread never runs it.
     */
    fun <T> offMain(call: suspend () -> T): T {
        val done = CompletableFuture<T>()
        Thread { runCatching { runBlocking { call() } }.fold(done::complete, done::completeExceptionally) }.start()
        repeat(600) {
            if (done.isDone) return try { done.get() } catch (e: ExecutionException) { throw e.cause ?: e }
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
        error("the app's call did not end in 30 s")
    }

    /**
     * A new app in this JVM is a new process on a phone: the session token store caches its reads per process
     * (in its companion), so the last test's token is forgotten first (@Before).
     */
    fun forgetCachedSession() = runBlocking { KeystoreSessionTokenStore.forgetTokensRead() }

    /** The ended test's app may still be running work in this JVM: its session is dropped so that it caches no token for the next app (@After). */
    fun dropSession() = runBlocking { app().container.sessionTokenStore.clear() }

    fun app(): RespawnApplication = ApplicationProvider.getApplicationContext()

    fun text(@StringRes id: Int): String = ApplicationProvider.getApplicationContext<RespawnApplication>().getString(id)
}

/** An app link or a link to the site, as the system hands it to the app. */
fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

/**
 * Waits until [read] gives a value (neither null nor false), moving the paused main looper's clock and the screen's
 * clock on with real time meanwhile: the app's calls run on other threads, waitUntil alone does not run the looper,
 * and a screen's timed effects (a video that has shown for a while starts its player) wait for the screen's clock.
 */
fun <T : Any> ComposeTestRule.awaitValue(timeoutMillis: Long = 30_000, what: String = "a value", read: () -> T?): T {
    repeat((timeoutMillis / 200).toInt()) {
        waitForIdle()
        read()?.takeIf { it != false }?.let { return it }
        Thread.sleep(200)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        mainClock.advanceTimeBy(200)
    }
    error("$what did not come in $timeoutMillis ms; on screen:\n" + onAllNodes(isRoot()).printToString(Int.MAX_VALUE))
}

/** Waits until some node's text contains [text]. */
fun ComposeTestRule.awaitText(text: String, timeoutMillis: Long = 30_000) = awaitNode(hasText(text, substring = true), timeoutMillis)

/** Waits until some node that [matcher] finds shows. */
fun ComposeTestRule.awaitNode(matcher: SemanticsMatcher, timeoutMillis: Long = 30_000) {
    awaitValue(timeoutMillis, matcher.description) { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
}

/** Waits until nothing on screen matches [matcher]. */
fun ComposeTestRule.awaitGone(matcher: SemanticsMatcher, timeoutMillis: Long = 30_000) {
    awaitValue(timeoutMillis, "the end of ${matcher.description}") { onAllNodes(matcher).fetchSemanticsNodes().isEmpty() }
}

/** Waits until [read] finds something (not false) in the stand-in's state, and gives it. */
fun <T : Any> ComposeTestRule.awaitState(timeoutMillis: Long = 30_000, read: State.() -> T?): T =
    awaitValue(timeoutMillis, "the stand-in's state") { AppUnderTest.state(read) }

/**
 * Waits for the first (or [last]) node that [matcher] finds and taps it in one step: an enabled clickable one by its
 * click action (as a screen reader would, wherever it is scrolled), else by a touch. A node that recomposition took
 * away between finding and tapping is looked for again, and a disabled one is waited for.
 */
fun ComposeTestRule.tap(matcher: SemanticsMatcher, last: Boolean = false, timeoutMillis: Long = 30_000) {
    awaitValue(timeoutMillis, "a tap on ${matcher.description}") {
        val clickable = onAllNodes(matcher and hasClickAction() and isEnabled())
        val touchable = onAllNodes(matcher, useUnmergedTree = true)
        val anyClickable = onAllNodes(matcher and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        try {
            val n = clickable.fetchSemanticsNodes().size
            val t = touchable.fetchSemanticsNodes().size
            when {
                n > 0 -> clickable[if (last) n - 1 else 0].performSemanticsAction(SemanticsActions.OnClick)
                !anyClickable && t > 0 -> touchable[if (last) t - 1 else 0].performClick()
                else -> null
            }
        } catch (gone: AssertionError) {
            null
        }
    }
}

/** [tap] on the node showing exactly [text]. */
fun ComposeTestRule.tap(text: String, last: Boolean = false) = tap(hasText(text), last)

/** [tap] on the node showing the string [label]. */
fun ComposeTestRule.tap(@StringRes label: Int, last: Boolean = false) = tap(AppUnderTest.text(label), last)

/**
 * Scrolls the screen's list (a lazy one first) until a node that [matcher] finds shows, trying again while the
 * list's items load; a node that shows outside any list needs no scrolling.
 */
fun ComposeTestRule.scrollTo(matcher: SemanticsMatcher, timeoutMillis: Long = 30_000) {
    awaitValue(timeoutMillis, "${matcher.description} in a list") {
        val outside = onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() &&
            onAllNodes(matcher and hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isEmpty()
        outside || listOf(hasScrollToIndexAction(), hasScrollAction() and !hasScrollToIndexAction()).any { lists ->
            onAllNodes(lists).fetchSemanticsNodes().indices.any { i ->
                try {
                    onAllNodes(lists)[i].performScrollToNode(matcher)
                    true
                } catch (notThere: AssertionError) {
                    false
                }
            }
        }
    }
}

/** [scrollTo] the node whose text contains [text]. */
fun ComposeTestRule.scrollTo(text: String) = scrollTo(hasText(text, substring = true))

/** [scrollTo] the node that [matcher] finds, then [tap] it. */
fun ComposeTestRule.tapNode(matcher: SemanticsMatcher) {
    scrollTo(matcher)
    tap(matcher)
}

/** [tapNode] on the node whose text contains [text]. */
fun ComposeTestRule.tapText(text: String) = tapNode(hasText(text, substring = true))

/** [tapNode] on the node with content [description]. */
fun ComposeTestRule.tapDescription(description: String) = tapNode(hasContentDescription(description))

/** Types [value] into the first (or [last]) field that [matcher] finds, once it shows, as [tap] finds a node. */
fun ComposeTestRule.type(matcher: SemanticsMatcher, value: String, last: Boolean = false) {
    awaitValue(what = matcher.description) {
        val n = onAllNodes(matcher).fetchSemanticsNodes().size
        try {
            if (n > 0) onAllNodes(matcher)[if (last) n - 1 else 0].performTextInput(value) else null
        } catch (gone: AssertionError) {
            null
        }
    }
}

/** [type] into the first editable field whose label or text contains [label]. */
fun ComposeTestRule.type(label: String, value: String) = type(hasSetTextAction() and hasText(label, substring = true), value)

/** [type] into the field labelled with the string [label]. */
fun ComposeTestRule.type(@StringRes label: Int, value: String) = type(AppUnderTest.text(label), value)

/** The system's back, as a press of the back button. */
fun ComposeTestRule.back(controller: ActivityController<MainActivity>) = runOnUiThread { controller.get().onBackPressedDispatcher.onBackPressed() }

/** The bottom bar's tab named by [id] (a screen's heading may carry the same text). */
fun ComposeTestRule.tab(@StringRes id: Int) = onNode(hasText(AppUnderTest.text(id)) and isSelectable())
