package media.respawn.shared.paging

/** One immutable generation of a paginated list: its entries plus the status. */
data class PagedListState<T>(
    val items: List<T>,
    val endReached: Boolean,
    val loading: PagedListStage?,
    val failure: PagedListFailure?,
    /** Revision number of this state. */
    val revision: Long,
) {
    /** True when the list has items, has not reached its end, and nothing is loading or failed. */
    val canLoadMore: Boolean
        get() = items.isNotEmpty() && !endReached && loading == null && failure == null
}
