package media.respawn.shared.analytics

import media.respawn.shared.api.models.BookmarkState
import media.respawn.shared.bookmarks.BookmarkSource
import media.respawn.shared.net.ApiResult

/**
 * Decorates a [BookmarkSource] so a successful add is tracked however
 * it's reached. Only [add] counts as an engagement — paging and removal
 * are not.
 */
internal class TrackedBookmarkSource(
    private val delegate: BookmarkSource,
    private val analytics: Analytics,
) : BookmarkSource by delegate {

    override suspend fun add(postId: String): ApiResult<BookmarkState> {
        val outcome = delegate.add(postId)
        // Failed adds emit nothing, so the event counts only bookmarks the delegate reports as
        // added.
        if (outcome is ApiResult.Success) {
            analytics.track(AnalyticsEvent.BookmarkAdded)
        }
        return outcome
    }
}
