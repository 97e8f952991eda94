package media.respawn.app.ui.editor.test

import androidx.compose.runtime.MutableState
import media.respawn.app.ui.editor.common.VersionSide
import media.respawn.shared.authoring.test.TestEditorSession

/**
 * Settles the test editor's conflict: flushes the document, then keeps mine or takes the
 * site's version, and finally clears the busy and choosing flags.
 */
private suspend fun resolveTestConflict(
    editor: TestDocumentEditor,
    chosen: VersionSide,
    session: TestEditorSession,
    choosingBusy: MutableState<Boolean>,
    choosing: MutableState<Boolean>,
) {
    // Pending edits are flushed before the session keeps or replaces a version.
    editor.flush()
    when (chosen) {
        VersionSide.Mine -> session.keepMine()
        else -> session.takeSite()
    }
    // Cleared only after the session call returns; an exception leaves both set.
    choosingBusy.value = false
    choosing.value = false
}
