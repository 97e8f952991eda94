package media.respawn.app.ui.games

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSerializable
import androidx.compose.runtime.setValue
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind
import media.respawn.shared.taxonomy.CatalogLoad

/**
 * The games catalog: the facet headers over a paged list, with the facet filter sheet.
 */
@Composable
fun GameCatalogScreen(
    initial: GameFilter,
    header: GameFacetRef?,
    environment: GamesEnvironment,
    onBack: () -> Unit,
    onOpenGame: (String) -> Unit,
) {
    val catalog = environment.catalog
    // The filter survives state saving; changing the filter reloads the list (keyed on it).
    var filter by rememberSerializable(stateSerializer = GameFilter.serializer()) { mutableStateOf(initial) }
    val list = remember(catalog, filter) { catalog.list(filter) }

    // Header resources for the developer/series facets in the filter, plus the screen's header
    // facet while its slug is still in the filter.
    val facetsResource = catalog.facets
    val includedKeys =
        filter.facets
            .filter { it.kind == GameFilterKind.Developer || it.kind == GameFilterKind.Series }
    // The header facet counts only while the filter still holds its slug for that kind. Once the
    // user picks another value or clears it, the header state becomes null and its resource is no
    // longer kept.
    val refKey = header?.takeIf { filter.slug(it.kind) == it.slug }
    // Keyed on the list contents, so an equal facet set keeps the same resources. distinct stops
    // the header facet from loading twice when it is also an included facet.
    val headerResources =
        remember(catalog, includedKeys, refKey) {
            (includedKeys + listOfNotNull(refKey))
                .distinct()
                .associateWith { catalog.header(it) }
        }

    // Start each resource; keyed on it so a new list or header set is started too.
    LaunchedEffect(list) { list.start() }
    LaunchedEffect(facetsResource) { facetsResource.start() }
    // Every header in a new map is a fresh resource from catalog.header, so all of them are
    // started, not only the added ones.
    LaunchedEffect(headerResources) { headerResources.values.forEach { it.start() } }

    val pagedState by list.state.collectAsState()
    val total by list.total.collectAsState()
    val facetsState by facetsResource.state.collectAsState()
    // key ties each collected state to its facet, so adding or removing a facet does not hand one
    // facet's remembered state to another.
    val headerStates =
        headerResources.mapValues { (facetRef, resource) ->
            key(facetRef) { resource.state.collectAsState().value }
        }

    // Key the saved scroll state to the filter so a new filter does not inherit the prior offset.
    val listState = rememberSaveable(filter, saver = LazyListState.Saver) { LazyListState() }

    var sheetOpen by rememberSaveable { mutableStateOf(false) }

    GameCatalogContent(
        filter = filter,
        // The header facet's load state, or null without a header.
        headerState = refKey?.let { headerStates[it] },
        facetsState = facetsState,
        // The resolved display names of the included facets; only Loaded headers contribute a name.
        facetNames =
            headerStates.mapNotNull { (facetRef, load) ->
                (load as? CatalogLoad.Loaded)?.value?.name?.let { facetRef to it }
            }.toMap(),
        pagedState = pagedState,
        total = total,
        listState = listState,
        onBack = onBack,
        onFilterChange = { filter = it },
        onOpenFilter = { sheetOpen = true },
        onOpenGame = onOpenGame,
        onLoadMore = { list.loadMore() },
        onRetry = {
            list.retry()
            facetsResource.retry()
            headerResources.values.forEach { it.retry() }
        },
    )

    // Choosing a filter in the sheet also closes it; dismissing it leaves the filter unchanged.
    if (sheetOpen) {
        FilterSheetHost(
            filter = filter,
            environment = environment,
            onChange = {
                filter = it
                sheetOpen = false
            },
            onDismiss = { sheetOpen = false },
        )
    }
}
