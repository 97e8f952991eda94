package media.respawn.app.ui.editor.post

import media.respawn.shared.authoring.post.PostEditorSession

/**
 * Recreates the current editor session.
 *
 * @property session The editor session to recreate.
 */
internal class RecreateSession(
    private val session: PostEditorSession,
) {

    /** Recreates the editor session. */
    suspend fun run() {
        // Exceptions from recreate reach the caller unchanged.
        session.recreate()
    }
}
