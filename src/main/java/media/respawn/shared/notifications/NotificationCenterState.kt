package media.respawn.shared.notifications

import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListFailure
import media.respawn.shared.paging.PagedListStage

/**
 * The notification centre's immutable state: the fetched notifications and the paging mechanics.
 */
public data class NotificationCenterState(
    /** The fetched notifications; empty before the first page lands. */
    val items: List<NotificationItem>,
    /** True once the end of the list has been reached. */
    val endReached: Boolean,
    /** Which paging phase is in flight, or null when idle. */
    val loading: PagedListStage?,
    /** A paged-fetch failure; null while none is pending. */
    val failure: PagedListFailure?,
    /** True while an explicit refresh is outstanding. */
    val refreshing: Boolean,
    /** The last refresh failure; null while none has failed. */
    val refreshFailure: ApiResult.Failure?,
    /** The last notification-action failure; null while none has failed. */
    val actionFailure: ApiResult.Failure?,
    val revision: Long,
) {
    /** True once the revision has advanced or a load is in flight. */
    public val started: Boolean get() = revision > 0L || loading != null

    /** Whether another page can be requested right now. */
    public val canLoadMore: Boolean get() = items.isNotEmpty() && !endReached && loading == null && failure == null

    /** True while any loaded notification is unread. */
    public val hasUnread: Boolean get() = items.any { it.unread }

    /**
     * Initial reads as not started, with revision 0 and no load in flight. Its empty items also
     * make canLoadMore false, so the first page cannot wait on canLoadMore. Paging more opens only
     * once a page has landed, the end has not been reached, and no load or failure is pending.
     */
    public companion object {
        /** The state before anything has been loaded. */
        public val Initial: NotificationCenterState = NotificationCenterState(
            items = emptyList(),
            endReached = false,
            loading = null,
            failure = null,
            refreshing = false,
            refreshFailure = null,
            actionFailure = null,
            revision = 0,
        )
    }
}
