package media.respawn.app.ui.comments

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.rememberVideoHost
import media.respawn.shared.DistributionChannel
import media.respawn.shared.api.models.Comment
import media.respawn.shared.comments.CommentsApi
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
import media.respawn.shared.participation.CommentVoteApi
import media.respawn.shared.participation.CommentVotes
import okhttp3.Interceptor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.ApiStandIn

/** R9 against the API stand-in: tapping the vote already cast on a comment takes it back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommentVoteTapTest {
    @get:Rule val compose = createEmptyComposeRule()

    private val standIn = ApiStandIn()
    private val port = standIn.start(0, null)
    private val anna = standIn.state.users.getValue("u1")
    private val token = standIn.state.newSession(anna, null).token
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val violations = ContractViolations { _, _, _, _ -> }

    private val client = ApiClient.create(
        ApiEnvironment.PRODUCTION,
        ClientIdentity("0.1.7", ClientPlatform.ANDROID, DistributionChannel.SITE, "Test"),
        InstallIdProvider(object : InstallIdStore {
            override suspend fun read() = "a".repeat(InstallId.LENGTH)
            override suspend fun write(id: String) = Unit
        }),
        { token },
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
        Dispatchers.Unconfined,
    )

    @After
    fun stop() {
        scope.cancel()
        client.close()
        standIn.stop()
    }

    @Test
    fun tappingTheCastUpVoteAgainTakesItBack() {
        // Anna voted c1 up in the seed.
        val thread = (runBlocking { CommentsApi(client).comment("c1") } as ApiResult.Success).value.comment
        val comment = with(thread) {
            Comment(id, parentId, state, author, content, attachment, createdAt, editedAt, stats, revision, viewer, repliesCount)
        }
        val votes = CommentVotes(CommentVoteApi(client), violations, MutableStateFlow(true), scope)
        votes.learn(listOf(comment), votes.ticket())
        runBlocking { withTimeout(30_000) { votes.comment("c1").first { it?.choice != null } } }

        val part = CommentPartActions(
            votes::comment, votes::vote, votes::react, votes::dismissFailure,
            {}, {}, {}, {}, { true }, {}, {},
        )
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            RespawnTheme {
                CommentItem(CommentRow.Item(comment, 0, false), true, CommentItemActions({}, {}, part), rememberVideoHost(1))
            }
        }
        shadowOf(Looper.getMainLooper()).idle()

        compose.onNodeWithContentDescription(activity.getString(R.string.vote_up_own)).performClick()

        runBlocking { withTimeout(30_000) { votes.comment("c1").first { it?.choice?.vote == null && it?.saving == false } } }
        assertEquals(null, standIn.state.comments.getValue("c1").votes[anna.id])
    }
}
