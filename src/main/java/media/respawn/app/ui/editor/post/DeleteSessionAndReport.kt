package media.respawn.app.ui.editor.post

import androidx.compose.runtime.MutableState
import media.respawn.shared.authoring.post.PostEditorSession

/**
 * Deletes the post through the session and reports the outcome as a delete problem.
 *
 * @property session Editor session that runs the delete.
 * @property deleteProblem State the delete problem derived from the outcome is written into.
 */
internal class DeleteSessionAndReport(
    private val session: PostEditorSession,
    private val deleteProblem: MutableState<PostDeleteProblem?>,
) {

    /** Deletes the session and writes the outcome into the problem report. */
    suspend fun run() {
        // Every delete overwrites the previous report, so a problem from an earlier delete never
        // outlives a later one.
        deleteProblem.value = postDeleteProblemOf(session.delete())
    }
}
