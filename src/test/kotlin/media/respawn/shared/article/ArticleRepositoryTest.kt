package media.respawn.shared.article

import android.app.Application
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import media.respawn.shared.DistributionChannel
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiEnvironment
import media.respawn.shared.net.ApiResult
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.api.ApiStandIn

/** The read-next chain against the API stand-in: what the trail has read is not offered again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArticleRepositoryTest {
    private val standIn = ApiStandIn()
    private val port = standIn.start(0, null)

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
        Dispatchers.Unconfined,
    )

    @After
    fun stop() {
        client.close()
        standIn.stop()
    }

    @Test
    fun theNextArticleSkipsThePostsAndTestsOfTheTrail() = runBlocking {
        val articles = ArticleRepository(client)
        // p5q6r is the oldest post, so its next falls back to the newest one not yet read.
        val fresh = articles.next("p5q6r", ArticleTrail.startingAt("p5q6r")) as ApiResult.Success
        assertEquals("d4e5f", fresh.value.post?.id)
        assertEquals("t9u8v", fresh.value.testSlot?.test?.id)

        val read = ArticleTrail.startingAt("d4e5f").then("p5q6r", "t9u8v")
        val next = articles.next("p5q6r", read) as ApiResult.Success
        assertEquals("a1b2c", next.value.post?.id)
        assertEquals("w7x6y", next.value.testSlot?.test?.id)
    }
}
