package media.respawn.app.ui.editor.test

import androidx.compose.runtime.MutableState

import media.respawn.shared.api.models.TestVersionSummary
import media.respawn.shared.authoring.test.TestEditorSession

/**
 * Flushes pending work first, then restores the version, and closes only when the restore left
 * no problem.
 */
internal suspend fun restoreVersion(
  flush: suspend () -> Unit,
  session: TestEditorSession,
  version: TestVersionSummary,
  onClose: () -> Unit,
  busy: (String?) -> Unit,
  problem: MutableState<VersionProblem?>,
) {
  // Pending work goes out before the restore, not after it.
  flush()
  val restore = session.restore(version.id)
  busy(null)
  // A null problem means the restore went through. Otherwise the problem stays set and the screen
  // stays open.
  problem.value = restoreProblemOf(restore)
  if (problem.value == null) onClose()
}
