/*
 * Defines the Room table row for one saved article, holding its display fields, JSON bodies,
 * status strings and timestamps.
 */
package media.respawn.shared.offline

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * The composite key allows one row per article id for each owner; pictures_on_metered defaults to
 * 0 in SQL, which Room reads as false.
 */
@Entity(tableName = "saved_article", primaryKeys = ["owner", "article_id"])
data class SavedArticleEntity(
    val owner: String,
    @ColumnInfo(name = "article_id") val articleId: String,
    val title: String,
    val category: String,
    @ColumnInfo(name = "cover_key") val coverKey: String?,
    @ColumnInfo(name = "dto_version") val dtoVersion: Int,
    @ColumnInfo(name = "article_json") val articleJson: String?,
    @ColumnInfo(name = "pending_json") val pendingJson: String?,
    val source: String,
    val status: String,
    @ColumnInfo(name = "media_status") val mediaStatus: String?,
    val failure: String?,
    val revision: Int,
    @ColumnInfo(name = "saved_at") val savedAt: Long,
    @ColumnInfo(name = "last_read_at") val lastReadAt: Long,
    @ColumnInfo(name = "fetched_at") val fetchedAt: Long,
    @ColumnInfo(name = "pictures_on_metered", defaultValue = "0") val picturesOnMetered: Boolean,
)
