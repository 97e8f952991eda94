package media.respawn.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind

@Composable
fun GameAbout(game: GameDetail, navigation: GameNavigation, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        // How Long to Beat — label above, table below; hidden when everything is null.
        game.hltb?.takeIf { it.main != null || it.sides != null || it.complete != null }?.let { hltb ->
            KeyLabel(text = stringResource(R.string.game_hltb))
            // The order is main, sides, complete. A single null entry is still passed; only the
            // all-null case is hidden.
            HltbTable(listOf(hltb.main, hltb.sides, hltb.complete))
        }
        // Browse facets → open the catalog filtered by the tapped value. Each is hidden when empty.
        FacetChips(
            R.string.game_platforms,
            game.platforms.map { GameFacetRef(GameFilterKind.Platform, it.slug) to it.name },
            navigation,
        )
        FacetChips(
            R.string.game_genres,
            game.genres.map { GameFacetRef(GameFilterKind.Genre, it.slug) to it.name },
            navigation,
        )
        FacetChips(
            R.string.game_tags,
            game.tags.map { GameFacetRef(GameFilterKind.Tag, it.slug) to it.name },
            navigation,
        )
        FacetChips(
            R.string.game_developers,
            game.developers.map { GameFacetRef(GameFilterKind.Developer, it.slug) to it.name },
            navigation,
        )
        if (game.publishers.isNotEmpty()) {
            // This top padding adds to the column's s2 spacing, separating each section from the
            // one above.
            KeyLabel(text = stringResource(R.string.game_publishers), modifier = Modifier.padding(top = RespawnSpacing.s2))
            // Publishers are plain text rather than chips, so they open no catalog. The default
            // joinToString separator gives "A, B".
            Text(
                text = game.publishers.joinToString { publisher -> publisher.name },
                style = MaterialTheme.typography.bodyMedium,
                color = RespawnTheme.colors.textSecondary,
            )
        }
    }
}

@Composable
private fun FacetChips(title: Int, values: List<Pair<GameFacetRef, String>>, navigation: GameNavigation) {
    // Returning before the label keeps an empty facet from leaving a heading with no chips under
    // it.
    if (values.isEmpty()) return
    KeyLabel(text = stringResource(title), modifier = Modifier.padding(top = RespawnSpacing.s2))
    FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // Each chip opens the catalog filtered by its own ref. Only the platform with slug "pc"
        // gets the monitor icon.
        values.forEach { (ref, label) ->
            LinkChip(
                label = label,
                onClick = { navigation.onOpenCatalog(GameFilter.of(ref), ref) },
                leadingIcon = if (ref.kind == GameFilterKind.Platform && ref.slug == "pc") GameIcons.monitor else null,
            )
        }
    }
}
