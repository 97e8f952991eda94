package media.respawn.shared.authoring.drafts

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.authoring.drafts.Drafts.RowChange
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ConflictCurrent
import media.respawn.shared.net.Guarded

/**
 * Synchronises locally edited drafts with the site, one request at a time.
 *
 * Every operation on a draft runs under that draft's own mutex, so only one sync of a draft
 * is ever in flight.
 */
class DraftSync(
    private val drafts: Drafts,
    private val sessions: DraftSessions,
    private val transport: (DraftKind) -> DraftTransport,
    private val clock: () -> Long,
    private val newKey: () -> String,
    private val throttleMillis: Long = DEFAULT_THROTTLE_MILLIS,
) {
    init {
        // Zero or less would make the throttle wait end at once.
        require(throttleMillis > 0) { "Throttle must be positive" }
    }

    private val registry = Mutex()
    private val coordinators = mutableMapOf<String, Mutex>()

    /** Final outcomes of submits and deletes, by local id, with the session they happened in. */
    private val endings = MutableStateFlow<Map<String, Ending>>(emptyMap())

    /** The first outcome a sync in [session] left for [localId]. */
    fun ending(localId: String, session: DraftSession): Flow<SyncOutcome> =
        endings.mapNotNull { all -> all[localId]?.takeIf { it.session == session }?.outcome }.take(1)

    /** Forgets any outcome left for [localId]. */
    fun forgetEnding(localId: String) {
        // Endings of other drafts stay untouched.
        endings.update { it - localId }
    }

    /**
     * Submits the draft and carries it as far as it can be carried: created on the site,
     * kept up to date, and published.
     */
    suspend fun submit(localId: String): SyncOutcome = coordinator(localId).withLock {
        val session = sessions.current() ?: return@withLock SyncOutcome.Locked
        val claim = drafts.modify(localId) { draft ->
            when {
                draft == null ->
                    RowChange.Keep to SyncOutcome.Missing

                draft.owner != session.accountId ->
                    RowChange.Keep to SyncOutcome.Locked

                draft.state == DraftState.Active || draft.state == DraftState.Rejected ->
                    RowChange.Put(draft.copy(state = DraftState.Submitting, failure = null)) to null

                draft.state == DraftState.Submitting ->
                    // Already submitting: carry on syncing it.
                    RowChange.Keep to null

                else ->
                    RowChange.Keep to SyncOutcome.Stopped(draft.state, null)
            }
        }
        // A null claim means the draft may be synced. Otherwise the claim is the outcome.
        ended(localId, claim ?: run(localId, barrier = null))
    }

    /**
     * Deletes the draft, on the site if it is anywhere but here, and forgets it once the site
     * confirms it.
     */
    suspend fun delete(localId: String): SyncOutcome = coordinator(localId).withLock {
        val session = sessions.current() ?: return@withLock SyncOutcome.Locked
        val choice = drafts.modify(localId) { draft ->
            when {
                draft == null -> RowChange.Keep to SyncOutcome.Missing
                draft.owner != session.accountId -> RowChange.Keep to SyncOutcome.Locked
                // A draft that was never created and has no create out exists only here. Removing
                // the row is enough.
                draft.state == DraftState.Gone || draft.serverId == null && draft.pending == null ->
                    // Nothing on the site to delete.
                    RowChange.Remove to SyncOutcome.Deleted
                else ->
                    RowChange.Put(draft.copy(site = null, state = DraftState.Deleting)) to null
            }
        }
        ended(localId, choice ?: run(localId, barrier = null))
    }

    /**
     * Drops the local row, and nothing on the site.
     *
     * Refused while the draft is being submitted or deleted.
     */
    suspend fun dropLocal(localId: String): LocalDrop = coordinator(localId).withLock {
        val session = sessions.current() ?: return@withLock LocalDrop.Locked
        drafts.modify(localId) { draft ->
            when {
                draft == null ->
                    RowChange.Keep to LocalDrop.Missing

                draft.owner != session.accountId ->
                    RowChange.Keep to LocalDrop.Locked

                // Dropping the row now would lose a submit or delete that may already have reached
                // the site.
                draft.state in CLOSING_STATES ->
                    RowChange.Keep to LocalDrop.Closing(draft.state)

                else ->
                    RowChange.Remove to LocalDrop.Dropped
            }
        }
    }

    /** Applies the draft to its public version on the site. */
    suspend fun apply(localId: String): SyncOutcome = withBarrier(localId) { Barrier.Apply }

    /** Discards the draft over its public version on the site. */
    suspend fun discard(localId: String): SyncOutcome = withBarrier(localId) { Barrier.Discard }

    /** Saves the draft's current edits to the site. */
    suspend fun save(localId: String): SyncOutcome = withBarrier(localId) { Barrier.Save(it.localSeq) }

    private suspend fun withBarrier(localId: String, of: (Draft) -> Barrier): SyncOutcome =
        coordinator(localId).withLock {
            val session = sessions.current() ?: return@withLock SyncOutcome.Locked

            // Set by the row change once the stored draft has been checked.
            var decided: Barrier? = null

            drafts.modify(localId) { draft ->
                when {
                    draft == null ->
                        RowChange.Keep to SyncOutcome.Missing

                    draft.owner != session.accountId ->
                        RowChange.Keep to SyncOutcome.Locked

                    draft.state != DraftState.Active && draft.state != DraftState.Rejected ->
                        RowChange.Keep to SyncOutcome.Stopped(draft.state, null)

                    else -> {
                        val chosen = of(draft)
                        // Apply and discard need the draft on the site, and a transport with a
                        // public version. Only Save works on a draft not yet created.
                        require(chosen is Barrier.Save || draft.serverId != null) {
                            "Draft $localId is not on the server: nothing to $chosen"
                        }
                        require(chosen is Barrier.Save || transport(draft.kind) is LiveDraftTransport) {
                            "Drafts of ${draft.kind} have no draft over a public version"
                        }
                        decided = chosen
                        // A Rejected draft is made Active again so the barrier request can go out.
                        // Submitting, Deleting and conflicted drafts are refused above.
                        RowChange.Put(draft.copy(state = DraftState.Active, failure = null)) to null
                    }
                }
            } ?: run(localId, barrier = checkNotNull(decided))
        }

    /** Replaces the site copy held for a conflicted draft. */
    suspend fun refreshSite(localId: String, site: RemoteDraft): ConflictChoice =
        choose(localId, setOf(DraftState.Conflict, DraftState.StateConflict)) { draft, _ ->
            draft.copy(site = site)
        }

    /** Resolves a revision conflict by overwriting the site with the local copy. */
    suspend fun keepMine(localId: String): ConflictChoice =
        choose(localId, setOf(DraftState.Conflict)) { draft, site ->
            draft.copy(
                baseRevision = site.revision,
                pending = PendingRequest.Write(
                    baseRevision = site.revision,
                    snapshot = draft.local,
                    seq = draft.localSeq,
                    overwrite = true,
                ),
                site = null,
                state = DraftState.Active,
            )
        }

    /**
     * Stores [local], merged against [site], for a draft in a state conflict.
     *
     * Refused if the draft was edited after [seq].
     */
    suspend fun rebase(
        localId: String,
        site: RemoteDraft,
        local: DraftSnapshot,
        seq: Long,
    ): Rebase = coordinator(localId).withLock {
        val session = sessions.current() ?: return@withLock Rebase.Locked
        drafts.modify(localId) { draft ->
            when {
                draft == null ->
                    RowChange.Keep to Rebase.Missing

                draft.owner != session.accountId ->
                    RowChange.Keep to Rebase.Locked

                draft.state != DraftState.StateConflict || draft.site == null ->
                    RowChange.Keep to Rebase.NoStateConflict(draft.state)

                draft.localSeq != seq ->
                    // Edited again while the merge was being worked out.
                    RowChange.Keep to Rebase.Edited

                else -> {
                    // Example: base revision 4 against site revision 5 stays a Conflict, with the
                    // merge stored as local. Base revision 5 becomes Active, based on 5.
                    val stillAhead = draft.baseRevision != site.revision
                    // localSeq is raised so the merged copy counts as a new edit to write.
                    val moved = draft.copy(
                        local = local,
                        localSeq = draft.localSeq + 1,
                        // Still in conflict unless the draft was based on the site's revision.
                        baseRevision = if (stillAhead) draft.baseRevision else site.revision,
                        pending = null,
                        site = site,
                        state = if (stillAhead) DraftState.Conflict else DraftState.Active,
                        updatedAt = clock(),
                    )
                    RowChange.Put(moved) to if (stillAhead) Rebase.Conflict else Rebase.Rebased
                }
            }
        }
    }

    /** Resolves a conflict by taking the site's copy wholesale. */
    suspend fun takeSite(localId: String): ConflictChoice =
        choose(localId, setOf(DraftState.Conflict, DraftState.StateConflict)) { draft, site ->
            draft.copy(
                local = site.snapshot,
                localSeq = draft.localSeq + 1,
                baseRevision = site.revision,
                syncedSeq = draft.localSeq + 1,
                pending = null,
                site = null,
                state = DraftState.Active,
                updatedAt = clock(),
            )
        }

    /** Turns a draft the site no longer has into a new one, under a new create key. */
    suspend fun recreate(localId: String): Recreation = coordinator(localId).withLock {
        val session = sessions.current() ?: return@withLock Recreation.Locked
        drafts.modify(localId) { draft ->
            when {
                draft == null ->
                    RowChange.Keep to Recreation.Missing

                draft.owner != session.accountId ->
                    RowChange.Keep to Recreation.Locked

                draft.state != DraftState.Gone ->
                    RowChange.Keep to Recreation.NotGone(draft.state)

                else ->
                    RowChange.Put(
                        draft.copy(
                            serverId = null,
                            local = transport(draft.kind).asNew(draft.local),
                            localSeq = draft.localSeq + 1,
                            baseRevision = null,
                            syncedSeq = 0L,
                            createKey = newKey(),
                            pending = null,
                            site = null,
                            state = DraftState.Active,
                            failure = null,
                            retryAt = 0L,
                            updatedAt = clock(),
                        ),
                    ) to Recreation.Recreated
            }
        }
    }

    /** Brings the draft, and everything waiting on it, as far as it can get. */
    suspend fun sync(localId: String): SyncOutcome =
        coordinator(localId).withLock { ended(localId, run(localId, barrier = null)) }

    private suspend fun choose(
        localId: String,
        states: Set<DraftState>,
        chosen: (Draft, RemoteDraft) -> Draft,
    ): ConflictChoice = coordinator(localId).withLock {
        val session = sessions.current() ?: return@withLock ConflictChoice.Locked
        drafts.modify(localId) { draft ->
            val site = draft?.site
            when {
                draft == null ->
                    RowChange.Keep to ConflictChoice.Missing

                draft.owner != session.accountId ->
                    RowChange.Keep to ConflictChoice.Locked

                draft.state !in states || site == null ->
                    RowChange.Keep to ConflictChoice.NoConflict(draft.state)

                else ->
                    RowChange.Put(chosen(draft, site)) to ConflictChoice.Chosen
            }
        }
    }

    /** One coordinator per draft, so only one operation on it runs at a time. */
    private suspend fun coordinator(localId: String): Mutex =
        registry.withLock { coordinators.getOrPut(localId) { Mutex() } }

    /**
     * Records submits and deletes for [ending], and answers a missing draft with what was
     * recorded for it in the current session.
     */
    private fun ended(localId: String, outcome: SyncOutcome): SyncOutcome {
        // Without a session nothing is recorded and the outcome is returned unchanged.
        val session = sessions.current() ?: return outcome
        when (outcome) {
            is SyncOutcome.Submitted, SyncOutcome.Deleted ->
                // Only the endings of the current session are kept.
                endings.update { all ->
                    all.filterValues { it.session == session } + (localId to Ending(session, outcome))
                }
            // A submit or delete that succeeds removes the row. A repeated submit, delete or sync
            // then finds nothing. The recorded ending lets it report Submitted or Deleted instead
            // of Missing.
            SyncOutcome.Missing ->
                // The row is gone: report what a sync in this session left for it, if anything.
                endings.value[localId]?.takeIf { it.session == session }?.let { return it.outcome }
            else -> return outcome
        }
        return outcome
    }

    /**
     * The loop alternates prepare, send and apply until a step or an answer yields an outcome.
     * Each round re-reads the row under drafts.modify, so edits stored while a request was out are
     * taken into account.
     */
    private suspend fun run(localId: String, barrier: Barrier? = null): SyncOutcome {
        var session = sessions.current() ?: return SyncOutcome.Locked
        var step = drafts.modify(localId) { draft -> prepare(draft, session, barrier) }
        while (true) {
            val outgoing = when (step) {
                is Step.Done -> return step.outcome
                is Step.Send -> step.outgoing
            }
            val answer = send(outgoing)
            // The answer is dropped unapplied, and the pending request stays stored for a later
            // sync to resend.
            if (sessions.current() != session) {
                // The session changed while the request was out.
                return SyncOutcome.Superseded
            }
            val outcome = drafts.modify(localId) { draft ->
                apply(draft, outgoing, answer)
            }
            // Any outcome stops the loop. A null outcome means the answer was stored and more may
            // be sent.
            if (outcome != null) return outcome

            // The request the barrier waited for went through.
            if (barrier != null && outgoing.isDone(barrier, answer)) return SyncOutcome.Settled

            // The session is re-read each round, so a lock ends the loop before the next request.
            session = sessions.current() ?: return SyncOutcome.Locked
            step = drafts.modify(localId) { draft -> prepare(draft, session, barrier) }
        }
    }

    /** Whether this request is the one [barrier] waited for, and the site accepted it. */
    private fun Outgoing.isDone(barrier: Barrier, answer: ApiResult<*>): Boolean {
        val request = (this as? Outgoing.Request)?.request
        val reached = when (barrier) {
            Barrier.Apply -> request is PendingRequest.Apply
            Barrier.Discard -> request is PendingRequest.Discard
            is Barrier.Save -> request is PendingRequest.Write && request.seq >= barrier.seq
        }
        // Conflicts have already ended the loop with an outcome. Here success means a Done answer
        // to the very request the barrier waits for.
        return reached && answer is ApiResult.Success<*> && answer.value is Guarded.Done<*>
    }

    /**
     * Decides the next step for [draft]: stop with an outcome, or send a request, which is
     * stored as pending before it goes out.
     */
    private fun prepare(draft: Draft?, session: DraftSession, barrier: Barrier?): Pair<RowChange, Step> {
        if (draft == null) return RowChange.Keep to Step.Done(SyncOutcome.Missing)
        if (draft.owner != session.accountId) return RowChange.Keep to Step.Done(SyncOutcome.Locked)
        when (draft.state) {
            DraftState.Conflict, DraftState.Gone, DraftState.Rejected ->
                return RowChange.Keep to Step.Done(SyncOutcome.Stopped(draft.state, null))

            DraftState.StateConflict ->
                // With the site's copy in hand, the user has to resolve the conflict.
                if (draft.site != null) {
                    return RowChange.Keep to Step.Done(SyncOutcome.Stopped(draft.state, null))
                }

            DraftState.Active, DraftState.Submitting, DraftState.Deleting -> Unit
        }

        // Honour a retry time set by the site.
        val now = clock()
        // Checked before anything is sent, including a reread.
        if (now < draft.retryAt) {
            return RowChange.Keep to Step.Done(SyncOutcome.Wait(draft.retryAt, WaitReason.RetryAfter))
        }

        // With no site copy held, the site is reread before the conflict is shown to the user.
        if (draft.state == DraftState.StateConflict) {
            val serverId = checkNotNull(draft.serverId)
            return RowChange.Keep to Step.Send(Outgoing.Reread(draft.kind, serverId))
        }

        val request = nextRequest(draft, barrier)
            ?: return RowChange.Keep to Step.Done(SyncOutcome.Settled)

        // Throttling applies only to plain syncs of Active drafts. Submits, deletes and barriers
        // send at once. Example: lastSentAt 100_000 with a 12_000 throttle gives a wait until
        // 112_000.
        val sentAt = draft.lastSentAt
        if (draft.state == DraftState.Active && barrier == null && sentAt != null && now < sentAt + throttleMillis) {
            // Plain syncs of an active draft send at most one request per [throttleMillis].
            return RowChange.Keep to Step.Done(SyncOutcome.Wait(sentAt + throttleMillis, WaitReason.Throttle))
        }

        // The request is stored as pending before it is sent. A crash, lost connection or
        // superseded session leaves it in the row, and nextRequest sends the same request again
        // first.
        return RowChange.Put(draft.copy(pending = request, lastSentAt = now)) to
            Step.Send(Outgoing.Request(draft.kind, draft.serverId, request))
    }

    private fun nextRequest(draft: Draft, barrier: Barrier?): PendingRequest? {
        val pending = draft.pending
        // A pending Create is kept because the site may already have made the draft under that
        // key. Once it answers, serverId is set and the next round sends the Delete. Any other
        // pending request implies a serverId, so the Delete always has one.
        if (draft.state == DraftState.Deleting) {
            // A create still out is finished first; anything else gives way to the delete.
            return if (pending is PendingRequest.Create) pending else PendingRequest.Delete
        }
        // A stored request goes out again unchanged before anything new is built. A Create
        // therefore keeps its key across retries.
        pending?.let { return it }
        val seq = draft.localSeq
        // Order matters: create first, then apply or discard, then a write of newer edits, and
        // only then the submit. The submit carries the base revision of the last write.
        return when {
            draft.serverId == null ->
                if (!draft.untouched || draft.state != DraftState.Active) {
                    PendingRequest.Create(checkNotNull(draft.createKey), draft.local, seq)
                } else {
                    // An untouched active draft is not created on the site.
                    null
                }

            barrier == Barrier.Apply ->
                PendingRequest.Apply(checkNotNull(draft.baseRevision), draft.local, seq)

            barrier == Barrier.Discard ->
                PendingRequest.Discard(checkNotNull(draft.baseRevision), seq)

            // Edits are written only if they are newer than the last synced sequence and either a
            // save was asked for, the draft is being submitted, or the transport autosaves them.
            // Otherwise a submitting draft goes straight to Submit.
            draft.localSeq > draft.syncedSeq &&
                (barrier is Barrier.Save || draft.state == DraftState.Submitting || autosaved(draft)) ->
                PendingRequest.Write(
                    baseRevision = checkNotNull(draft.baseRevision),
                    snapshot = draft.local,
                    seq = seq,
                    overwrite = draft.site != null,
                )

            draft.state == DraftState.Submitting ->
                PendingRequest.Submit(checkNotNull(draft.baseRevision))

            else -> null
        }
    }

    /** Whether the kind's transport autosaves the draft's local snapshot. */
    private fun autosaved(draft: Draft): Boolean = transport(draft.kind).autosaves(draft.local)

    private suspend fun send(outgoing: Outgoing): ApiResult<*> {
        val transport = transport(outgoing.kind)
        return when (outgoing) {
            is Outgoing.Request -> when (val request = outgoing.request) {
                is PendingRequest.Create ->
                    transport.create(request.key, request.snapshot)

                is PendingRequest.Write ->
                    transport.write(
                        checkNotNull(outgoing.serverId),
                        request.baseRevision,
                        request.snapshot,
                        request.overwrite,
                    )

                is PendingRequest.Submit ->
                    transport.submit(checkNotNull(outgoing.serverId), request.baseRevision)

                PendingRequest.Delete ->
                    transport.delete(checkNotNull(outgoing.serverId))

                is PendingRequest.Apply ->
                    transport.live().apply(
                        checkNotNull(outgoing.serverId),
                        request.baseRevision,
                        request.snapshot,
                    )

                is PendingRequest.Discard ->
                    transport.live().discard(
                        checkNotNull(outgoing.serverId),
                        request.baseRevision,
                    )
            }

            is Outgoing.Reread -> transport.read(outgoing.serverId)
        }
    }

    /** This transport as a [LiveDraftTransport]; fails for kinds without a public version. */
    private fun DraftTransport.live(): LiveDraftTransport =
        checkNotNull(this as? LiveDraftTransport) {
            "A draft without a public version is never applied or discarded"
        }

    private fun apply(
        draft: Draft?,
        outgoing: Outgoing,
        answer: ApiResult<*>,
    ): Pair<RowChange, SyncOutcome?> {
        if (draft == null) return RowChange.Keep to SyncOutcome.Missing
        return when (outgoing) {
            is Outgoing.Reread -> applyReread(draft, answer)
            is Outgoing.Request -> {
                // Every operation here runs under the coordinator, so only this loop changes
                // pending between prepare and apply. A different stored request means the row was
                // changed from outside.
                check(draft.pending == outgoing.request) {
                    "The stored request of a draft changed while it was out"
                }
                when (answer) {
                    is ApiResult.Success<*> -> applySuccess(draft, outgoing.request, answer.value)
                    is ApiResult.Failure -> applyFailure(draft, outgoing.request, answer)
                }
            }
        }
    }

    private fun applyReread(draft: Draft, answer: ApiResult<*>): Pair<RowChange, SyncOutcome?> =
        when (answer) {
            is ApiResult.Success<*> -> {
                val site = answer.value as RemoteDraft
                RowChange.Put(draft.copy(site = site)) to SyncOutcome.Stopped(DraftState.StateConflict, null)
            }

            is ApiResult.Failure -> applyFailure(draft, request = null, failure = answer)
        }

    private fun applySuccess(
        draft: Draft,
        request: PendingRequest,
        value: Any?,
    ): Pair<RowChange, SyncOutcome?> = when (request) {
        is PendingRequest.Create -> {
            created(draft, request, value as CreatedDraft)
        }

        is PendingRequest.Write -> {
            @Suppress("UNCHECKED_CAST")
            val guarded = value as Guarded<SavedDraft, RemoteDraft>
            when (guarded) {
                is Guarded.Done ->
                    RowChange.Put(
                        draft.copy(
                            baseRevision = guarded.value.revision,
                            syncedSeq = request.seq,
                            pending = null,
                            // An overwrite settles the conflict with the site's copy.
                            site = if (request.overwrite) null else draft.site,
                        ),
                    ) to null

                is Guarded.RevisionConflict -> conflict(draft, guarded)
                is Guarded.OtherConflict -> stateConflict(draft, guarded)
            }
        }

        is PendingRequest.Submit -> {
            val guarded = value as Guarded<*, *>
            when (guarded) {
                is Guarded.Done ->
                    RowChange.Remove to SyncOutcome.Submitted(checkNotNull(draft.serverId))

                is Guarded.RevisionConflict -> conflict(draft, guarded)
                is Guarded.OtherConflict -> stateConflict(draft, guarded)
            }
        }

        // The row is removed, and ended records Deleted.
        PendingRequest.Delete -> RowChange.Remove to SyncOutcome.Deleted

        is PendingRequest.Apply -> {
            @Suppress("UNCHECKED_CAST")
            val guarded = value as Guarded<SavedDraft, RemoteDraft>
            when (guarded) {
                is Guarded.Done ->
                    RowChange.Put(
                        draft.copy(
                            baseRevision = guarded.value.revision,
                            syncedSeq = request.seq,
                            pending = null,
                        ),
                    ) to null

                is Guarded.RevisionConflict -> conflict(draft, guarded)
                is Guarded.OtherConflict -> stateConflict(draft, guarded)
            }
        }

        is PendingRequest.Discard -> {
            @Suppress("UNCHECKED_CAST")
            val guarded = value as Guarded<RemoteDraft, RemoteDraft>
            when (guarded) {
                is Guarded.Done ->
                    discarded(draft, request, guarded.value)

                is Guarded.RevisionConflict -> conflict(draft, guarded)
                is Guarded.OtherConflict -> stateConflict(draft, guarded)
            }
        }
    }

    /**
     * A create the site answered with an existing draft it did not just create is stopped as a
     * conflict, unless the draft is being deleted anyway.
     */
    private fun created(
        draft: Draft,
        request: PendingRequest.Create,
        created: CreatedDraft,
    ): Pair<RowChange, SyncOutcome?> {
        val reached = draft.copy(serverId = created.serverId, createKey = null, pending = null)
        // A create answered as not newly made is taken over only when the draft is about to be
        // deleted anyway.
        return if (created.replay.asCreated || draft.state == DraftState.Deleting) {
            RowChange.Put(
                reached.copy(
                    baseRevision = created.current.revision,
                    syncedSeq = request.seq,
                ),
            ) to null
        } else {
            val conflicted = reached.copy(site = created.current, state = DraftState.Conflict)
            RowChange.Put(conflicted) to SyncOutcome.Stopped(DraftState.Conflict, null)
        }
    }

    /**
     * A discard that went through is taken over locally only if the draft was not edited
     * after the discard was prepared; otherwise it is stopped as a conflict.
     */
    private fun discarded(
        draft: Draft,
        request: PendingRequest.Discard,
        remains: RemoteDraft,
    ): Pair<RowChange, SyncOutcome?> =
        if (draft.localSeq > request.seq) {
            RowChange.Put(
                draft.copy(pending = null, site = remains, state = DraftState.Conflict),
            ) to SyncOutcome.Stopped(DraftState.Conflict, null)
        } else {
            // Taken as the site leaves it.
            RowChange.Put(
                draft.copy(
                    local = remains.snapshot,
                    localSeq = draft.localSeq + 1,
                    baseRevision = remains.revision,
                    syncedSeq = draft.localSeq + 1,
                    pending = null,
                    site = null,
                    updatedAt = clock(),
                ),
            ) to null
        }

    private fun conflict(
        draft: Draft,
        guarded: Guarded.RevisionConflict<*>,
    ): Pair<RowChange, SyncOutcome?> {
        // The held site copy is what the user resolves against, whether by keepMine, takeSite or
        // refreshSite.
        val reached = draft.copy(pending = null, site = guarded.current as RemoteDraft, state = DraftState.Conflict)
        return RowChange.Put(reached) to SyncOutcome.Stopped(DraftState.Conflict, guarded.error)
    }

    private fun stateConflict(
        draft: Draft,
        guarded: Guarded.OtherConflict<*>,
    ): Pair<RowChange, SyncOutcome?> =
        when (val current = guarded.current) {
            is ConflictCurrent.Present -> {
                val reached = draft.copy(
                    pending = null,
                    site = current.value as RemoteDraft,
                    state = DraftState.StateConflict,
                )
                RowChange.Put(reached) to SyncOutcome.Stopped(DraftState.StateConflict, guarded.error)
            }

            // No copy of the site came with the conflict: the next step rereads it.
            ConflictCurrent.Absent ->
                RowChange.Put(draft.copy(pending = null, site = null, state = DraftState.StateConflict)) to null
        }

    private fun applyFailure(
        draft: Draft,
        request: PendingRequest?,
        failure: ApiResult.Failure,
    ): Pair<RowChange, SyncOutcome?> {
        val error = (failure as? ApiResult.Error)?.error
        return when {
            // A client-side answer the app cannot read: the draft is rejected.
            failure is ApiResult.ProtocolViolation && failure.status < SERVER_ERROR && request != null ->
                RowChange.Put(
                    draft.copy(
                        pending = request as? PendingRequest.Create,
                        state = DraftState.Rejected,
                        failure = null,
                    ),
                ) to SyncOutcome.Failed(failure)

            // A client error other than an expired authorization.
            error != null && error.code != ApiErrorCode.UNAUTHORIZED && error.status < SERVER_ERROR -> when {
                error.code == ApiErrorCode.RATE_LIMITED -> {
                    // Example: retryAfterSeconds 30 gives now + 30_000. Without it, the wait is
                    // throttleMillis.
                    val until = clock() + (error.retryAfterSeconds?.times(MILLIS_PER_SECOND) ?: throttleMillis)
                    RowChange.Put(draft.copy(retryAt = until)) to SyncOutcome.Wait(until, WaitReason.RetryAfter)
                }

                // Matches only a refused Delete request. An absent draft refused on any other
                // request is handled below as Gone.
                request == PendingRequest.Delete && error.isAbsent() ->
                    // Already not there, which is all that was wanted.
                    RowChange.Remove to SyncOutcome.Deleted

                draft.state == DraftState.Deleting && request is PendingRequest.Create ->
                    // Being deleted, and its create was refused: nothing is left to delete.
                    RowChange.Remove to SyncOutcome.Deleted

                error.isAbsent() ->
                    // The site no longer has the draft.
                    RowChange.Put(
                        draft.copy(pending = null, site = null, state = DraftState.Gone),
                    ) to SyncOutcome.Stopped(DraftState.Gone, error)

                else ->
                    RowChange.Put(
                        draft.copy(
                            pending = null,
                            state = DraftState.Rejected,
                            failure = error.rawCode,
                            // A refused create is retried under a new key.
                            createKey = if (request is PendingRequest.Create) newKey() else draft.createKey,
                        ),
                    ) to SyncOutcome.Stopped(DraftState.Rejected, error)
            }

            // Server errors, lost connections and expired authorization: the row stays as it is
            // for the next sync.
            else -> RowChange.Keep to SyncOutcome.Failed(failure)
        }
    }

    /** Whether the error says the site no longer has the draft. */
    private fun ApiError.isAbsent(): Boolean =
        code == ApiErrorCode.NOT_FOUND || code == ApiErrorCode.GONE

    /** What a barrier sync waits for: an apply, a discard, or a save up to a sequence. */
    private sealed interface Barrier {
        data object Apply : Barrier
        data object Discard : Barrier
        data class Save(val seq: Long) : Barrier
    }

    /** A final outcome and the session it happened in. */
    internal data class Ending(val session: DraftSession, val outcome: SyncOutcome)

    /** A request to the site. */
    private sealed interface Outgoing {
        val kind: DraftKind

        data class Request(
            override val kind: DraftKind,
            val serverId: String?,
            val request: PendingRequest,
        ) : Outgoing

        data class Reread(
            override val kind: DraftKind,
            val serverId: String,
        ) : Outgoing
    }

    private sealed interface Step {
        data class Send(val outgoing: Outgoing) : Step

        data class Done(val outcome: SyncOutcome) : Step
    }

    companion object {
        const val DEFAULT_THROTTLE_MILLIS = 12_000L
        private const val MILLIS_PER_SECOND = 1_000L
        private const val SERVER_ERROR = 500
        private val CLOSING_STATES = setOf(DraftState.Submitting, DraftState.Deleting)
    }
}
