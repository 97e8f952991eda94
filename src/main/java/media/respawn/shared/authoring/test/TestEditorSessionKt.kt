package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftState

/** Published work whose newest local version is not yet synced to the server. */
internal fun unsavedIn(draft: Draft, document: TestDocument): Boolean =
    document.status == TestStatus.Published && draft.localSeq > draft.syncedSeq

/**
 * The site's version of the draft, when the draft is in a conflict state and the site holds a copy.
 */
internal fun conflictOf(draft: Draft): TestConflict? {
    // A conflict state with no site copy gives null, the same as no conflict.
    val snapshot = draft.site ?: return null
    if (draft.state != DraftState.Conflict && draft.state != DraftState.StateConflict) return null
    // An unsupported stored format throws instead of returning null, so it is not mistaken for no
    // conflict.
    return when (val read = TestEditorFormat.read(snapshot.snapshot)) {
        is StoredTestRead.Read -> TestConflict(draft.state, read.document, read.display)
        is StoredTestRead.UnsupportedFormat ->
            error("The site's version of a draft in format ${read.format}")
    }
}
