/*
 * Runs DraftSender against real Drafts and DraftSync objects over an in-memory table, with a
 * transport whose first create fails with a network error. The test reads the sender's state flow
 * for two things. First, the failed send must turn into an idle pause whose wake time lies 15 to
 * 20 seconds after the draft was created. Second, taking `online` down and bringing it back must
 * resend at once instead of waiting out that pause. The sender's coroutines run in a scope the
 * test owns, and that scope is cancelled at the end.
 */
package media.respawn.app.authoring

import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.shared.authoring.CreationReplay
import media.respawn.shared.authoring.drafts.CreatedDraft
import media.respawn.shared.authoring.drafts.DraftAccess
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftSession
import media.respawn.shared.authoring.drafts.DraftSessions
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.DraftTransport
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.drafts.RemoteDraft
import media.respawn.shared.authoring.drafts.SavedDraft
import media.respawn.shared.authoring.drafts.SubmissionOutcome
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The outbound queue: a failed send pauses with a wake time, and the network coming back sends it at once. */
class DraftSenderTest {

    @Test
    fun aFailedSendWaitsItsFirstPauseAndTheNetworkComingBackSendsItAtOnce() = runBlocking {
        // One fixed session is handed out both by `current()` and by the flow, so Drafts and
        // DraftSync both see the same owner for the whole test.
        val session = DraftSession("user-1", 1)
        val sessions = object : DraftSessions {
            override fun current(): DraftSession? = session
            override val changes: Flow<DraftSession?> = MutableStateFlow(session)
        }
        // The real wall clock is used, so the wake time can be compared with `before`, which is
        // read from the same clock.
        val clock = { System.currentTimeMillis() }
        // `newId` and `newKey` both increment this one counter, so local ids and idempotency keys
        // are drawn from a single sequence.
        var ids = 0
        val drafts = Drafts(MemoryDraftDao(), sessions, clock, newId = { "id-${++ids}" })
        val transport = OneFailureTransport()
        // The factory returns the same transport every time, so `creates` counts calls across
        // retries. A throttle of 1 ms means throttling cannot push the first attempt back in any
        // noticeable way.
        val sync = DraftSync(drafts, sessions, { transport }, clock, newKey = { "key-${++ids}" }, throttleMillis = 1)
        // Online from the start, so creating the draft triggers an attempt straight away.
        val online = MutableStateFlow(true)
        // Real threads are used so the sender's loops run alongside `runBlocking`. The finally
        // block cancels this scope so nothing keeps running after the test.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val sender = DraftSender(drafts, sync, online, clock, scope)
        try {
            sender.start()
            // This is taken before the draft exists, so the measured pause also includes the
            // failed attempt. The 15–20 s window leaves room for that.
            val before = clock()
            // The cast throws if `create` returns any access other than Open.
            val localId = (drafts.create(DraftKind.Post, DraftSnapshot(1, "{\"a\":1}"), "Заголовок") as DraftAccess.Open)
                .draft.localId

            // The first state that carries a wake time appears only after the failed create has
            // been recorded.
            val paused = withTimeout(5_000) { sender.state.first { it.wakeAt != null } }
            assertFalse(paused.busy)
            val pause = paused.wakeAt!! - before
            assertTrue("pause $pause", pause in 15_000L..20_000L)

            online.value = false
            // A state flow keeps only the latest value, so the sender is given time to see the loss.
            delay(200)
            // With a pause of at least 15 s still ahead, the 5 s timeout below can only pass if
            // coming back online sends immediately.
            online.value = true
            assertEquals(DraftSending.Idle, withTimeout(5_000) { sender.state.first { it == DraftSending.Idle } })
            // Exactly two creates: the one that failed plus the one resend. A third would mean a
            // duplicate send.
            assertEquals(2, transport.creates)
            // The server id comes from the `CreatedDraft` returned by the second create.
            assertEquals("srv-1", drafts.observe().first().single { it.localId == localId }.serverId)
        } finally {
            scope.cancel()
        }
    }

    /** The first create is lost on the way; the next one lands. */
    private class OneFailureTransport : DraftTransport {
        /**
         * Incremented before it is compared, so the very first call sees 1 and is the one that
         * fails.
         */
        var creates = 0

        override suspend fun create(idempotencyKey: String, snapshot: DraftSnapshot): ApiResult<CreatedDraft> =
            if (++creates == 1) {
                ApiResult.NetworkFailure(IOException("offline"))
            } else {
                ApiResult.Success(CreatedDraft("srv-1", RemoteDraft("r1", snapshot), CreationReplay.Unchanged))
            }

        /**
         * Read, write, submit and delete all throw, because only create is expected in this test.
         */
        override suspend fun read(serverId: String): ApiResult<RemoteDraft> = error("not read here")

        override suspend fun write(
            serverId: String,
            baseRevision: String,
            snapshot: DraftSnapshot,
            overwrite: Boolean,
        ): ApiResult<Guarded<SavedDraft, RemoteDraft>> = error("not written here")

        override suspend fun submit(
            serverId: String,
            baseRevision: String,
        ): ApiResult<Guarded<out SubmissionOutcome, RemoteDraft>> = error("not submitted here")

        override suspend fun delete(serverId: String): ApiResult<Unit> = error("not deleted here")
    }
}
