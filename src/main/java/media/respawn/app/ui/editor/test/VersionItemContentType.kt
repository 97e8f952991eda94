/*
 * Adapts an item content-type function into an index-based lookup over the version list.
 */
package media.respawn.app.ui.editor.test

import media.respawn.shared.api.models.TestVersionSummary

class VersionItemContentType(
  private val contentType: (Any) -> Any?,
  private val items: List<TestVersionSummary>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
