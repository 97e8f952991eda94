package media.respawn.shared.authoring

import media.respawn.shared.api.models.WorkScope

/** The works home: the merged rows, which the screen slices per tab, and each scope's list state. */
data class WorksState(
    val rows: List<WorkRow>,
    val unfinished: WorkListState,
    val published: WorkListState,
    val deleting: Set<String>,
    val notice: WorksNotice?,
) {
    /**
     * Filtering keeps the merged order, so each tab stays newest first.
     */
    fun rows(tab: WorkTab) = rows.filter { it.tab == tab }

    /**
     * The when has no else, so every WorkScope must map to a list state here.
     */
    fun list(tab: WorkTab) = when (tab.scope) {
        WorkScope.UNFINISHED -> unfinished
        WorkScope.PUBLISHED -> published
    }

    /**
     * The number of rows in the tab, known only once its scope has been listed
     * to the end; null otherwise.
     */
    fun count(tab: WorkTab): Int? =
        list(tab).takeIf { it.listed && it.endReached }?.let { _ -> rows(tab).size }
}
