/*
 * Keeps an open test editor's state flow in step with its local draft and the draft's server sync.
 * Edits are saved to the local draft under a mutex, copied into the state, and then wake a
 * conflated channel whose sender coroutine syncs until quiet. Every sync outcome passes through
 * settle, which rereads the draft under the same lock and refreshes the state from it. Submit and
 * delete go through closing, which marks the draft state before the call and puts it back if the
 * call comes back Locked, while a PublicationGate checks rules acceptance before any submit. The
 * three coroutines launched at construction run until close cancels them and closes the channel.
 */
package media.respawn.shared.authoring.test

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.TestVersionPage
import media.respawn.shared.authoring.EditorTestsApi
import media.respawn.shared.authoring.drafts.ConflictChoice
import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftAccess
import media.respawn.shared.authoring.drafts.DraftEdit
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.drafts.DraftSession
import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.drafts.DraftSync
import media.respawn.shared.authoring.drafts.Drafts
import media.respawn.shared.authoring.drafts.Rebase
import media.respawn.shared.authoring.drafts.Recreation
import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.authoring.drafts.syncUntilQuiet
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult
import media.respawn.shared.ugc.Publication
import media.respawn.shared.ugc.PublicationBlock
import media.respawn.shared.ugc.PublicationGate
import media.respawn.shared.ugc.UgcRules
import media.respawn.shared.ugc.UgcRulesAcceptance

/**
 * The state behind an open test editor: local edits, syncing, conflicts, delete, restore and submitting
 * with the rules acceptance.
 */
