/*
 * Renders one row of a lazy versions list by index, passing the shared view and the open and
 * restore callbacks to VersionRow.
 */
package media.respawn.app.ui.editor.test

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import media.respawn.shared.api.models.TestVersionSummary

class VersionItemContent(
  private val items: List<TestVersionSummary>,
  private val view: TestVersionsView,
  private val onOpen: (TestVersionSummary) -> Unit,
  private val onRestore: (TestVersionSummary) -> Unit,
) {
  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    // index must be within items.
    val version = items[index]
    VersionRow(version, view, onOpen, onRestore)
  }
}
