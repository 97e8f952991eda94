package media.respawn.app.ui.editor.test

import media.respawn.shared.authoring.test.TestRestore
import media.respawn.shared.net.ApiResult

/** Why a versions action did not complete. */
sealed interface VersionProblem {
  /**
   * Carries the whole failed result of the fetch.
   */
  data class OpenFailed(val failure: ApiResult.Failure) : VersionProblem

  /**
   * Holds the whole restore outcome, not just a message.
   */
  data class NotRestored(val restore: TestRestore) : VersionProblem
}
