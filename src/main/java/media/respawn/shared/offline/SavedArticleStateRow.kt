package media.respawn.shared.offline

/**
 * Carries hasPending and sizeBytes in place of the JSON bodies.
 */
data class SavedArticleStateRow(
    val owner: String,
    val articleId: String,
    val source: String,
    val status: String,
    val mediaStatus: String?,
    val dtoVersion: Int,
    val hasPending: Boolean,
    val savedAt: Long,
    val lastReadAt: Long,
    val fetchedAt: Long,
    val sizeBytes: Long,
)
