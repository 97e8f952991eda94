package media.respawn.shared.bookmarks

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One remembered article.
 *
 * A row carries the fields of the post it named, so there is always something to show while
 * the network is away.
 */
@Entity(tableName = "bookmark")
internal data class BookmarkEntity(
    @PrimaryKey @ColumnInfo(name = "post_id") val postId: String,
    /** The bookmark state as last known. */
    val bookmarked: Boolean,
    /** A wish not yet settled with the server; null when there is none. */
    val wanted: Boolean?,
    /** The server no longer has the post behind it. */
    val gone: Boolean,
    @ColumnInfo(name = "bookmarked_at") val bookmarkedAt: Long,
    val title: String?,
    val category: String?,
) {
    /** Whether the bookmark is shown: a pending wish wins over the last known state. */
    val shown: Boolean
        get() = wanted ?: bookmarked
}
