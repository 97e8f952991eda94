/*
 * Supplies search answers: the repository asks with All for the overview, then Section with a
 * cursor for later pages.
 */
package media.respawn.shared.search

import media.respawn.shared.api.models.SearchResults
import media.respawn.shared.net.ApiResult

/** Where search results come from. */
interface SearchSource {
    /**
     * Callers report a success lacking a section they need as a contract violation, not as empty.
     */
    suspend fun search(query: String, scope: SearchScope): ApiResult<SearchResults>
}
