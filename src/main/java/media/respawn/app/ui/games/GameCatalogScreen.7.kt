package media.respawn.app.ui.games

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSerializable
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.shared.api.models.GameFacets
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind
import media.respawn.shared.taxonomy.CatalogLoad

@Composable
private fun FilterSheetHost(
    filter: GameFilter,
    environment: GamesEnvironment,
    onApply: (GameFilter) -> Unit,
    onDismiss: () -> Unit,
) {
    val catalog = environment.catalog
    // The sheet edits a copy of the applied filter, so the screen's filter only changes on Apply.
    val local = rememberSerializable { mutableStateOf(filter) }
    // Live match count for the edited filter.
    val resource = remember(catalog, local.value) { catalog.count(local.value) }
    // Keyed on the resource, so each edit to the local filter starts the new count exactly once.
    LaunchedEffect(resource) { resource.start() }
    // Anything other than Loaded becomes a null match count for the sheet.
    val count by resource.state.collectAsState()
    val options by catalog.facets.state.collectAsState()
    // Resolve display names of the selected developers and series from their detail headers,
    // falling back to the slug.
    val names = local.value.facets
        .filter { it.kind == GameFilterKind.Developer || it.kind == GameFilterKind.Series }
        .associateWith { ref ->
            key(ref) {
                (catalog.header(ref).state.collectAsState().value as? CatalogLoad.Loaded)?.value?.name
                    ?: ref.slug
            }
        }
    // Dismissing discards the local edits. Only Apply passes them back to the screen.
    RespawnModalBottomSheet(onDismiss = onDismiss, skipPartiallyExpanded = true) {
        FilterSheetContent(
            filter = local.value,
            options = options,
            names = names,
            matchCount = (count as? CatalogLoad.Loaded)?.value,
            onFilterChange = { local.value = it },
            onRetry = {
                catalog.facets.retry()
                resource.retry()
            },
            onApply = { onApply(local.value) },
        )
    }
}

/**
 * Removes a single facet from the filter.
 */
private fun clearFacetFilter(
    onFilterChange: (GameFilter) -> Unit,
    filter: GameFilter,
    facet: GameFacetRef,
) = onFilterChange(filter.with(facet.kind, null))

/** Clears all filters. */
private fun clearAllFilters(onFilterChange: (GameFilter) -> Unit, filter: GameFilter) =
    onFilterChange(filter.cleared())

/** Display name for a selected facet, resolved from the loaded options before the [names] map. */
fun facetName(ref: GameFacetRef, options: GameFacets?, names: Map<GameFacetRef, String>): String {
    val optionList = when (ref.kind) {
        GameFilterKind.Genre -> options?.genres
        GameFilterKind.Platform -> options?.platforms
        GameFilterKind.Tag -> options?.tags
        // This `when` is an expression with no else branch, so adding a filter kind will not
        // compile until it is handled here.
        GameFilterKind.Developer,
        GameFilterKind.Series,
            -> null // developer/series names come from the pre-resolved [names] map
    }
    // Looks up the loaded options first, then the resolved names, then falls back to the slug. A
    // genre shows its slug while options are still null or if the slug is missing from the genre
    // list.
    return optionList?.find { it.slug == ref.slug }?.name ?: names[ref] ?: ref.slug
}
