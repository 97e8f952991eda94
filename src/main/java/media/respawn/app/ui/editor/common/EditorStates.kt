package media.respawn.app.ui.editor.common

import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.authoring.drafts.WaitReason
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PostContent
import media.respawn.shared.authoring.post.PostEditorState
import media.respawn.shared.authoring.post.PresenceView
import media.respawn.shared.authoring.post.SaveState
import media.respawn.shared.authoring.post.toBodyInput
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestEditorState
import media.respawn.shared.net.ApiResult

/** Whether the offline strip shows: only while the status is [SaveStatus.OnDevice]. */
val SaveStatus?.showsOfflineStrip: Boolean get() = this == SaveStatus.OnDevice

/** Whether this status reports a problem with the draft rather than normal progress. */
fun SaveStatus.isTrouble(): Boolean = when (this) {
    is SaveStatus.Saved, SaveStatus.Saving, SaveStatus.Submitting, SaveStatus.Deleting,
    SaveStatus.Applying, SaveStatus.Discarding, SaveStatus.Unsaved,
    -> false
    // Statuses here are the ones that warrant attention; the `when` has no else, so every new
    // status must be sorted into one branch or the other.
    SaveStatus.OnDevice, SaveStatus.Failed, is SaveStatus.Waiting,
    SaveStatus.Conflict, SaveStatus.StateConflict,
    SaveStatus.Rejected, SaveStatus.Gone, SaveStatus.Locked,
    -> true
}

/**
 * A post's [SaveState] as a [SaveStatus]. [savedAt] is when the last save was confirmed, carried by
 * [SaveStatus.Saved].
 */
fun saveStatusOf(save: SaveState, savedAt: Long? = null): SaveStatus? = when (save) {
    // Callers that pass no savedAt get a Saved status with a null time.
    SaveState.Saved -> SaveStatus.Saved(savedAt)
    SaveState.Pending -> SaveStatus.Saving
    is SaveState.Waiting -> SaveStatus.Waiting(save.atMillis)
    is SaveState.Offline -> failureStatus(save.failure)
    is SaveState.Conflict -> SaveStatus.Conflict
    is SaveState.StateConflict -> SaveStatus.StateConflict
    is SaveState.Rejected -> SaveStatus.Rejected
    SaveState.Gone -> SaveStatus.Gone
    SaveState.Submitting -> SaveStatus.Submitting
    SaveState.Deleting -> SaveStatus.Deleting
    SaveState.Applying -> SaveStatus.Applying
    SaveState.Discarding -> SaveStatus.Discarding
    SaveState.Locked -> SaveStatus.Locked
    // Untouched and the terminal outcomes have no status.
    SaveState.Untouched, is SaveState.Submitted, SaveState.Deleted, SaveState.Missing -> null
}

/**
 * A test editor's state as a [SaveStatus].
 *
 *  - A closed editor has no status.
 *  - While there are unsaved edits, an optimistic reading ([SaveStatus.Saved]/[SaveStatus.Saving])
 *    is replaced by [SaveStatus.Unsaved].
 */
fun saveStatusOf(state: TestEditorState): SaveStatus? {
    // This check comes first, so a closed editor shows no status even while a conflict or
    // rejection is recorded.
    if (state.closed != null) return null
    return when (state.draftState) {
        DraftState.Conflict -> SaveStatus.Conflict
        DraftState.StateConflict -> SaveStatus.StateConflict
        DraftState.Gone -> SaveStatus.Gone
        DraftState.Rejected -> SaveStatus.Rejected
        DraftState.Submitting -> SaveStatus.Submitting
        DraftState.Deleting -> SaveStatus.Deleting
        DraftState.Active -> {
            val outcome = activeStatus(state.sync, state.savedAt)
            // Only the optimistic readings are masked; a failure, wait or conflict still shows
            // while edits are unsaved.
            if (state.unsaved && (outcome is SaveStatus.Saved || outcome == SaveStatus.Saving)) {
                SaveStatus.Unsaved
            } else {
                outcome
            }
        }
    }
}

private fun activeStatus(sync: SyncOutcome?, savedAt: Long?): SaveStatus? = when (sync) {
    // No settled outcome yet: shown as a save in progress.
    null, SyncOutcome.Superseded, is SyncOutcome.Stopped -> SaveStatus.Saving
    SyncOutcome.Missing -> null
    is SyncOutcome.Wait -> when (sync.reason) {
        WaitReason.RetryAfter -> SaveStatus.Waiting(sync.atMillis)
        // A throttle wait shows as an ordinary save in progress, with no time; only RetryAfter
        // exposes its time.
        WaitReason.Throttle -> SaveStatus.Saving
    }
    is SyncOutcome.Failed -> failureStatus(sync.failure)
    SyncOutcome.Locked -> SaveStatus.Locked
    // Terminal outcomes have no status.
    is SyncOutcome.Submitted, SyncOutcome.Deleted -> null
    SyncOutcome.Settled -> SaveStatus.Saved(savedAt)
}

/** A failed send: kept on the device after a network failure, otherwise failed. */
private fun failureStatus(failure: ApiResult.Failure): SaveStatus = when (failure) {
    is ApiResult.NetworkFailure -> SaveStatus.OnDevice
    is ApiResult.Error, is ApiResult.ProtocolViolation -> SaveStatus.Failed
}

/**
 * Which prompt, if any, leaving the editor in [status] calls for. An upload in progress always
 * prompts.
 */
