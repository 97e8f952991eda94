package media.respawn.app.ui.games

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnDropdownChip
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnInputChip
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.api.models.GameFacets
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameSort

// Empty icon that keeps unselected menu items aligned with the checked one.
private val NoIcon: ImageVector by lazy {
    // Has a 24dp size but no paths, so it draws nothing and takes the same space as a real icon.
    // Built lazily, once, on first use.
    ImageVector.Builder("None", Dp(24f), Dp(24f), 24f, 24f).build()
}

@Composable
private fun SortChip(sort: GameSort, onSort: (GameSort) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    val label = stringResource(sortLabel(sort))
    val description = stringResource(R.string.game_sort, label)
    Box {
        // The chip names the active sort for screen readers.
        RespawnDropdownChip(
            label = label,
            onToggle = { expanded = true },
            leadingIcon = GameIcons.Sort,
            selected = true,
            modifier = Modifier.semantics(mergeDescendants = false) {
                contentDescription = description
            },
        )
        // Placed in the same Box as the chip so the menu opens anchored to it.
        RespawnDropdownMenu(expanded = expanded, onDismiss = { expanded = false }) {
            // Menu order follows the declaration order of GameSort. Picking any option, even the
            // current one, closes the menu and calls onSort.
            GameSort.entries.forEach { option ->
                RespawnMenuItem(
                    label = stringResource(sortLabel(option)),
                    onClick = {
                        expanded = false
                        onSort(option)
                    },
                    leadingIcon = if (option == sort) RespawnIcons.Check else NoIcon,
                )
            }
        }
    }
}

/**
 * The when has no else branch, so adding a GameSort entry will not compile until it is given a
 * label here.
 */
private fun sortLabel(sort: GameSort): Int = when (sort) {
    GameSort.Popularity -> R.string.game_sort_popularity
    GameSort.Release -> R.string.game_sort_release
    GameSort.Rating -> R.string.game_sort_rating
}

/** One removable chip per applied facet, followed by a reset button. */
@Composable
private fun AppliedFilters(
    filter: GameFilter,
    facets: GameFacets,
    names: Map<GameFacetRef, String>,
    onFilter: (GameFilter) -> Unit,
) {
    // Scrolls sideways so a long list of chips is not cut off.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Chips appear in the iteration order of filter.facets. Removing one keeps the search and
        // sort and drops only that facet.
        filter.facets.forEach { facet ->
            val name = facetName(facet, facets, names)
            // Input chip: a pick the user can undo.
            RespawnInputChip(
                label = name,
                removeLabel = stringResource(R.string.game_filter_remove, name),
                onRemove = {
                    onFilter(
                        GameFilter(
                            search = filter.search,
                            facets = filter.facets - facet,
                            sort = filter.sort,
                        ),
                    )
                },
            )
        }
        // Reset clears every facet through GameFilter's default but keeps the search text and the
        // sort. It shows even when no facet is applied.
        RespawnButton(
            label = stringResource(R.string.game_filters_reset),
            onClick = { onFilter(GameFilter(search = filter.search, sort = filter.sort)) },
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
        )
    }
}
