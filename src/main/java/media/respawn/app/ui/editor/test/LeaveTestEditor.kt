package media.respawn.app.ui.editor.test

/** Flushes the document, then closes the editor. */
internal suspend fun leaveTestEditor(editor: TestDocumentEditor, onClose: () -> Unit) {
    // onClose runs only after flush returns; a throwing flush skips it.
    editor.flush()
    onClose()
}
