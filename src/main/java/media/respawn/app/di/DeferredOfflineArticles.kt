/*
 * Implements OfflineArticles by reading each property and calling each method on the store the
 * library factory returns at that moment, with nothing cached.
 */
package media.respawn.app.di

import kotlinx.coroutines.flow.Flow
import media.respawn.shared.offline.OfflineArticles
import media.respawn.shared.offline.OfflineQuota
import media.respawn.shared.offline.SavedArticle

/** Resolves the offline store at call time, on every access. */
internal class DeferredOfflineArticles(private val library: () -> OfflineArticles) : OfflineArticles {
    override val quota: OfflineQuota get() = library().quota
    /**
     * The getter calls the factory on each access, so a Flow taken earlier stays bound to the
     * store it came from and does not follow later factory results.
     */
    override val entries: Flow<List<SavedArticle>> get() = library().entries
    override fun entry(id: String): Flow<SavedArticle?> = library().entry(id)
    override fun pictures(id: String): Flow<Map<String, String>> = library().pictures(id)
    override suspend fun remove(id: String) = library().remove(id)
    override suspend fun retry(id: String) = library().retry(id)
    override suspend fun removeRecent() = library().removeRecent()
}
