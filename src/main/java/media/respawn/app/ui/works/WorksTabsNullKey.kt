package media.respawn.app.ui.works

import media.respawn.shared.authoring.WorkRow

/** The default content type of a works row: none. */
object WorksTabsNullKey : (WorkRow) -> Any? {
    /**
     * Returning null for every row puts all rows under one content type.
     */
    override fun invoke(item: WorkRow): Any? = null
}
