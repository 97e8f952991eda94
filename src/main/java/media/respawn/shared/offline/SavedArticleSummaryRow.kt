package media.respawn.shared.offline

/**
 * Adds title, category, failure and coverFile to the state fields, but drops dtoVersion and
 * hasPending.
 */
data class SavedArticleSummaryRow(
    val owner: String,
    val articleId: String,
    val title: String,
    val category: String,
    val source: String,
    val status: String,
    val mediaStatus: String?,
    val failure: String?,
    val savedAt: Long,
    val lastReadAt: Long,
    val fetchedAt: Long,
    val sizeBytes: Long,
    val coverFile: String?,
)
