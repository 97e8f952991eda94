package media.respawn.shared.bookmarks

import kotlin.ranges.coerceAtMost
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import media.respawn.shared.api.models.BookmarkItem
import media.respawn.shared.api.models.BookmarkPage

/** The retry delay for [attempt]: 5 seconds doubling to a 10-minute cap. */
fun defaultBookmarkRetryDelay(attempt: Int): Duration {
    val base = 5.toDuration(DurationUnit.SECONDS)
    // The shift is capped at 7 so it cannot overflow for large attempts. For example, attempt 0
    // gives 5s and attempt 3 gives 40s. Attempt 7 gives 640s, which is held to 10 minutes.
    val scale = 1 shl attempt.coerceAtMost(7)
    return (base * scale).coerceAtMost(10.toDuration(DurationUnit.MINUTES))
}

/**
 * The violation of the pagination contract in this [BookmarkPage], or null when it conforms:
 * the revision and epoch match [snapshot][BookmarkSyncPoint], the revision is not below [since],
 * and every [BookmarkItem] is in a valid form with a revision consistent with the page's own.
 */
internal fun BookmarkPage.violationOf(since: Int?, snapshot: BookmarkSyncPoint?): String? {
    if (snapshot != null && revision != snapshot.revision) {
        return "BookmarkPage.revision changed from ${snapshot.revision} to $revision"
    }
    if (snapshot != null && epoch != snapshot.epoch) {
        return "BookmarkPage.epoch changed from ${snapshot.epoch} to $epoch"
    }
    if (since != null && revision < since) return "BookmarkPage.revision $revision is below since $since"
    items.forEach { item ->
        val carriesState = item.gone || item.post != null || item.bookmarkedAt != null
        // Branch order matters: the first matching check is the one reported, so bounds on
        // revision come before the form checks.
        fun itemViolation(): String? = when {
            item.revision > revision ->
                "revision ${item.revision} is above the snapshot $revision"
            // A delta item must be newer than the cursor.
            since != null && item.revision <= since ->
                "revision ${item.revision} is not after since $since"
            // A full reconciliation lists only live bookmarks.
            item.deleted && since == null -> "a removed bookmark is in a full reconciliation"
            item.deleted && carriesState -> "a removed bookmark has a state"
            !item.deleted && item.bookmarkedAt == null -> "a live bookmark has no bookmarkedAt"
            !item.deleted && item.gone && item.post != null -> "a gone post has a card"
            !item.deleted && !item.gone && item.post == null -> "a live post has no card"
            item.post != null && item.post.id != item.postId ->
                "the card is of post ${item.post.id}"
            else -> null
        }
        // This return leaves violationOf itself, so only the first violating item is reported.
        itemViolation()?.let { return "BookmarkItem ${item.postId}: $it" }
    }
    return null
}
