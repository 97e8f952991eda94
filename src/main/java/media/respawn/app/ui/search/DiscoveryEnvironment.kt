package media.respawn.app.ui.search

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.respawn.shared.feed.FeedSource
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.screen.ScreenStates
import media.respawn.shared.search.SearchHistory
import media.respawn.shared.search.SearchRepository
import media.respawn.shared.search.SearchSource
import media.respawn.shared.taxonomy.FeedFilter
import media.respawn.shared.taxonomy.TagDirectory
import media.respawn.shared.taxonomy.TaxonomyCatalog
import media.respawn.shared.taxonomy.TaxonomyPage
import media.respawn.shared.taxonomy.TaxonomySource

/**
 * The discovery half of the app's DI boundary: holds the typed sources, the
 * per-screen state registries and the recent-query history in one place.
 */
class DiscoveryEnvironment(
    search: SearchSource,
    taxonomy: TaxonomySource,
    feed: FeedSource,
    contractViolations: ContractViolations,
    /** The recent-query store and the policy over it. */
    val history: SearchHistory,
    private val scope: CoroutineScope,
) {
    /** The cached tag catalog behind the facet picker. */
    val catalog: TaxonomyCatalog = TaxonomyCatalog(taxonomy, scope)

    /**
     * The search screens this process serves, one repository per screen
     * instance (see [SEARCH_SCREENS]).
     */
    internal val searches: ScreenStates<String, SearchRepository> = ScreenStates(scope, SEARCH_SCREENS) { _, screenScope ->
        SearchRepository(search, contractViolations, screenScope)
    }

    /**
     * The taxonomy-feed screens, one per facet per screen instance (see
     * [TAXONOMY_SCREENS]).
     */
    val pages: ScreenStates<FeedFilter, TaxonomyPage> = ScreenStates(scope, TAXONOMY_SCREENS) { filter, screenScope ->
        TaxonomyPage(filter, taxonomy, feed, screenScope)
    }

    /**
     * The tag lists of the picker's Browse mode, one per screen instance (see
     * [TAG_SCREENS]).
     */
    val tagLists: ScreenStates<String, TagDirectory> = ScreenStates(scope, TAG_SCREENS) { _, screenScope ->
        TagDirectory(taxonomy, screenScope)
    }

    fun recordQuery(query: String) {
        // The call returns before the history changes, and a failure surfaces in scope rather than
        // to the caller. forgetQuery and clearQueries work the same way.
        scope.launch { history.record(query) }
    }

    fun forgetQuery(query: String) {
        scope.launch { history.remove(query) }
    }

    fun clearQueries() {
        // Each call launches its own coroutine, so this class sets no order between, say, a record
        // and a clear that follows it.
        scope.launch { history.clear() }
    }

    /** The network is back: the catalog and every held screen may resume their loads. */
    fun onNetworkAvailable() {
        // The catalog is shared by every screen, so it is told once, then each held screen of
        // every kind is told.
        catalog.onNetworkAvailable()
        searches.values.forEach { it.onNetworkAvailable() }
        pages.values.forEach { it.onNetworkAvailable() }
        tagLists.values.forEach { it.onNetworkAvailable() }
    }

    /** The block list changed: searches reload and taxonomy feeds refresh. */
    fun onBlocksChanged() {
        // Tag lists are left alone here. Only searches and taxonomy feeds react to a block change.
        searches.values.forEach { it.reload() }
        pages.values.forEach { it.feed.refresh() }
    }

    /** The reader changed: searches reload and taxonomy feeds reload for the new reader. */
    fun onReaderChanged(signedIn: Boolean) {
        searches.values.forEach { it.reload() }
        // Unlike onBlocksChanged, feeds get the new sign-in state instead of a plain refresh.
        pages.values.forEach { it.feed.reloadForReader(signedIn) }
    }

    private companion object {
        /** How many search screens may hold their own repository at once. */
        private const val SEARCH_SCREENS = 2

        /** How many taxonomy-feed screens may be held at once. */
        private const val TAXONOMY_SCREENS = 6

        /** How many tag-list screens may be held at once. */
        private const val TAG_SCREENS = 1
    }
}
