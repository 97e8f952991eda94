/*
 * Builds loaders over one GameSource: a single facets resource, plus keyed ScreenStates stores
 * that create a list, count, header, page or month loader on demand from its key and a scope
 * passed to the factory. Every loader receives the same RateLimitGate, so requests from all
 * surfaces pass through one gate. The accessors only look up by key, and onNetworkAvailable walks
 * each store to call retry.
 */
package media.respawn.shared.games

import kotlinx.coroutines.CoroutineScope
import media.respawn.shared.api.models.GameCalendar
import media.respawn.shared.api.models.GameFacet
import media.respawn.shared.api.models.GameFacets
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.RateLimitGate
import media.respawn.shared.screen.ScreenStates

/**
 * Every catalog primitive in one object: lists per filter, counts, headers, pages and
 * months, each memoized per parameter and all sharing one rate-limit gate.
 */
class GameCatalog(
    private val source: GameSource,
    private val violations: ContractViolations,
    scope: CoroutineScope,
) {
    private val gate = RateLimitGate(scope)

    /**
     * Built eagerly, so gate must stay declared above it; property initializers run in order.
     */
    val facets: GameResource<GameFacets> = GameResource(scope, gate) { source.facets() }

    private val lists = ScreenStates<GameFilter, GameCatalogList>(scope, LISTS) { filter, listScope ->
        GameCatalogList(listScope, gate) { source.catalog(filter, it) }
    }

    /**
     * Counts fetch through source.count, a request separate from the list's own total.
     */
    private val counts = ScreenStates<GameFilter, GameResource<Int>>(scope, COUNTS) { filter, countScope ->
        GameResource(countScope, gate) { source.count(filter) }
    }

    private val headers = ScreenStates<GameFacetRef, GameResource<GameFacet>>(scope, HEADERS) { ref, headerScope ->
        GameResource(headerScope, gate) { source.facet(ref) }
    }

    /**
     * Pages get source and violations directly instead of a single fetch lambda.
     */
    private val pages = ScreenStates<String, GamePage>(scope, PAGES) { slug, pageScope ->
        GamePage(slug, source, violations, pageScope, gate)
    }

    private val months = ScreenStates<CalendarMonth, GameResource<GameCalendar>>(scope, MONTHS) { month, monthScope ->
        GameResource(monthScope, gate) { source.calendar(month) }
    }

    fun list(filter: GameFilter): GameCatalogList = lists.get(filter)
    fun count(filter: GameFilter): GameResource<Int> = counts.get(filter)
    fun header(ref: GameFacetRef): GameResource<GameFacet> = headers.get(ref)
    fun game(slug: String): GamePage = pages.get(slug)
    fun month(month: CalendarMonth): GameResource<GameCalendar> = months.get(month)

    /** Retries every surface created so far once the network is back. */
    fun onNetworkAvailable() {
        // Facets is unkeyed, so it is retried apart from the stores.
        facets.retry()
        lists.values.forEach { it.retry() }
        counts.values.forEach { it.retry() }
        headers.values.forEach { it.retry() }
        pages.values.forEach { it.retry() }
        months.values.forEach { it.retry() }
    }

    private companion object {
        /**
         * Second argument each store is built with; COUNTS alone differs.
         */
        const val LISTS = 6
        const val COUNTS = 8
        const val HEADERS = 6
        const val PAGES = 6
        const val MONTHS = 6
    }
}
