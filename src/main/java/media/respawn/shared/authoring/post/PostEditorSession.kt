package media.respawn.shared.authoring.post

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.models.EditorPollOptionInput
import media.respawn.shared.authoring.drafts.ConflictChoice
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftAccess
import media.respawn.shared.authoring.drafts.DraftEdit
import media.respawn.shared.authoring.drafts.DraftSession
import media.respawn.shared.authoring.drafts.DraftSnapshot
import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.drafts.PendingRequest
import media.respawn.shared.authoring.drafts.Recreation
import media.respawn.shared.authoring.drafts.RemoteDraft
import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.authoring.drafts.syncUntilQuiet
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.api.models.PostVersionPage
import media.respawn.shared.net.ApiResult
import media.respawn.shared.ugc.Publication
import media.respawn.shared.ugc.PublicationBlock
import media.respawn.shared.ugc.UgcRulesAcceptance

private val CLOSING = setOf(DraftState.Submitting, DraftState.Deleting)

/**
 * The state behind an open post editor: local edits with undo and redo, background syncing of the
 * draft, presence on the post, conflicts, the poll, submitting with the rules acceptance, applying
 * or discarding a live draft, versions and deletion.
 *
 * Every edit lands in [state] at once and is stored in the local draft right after; the sender then
 * syncs the draft until nothing is left to send. [TestEditorSession][media.respawn.shared.authoring.test.TestEditorSession]
 * works the same way for tests.
 */
