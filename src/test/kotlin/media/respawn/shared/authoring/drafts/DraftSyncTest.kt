/*
 * Checks DraftSync against an in-memory draft table and a scripted transport. Drafts and DraftSync
 * share one hand-moved clock, one id counter and one fixed session. Each test first builds a local
 * draft, often takes it through a scripted create so that it sits at revision r1, edits it, queues
 * the site's replies and runs sync or submit. The checks cover the stored row and what the
 * transport saw. Every transport call takes the next queued reply, so a test must queue exactly
 * the replies its calls will consume.
 */
package media.respawn.shared.authoring.drafts

import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking
import media.respawn.shared.authoring.CreationReplay
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.Guarded
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The sync outcomes drafts rest on: an idempotent create, a revision conflict, a retry wait. */
class DraftSyncTest {

    /**
     * Holds the draft rows; tests read them back through row to inspect what sync stored.
     */
    private val rows = MemoryDraftDao()
    private val session = DraftSession("user-1", 1)
    /**
     * The session never changes: current() returns it and the flow holds it.
     */
    private val sessions = object : DraftSessions {
        override fun current(): DraftSession? = session
        override val changes: Flow<DraftSession?> = MutableStateFlow(session)
    }
    /**
     * Time only moves when a test adds to it, which lets throttles and retry waits be checked to
     * the millisecond.
     */
    private var now = 1_000_000L
    /**
     * The counter is shared by newId and newKey, so local ids and idempotency keys never repeat;
     * for example, the first draft is id-1 and the key made next is key-2.
     */
    private var ids = 0
    private val drafts = Drafts(rows, sessions, clock = { now }, newId = { "id-${++ids}" })
    private val transport = ScriptedTransport()
    /**
     * The transport lambda always returns the same scripted instance, so its queues and records
     * persist across syncs.
     */
    private val sync = DraftSync(drafts, sessions, transport = { transport }, clock = { now }, newKey = { "key-${++ids}" })

    /**
     * Creates a post draft and returns its local id; the cast fails the test if the draft does not
     * open.
     */
    private fun newDraft(): String = runBlocking {
        val opened = drafts.create(DraftKind.Post, DraftSnapshot(1, "{\"a\":1}"), "Заголовок")
        (opened as DraftAccess.Open).draft.localId
    }

    @Test
    fun aCreateLostOnTheWayIsSentAgainUnderTheSameKey() = runBlocking {
        val localId = newDraft()
        // The first create reply is a network failure; the second is a success that the site
        // reports as a replay.
        transport.creates += ApiResult.NetworkFailure(IOException("offline"))
        transport.creates += ApiResult.Success(
            CreatedDraft("srv-1", RemoteDraft("r1", DraftSnapshot(1, "{\"a\":1}")), CreationReplay.Unchanged),
        )

        assertTrue(sync.sync(localId) is SyncOutcome.Failed)
        // The clock is moved by the full throttle before the retry.
        now += DraftSync.DEFAULT_THROTTLE_MILLIS
        assertEquals(SyncOutcome.Settled, sync.sync(localId))

        assertEquals(2, transport.createKeys.size)
        // The retry reuses the first idempotency key, so the site can recognise the repeat.
        assertEquals(transport.createKeys[0], transport.createKeys[1])
        // The stored row is read back to check what the successful create left in it.
        val draft = Draft.of(rows.row(localId))
        assertEquals("srv-1", draft.serverId)
        assertEquals("r1", draft.baseRevision)
        // Nothing is left unsent after the create is acknowledged.
        assertEquals(false, draft.hasUnsent)
    }

