package media.respawn.shared.offline

/** A media resource saved for offline reading. */
data class SavedMediaEntity(
    val owner: String,
    val articleId: String,
    val mediaKey: String,
    val url: String,
    val fileName: String,
    val sizeBytes: Long,
    val status: String,
)
