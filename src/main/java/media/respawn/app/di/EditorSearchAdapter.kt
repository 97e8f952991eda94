/*
 * Implements SearchSource by forwarding each query and scope to the container's searchApi, which
 * is read on every call. The resulting ApiResult is returned as it is.
 */
package media.respawn.app.di

import media.respawn.shared.api.models.SearchResults
import media.respawn.shared.net.ApiResult
import media.respawn.shared.search.SearchScope
import media.respawn.shared.search.SearchSource

internal class EditorSearchAdapter(
    private val container: AppContainer,
) : SearchSource {
    override suspend fun search(query: String, scope: SearchScope): ApiResult<SearchResults> =
        container.searchApi.search(query, scope)
}
