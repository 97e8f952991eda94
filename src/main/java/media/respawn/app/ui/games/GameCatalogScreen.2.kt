package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.GameFacet
import media.respawn.shared.api.models.GameFacets
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.taxonomy.CatalogLoad

// Catalog body: the top bar, then a lazy list with the facet header, the tools,
// the applied filters and the paged results.
@Composable
fun GameCatalogContent(
    filter: GameFilter,
    header: CatalogLoad<GameFacet>?,
    facets: CatalogLoad<GameFacets>,
    names: Map<GameFacetRef, String>,
    state: PagedListState<GameCard>,
    total: Int?,
    listState: LazyListState,
    onBack: () -> Unit,
    onFilter: (GameFilter) -> Unit,
    onOpenFilters: () -> Unit,
    onOpenGame: (String) -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
) {
    LoadMoreNearEnd(
        listState = listState,
        revision = state.revision,
        canLoadMore = state.canLoadMore,
        onLoadMore = onLoadMore,
    )
    // Until the facets have loaded, AppliedFilters receives null.
    val loadedFacets = (facets as? CatalogLoad.Loaded)?.value

    Column(
        Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        // Falls back to the generic catalog title while the header is loading or failed, or when
        // there is no header.
        val title = (header as? CatalogLoad.Loaded)?.value?.name
            ?: stringResource(R.string.game_catalog_title)
        // The count goes in the subtitle only when there is no facet header, because FacetHeader
        // receives the total itself. A null total shows no subtitle.
        val subtitle = total?.let { gamesCountText(it) }.takeIf { header == null }
        RespawnTopAppBar(
            title = title,
            subtitle = subtitle,
            navigation = TopBarNavigation(
                RespawnIcons.arrowLeft,
                stringResource(R.string.action_back),
                onBack,
            ),
        )

        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .testTag("game-catalog"),
            state = listState,
            contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
        ) {
            if (header != null) {
                // Keys must stay unique across the whole list, so the keys used by catalogItems
                // must not reuse "header", "tools" or "applied". LazyColumn rejects duplicate
                // keys.
                item(key = "header") { FacetHeader(header, total, onRetry) }
            }
            item(key = "tools") { CatalogTools(filter, onFilter, onOpenFilters) }
            // The applied-filters row appears only when at least one facet is selected.
            if (!filter.facets.isEmpty()) {
                item(key = "applied") { AppliedFilters(filter, loadedFacets, names, onFilter) }
            }
            catalogItems(filter, state, onOpenGame, onRetry)
        }
    }
}
