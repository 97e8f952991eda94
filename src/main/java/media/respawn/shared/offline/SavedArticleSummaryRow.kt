/*
 * Holds a Room query projection for listing saved articles, with display fields, state, timestamps
 * and size.
 */
package media.respawn.shared.offline

import androidx.room.ColumnInfo

/**
 * size_bytes and cover_file are not saved_article columns, so queries must supply them; a NULL
 * cover_file gives null.
 */
data class SavedArticleSummaryRow(
    val owner: String,
    @ColumnInfo(name = "article_id") val articleId: String,
    val title: String,
    val category: String,
    val source: String,
    val status: String,
    @ColumnInfo(name = "media_status") val mediaStatus: String?,
    val failure: String?,
    @ColumnInfo(name = "saved_at") val savedAt: Long,
    @ColumnInfo(name = "last_read_at") val lastReadAt: Long,
    @ColumnInfo(name = "fetched_at") val fetchedAt: Long,
    @ColumnInfo(name = "size_bytes") val sizeBytes: Long,
    @ColumnInfo(name = "cover_file") val coverFile: String?,
)