fun exitPromptOf(status: SaveStatus?, uploading: Boolean): ExitPrompt? {
    // This check comes before the status, so an upload in progress hides every other prompt,
    // including a conflict.
    if (uploading) return ExitPrompt.Uploading
    return when (status) {
        // A scheduled retry counts as unsent, because nothing has reached the site yet.
        SaveStatus.OnDevice, SaveStatus.Failed, is SaveStatus.Waiting -> ExitPrompt.Unsent
        SaveStatus.Conflict, SaveStatus.StateConflict -> ExitPrompt.Conflict
        SaveStatus.Rejected -> ExitPrompt.Rejected
        SaveStatus.Gone -> ExitPrompt.Gone
        SaveStatus.Unsaved -> ExitPrompt.Unsaved
        is SaveStatus.Saved, SaveStatus.Saving -> null
        SaveStatus.Submitting, SaveStatus.Deleting,
        SaveStatus.Applying, SaveStatus.Discarding,
        SaveStatus.Locked,
        null,
        -> null
    }
}

/** The presence notice [view] calls for, or null when there is none or it equals [dismissed]. */
fun presenceNoticeOf(view: PresenceView, dismissed: PresenceNotice?): PresenceNotice? {
    // Any view other than Known gives no notice.
    val known = view as? PresenceView.Known ?: return null
    // The user's own sessions are dropped, leaving only the names of other editors.
    val others = known.editors.filterNot { it.self }.map { it.editor.name }
    val notice = when {
        // Other editors take priority over the user's own session elsewhere.
        others.isNotEmpty() -> PresenceNotice.Others(others)
        known.selfElsewhere -> PresenceNotice.Elsewhere
        else -> return null
    }
    // A dismissed notice stays hidden only while the computed notice still equals it.
    return notice.takeIf { it != dismissed }
}

/**
 * The version choice a conflict calls for, read off [state], or null while there is no conflict.
 */
fun versionChoiceOf(state: PostEditorState): VersionChoice? {
    val mine = state.content
    return when (val save = state.save) {
        is SaveState.Conflict -> postChoice(canKeepMine = true, mine, save.site.content)
        is SaveState.StateConflict -> postChoice(canKeepMine = false, mine, save.site?.content)
        else -> null
    }
}

/** As [versionChoiceOf] (the post editor), for a test draft. */
fun versionChoiceOf(state: TestEditorState): VersionChoice? {
    // Only a plain conflict lets the user keep their own version.
    val canKeepMine = when (state.draftState) {
        DraftState.Conflict -> true
        DraftState.StateConflict -> false
        else -> return null
    }
    // With no conflict record, theirs is null and the changed list is empty.
    val site = state.conflict?.site
    return VersionChoice(
        canKeepMine = canKeepMine,
        mine = testDigest(state.document),
        site = site?.let(::testDigest),
        differences = site?.let { testDifferences(mine = state.document, site = it) }.orEmpty(),
    )
}

private fun postChoice(canKeepMine: Boolean, mine: PostContent, site: PostContent?) = VersionChoice(
    canKeepMine = canKeepMine,
    mine = postDigest(mine),
    site = site?.let(::postDigest),
    differences = site?.let { postDifferences(mine = mine, site = it) }.orEmpty(),
)

/** The post's title with word and picture counts; a read-only body has no counts. */
private fun postDigest(content: PostContent): VersionDigest.Post {
    val body = content.body
    // Only an editable body exposes a document that can be counted.
    if (body is OpenedBody.Editable) {
        val counted = BodyCount().apply { count(body.document) }
        return VersionDigest.Post(content.fields.title, words = counted.words, pictures = counted.pictures)
    }
    // A read-only body can't be counted.
    return VersionDigest.Post(content.fields.title, words = null, pictures = null)
}

private fun postDifferences(mine: PostContent, site: PostContent): List<VersionPart> {
    val left = mine.fields
    val right = site.fields
    return buildList {
        if (left.title != right.title) add(VersionPart.Title)
        if (left.coverMediaId != right.coverMediaId) add(VersionPart.Cover)
        // Both split properties are covered above, so a difference after neutralising them is the rest.
        if (left.copy(title = right.title, coverMediaId = right.coverMediaId) != right) add(VersionPart.Details)
        // Bodies are compared by bodyKey, so editable bodies match when their body inputs are
        // equal.
        if (bodyKey(mine.body) != bodyKey(site.body)) add(VersionPart.Body)
    }
}

/**
 * The value [postDifferences] compares bodies by: an editable body's body input, or a
 * [OpenedBody.ReadOnly] body itself.
 */
private fun bodyKey(body: OpenedBody) = when (body) {
    is OpenedBody.Editable -> body.document.toBodyInput()
    is OpenedBody.ReadOnly -> body
}

private fun testDigest(document: TestDocument) =
    VersionDigest.Test(document.info.title, document.questions.size, document.results.size)

private fun testDifferences(mine: TestDocument, site: TestDocument): List<VersionPart> = buildList {
    val left = mine.info
    val right = site.info
    if (left.title != right.title) add(VersionPart.Title)
    if (left.coverMediaId != right.coverMediaId) add(VersionPart.Cover)
    // A change of test type is also reported as Details.
    if (left.copy(title = right.title, coverMediaId = right.coverMediaId) != right || mine.type != site.type) {
        add(VersionPart.Details)
    }
    // Whole lists are compared, so any reordering or edit of a question counts as a change.
    if (mine.questions != site.questions) add(VersionPart.Questions)
    if (mine.results != site.results) add(VersionPart.Results)
}
