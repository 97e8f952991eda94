package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.TestEditorSession

/** Flushes the document, then saves the session. */
internal suspend fun saveTestEditor(editor: TestDocumentEditor, session: TestEditorSession) {
    // Flush before saving so pending edits are part of the save.
    editor.flush()
    session.save()
}
