package media.respawn.app.ui.editor.test

import androidx.compose.runtime.MutableState
import media.respawn.shared.authoring.drafts.SyncOutcome
import media.respawn.shared.authoring.test.TestEditorSession

/**
 * Deletes the test. A wait outcome retries at once, and the resulting problem is
 * recorded.
 */
private suspend fun deleteTestEditor(
    session: TestEditorSession,
    deleteProblem: MutableState<DeleteProblem?>,
) {
    val outcome = session.delete()
    // Retries once on Wait; the recorded problem reflects the first outcome.
    if (outcome is SyncOutcome.Wait) session.retry()
    deleteProblem.value = deleteProblemOf(outcome)
}
