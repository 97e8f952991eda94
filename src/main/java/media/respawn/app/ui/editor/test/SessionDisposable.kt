package media.respawn.app.ui.editor.test

import androidx.compose.runtime.DisposableEffectResult
import media.respawn.shared.authoring.test.TestEditorSession

/** Closes the editor session when the effect is disposed. */
private class SessionDisposable(
    private val session: TestEditorSession,
) : DisposableEffectResult {
    /**
     * Runs when the effect leaves composition or its keys change.
     */
    override fun dispose() {
        session.close()
    }
}
