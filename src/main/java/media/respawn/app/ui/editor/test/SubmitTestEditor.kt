package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.TestEditorSession

/** Flushes the document, then submits the test. */
private suspend fun submitTestEditor(editor: TestDocumentEditor, session: TestEditorSession) {
    // Flush first so submit sees the latest document edits.
    editor.flush()
    session.submit()
}
