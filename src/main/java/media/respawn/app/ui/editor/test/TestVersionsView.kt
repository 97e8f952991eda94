package media.respawn.app.ui.editor.test

import media.respawn.app.ui.editor.common.VersionList
import media.respawn.shared.api.models.TestVersionSummary

/** Everything the versions screen shows. */
data class TestVersionsView(
  val list: VersionList<TestVersionSummary>,
  val canRestore: Boolean,
  val busy: String?,
  val problem: VersionProblem?,
)
