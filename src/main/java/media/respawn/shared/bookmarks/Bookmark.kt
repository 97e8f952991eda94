package media.respawn.shared.bookmarks

import kotlin.time.Instant

/** One remembered article, as the list screen renders it. */
internal data class Bookmark(
    val postId: String,
    val title: String?,
    val category: String?,
    /** Taken down: there is no post left to open. */
    val gone: Boolean,
    /** Saved here but not yet confirmed by the server. */
    val pending: Boolean,
    val bookmarkedAt: Instant,
)
