package media.respawn.shared.offline

import kotlinx.coroutines.flow.Flow

/**
 * The saved-offline surface for the current reader.
 */
interface OfflineArticles {
    /** Every saved article. */
    val entries: Flow<List<SavedArticle>>

    /** One save's reactive state. */
    fun entry(id: String): Flow<SavedArticle?>

    /** The article's saved pictures, observed as they change. */
    fun pictures(id: String): Flow<Map<String, String>>
    /**
     * One quota for the current reader as a whole, not one per article.
     */
    val quota: OfflineQuota

    /** Removes the saved article. */
    suspend fun remove(id: String)

    /** Removes the recent entries. */
    suspend fun removeRecent()

    /** Retries a failed save. */
    suspend fun retry(id: String)
}