class PostEditorSession(
    val deps: PostEditorDeps,
    private val scope: CoroutineScope,
    /** The draft session the editor was opened in; a switch of account makes it stale. */
    private val session: DraftSession,
    private val presence: PostPresence,
    initial: PostEditorState,
    draft: Draft,
) {
    val localId: String = initial.localId

    /** Serializes reads of the draft into the state. */
    private val lock = Mutex()
    private val mutableState = MutableStateFlow(initial)
    val state: StateFlow<PostEditorState> = mutableState.asStateFlow()

    /** Undo and redo over the body; null when the body opened read-only. */
    private val history: EditHistory? = (initial.content.body as? OpenedBody.Editable)
        ?.let { EditHistory(it.document, deps.timing.history) }

    /** Local changes stored but not yet confirmed by the site, so a settled sync stamps savedAt. */
    private var unsent = draft.hasUnsent

    /** Conflated requests to store the current content in the local draft. */
    private val store = Channel<Unit>(Channel.CONFLATED)

    /** Content edited and not yet stored; [persist] runs under [storing], so close can store the last edit. */
    @Volatile
    private var dirty = false
    private val storing = Mutex()

    /** Conflated requests for the sender to sync the draft. */
    private val wake = Channel<Unit>(Channel.CONFLATED)

    private val jobs = mutableListOf<Job>()

    @Volatile
    private var closed = false

    /** Starts storing, sending, the presence heartbeat and the watch for an ending elsewhere. */
    fun start() {
        jobs += scope.launch { for (requested in store) persist() }
        jobs += scope.launch { for (requested in wake) send() }
        jobs += scope.launch { followServer() }
        // Only the first ending (a submit or delete finished by the background sender) is settled.
        jobs += scope.launch { took(deps.sync.ending(localId, session).first()) }
        // Changes left unsent from before go out without a fresh edit.
        if (unsent) wake.trySend(Unit)
    }

    /** Whether this editor is still open and its account still the live one. */
    fun isCurrent(): Boolean = !closed && deps.sessions.current() == session

    /**
     * Makes [document] the body; [change] tells typing in one block apart from any other change,
     * for undo. [cache], when given, adds display data to the body's; its entries win.
     */
    fun editDocument(document: EditorDocument, change: EditChange, cache: BodyDisplayCache?) {
        val current = mutableState.value
        val body = current.content.body as? OpenedBody.Editable ?: return
        if (!current.editable) return
        history?.commit(document, change)
        setBody(OpenedBody.Editable(document, cache?.let { body.cache + it } ?: body.cache))
    }

    /** Replaces the post's fields and what their row shows. */
    fun editFields(fields: PostFieldValues, display: PostFieldsDisplay) {
        if (!mutableState.value.editable) return
        mutableState.update { it.copy(content = it.content.copy(fields = fields, display = display), save = SaveState.Pending) }
        dirty = true
        store.trySend(Unit)
    }

    /** Steps the body back one undo step. */
    fun undo() {
        if (!mutableState.value.editable) return
        val document = history?.undo() ?: return
        val body = mutableState.value.content.body as? OpenedBody.Editable ?: return
        setBody(OpenedBody.Editable(document, body.cache))
    }

    /** Steps the body forward one undone step. */
    fun redo() {
        if (!mutableState.value.editable) return
        val document = history?.redo() ?: return
        val body = mutableState.value.content.body as? OpenedBody.Editable ?: return
        setBody(OpenedBody.Editable(document, body.cache))
    }

    private fun setBody(body: OpenedBody.Editable) {
        mutableState.update {
            it.copy(
                content = it.content.copy(body = body),
                canUndo = history?.canUndo ?: false,
                canRedo = history?.canRedo ?: false,
                save = SaveState.Pending,
            )
        }
        dirty = true
        store.trySend(Unit)
    }

    /** Stores the current content in the local draft, then wakes the sender. */
    private suspend fun persist(): Unit = storing.withLock {
        if (!dirty) return@withLock
        dirty = false
        val content = mutableState.value.content
        when (val edit = deps.drafts.edit(localId, PostDraftFormat.encode(content), content.fields.title)) {
            is DraftEdit.Saved -> {
                unsent = true
                wake.trySend(Unit)
            }
            // The draft is closing or gone: the state follows the row.
            is DraftEdit.Closed -> settle(null)
            DraftEdit.Locked -> mutableState.update { it.copy(save = SaveState.Locked) }
            DraftEdit.Missing -> mutableState.update { it.copy(save = SaveState.Missing) }
        }
    }

    /** Wakes the sender, for a retry after a failure. */
    fun retry() {
        wake.trySend(Unit)
    }

    /** Reads the draft into the state again. */
    suspend fun reload() {
        settle(null)
    }

    /** Syncs the draft until nothing is left to send, including edits of a live post. */
    suspend fun save(): SyncOutcome? =
        syncUntilQuiet({ deps.sync.save(localId) }, deps.clock, false, SettleFailed(), took = ::took)

    private suspend fun send() {
        syncUntilQuiet(
            { deps.sync.sync(localId) },
            deps.clock,
            true,
            { _ ->
                // Offline or a server error: try again after a pause, as long as the editor is open.
                delay(deps.timing.retryAfterFailure)
                isCurrent()
            },
            proceed = ::isCurrent,
            took = ::took,
            waiting = { at -> mutableState.update { it.copy(save = SaveState.Waiting(at)) } },
        )
    }

    /** Keeps this device present on the post once it has a server id, for as long as the editor is current. */
    private suspend fun followServer() {
        FollowServer2MapFlow(state).distinctUntilChanged().collectLatest { serverId ->
            if (serverId == null) return@collectLatest
            presence.keep(serverId, session.accountId, FollowServerIsCurrent(this)) { view ->
                mutableState.update { it.copy(presence = view) }
            }
        }
    }

    /** One attempt to submit the draft, with no rules gate. */
    suspend fun submitOnce(): SubmitOutcome {
        if (closed) return SubmitOutcome.Closed
        mutableState.update { it.copy(save = SaveState.Submitting) }
        val outcome = deps.sync.submit(localId)
        took(outcome)
        return when (outcome) {
            is SyncOutcome.Submitted -> SubmitOutcome.Sent(mutableState.value.post)
            is SyncOutcome.Stopped -> when (outcome.state) {
                DraftState.Conflict, DraftState.StateConflict -> SubmitOutcome.Conflict
                DraftState.Gone -> SubmitOutcome.Gone
                else -> outcome.error?.let { error ->
                    // Issues that point into the post take the author back to them.
                    if (error.issues.isEmpty()) SubmitOutcome.Refused(error) else SubmitOutcome.NotReady(postIssues(error))
                } ?: SubmitOutcome.Closed
            }
            is SyncOutcome.Failed -> SubmitOutcome.Failed(outcome.failure)
            SyncOutcome.Locked -> SubmitOutcome.Locked
            SyncOutcome.Missing -> SubmitOutcome.Gone
            else -> SubmitOutcome.Closed
        }
    }

    /** Checks the rules gate, then submits the draft for review. */
    suspend fun submit(): SubmitOutcome {
        if (closed) return SubmitOutcome.Closed
        deps.gate.check()?.let { return blocked(it) }
        return when (val publication = deps.gate.publish(submitPublication(), ::refusalOf)) {
            is Publication.Answered -> publication.answer
            is Publication.Refused -> publication.answer
            is Publication.Blocked -> blocked(publication.block)
        }
    }

    /** Accepts the rules of [version], then submits. */
    suspend fun acceptRulesAndSubmit(version: String): SubmitOutcome =
        when (val accepted = deps.rules.accept(version)) {
            UgcRulesAcceptance.Accepted -> submit()
            is UgcRulesAcceptance.Changed -> SubmitOutcome.RulesRequired(accepted.status)
            is UgcRulesAcceptance.Failed -> SubmitOutcome.Failed(accepted.failure)
        }

    private fun blocked(block: PublicationBlock): SubmitOutcome = when (block) {
        is PublicationBlock.RulesRequired -> SubmitOutcome.RulesRequired(block.status)
        is PublicationBlock.RulesUnknown -> SubmitOutcome.Failed(block.failure)
    }

    private fun refusalOf(outcome: SubmitOutcome): ApiError? = (outcome as? SubmitOutcome.Refused)?.error

    /** Applies the draft over the live post. */
    suspend fun applyEdits(): LiveDraftOutcome = live { deps.sync.apply(localId) }

    /** Discards the draft over the live post. */
    suspend fun discardDraft(): LiveDraftOutcome = live { deps.sync.discard(localId) }.also {
        // The draft now holds what the live post has: the editor shows it.
        if (it is LiveDraftOutcome.Done) {
            settle(null, readBack = true)
            recordReadBack()
        }
    }

    /**
     * Runs [first] and then plain syncs until the draft settles: a wait for the site only delays
     * the pending request, which the later syncs send.
     */
    private suspend fun live(first: suspend () -> SyncOutcome): LiveDraftOutcome {
        if (closed) return LiveDraftOutcome.Closed
        val current = mutableState.value
        if (current.serverId == null || current.post?.live != true) return LiveDraftOutcome.NotAllowed
        mutableState.update { it.copy(save = SaveState.Submitting) }
        val outcome = syncUntilQuiet(
            SettleSend(Ref.ObjectRef<suspend () -> SyncOutcome>().apply { element = first }, this),
            deps.clock,
            false,
            SettleFailed(),
            took = ::took,
        )
        return when (outcome) {
            SyncOutcome.Settled -> LiveDraftOutcome.Done(mutableState.value.post)
            is SyncOutcome.Stopped -> when (outcome.state) {
                DraftState.Conflict, DraftState.StateConflict -> LiveDraftOutcome.Conflict
                DraftState.Gone -> LiveDraftOutcome.Gone
                else -> outcome.error?.let(LiveDraftOutcome::Refused) ?: LiveDraftOutcome.Closed
            }
            is SyncOutcome.Failed -> LiveDraftOutcome.Failed(outcome.failure)
            SyncOutcome.Locked -> LiveDraftOutcome.Locked
            SyncOutcome.Missing -> LiveDraftOutcome.Gone
            else -> LiveDraftOutcome.Closed
        }
    }

    /** Deletes the post, or only the local draft when it never reached the site. */
    suspend fun delete(): DeleteOutcome {
        if (closed) return DeleteOutcome.Closed
        if (mutableState.value.post?.capabilities?.canDelete == false) return DeleteOutcome.NotAllowed
        mutableState.update { it.copy(save = SaveState.Deleting) }
        val outcome = deps.sync.delete(localId)
        took(outcome)
        return when (outcome) {
            SyncOutcome.Deleted, SyncOutcome.Missing -> DeleteOutcome.Deleted
            is SyncOutcome.Failed -> DeleteOutcome.Failed(outcome.failure)
            is SyncOutcome.Stopped -> outcome.error?.let(DeleteOutcome::Refused) ?: DeleteOutcome.Closed
            SyncOutcome.Locked -> DeleteOutcome.Locked
            else -> DeleteOutcome.Closed
        }
    }

    /** The post as the site holds it now. */
    suspend fun siteVersion(): OnlineOutcome<SiteView> {
        val serverId = mutableState.value.serverId ?: return OnlineOutcome.NotOnServer
        val read = deps.posts.read(serverId)
        if (!isCurrent()) return OnlineOutcome.Locked
        return when (read) {
            is ApiResult.Success -> OnlineOutcome.Done(SiteView(read.value.revision, read.value.fields.title.orEmpty(), read.value.body.blocks))
            is ApiResult.Failure -> online(read)
        }
    }

    /** One page of the post's saved versions, from [cursor] (null for the first page). */
    suspend fun versions(cursor: String?): OnlineOutcome<PostVersionPage> {
        val serverId = mutableState.value.serverId ?: return OnlineOutcome.NotOnServer
        val read = deps.meta.postVersions(serverId, cursor)
        if (!isCurrent()) return OnlineOutcome.Locked
        return when (read) {
            is ApiResult.Success -> OnlineOutcome.Done(read.value)
            is ApiResult.Failure -> online(read)
        }
    }

    /** One saved version of the post, with its body opened for the editor when it can be. */
    suspend fun version(id: String): OnlineOutcome<OpenedVersion> {
        val serverId = mutableState.value.serverId ?: return OnlineOutcome.NotOnServer
        val read = deps.meta.postVersion(serverId, id)
        if (!isCurrent()) return OnlineOutcome.Locked
        return when (read) {
            is ApiResult.Success -> OnlineOutcome.Done(OpenedVersion(read.value, read.value.body?.let { openBody(it, NodeIds()) }))
            is ApiResult.Failure -> online(read)
        }
    }

    private fun online(failure: ApiResult.Failure): OnlineOutcome<Nothing> =
        if (failure is ApiResult.Error && failure.error.code.let { it == ApiErrorCode.NOT_FOUND || it == ApiErrorCode.GONE }) {
            OnlineOutcome.NotOnServer
        } else {
            OnlineOutcome.Failed(failure)
        }

    /** Puts version [id] back into the draft, as an edit that undo can take back. */
    suspend fun restore(id: String): PostRestore {
        val serverId = mutableState.value.serverId ?: return PostRestore.NotOnServer
        if (!mutableState.value.editable) return PostRestore.NotEditable
        val version = when (val read = deps.meta.postVersion(serverId, id)) {
            is ApiResult.Success -> read.value
            is ApiResult.Failure -> return when (online(read)) {
                OnlineOutcome.NotOnServer -> PostRestore.NotOnServer
                else -> PostRestore.Failed(read)
            }
        }
        if (!isCurrent()) return PostRestore.Locked
        val body = version.body ?: return PostRestore.NoBody(checkNotNull(version.bodyError) { "A version without a body says why" })
        val current = mutableState.value.content.body as? OpenedBody.Editable ?: return PostRestore.NotEditable
        return when (val opened = openBody(body, NodeIds.after(current.document))) {
            is OpenedBody.ReadOnly -> PostRestore.ReadOnly(opened.reasons)
            is OpenedBody.Editable -> {
                val display = PostFieldsDisplay(version.cover, version.category, version.tags, version.games)
                history?.commit(opened.document, EditChange.Other)
                mutableState.update {
                    it.copy(
                        content = PostContent(PostFieldValues.of(version.fields), display, OpenedBody.Editable(opened.document, current.cache + opened.cache)),
                        canUndo = history?.canUndo ?: false,
                        canRedo = history?.canRedo ?: false,
                        save = SaveState.Pending,
                    )
                }
                dirty = true
                store.trySend(Unit)
                PostRestore.Restored
            }
        }
    }

    /** Resolves a revision conflict by writing this device's copy over the site's. */
    suspend fun keepMine(): ChoiceOutcome = choice(deps.sync.keepMine(localId))

    /** Resolves a conflict by taking the site's copy. */
    suspend fun takeSite(): ChoiceOutcome = choice(deps.sync.takeSite(localId), readBack = true)

    private suspend fun choice(chosen: ConflictChoice, readBack: Boolean = false): ChoiceOutcome {
        if (closed) return ChoiceOutcome.Closed
        settle(null, readBack = readBack && chosen == ConflictChoice.Chosen)
        if (readBack && chosen == ConflictChoice.Chosen) recordReadBack()
        return when (chosen) {
            ConflictChoice.Chosen -> {
                wake.trySend(Unit)
                ChoiceOutcome.Chosen
            }
            ConflictChoice.Locked -> ChoiceOutcome.Locked
            ConflictChoice.Missing -> ChoiceOutcome.Closed
            is ConflictChoice.NoConflict -> ChoiceOutcome.NoConflict
        }
    }

    /** Turns a draft the site no longer has into a new one, and sends it. */
    suspend fun recreate(): Recreation = deps.sync.recreate(localId).also {
        settle(null)
        if (it == Recreation.Recreated) {
            mutableState.update { s -> s.copy(post = null, poll = PollState.NotOnServer) }
            wake.trySend(Unit)
        }
    }

    /** Puts this poll on the post. */
    suspend fun setPoll(question: String, options: List<EditorPollOptionInput>): PollOutcome =
        writePoll(PollEdit.Set(question, options), (mutableState.value.poll as? PollState.Ready)?.poll?.revision)

    /** Takes the poll off the post. */
    suspend fun deletePoll(): PollOutcome =
        writePoll(PollEdit.Delete, (mutableState.value.poll as? PollState.Ready)?.poll?.revision)

    /** After a poll conflict, writes [mine] over the site's poll. */
    suspend fun keepMinePoll(mine: PollEdit): PollOutcome {
        val conflict = mutableState.value.poll as? PollState.Conflict ?: return PollOutcome.NotReady
        return writePoll(mine, conflict.site?.revision)
    }

    /** After a poll conflict, takes the site's poll; false when there was no conflict. */
    fun takeSitePoll(): Boolean {
        val conflict = mutableState.value.poll as? PollState.Conflict ?: return false
        mutableState.update { it.copy(poll = PollState.Ready(conflict.site)) }
        return true
    }

    private suspend fun writePoll(edit: PollEdit, baseRevision: String?): PollOutcome {
        if (closed) return PollOutcome.Locked
        val serverId = mutableState.value.serverId ?: return PollOutcome.NotReady
        val outcome = writePoll(deps.meta, serverId, baseRevision, edit)
        if (!isCurrent()) return PollOutcome.Locked
        when (outcome) {
            is PollOutcome.Saved -> mutableState.update { it.copy(poll = PollState.Ready(outcome.poll)) }
            is PollOutcome.Conflict -> mutableState.update { it.copy(poll = PollState.Conflict(edit, outcome.site)) }
            else -> Unit
        }
        return outcome
    }

    /** Stops the editor: no more sends, presence left, the ending forgotten. */
    suspend fun close() {
        if (closed) return
        closed = true
        // The last edit is stored before the editor stops; the background sender syncs it later.
        persist()
        jobs.forEach { it.cancel() }
        store.close()
        wake.close()
        deps.sync.forgetEnding(localId)
        mutableState.value.serverId?.let { presence.leave(it) }
    }

    /** Records content read back from the draft as one step, so undo can return to what was shown before. */
    private fun recordReadBack() {
        val body = mutableState.value.content.body as? OpenedBody.Editable ?: return
        history?.commit(body.document, EditChange.Other)
        mutableState.update { it.copy(canUndo = history?.canUndo ?: false, canRedo = history?.canRedo ?: false) }
    }

    /** Carries one sync outcome into the state. */
    private suspend fun took(outcome: SyncOutcome) {
        when (outcome) {
            is SyncOutcome.Wait -> mutableState.update { it.copy(save = SaveState.Waiting(outcome.atMillis)) }
            is SyncOutcome.Failed -> mutableState.update { it.copy(save = SaveState.Offline(outcome.failure)) }
            SyncOutcome.Superseded -> Unit
            else -> settle(outcome)
        }
    }

    /**
     * Reads the draft into the state after [outcome], or just again when it is null. The stored
     * content replaces the editor's only with [readBack], when the row took another copy (the
     * site's, or what a discard left); otherwise edits not yet stored would be lost.
     */
    private suspend fun settle(outcome: SyncOutcome?, readBack: Boolean = false) = lock.withLock {
        val ended = when (outcome) {
            is SyncOutcome.Submitted -> SaveState.Submitted(outcome.serverId)
            SyncOutcome.Deleted -> SaveState.Deleted
            SyncOutcome.Missing -> SaveState.Missing
            SyncOutcome.Locked -> SaveState.Locked
            else -> null
        }
        // While the draft closes (submitting or deleting), its save state stands until it ends.
        if (ended != null) {
            mutableState.update { it.copy(save = ended) }
            return@withLock
        }
        val draft = (deps.drafts.open(localId) as? DraftAccess.Open)?.draft ?: return@withLock
        // A settled sync that leaves nothing unsent confirms the edits made since the last one.
        val confirmed = outcome == SyncOutcome.Settled && unsent && !draft.hasUnsent
        unsent = draft.hasUnsent
        val stopped = outcome as? SyncOutcome.Stopped
        mutableState.update { state ->
            val save = saveStateOf(draft).let { save ->
                // The refusal that stopped the draft is shown with its key.
                if (save is SaveState.Rejected && stopped?.error != null) SaveState.Rejected(stopped.error, draft.failure) else save
            }
            state.copy(
                serverId = draft.serverId,
                content = if (readBack) contentOf(draft.local) else state.content,
                save = save,
                poll = if (state.poll == PollState.NotOnServer && draft.serverId != null) PollState.NotLoaded else state.poll,
                savedAt = if (confirmed) deps.clock() else state.savedAt,
            )
        }
        // A post first saved from here has a site id but not yet the site's post: it is read as an opened one is.
        val serverId = draft.serverId ?: return@withLock
        if (mutableState.value.post != null) return@withLock
        val post = (deps.posts.read(serverId) as? ApiResult.Success)?.value ?: return@withLock
        mutableState.update {
            it.copy(post = PostMeta.of(post), poll = if (it.poll == PollState.NotLoaded) PollState.Ready(post.poll) else it.poll)
        }
    }
}


