package media.respawn.shared.authoring.drafts

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The rules for reading and writing local draft rows.
 *
 * Each draft belongs to the account that created it. The clock and id source are injected.
 */
class Drafts(
    private val dao: DraftDao,
    private val sessions: DraftSessions,
    private val clock: () -> Long,
    private val newId: () -> String,
) {
    // Serializes every read-decide-write on draft rows so that none interleaves with another.
    private val rows = Mutex()

    /** Every draft of the active account. */
    fun observe(): Flow<List<Draft>> = sessions.changes.transformLatest { session ->
        if (session == null) {
            // A signed-out state still emits, so observers clear their list instead of keeping
            // stale rows.
            emit(emptyList<Draft>())
        } else {
            // transformLatest cancels the previous account's row flow as soon as the session
            // changes.
            emitAll(dao.observeOwner(session.accountId).map { rows -> rows.map { row -> Draft.of(row) } })
        }
    }

    fun session(): DraftSession? = sessions.current()

    /** One draft, checked against the live account. */
    suspend fun open(localId: String): DraftAccess {
        val session = sessions.current() ?: return DraftAccess.Locked
        val row = dao.get(localId) ?: return DraftAccess.Missing
        // A row that does not convert to a Draft is reported as Missing, not Locked.
        return Draft.of(row)?.let { draft ->
            // Ownership is a property of the row, never a claim the caller brings along.
            if (draft.owner == session.accountId) DraftAccess.Open(draft) else DraftAccess.Locked
        } ?: DraftAccess.Missing
    }

    /** Start a fresh local draft. */
    suspend fun create(kind: DraftKind, snapshot: DraftSnapshot, title: String): DraftAccess =
        insertNew(kind, snapshot, title, firstSeq = 1L)

    /** Like [create], but the row starts at `localSeq = 0`, as if nothing was edited yet. */
    suspend fun createUntouched(kind: DraftKind, snapshot: DraftSnapshot, title: String): DraftAccess =
        insertNew(kind, snapshot, title, firstSeq = 0L)

    private suspend fun insertNew(kind: DraftKind, snapshot: DraftSnapshot, title: String, firstSeq: Long): DraftAccess {
        val session = sessions.current() ?: return DraftAccess.Locked
        val now = clock()
        val draft = Draft(
            localId = newId(),
            owner = session.accountId,
            kind = kind,
            serverId = null,
            title = title,
            local = snapshot,
            localSeq = firstSeq,
            baseRevision = null,
            syncedSeq = 0L,
            createKey = newId(),
            pending = null,
            site = null,
            state = DraftState.Active,
            failure = null,
            lastSentAt = null,
            retryAt = 0L,
            createdAt = now,
            updatedAt = now,
        )
        // No existing row is read here because the id is fresh, so only the write needs the lock.
        return rows.withLock {
            dao.upsert(draft.toEntity())
            DraftAccess.Open(draft)
        }
    }

    /** The active account's draft already tied to [serverId], if any. */
    suspend fun byServerId(kind: DraftKind, serverId: String): DraftAccess {
        val session = sessions.current() ?: return DraftAccess.Locked
        // The lookup is scoped to the active account, so another account's row with the same
        // server id is never returned.
        val row = dao.byServerId(session.accountId, kind.key, serverId) ?: return DraftAccess.Missing
        return DraftAccess.Open(Draft.of(row))
    }

    /**
     * Adopt the server copy as a new local row, or refresh a clean row in place when the server
     * revision moved. Locked when [session] is no longer the live one.
     */
    suspend fun adopt(
        kind: DraftKind,
        serverId: String,
        remote: RemoteDraft,
        title: String,
        session: DraftSession,
    ): DraftAccess = rows.withLock {
        // The live session is read here, not by the caller, where an account switch can slip between
        // a read and this write.
        if (sessions.current() != session) {
            // Returning before any read leaves the rows of the new account untouched.
            return@withLock DraftAccess.Locked
        }
        val existing = dao.byServerId(session.accountId, kind.key, serverId)?.let { row -> Draft.of(row) }
        if (existing != null) {
            val clean = !existing.hasUnsent && existing.state == DraftState.Active
            // A row with unsent edits or not Active keeps its local body. A row already on this
            // revision has nothing to refresh.
            if (!clean || existing.baseRevision == remote.revision) {
                return@withLock DraftAccess.Open(existing)
            }
            // Body fields move to the new accepted base; the rest of the row is kept.
            val seq = existing.localSeq + 1
            val refreshed = existing.copy(
                title = title,
                local = remote.snapshot,
                baseRevision = remote.revision,
                localSeq = seq,
                syncedSeq = seq,
                updatedAt = clock(),
            )
            dao.upsert(refreshed.toEntity())
            return@withLock DraftAccess.Open(refreshed)
        }
        val now = clock()
        // The server copy starts at localSeq 0 and syncedSeq 0, with no creation key.
        val adopted = Draft(
            localId = newId(),
            owner = session.accountId,
            kind = kind,
            serverId = serverId,
            title = title,
            local = remote.snapshot,
            localSeq = 0,
            baseRevision = remote.revision,
            syncedSeq = 0,
            createKey = null,
            pending = null,
            site = null,
            state = DraftState.Active,
            failure = null,
            lastSentAt = null,
            retryAt = 0L,
            createdAt = now,
            updatedAt = now,
        )
        dao.upsert(adopted.toEntity())
        DraftAccess.Open(adopted)
    }

    /** Record a local edit. Ownership, then work-in-flight; a rejected draft re-opens for editing. */
    suspend fun edit(localId: String, snapshot: DraftSnapshot, title: String): DraftEdit {
        // The session is read outside the lock. Ownership is then checked inside it, against the
        // row as it stands.
        val session = sessions.current() ?: return DraftEdit.Locked
        return modify(localId) { draft ->
            when {
                // The row is gone: nothing to change.
                draft == null -> RowChange.Keep to DraftEdit.Missing

                draft.owner != session.accountId -> RowChange.Keep to DraftEdit.Locked

                // While a submit or delete is under way the row is not touched, and the caller
                // learns which one.
                draft.state == DraftState.Submitting || draft.state == DraftState.Deleting ->
                    RowChange.Keep to DraftEdit.Closed(draft.state)

                else -> {
                    // Each accepted edit bumps the sequence, so localSeq 3 becomes 4 and the
                    // caller gets Saved(4).
                    val seq = draft.localSeq + 1
                    val unpublished = draft.state == DraftState.Rejected
                    val edited = draft.copy(
                        title = title,
                        local = snapshot,
                        localSeq = seq,
                        // The failure of the exact bytes just replaced must never make the new bytes look failed.
                        state = if (unpublished) DraftState.Active else draft.state,
                        failure = if (unpublished) null else draft.failure,
                        updatedAt = clock(),
                    )
                    RowChange.Put(edited) to DraftEdit.Saved(seq)
                }
            }
        }
    }

    /** Titles of the active account's unsent drafts. */
    suspend fun unsentTitles(): List<String> =
        sessions.current()?.let { session -> dao.unsentTitles(session.accountId) } ?: emptyList()

    /** Delete every draft owned by [accountId]. */
    suspend fun forget(accountId: String) {
        // No session check is made here, so any account's drafts can be removed.
        rows.withLock { dao.deleteOwner(accountId) }
    }

    /**
     * The count of drafts not owned by the active account, re-emitted whenever the active account
     * changes. [observe] cannot give this: it only lists the active account's drafts.
     */
    fun observeLocked(): Flow<LockedDrafts> =
        sessions.changes.map { session -> session?.accountId }
            .distinctUntilChanged()
            .transformLatest { active -> emitAll(dao.observeCountNotOwner(active).map { count -> LockedDrafts(active, count) }) }

    /**
     * Delete every draft not owned by [owner], but only while [owner] is the live account.
     * False when it is not.
     */
    suspend fun forgetLocked(owner: String): Boolean = rows.withLock {
        val live = sessions.current()?.accountId
        // When signed out, live is null and never equals owner, so nothing is deleted and the
        // result is false.
        val cleared = live == owner
        if (cleared) dao.deleteNotOwner(owner)
        cleared
    }

    /**
     * Read-decide-write under the draft mutex: the read and the write it justifies are one critical
     * section, because every caller's decision must still hold for the row it was decided from.
     */
    internal suspend fun <T> modify(localId: String, change: (Draft?) -> Pair<RowChange, T>): T = rows.withLock {
        // The change lambda runs inside the lock and cannot suspend. It receives null both when no
        // row exists and when the row does not convert to a Draft.
        val (next, value) = change(dao.get(localId)?.let { row -> Draft.of(row) })
        when (next) {
            RowChange.Keep -> Unit

            is RowChange.Put -> dao.upsert(next.draft.toEntity())

            RowChange.Remove -> dao.delete(localId)
        }
        value
    }

    /** What [modify] persists, separate from what it returns. */
    internal sealed interface RowChange {
        data object Keep : RowChange
        data class Put(val draft: Draft) : RowChange
        data object Remove : RowChange
    }
}
