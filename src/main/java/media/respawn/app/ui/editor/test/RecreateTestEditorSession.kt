package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.TestEditorSession

/** Re-creates the test through the session. */
internal suspend fun recreateTestEditorSession(session: TestEditorSession) {
    // Unlike save and submit, pending document edits are not flushed first.
    session.recreate()
}