    @Test
    fun aWriteOnAStaleRevisionStopsInConflictHoldingTheSiteCopy() = runBlocking {
        val localId = createdOnSite()
        // The edit moves the local copy ahead of the synced one, so sync has a write to send.
        drafts.edit(localId, DraftSnapshot(1, "{\"a\":2}"), "Заголовок")
        val site = RemoteDraft("r2", DraftSnapshot(1, "{\"a\":9}"))
        // A conflict arrives as a successful transport result that wraps RevisionConflict, not as
        // ApiResult.Error; it carries the site's newer copy at r2.
        transport.writes += ApiResult.Success(Guarded.RevisionConflict(error(409, ApiErrorCode.CONFLICT), site))

        val outcome = sync.sync(localId)

        // Sync stops in the Conflict state instead of failing or retrying.
        assertTrue(outcome is SyncOutcome.Stopped && outcome.state == DraftState.Conflict)
        val draft = Draft.of(rows.row(localId))
        assertEquals(DraftState.Conflict, draft.state)
        assertEquals(site, draft.site)
        // The site copy is kept on the draft for resolution, and no operation is left pending.
        assertEquals(null, draft.pending)
    }

    @Test
    fun aRateLimitedWriteWaitsForTheSiteAndSendsNothingBeforeThen() = runBlocking {
        val localId = createdOnSite()
        drafts.edit(localId, DraftSnapshot(1, "{\"a\":2}"), "Заголовок")
        // A 429 reply asks the client to wait 30 seconds.
        transport.writes += ApiResult.Error(error(429, ApiErrorCode.RATE_LIMITED, retryAfterSeconds = 30))

        // The wait ends at the current time plus 30,000 ms.
        assertEquals(SyncOutcome.Wait(now + 30_000, WaitReason.RetryAfter), sync.sync(localId))
        now += 10_000
        // Ten seconds later the same deadline is reported as 20,000 ms away, so the wait is stored
        // as an absolute time.
        assertEquals(SyncOutcome.Wait(now + 20_000, WaitReason.RetryAfter), sync.sync(localId))
        // The second sync sent nothing during the wait.
        assertEquals(1, transport.writeCount)
    }

    /** A draft the site has created and acknowledged at revision r1. */
    private fun createdOnSite(): String = runBlocking {
        val localId = newDraft()
        transport.creates += ApiResult.Success(
            CreatedDraft("srv-1", RemoteDraft("r1", DraftSnapshot(1, "{\"a\":1}")), CreationReplay.Created),
        )
        // This create settles the draft at revision r1, so later writes start from r1.
        assertEquals(SyncOutcome.Settled, sync.sync(localId))
        // Past the throttle that the create's send started.
        now += DraftSync.DEFAULT_THROTTLE_MILLIS
        localId
    }

    /**
     * Builds an API error whose code text is the lowercase enum name, for example conflict for
     * ApiErrorCode.CONFLICT.
     */
    private fun error(status: Int, code: ApiErrorCode, retryAfterSeconds: Long? = null) =
        ApiError(status, code, code.name.lowercase(), "refused", emptyList(), retryAfterSeconds)

    /**
     * Answers each call from the front of its queue. ArrayDeque.removeFirst throws on an empty
     * queue, so any call the test did not script fails it.
     */
    private class ScriptedTransport : DraftTransport {
        val creates = ArrayDeque<ApiResult<CreatedDraft>>()
        val writes = ArrayDeque<ApiResult<Guarded<SavedDraft, RemoteDraft>>>()
        // Records the idempotency key of every create, including failed ones.
        val createKeys = mutableListOf<String>()
        // Counts every write call, so a test can prove a send did or did not happen.
        var writeCount = 0
        // The answer autosaves gives for every snapshot; a test can switch it off.
        var autosave = true
        val submits = ArrayDeque<ApiResult<Guarded<out SubmissionOutcome, RemoteDraft>>>()
        // The base revision sent with each submit.
        val submittedRevisions = mutableListOf<String>()

        override suspend fun create(idempotencyKey: String, snapshot: DraftSnapshot): ApiResult<CreatedDraft> {
            createKeys += idempotencyKey
            return creates.removeFirst()
        }

        // error here is the standard library's, which throws, so any read fails the test.
        override suspend fun read(serverId: String): ApiResult<RemoteDraft> = error("not read here")

