/*
 * Sends the query with a type of "all" or the section's raw value, adds a cursor only for section
 * searches, and decodes the body as SearchResults through ApiClient.execute.
 */
package media.respawn.shared.search

import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import media.respawn.shared.api.models.SearchResults
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/**
 * Talks to `GET /search`, either across all sections or within one section
 * from an optional cursor.
 */
class SearchApi(private val client: ApiClient) : SearchSource {
    override suspend fun search(query: String, scope: SearchScope): ApiResult<SearchResults> {
        return client.execute({
            url("search")
            parameter("q", query)
            when (scope) {
                SearchScope.All -> parameter("type", "all")
                is SearchScope.Section -> {
                    parameter("type", scope.section.raw)
                    // A null cursor leaves the parameter out entirely instead of sending an empty
                    // value.
                    scope.cursor?.let { parameter("cursor", it) }
                }
            }
        }) { it.body() }
    }
}
