package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.Draft
import media.respawn.shared.authoring.drafts.DraftState

/**
 * The conflict the test editor shows for this draft: its state and the site's copy, read into a
 * document. Null when the draft is in no conflict, or holds no site copy yet (a state conflict
 * whose site copy is still to be reread).
 */
internal fun Draft.conflictOf(): TestConflict? {
    if (state != DraftState.Conflict && state != DraftState.StateConflict) return null
    val site = site ?: return null
    // The site copy was written by this build's transport, so a format it can't read is an error.
    return when (val read = TestEditorFormat.read(site.snapshot)) {
        is StoredTestRead.Read -> TestConflict(state, read.document, read.display)
        is StoredTestRead.UnsupportedFormat -> error("A site copy of format ${read.format} was not written by this build")
    }
}

/**
 * Whether [document], the draft's local content, holds edits of a published test that are not yet
 * saved to the site. A published test is not autosaved, so its edits wait for an explicit save.
 */
internal fun Draft.unsavedIn(document: TestDocument): Boolean =
    document.status == TestStatus.Published && localSeq > syncedSeq
