package media.respawn.app.ui.editor.test

import media.respawn.shared.api.models.TestVersionSummary

/** Maps a list index to the key of the version at that index. */
class VersionItemKey(
  private val key: (Any) -> Any,
  private val items: List<TestVersionSummary>,
) : (Int) -> Any {
  /**
   * index must be within items, or List.get throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any = key(items[index])
}
