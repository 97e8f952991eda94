package media.respawn.app.ui.games

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.DistributionChannel
import media.respawn.shared.games.GameApi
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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.api.ApiStandIn

/** The Games tab against the API stand-in: the popular list loads, and a game opens by its slug. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GamesHomeScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val standIn = ApiStandIn()
    private val port = standIn.start(0, null)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private val client = ApiClient.create(
        ApiEnvironment.PRODUCTION,
        ClientIdentity("0.1.7", ClientPlatform.ANDROID, DistributionChannel.SITE, "Test"),
        InstallIdProvider(object : InstallIdStore {
            override suspend fun read() = "a".repeat(InstallId.LENGTH)
            override suspend fun write(id: String) = Unit
        }),
        { null },
        { },
        { },
        ContractViolations { _, _, _, _ -> },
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

    @After
    fun stop() {
        scope.cancel()
        client.close()
        standIn.stop()
    }

    @Test
    fun thePopularGamesLoadAndOpenByTheirSlug() {
        val environment = GamesEnvironment(GameApi(client), { _, _ -> error("no feed on the Games tab") }, ContractViolations { _, _, _, _ -> }, scope)
        val opened = mutableListOf<String>()
        val navigation = GamesHomeNavigation({ opened += it }, { _, _ -> }, { }, { })
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
            .setContent { RespawnTheme { GamesHomeScreen(environment, navigation) } }

        // "Звёздная сага" is among the popular five of the unfiltered catalogue (popularity order).
        compose.waitUntil(20_000) {
            runCatching { compose.onNode(hasScrollToKeyAction()).performScrollToNode(hasText("Звёздная сага")) }.isSuccess
        }
        compose.onNodeWithText("Звёздная сага").performClick()

        assertEquals(listOf("star-saga"), opened)
    }
}
