package media.respawn.shared.article

import android.app.Application
import kotlinx.coroutines.runBlocking
import media.respawn.shared.net.ApiResult
import media.respawn.testing.StandInClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The read-next chain against the API stand-in: what the trail has read is not offered again. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ArticleRepositoryTest {
    private val standIn = StandInClient()
    private val client = standIn.client

    @After
    fun stop() {
        standIn.close()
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