class TestEditorSession(
    initial: TestEditorState,
    /** Whether the draft had unsent local changes when the editor opened. */
    unsentOnOpening: Boolean,
    opened: DraftSession,
    internal val api: EditorTestsApi,
    private val drafts: Drafts,
    internal val sync: DraftSync,
    private val rules: UgcRules,
    private val clock: () -> Long,
    scope: CoroutineScope,
) {
    /**
     * Taken once from the initial state; every draft, sync and rebase call keys on this id.
     */
    internal val localId = initial.localId

    /** Serializes reads and writes of the draft against the state. */
    private val lock = Mutex()
    /**
     * Checks rules acceptance before a publish and rechecks it after a refusal.
     */
    private val gate = PublicationGate(rules)
    internal val mutableState = MutableStateFlow(initial)
    val state: StateFlow<TestEditorState> = mutableState.asStateFlow()

    /** Local-only changes are on disk but unsent. Stamps only the save that actually reaches the server. */
    private var unsent = unsentOnOpening

    /** Conflated requests for the sender to sync the draft. */
    private val wake = Channel<Unit>(Channel.CONFLATED)
    /**
     * Runs one send per received request, so requests that arrive during a send collapse into at
     * most one follow-up sync.
     */
    private val sender = scope.launch { for (requested in wake) send() }

    private val rights = scope.launch { loadRights(initial) }
    /**
     * Settles the first outcome that sync.ending emits for this draft, so an ending reported by
     * the sync layer reaches the state.
     */
    private val ending = scope.launch { settle(sync.ending(localId, opened).first()) }

    init {
        // Queues a sync right after opening, so changes left unsent when the editor opened go out
        // without waiting for an edit.
        wake.trySend(Unit)
    }

    /**
     * Applies [change] to the document and saves it to the local draft; [shown] adds images to the display.
     * The state updates only when the draft was saved.
     */
    suspend fun edit(
        shown: Map<String, ResolvedMedia> = emptyMap(),
        change: (TestDocument) -> TestDocument,
    ): TestEditOutcome = lock.withLock {
        // Read under the lock, so settle cannot replace the state between the canEdit check and
        // the update below.
        val before = mutableState.value
        // Returns NotEditable without calling change or touching the draft.
        if (!before.canEdit) return@withLock TestEditOutcome.NotEditable

        val document = change(before.document)
        // Images from shown are merged over the existing ones; a key present in both takes the
        // value from shown.
        val display = TestDisplay(before.display.images + shown)

        // Any result other than Saved is wrapped in Refused, and the state stays as it was.
        when (val saved = drafts.edit(localId, TestEditorFormat.snapshot(document, display), document.info.title)) {
            is DraftEdit.Saved -> {
                // Marks the change as unsent, so the next Settled outcome that finds nothing
                // unsent stamps savedAt.
                unsent = true
                mutableState.update { state ->
                    state.copy(
                        document = document,
                        display = display,
                        checklist = TestChecklist.check(document),
                        refusal = null,
                        unsaved = document.status == TestStatus.Published,
                    )
                }
                // The wake is sent in also, after the lock is released, and only for a Saved
                // outcome.
                TestEditOutcome.Saved
            }
            else -> TestEditOutcome.Refused(saved)
        }
    }.also { if (it == TestEditOutcome.Saved) wake.trySend(Unit) }

    fun retry() {
        // The channel is conflated, so repeated calls before the sender reads collapse into one
        // sync.
        wake.trySend(Unit)
    }

    /** Checks the rules gate, then submits the draft and records the answer. */
    suspend fun submit(): TestSubmission {
        if (!mutableState.value.canSubmit) return TestSubmission.NotReady

        // A block from the gate is recorded in the state by show and returned without submitting.
        gate.check()?.let { return show(it) }
        mutableState.update { it.copy(refusal = null, rules = null, rulesFailure = null) }

        // The submit runs inside closing, so draftState reads Submitting while it runs; refusalOf
        // hands the gate the error of a Stopped outcome, and Answered and Refused both count as
        // sent.
        return when (val publication = gate.publish({ closing(DraftState.Submitting) { sync.submit(localId) } }, ::refusalOf)) {
            is Publication.Answered -> TestSubmission.Sent(publication.answer)
            is Publication.Refused -> TestSubmission.Sent(publication.answer)
            is Publication.Blocked -> show(publication.block)
        }
    }

    private fun show(block: PublicationBlock): TestSubmission = when (block) {
        is PublicationBlock.RulesRequired -> {
            // Clears rulesFailure when acceptance is required; RulesUnknown below leaves the rules
            // field as it was.
            mutableState.update { it.copy(rules = block.status, rulesFailure = null) }
            TestSubmission.RulesRequired
        }
        is PublicationBlock.RulesUnknown -> {
            mutableState.update { it.copy(rulesFailure = block.failure) }
            TestSubmission.RulesUnknown
        }
    }

    /**
     * Null for every outcome other than Stopped, and for a Stopped outcome that carries no error.
     */
    internal fun refusalOf(outcome: SyncOutcome): ApiError? = (outcome as? SyncOutcome.Stopped)?.error

    internal suspend fun took(outcome: SyncOutcome) {
        settle(outcome)
        // Settles first, then shows a block only when the outcome carries an error and
        // gate.recheck returns a block for it.
        refusalOf(outcome)?.let { show(gate.recheck(it) ?: return@let) }
    }

    /** Syncs the draft until nothing is left to send. */
    suspend fun save(): SyncOutcome =
        syncUntilQuiet({ sync.save(localId) }, clock, false, ::saveFailed, took = ::tookSave)
            ?: error("Nothing ends a save before it is sent")

    suspend fun acceptRules(): TestSubmission {
        // Needs a rules status recorded earlier by show or by a Changed answer; without one it
        // returns NotReady.
        val status = mutableState.value.rules ?: return TestSubmission.NotReady

        // Accepted clears the status and retries submit; Changed stores the new status so it is
        // shown again.
        return when (val accepted = rules.accept(status.currentVersion)) {
            UgcRulesAcceptance.Accepted -> {
                mutableState.update { it.copy(rules = null) }
                submit()
            }
            is UgcRulesAcceptance.Changed -> {
                mutableState.update { it.copy(rules = accepted.status) }
                TestSubmission.RulesRequired
            }
            is UgcRulesAcceptance.Failed -> {
                mutableState.update { it.copy(rulesFailure = accepted.failure) }
                TestSubmission.RulesUnknown
            }
        }
    }

    fun dismissCopy() = mutableState.update { it.copy(copiedTo = null) }

    fun dismissRules() = mutableState.update { it.copy(rules = null) }

    suspend fun keepMine(): ConflictChoice =
        sync.keepMine(localId).also {
            // Settling with null refreshes the state from the draft but keeps the last sync
            // outcome; only a Chosen result wakes the sender to send the kept version.
            settle(null)
            if (it == ConflictChoice.Chosen) wake.trySend(Unit)
        }

    suspend fun takeSite(): ConflictChoice {
        // The copy is made before takeSite, while the state still holds the local document.
        val copied = keepCopy()
        return sync.takeSite(localId).also {
            // copiedTo is set only when the site version was taken and a copy exists.
            if (it == ConflictChoice.Chosen && copied != null) mutableState.update { s -> s.copy(copiedTo = copied) }
            settle(null)
        }
    }

    private suspend fun keepCopy(): String? {
        val state = mutableState.value
        // Returns null when there is no site version, when the draft is not in a state conflict,
        // or when the two documents match.
        val site = state.conflict?.site ?: return null

        if (state.draftState != DraftState.StateConflict) return null
        // Status is ignored in the comparison, so a conflict in which only the status differs
        // produces no copy.
        if (state.document.copy(status = site.status).normalized() == site.normalized()) return null

        val copy = state.document.copy(status = TestStatus.Draft)

        // The copy goes into a new draft with status Draft; any create result other than Open
        // yields null.
        val opened = drafts.create(DraftKind.Test, TestEditorFormat.snapshot(copy, state.display), copy.info.title) as? DraftAccess.Open
        return opened?.draft?.localId
    }

    /** Loads a page of the test's server versions, or null when the test isn't on the server. */
    suspend fun versions(cursor: String?): ApiResult<TestVersionPage>? {
        val serverId = mutableState.value.serverId ?: return null
        return api.versions(serverId, cursor)
    }

    /** Copies a server version into the draft through [edit]. */
    suspend fun restore(versionId: String): TestRestore {
        // Restoring needs a server id, because versions are read from the server.
        val serverId = mutableState.value.serverId ?: return TestRestore.NotOnServer
        val version = when (val loaded = api.version(serverId, versionId)) {
            is ApiResult.Success -> loaded.value
            is ApiResult.Failure -> return TestRestore.Failed(loaded)
        }
        val current = mutableState.value.document
        // The restored document keeps the current status instead of the version's.
        val document = version.toDocument(current.status)
        document.readOnlyReasons().takeIf { it.isNotEmpty() }?.let(TestRestore::ReadOnly)?.let { return it }
        // A restore that changes the type is refused unless the current document allows a type
        // change.
        if (document.type != current.type && !current.canChangeType) return TestRestore.TypeLocked
        // Goes through edit, so the canEdit check, the save and the wake all apply to a restore
        // too.
        return TestRestore.Restored(edit(version.toDisplay().images) { document })
    }

    /**
     * Draft state reads Deleting while sync.delete runs.
     */
    suspend fun delete(): SyncOutcome =
        closing(DraftState.Deleting) { sync.delete(localId) }

    suspend fun recreate(): Recreation =
        sync.recreate(localId).also {
            // On Recreated, capabilities and refusal are cleared before settle rereads the draft
            // and the sender is woken.
            if (it == Recreation.Recreated) mutableState.update { s -> s.copy(capabilities = null, refusal = null) }
            settle(null)
            if (it == Recreation.Recreated) wake.trySend(Unit)
        }

    private suspend fun closing(state: DraftState, operation: suspend () -> SyncOutcome): SyncOutcome {
        // The previous state is captured and replaced under the lock, so an edit or settle cannot
        // slip between the two steps.
        val original = lock.withLock {
            val previous = mutableState.value.draftState
            mutableState.update { it.copy(draftState = state) }
            previous
        }

        // Runs outside the lock, because settle takes the same non-reentrant mutex.
        return operation().also {
            settle(it)
            // The original state comes back only if draftState still holds the marked state; a
            // state already changed by settle is kept.
            if (it == SyncOutcome.Locked) mutableState.update { s -> if (s.draftState == state) s.copy(draftState = original) else s }
        }
    }

    fun close() {
        sender.cancel()
        rights.cancel()
        ending.cancel()
        // After wake is closed, later trySend calls fail without throwing.
        sync.forgetEnding(localId)
        wake.close()
    }

    private suspend fun send() {
        // When the sync stops on a state conflict, the stopped callback tries a carry-over, and
        // its result tells syncUntilQuiet whether to continue.
        syncUntilQuiet(
            { sync.sync(localId) },
            clock,
            true,
            ::sendFailed,
            took = ::tookSend,
            stopped = { outcome ->
                // A conflict that comes only from the site's status can be carried onto the site version.
                outcome.state == DraftState.StateConflict && carryOver()
            },
        )
    }

    private suspend fun carryOver(): Boolean {
        val draft = (drafts.open(localId) as? DraftAccess.Open)?.draft ?: return false
        val serverId = draft.serverId ?: return false

        if (!draft.carriable) return false

        // A failed server read ends the carry-over with false.
        val server = when (val read = api.read(serverId)) {
            is ApiResult.Success -> read.value
            is ApiResult.Failure -> return false
        }

        // The server's capabilities are recorded even when the carry-over stops right after.
        mutableState.update { it.copy(capabilities = server.capabilities) }
        if (!server.capabilities.canEdit) return false

        // Each pass rereads the draft; Edited means the draft changed since it was read, so the
        // loop rebases again on the newer localSeq.
        while (true) {
            val current = (drafts.open(localId) as? DraftAccess.Open)?.draft ?: return false
            if (!current.carriable) return false
            // The plain cast holds because carriable has just read the same local snapshot and
            // returned false for anything not Read.
            val open = TestEditorFormat.read(current.local) as StoredTestRead.Read
            // Keeps the local content but takes its status from the server.
            val carried = open.document.copy(status = TestStatus.of(server.status))
            if (carried.readOnlyReasons().isNotEmpty()) return false
            if (carried.type != TestType.of(server.fields.type) && !carried.canChangeType) return false

            when (sync.rebase(localId, server.toRemoteDraft(), TestEditorFormat.snapshot(carried, open.display), current.localSeq)) {
                Rebase.Rebased, Rebase.Conflict -> return true
                Rebase.Edited -> continue
                is Rebase.NoStateConflict, Rebase.Locked, Rebase.Missing -> return false
            }
        }
    }

    /** Only a conflicting draft whose local status differs from the site's status can be carried over. */
    @Suppress("ReturnCount")
    private val Draft.carriable: Boolean
        get() {
            val site = site ?: return false
            if (state != DraftState.StateConflict) return false
            val open = TestEditorFormat.read(local) as? StoredTestRead.Read ?: return false
            // For example, a local Published document whose site snapshot is Draft can be carried
            // over, and equal statuses cannot.
            return open.document.status != TestEditorFormat.document(site.snapshot).status
        }

    private suspend fun settle(outcome: SyncOutcome?) {
        val stopped = outcome?.let { refusalOf(it) }

        lock.withLock {
            // Only Submitted, Deleted and Missing close the editor; any other outcome keeps the
            // earlier closed value.
            val closed = when (outcome) {
                is SyncOutcome.Submitted -> TestEditorClosed.Submitted
                SyncOutcome.Deleted -> TestEditorClosed.Deleted
                SyncOutcome.Missing -> TestEditorClosed.Missing
                else -> null
            }
            val opened = drafts.open(localId) as? DraftAccess.Open
            val draft = opened?.draft
            // A save is confirmed only when this Settled outcome finds nothing left unsent after
            // local changes were pending.
            val confirmed = outcome == SyncOutcome.Settled && unsent && draft != null && !draft.hasUnsent
            // When the draft cannot be opened, the previous unsent flag is kept.
            unsent = draft?.hasUnsent ?: unsent
            // A new error replaces the refusal; a Stopped outcome without an error keeps the old
            // refusal only when its state matches the current draftState, and any other outcome
            // clears it.
            mutableState.update { state ->
                val settled = state.copy(
                    sync = outcome ?: state.sync,
                    refusal = stopped ?: if (outcome is SyncOutcome.Stopped && outcome.state == state.draftState) {
                        state.refusal
                    } else {
                        null
                    },
                    closed = closed ?: state.closed,
                    savedAt = if (confirmed) clock() else state.savedAt,
                )
                // When the draft cannot be opened, the draft-derived fields keep their earlier
                // values.
                if (draft == null) settled else settled.withDraft(draft)
            }
        }
    }

    /**
     * Rebuilds every draft-derived field from the stored snapshot; a format that cannot be read
     * throws.
     */
    private fun TestEditorState.withDraft(draft: Draft): TestEditorState =
        when (val read = TestEditorFormat.read(draft.local)) {
            is StoredTestRead.Read -> copy(
                serverId = draft.serverId,
                document = read.document,
                display = read.display,
                readOnly = read.document.readOnlyReasons(),
                checklist = TestChecklist.check(read.document),
                draftState = draft.state,
                failure = draft.failure,
                conflict = draft.conflictOf(),
                unsaved = draft.unsavedIn(read.document),
            )
            is StoredTestRead.UnsupportedFormat -> error("Format ${read.format} of a draft this build opened")
        }
}
