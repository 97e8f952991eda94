/*
 * Holds a Room query projection of a saved article's state without title or JSON bodies, filled by
 * column name.
 */
package media.respawn.shared.offline

import androidx.room.ColumnInfo

/**
 * has_pending and size_bytes are not saved_article columns, so queries must compute them under
 * these aliases.
 */
data class SavedArticleStateRow(
    val owner: String,
    @ColumnInfo(name = "article_id") val articleId: String,
    val source: String,
    val status: String,
    @ColumnInfo(name = "media_status") val mediaStatus: String?,
    @ColumnInfo(name = "dto_version") val dtoVersion: Int,
    @ColumnInfo(name = "has_pending") val hasPending: Boolean,
    @ColumnInfo(name = "saved_at") val savedAt: Long,
    @ColumnInfo(name = "last_read_at") val lastReadAt: Long,
    @ColumnInfo(name = "fetched_at") val fetchedAt: Long,
    @ColumnInfo(name = "size_bytes") val sizeBytes: Long,
)
