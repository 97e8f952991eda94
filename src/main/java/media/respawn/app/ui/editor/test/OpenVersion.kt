/*
 * Success and failure each report through their own callback, and the caller gets no return value,
 * only these callbacks.
 */
package media.respawn.app.ui.editor.test

import media.respawn.shared.api.models.TestVersionSummary
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestEditorState
import media.respawn.shared.authoring.test.toDocument
import media.respawn.shared.net.ApiResult

/** Fetches a version's content and shows it as a document. */
internal suspend fun openVersion(
  environment: TestEditorEnvironment,
  testId: String,
  version: TestVersionSummary,
  state: () -> TestEditorState,
  shown: (TestDocument?) -> Unit,
  problem: (VersionProblem?) -> Unit,
  busy: (String?) -> Unit,
) {
  // The converted document takes its status from the current editor state, read at this moment.
  when (val result = environment.version(testId, version.id)) {
    is ApiResult.Success -> shown(result.value.toDocument(state().document.status))
    is ApiResult.Failure -> problem(VersionProblem.OpenFailed(result))
  }
  // Runs after either branch, so a failed fetch also clears busy.
  busy(null)
}
