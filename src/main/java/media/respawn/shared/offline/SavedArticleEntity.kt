package media.respawn.shared.offline

/**
 * Both JSON bodies may be null, and data class equality compares every field, including both
 * bodies.
 */
data class SavedArticleEntity(
    val owner: String,
    val articleId: String,
    val title: String,
    val category: String,
    val coverKey: String?,
    val dtoVersion: Int,
    val articleJson: String?,
    val pendingJson: String?,
    val source: String,
    val status: String,
    val mediaStatus: String?,
    val failure: String?,
    val revision: Int,
    val savedAt: Long,
    val lastReadAt: Long,
    val fetchedAt: Long,
    val picturesOnMetered: Boolean,
)
