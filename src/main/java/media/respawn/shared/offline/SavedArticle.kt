package media.respawn.shared.offline

import kotlin.time.Instant

/** Metadata of a saved article. */
data class SavedArticle(
    val id: String,
    val title: String,
    val category: String,
    /** Local cover path, if any. */
    val coverPath: String?,
    val source: OfflineSource,
    val status: OfflineStatus,
    val sizeBytes: Long,
    val savedAt: Instant,
    val lastReadAt: Instant,
    val copiedAt: Instant,
)
