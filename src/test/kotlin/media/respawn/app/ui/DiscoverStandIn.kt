package media.respawn.app.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.Dispatchers
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.DistributionChannel
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiEnvironment
import media.respawn.shared.net.ApiTimeouts
import media.respawn.shared.net.ClientIdentity
import media.respawn.shared.net.ClientPlatform
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.InstallId
import media.respawn.shared.net.InstallIdProvider
import media.respawn.shared.net.InstallIdStore
import okhttp3.Interceptor
import org.robolectric.Robolectric
import stubs.api.ApiStandIn
import java.io.Closeable

/** The API stand-in on a free port, and the app's own [ApiClient] reaching it by plain HTTP. */
internal class DiscoverStandIn : Closeable {
    val server = ApiStandIn()
    private val port = server.start(0, null)
    val violations = ContractViolations { _, _, _, _ -> }

    val client: ApiClient = ApiClient.create(
        ApiEnvironment.PRODUCTION,
        ClientIdentity("0.1.7", ClientPlatform.ANDROID, DistributionChannel.SITE, "Test"),
        InstallIdProvider(object : InstallIdStore {
            override suspend fun read() = "a".repeat(InstallId.LENGTH)
            override suspend fun write(id: String) = Unit
        }),
        { null },
        { },
        { },
        violations,
        ApiTimeouts(),
        OkHttp.create {
            addInterceptor(
                Interceptor { chain ->
                    val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
                    chain.proceed(chain.request().newBuilder().url(url).build())
                },
            )
        },
        Dispatchers.IO,
    )

    override fun close() {
        client.close()
        server.stop()
    }
}

/** Shows [content] in the app's theme, in an activity started as the system would. */
internal fun showScreen(content: @Composable () -> Unit) {
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        .setContent { RespawnTheme { content() } }
}

/** Waits for [text], brings it into view where it scrolls, and taps it. */
internal fun ComposeTestRule.tap(text: String) {
    waitForText(text)
    val node = onNodeWithText(text)
    runCatching { node.performScrollTo() }
    node.performClick()
}

/** Waits until [text] is on screen (after the stand-in has answered). */
internal fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) {
    waitUntil(20_000) { onAllNodesWithText(text, substring, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
}