        override suspend fun write(
            serverId: String,
            baseRevision: String,
            snapshot: DraftSnapshot,
            overwrite: Boolean,
        ): ApiResult<Guarded<SavedDraft, RemoteDraft>> {
            writeCount++
            return writes.removeFirst()
        }

        override suspend fun submit(
            serverId: String,
            baseRevision: String,
        ): ApiResult<Guarded<out SubmissionOutcome, RemoteDraft>> {
            submittedRevisions += baseRevision
            return submits.removeFirst()
        }

        // The snapshot is ignored and only the flag decides the answer.
        override fun autosaves(snapshot: DraftSnapshot): Boolean = autosave

        override suspend fun delete(serverId: String): ApiResult<Unit> = error("not deleted here")
    }

    /** The draft table in memory, with the queries DraftDao_Impl runs. */
    private class MemoryDraftDao : DraftDao {
        /**
         * Rows are keyed by local id inside a state flow, so every change re-emits to the
         * observing queries.
         */
        private val table = MutableStateFlow<Map<String, DraftEntity>>(emptyMap())

        /**
         * Fails at once if the row is missing, rather than handing a null to the assertions.
         */
        fun row(localId: String): DraftEntity = checkNotNull(table.value[localId])

        /**
         * An owner's rows come back newest first, by update time.
         */
        override fun observeOwner(owner: String): Flow<List<DraftEntity>> =
            table.map { all -> all.values.filter { it.owner == owner }.sortedByDescending { it.updatedAt } }

        /**
         * A null owner counts every row; otherwise only other owners' rows are counted.
         */
        override fun observeCountNotOwner(owner: String?): Flow<Int> =
            table.map { all -> all.values.count { owner == null || it.owner != owner } }

        override suspend fun get(localId: String): DraftEntity? = table.value[localId]

        override suspend fun byServerId(owner: String, kind: String, serverId: String): DraftEntity? =
            table.value.values.firstOrNull { it.owner == owner && it.kind == kind && it.serverId == serverId }

        /**
         * A row is unsent when local edits are ahead of the synced sequence or an operation is
         * still pending.
         */
        override suspend fun unsentTitles(owner: String): List<String> =
            table.value.values.filter { it.owner == owner && (it.localSeq > it.syncedSeq || it.pendingOp != null) }
                .map { it.title }

        override suspend fun upsert(draft: DraftEntity) {
            // Writing under an existing local id replaces that row.
            table.value = table.value + (draft.localId to draft)
        }

        override suspend fun delete(localId: String) {
            table.value = table.value - localId
        }

        override suspend fun deleteNotOwner(owner: String?) {
            // A null owner removes every row; otherwise only the given owner's rows remain.
            table.value = table.value.filterValues { owner != null && it.owner == owner }
        }

        override suspend fun deleteOwner(owner: String) {
            table.value = table.value.filterValues { it.owner != owner }
        }
    }

    @Test
    fun aSubmitWritesTheNewestEditsFirstEvenWhereTheKindDoesNotAutosave() = runBlocking {
        val localId = createdOnSite()
        // Autosave is switched off only after the create, so the create itself is unaffected.
        transport.autosave = false
        drafts.edit(localId, DraftSnapshot(1, "{\"a\":2}"), "Заголовок")
        transport.writes += ApiResult.Success(Guarded.Done(SavedDraft("r2")))
        transport.submits += ApiResult.Success(Guarded.Done(SubmissionOutcome.Moderation))

        // The submit reports the server id, srv-1.
        assertEquals(SyncOutcome.Submitted("srv-1"), sync.submit(localId))
        // The unsaved edit was written once before the submit, even though this kind does not
        // autosave.
        assertEquals(1, transport.writeCount)
        // The submit used r2, the revision returned by that write, not r1.
        assertEquals(listOf("r2"), transport.submittedRevisions)
    }
}
