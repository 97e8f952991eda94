/*
 * Maps a list index to the content type of the row at that index.
 */
package media.respawn.app.ui.works

import media.respawn.shared.authoring.WorkRow

class WorksTabsContentType(private val contentType: (WorkRow) -> Any?, private val items: List<WorkRow>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
