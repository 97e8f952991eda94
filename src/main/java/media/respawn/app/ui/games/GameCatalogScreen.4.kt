package media.respawn.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.GameFacetKindId
import media.respawn.shared.api.getKindId
import media.respawn.shared.api.models.GameFacet
import media.respawn.shared.taxonomy.CatalogLoad

/* =======================================================================
   Facet header — kind label, title, item count, description.
   ========================================================================= */

@Composable
private fun FacetHeader(
    load: CatalogLoad<GameFacet>,
    total: Int?,
    onRetry: () -> Unit,
) {
    val c = RespawnTheme.colors

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = RespawnSpacing.gutter, top = 4.dp, end = RespawnSpacing.gutter),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        when (load) {
            // NotLoaded and Loading share one skeleton, so the header holds its place before a
            // request starts as well as during it.
            CatalogLoad.NotLoaded,
            CatalogLoad.Loading -> {
                SkeletonContainer(label = stringResource(R.string.game_facet_loading)) {

                }
            }

            is CatalogLoad.Failed -> {
                // The failure replaces the whole header, and retry goes back through the caller's
                // onRetry.
                SectionFailed(
                    message = stringResource(R.string.game_facet_failed),
                    detail = load.failure,
                    onRetry = onRetry,
                )
            }

            is CatalogLoad.Loaded -> {
                // Only Loaded carries a facet. A null or blank description shows no expandable
                // text at all.
                val facet = load.value

                // Kind label
                KeyLabel(facetKindText(facet.getKindId()))

                // Title — headlineLarge
                Text(
                    facet.title,
                    style = MaterialTheme.typography.headlineLarge,
                    color = c.textPrimary,
                    modifier = Modifier.semantics { heading() },
                )

                // Item count
                total?.let {
                    // A null total hides the count line, but a total of zero is still shown.
                    Text(
                        stringResource(R.string.game_facet_count, gamesCountText(it)),
                        fontSize = 13.sp,
                        color = c.textMuted,
                    )
                }

                // Description — expandable
                facet.description?.takeIf { it.isNotBlank() }?.let { ExpandableText(it) }
            }
        }
    }
}

/**
 * Composable because stringResource needs a composition. Known kinds map to localized labels,
 * while an Unknown kind shows its raw id, so new server kinds still render.
 */
@Composable
private fun facetKindText(id: GameFacetKindId): String = when (id) {
    GameFacetKindId.Genre -> stringResource(R.string.game_kind_genre)
    GameFacetKindId.Platform -> stringResource(R.string.game_kind_platform)
    GameFacetKindId.Tag -> stringResource(R.string.game_kind_tag)
    GameFacetKindId.Developer -> stringResource(R.string.game_kind_developer)
    GameFacetKindId.Series -> stringResource(R.string.game_kind_series)
    is GameFacetKindId.Unknown -> id.raw
}
