/*
 * Maps a list index to the key of the row at that index.
 */
package media.respawn.app.ui.works

import media.respawn.shared.authoring.WorkRow

class WorksTabsKey(private val key: (WorkRow) -> Any, private val items: List<WorkRow>) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(items[index])
}
