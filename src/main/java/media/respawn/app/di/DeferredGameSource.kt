/*
 * Implements GameSource over a GameApi factory, forwarding every call with its arguments
 * unchanged. The container's games environment takes it, so the lazy gameApi and apiClient are
 * built at the first game call rather than at construction.
 */
package media.respawn.app.di

import media.respawn.shared.games.CalendarMonth
import media.respawn.shared.games.GameApi
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameSource

// Resolves the API lazily on every call.
internal class DeferredGameSource(
    private val api: () -> GameApi,
) : GameSource {
    override suspend fun catalog(
        filter: GameFilter,
        cursor: String?,
    ) = api().catalog(filter, cursor)

    override suspend fun count(filter: GameFilter) = api().count(filter)

    override suspend fun facets() = api().facets()

    override suspend fun facet(ref: GameFacetRef) = api().facet(ref)

    override suspend fun game(slug: String) = api().game(slug)

    override suspend fun prices(slug: String) = api().prices(slug)

    override suspend fun similar(slug: String) = api().similar(slug)

    override suspend fun calendar(month: CalendarMonth) = api().calendar(month)
}
