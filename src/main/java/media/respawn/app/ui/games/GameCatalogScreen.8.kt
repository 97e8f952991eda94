package media.respawn.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameFacets
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind
import media.respawn.shared.taxonomy.CatalogLoad

/**
 * The catalog's filter sheet: facet groups edit the [pending] filter
 * through [onPending], and only [onApply] publishes it. The apply button
 * shows [total] when it is known and falls back to the plain label
 * otherwise.
 */
@Composable
internal fun FilterSheetContent(
    pending: GameFilter,
    facets: CatalogLoad<GameFacets>,
    names: Map<GameFacetRef, String>,
    total: Int?,
    onPending: (GameFilter) -> Unit,
    onRetry: () -> Unit,
    onApply: () -> Unit,
) {
    // navigationBarsPadding keeps the apply button clear of the system navigation bar.
    Column(Modifier.fillMaxWidth().navigationBarsPadding()) {
        Row(
            Modifier.fillMaxWidth().padding(start = RespawnSpacing.gutter, end = RespawnSpacing.s2),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) lets the title take the free width, pushing the reset button to the end
            // edge despite Arrangement.Start.
            Text(
                stringResource(R.string.game_filters),
                Modifier.weight(1f).semantics { heading() },
                color = RespawnTheme.colors.textPrimary,
                style = MaterialTheme.typography.titleLarge,
            )
            // Reset is disabled while no facet is selected, since it would leave the filter
            // unchanged.
            RespawnButton(
                stringResource(R.string.game_filters_reset),
                // Drops every selected facet from the pending filter.
                onClick = { onPending(pending.facets.fold(pending) { acc, ref -> acc.without(ref) }) },
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
                enabled = pending.facets.isNotEmpty(),
            )
        }
        // weight(1f) gives this scrolling column whatever height the header and apply button
        // leave, so the apply button stays pinned at the bottom while long facet lists scroll
        // beneath it.
        Column(
            Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = RespawnSpacing.gutter),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        ) {
            when (facets) {
                is CatalogLoad.Loaded -> {
                    val catalog = facets.value
                    FacetGroup(
                        GameFilterKind.Genre,
                        R.string.game_filter_genres,
                        catalog.genres,
                        pending,
                        onPending,
                    )
                    FacetGroup(
                        GameFilterKind.Platform,
                        R.string.game_filter_platforms,
                        catalog.platforms,
                        pending,
                        onPending,
                    )
                    FacetGroup(
                        GameFilterKind.Tag,
                        R.string.game_filter_tags,
                        catalog.tags,
                        pending,
                        onPending,
                    )
                }
                is CatalogLoad.Failed ->
                    SectionFailed(
                        stringResource(R.string.game_filters_failed),
                        facets.failure,
                        onRetry,
                    )

                // NotLoaded is shown the same as Loading, with a fetching footer instead of facet
                // groups.
                CatalogLoad.Loading, CatalogLoad.NotLoaded -> MoreFooter(fetching = true, null, onRetry)
            }
            // Sits outside the when, so facets already chosen stay visible and removable even
            // while the catalog is loading or has failed; labels come from names, not from the
            // loaded catalog.
            ChosenFromGames(pending, names, onPending)
        }
        // With total 42 the label carries gamesCountText(42); a null total means the count is
        // unknown, so the plain label is used.
        val applyText =
            if (total == null) {
                stringResource(R.string.game_filters_show)
            } else {
                stringResource(R.string.game_filters_show_count, gamesCountText(total))
            }
        RespawnButton(
            applyText,
            onClick = onApply,
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(RespawnSpacing.gutter)
                    .testTag("game-filters-apply"),
            size = ButtonSize.Large,
        )
    }
}
