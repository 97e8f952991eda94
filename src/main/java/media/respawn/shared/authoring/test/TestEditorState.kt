package media.respawn.shared.authoring.test

import media.respawn.shared.api.models.EditorTestCapabilities
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.authoring.drafts.DraftState
import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/**
 * The editor model for a test: its ids, the drafted document, conflict/sync markers,
 * and captured refusals/failures.
 */
data class TestEditorState(
    /** Stable local id. */
    val localId: String,
    /** The server id once a draft has been created/loaded. */
    val serverId: String?,
    /** The drafted document. */
    val document: TestDocument,
    /** Display data for the test. */
    val display: TestDisplay,
    /** The capability the backend reported for this test, if known. */
    val capabilities: EditorTestCapabilities?,
    /** Why editing is denied, if it is. */
    val readOnly: List<ReadOnlyReason>,
    /** The current publish-readiness checklist. */
    val checklist: List<ReadinessIssue>,
    /** The draft lifecycle state. */
    val draftState: DraftState,
    /** Draft-content failure, if any. */
    val failure: String?,
    /** Latest sync outcome, if any. */
    val sync: SyncOutcome?,
    /** A conflict, if a save/publish was rejected. */
    val conflict: TestConflict?,
    /** A server refusal, if any. */
    val refusal: ApiError?,
    /** Cached Rules readiness. */
    val rules: UgcRulesStatus?,
    /** Rules status load failure, if any. */
    val rulesFailure: ApiResult.Failure?,
    /** Set when the editor has been closed. */
    val closed: TestEditorClosed?,
    val savedAt: Long? = null,
    val unsaved: Boolean = false,
    /** Id this content was copied to, if any. */
    val copiedTo: String? = null,
) {
    /** Whether the test may be edited. */
    val canEdit: Boolean
        get() = closed == null
            && readOnly.isEmpty()
            && (capabilities == null || capabilities.canEdit)
            && draftState !== DraftState.Submitting
            && draftState !== DraftState.Deleting

    /** Whether Submit/publish may run. */
    val canSubmit: Boolean
        get() = canEdit && checklist.isEmpty() && conflict == null && document.status != TestStatus.Published

    /** Whether Save may fire: unsaved, editable, valid, no conflict. */
    val canSave: Boolean
        get() = unsaved && canEdit && checklist.isEmpty() && conflict == null
}
