/*
 * Stores one sync point as a fixed-id row and converts to and from BookmarkSyncPoint by copying
 * its revision and epoch.
 */
package media.respawn.shared.bookmarks

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The stored sync point, kept as the single row [ROW_ID]. */
@Entity(tableName = "bookmark_sync")
internal data class BookmarkSyncEntity(
    @PrimaryKey val id: Int,
    val revision: Int,
    val epoch: String,
) {
    val point: BookmarkSyncPoint get() = BookmarkSyncPoint(revision, epoch)

    companion object {
        const val ROW_ID = 1

        // Always uses ROW_ID, so each upsert replaces the single stored row.
        fun of(point: BookmarkSyncPoint) =
            BookmarkSyncEntity(ROW_ID, point.revision, point.epoch)
    }
}
