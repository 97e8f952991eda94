/*
 * Runs ReportFlow over a ReportsEnvironment built on a StandInClient signed in as u1. The first
 * test reports comment c1 by u2, chooses spam with the block option, and sends. It polls until a
 * notice appears, checks that the server holds one report, then waits for u2 to appear in u1's
 * blocks. The second test uses a guest reporter and checks that start calls the sign-in callback
 * once and opens no draft.
 */
package media.respawn.app.ui.reports

import android.app.Application
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.app.ui.blocks.BlockSubject
import media.respawn.app.ui.blocks.BlocksEnvironment
import media.respawn.shared.api.models.CreateReportInputReason
import media.respawn.shared.blocks.Blocks
import media.respawn.shared.blocks.BlocksApi
import media.respawn.shared.reports.ReportTarget
import media.respawn.shared.reports.Reports
import media.respawn.shared.reports.ReportsApi
import media.respawn.testing.StandInClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Against the API stand-in: a report sent from its sheet lands, and the block chosen with it follows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReportFlowTest {
    private val standIn = StandInClient("u1")
    private val client = standIn.client
    /**
     * The server-side record of user u1; its blocks set is read at the end of the first test to
     * see the block arrive.
     */
    private val anna = standIn.server.state.users.getValue("u1")
    /**
     * Both tests share this scope; it is cancelled before the client is closed.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val violations = standIn.violations

    @After
    fun stop() {
        scope.cancel()
        standIn.close()
    }

    @Test
    fun aReportWithBlockChosenLandsAndThenBlocksTheAuthor() = runBlocking {
        val environment = ReportsEnvironment(
            Reports(ReportsApi(client), violations) { UUID.randomUUID().toString() },
            BlocksEnvironment(Blocks(BlocksApi(client), violations, scope), MutableStateFlow(Reporter.SignedIn(anna.id))),
        )
        // The sign-in callback throws, so any sign-in request from this signed-in flow fails the
        // test.
        val flow = ReportFlow(environment, scope) { error("A signed-in reader is never sent to sign in") }

        // Boris's comment c1, reported by Anna.
        flow.start(ReportSubject(ReportTarget.Comment("c1"), "boris", "Спам", BlockSubject("u2", "Борис", "boris")))
        // Start opens a draft for a signed-in reporter; checkNotNull fails the test if no draft
        // was opened.
        val draft = checkNotNull(flow.draft)
        assertTrue(draft.offersBlock)
        draft.choose(CreateReportInputReason.SPAM)
        draft.alsoBlock = true
        // The reason and the block choice are set on the draft before send is called.
        flow.send()

        // Polls every 20 ms for up to 30 seconds; the first non-null notice ends the wait and must
        // then be Sent.
        withTimeout(30_000) { while (flow.notice == null) delay(20) }
        assertEquals(ReportNotice.Sent, flow.notice)
        assertNull(flow.draft)
        assertEquals(1, standIn.server.state.reports.size)
        // The block is awaited on its own, for up to 30 seconds, after the report checks pass.
        withTimeout(30_000) { while ("u2" !in anna.blocks) delay(20) }
    }

    @Test
    fun aGuestIsSentToSignInWithoutASheet() {
        val environment = ReportsEnvironment(
            Reports(ReportsApi(client), violations) { UUID.randomUUID().toString() },
            BlocksEnvironment(Blocks(BlocksApi(client), violations, scope), MutableStateFlow(Reporter.of(media.respawn.shared.auth.AuthState.Guest))),
        )
        var signIns = 0
        // Counts sign-in requests instead of throwing on them.
        val flow = ReportFlow(environment, scope) { signIns++ }

        flow.start(ReportSubject(ReportTarget.Post("p1")))

        // For a guest, start alone triggers exactly one sign-in request and leaves the draft null.
        assertEquals(1, signIns)
        assertNull(flow.draft)
    }
}
