package media.respawn.shared.search

import kotlinx.coroutines.flow.Flow

/**
 * Backing storage for [SearchHistory]; `SearchHistory` decides which entries
 * to keep.
 */
interface SearchHistoryStore {
    val entries: Flow<List<String>>
    /**
     * The transform gets the current list and returns the whole list to keep.
     */
    suspend fun update(transform: (List<String>) -> List<String>)
}
