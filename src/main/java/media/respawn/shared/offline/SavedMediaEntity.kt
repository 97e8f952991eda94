/*
 * Defines the Room table saved_media, one row per media resource of a saved article, keyed by
 * owner, article id and media key. A foreign key ties each row to a SavedArticleEntity row, so
 * deleting that article deletes its media rows too.
 */
package media.respawn.shared.offline

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey

/** A media resource saved for offline reading. */
@Entity(
    tableName = "saved_media",
    primaryKeys = ["owner", "article_id", "media_key"],
    foreignKeys = [
        ForeignKey(
            entity = SavedArticleEntity::class,
            parentColumns = ["owner", "article_id"],
            childColumns = ["owner", "article_id"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
)
/**
 * Rows with equal owner, article id and media key collide on the composite primary key. Each row's
 * owner and article id must match an existing saved article row.
 */
data class SavedMediaEntity(
    val owner: String,
    @ColumnInfo(name = "article_id") val articleId: String,
    @ColumnInfo(name = "media_key") val mediaKey: String,
    val url: String,
    @ColumnInfo(name = "file_name") val fileName: String,
    @ColumnInfo(name = "size_bytes") val sizeBytes: Long,
    val status: String,
)