/** The save state shown for a stored draft. */
internal fun saveStateOf(draft: Draft): SaveState = when (draft.state) {
    DraftState.Active -> when {
        // A pending request outranks unsent edits, so a draft with both shows Applying or
        // Discarding rather than Pending.
        draft.pending is PendingRequest.Apply -> SaveState.Applying
        draft.pending is PendingRequest.Discard -> SaveState.Discarding
        draft.hasUnsent -> SaveState.Pending
        else -> SaveState.Saved
    }
    // A conflict without the site's version throws IllegalStateException, and so does a site
    // snapshot in a format this build did not write.
    DraftState.Conflict -> SaveState.Conflict(siteOf(checkNotNull(draft.site) { "A conflict keeps the site's version" }))
    // Here the site's version is optional, so a missing one stays null instead of failing.
    DraftState.StateConflict -> SaveState.StateConflict(draft.site?.let(::siteOf))
    DraftState.Gone -> SaveState.Gone
    DraftState.Rejected -> SaveState.Rejected(null, draft.failure)
    DraftState.Submitting -> SaveState.Submitting
    DraftState.Deleting -> SaveState.Deleting
}

/** One site's version, read into content. */
private fun siteOf(site: RemoteDraft): SiteVersion =
    SiteVersion(site.revision, contentOf(site.snapshot))

/** A snapshot read into content; a format this build did not write is an error. */
private fun contentOf(snapshot: DraftSnapshot): PostContent =
    when (val read = PostDraftFormat.decode(snapshot)) {
        is PostDraftRead.Read -> read.content
        is PostDraftRead.UnsupportedFormat -> error(
            "A post draft of format ${read.format} was not written by this build",
        )
    }

/** One cache over another: on shared keys the entries of [other] win. */
internal operator fun BodyDisplayCache.plus(other: BodyDisplayCache): BodyDisplayCache =
    BodyDisplayCache(
        media = media + other.media,
        videos = videos + other.videos,
        calendars = calendars + other.calendars,
        cellColors = cellColors + other.cellColors,
    )
