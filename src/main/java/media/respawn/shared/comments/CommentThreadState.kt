package media.respawn.shared.comments

import media.respawn.shared.paging.PagedListFailure
import media.respawn.shared.paging.PagedListStage

/**
 * The observable state of a comment thread; what the UI renders.
 */
public data class CommentThreadState(
    val sort: CommentSort,
    val branches: List<CommentBranch>,
    /** Id of the highlighted comment, or `null` when none. */
    val highlighted: String?,
    /** The total served by the server, or `null` when unknown. */
    val total: Int?,
    val endReached: Boolean,
    val loading: PagedListStage?,
    val failure: PagedListFailure?,
    val revision: Long,
) {
    /** Whether another page can be loaded. */
    public val canLoadMore: Boolean
        get() =
            revision > 0 &&
                !endReached &&
                loading == null &&
                failure == null
}
