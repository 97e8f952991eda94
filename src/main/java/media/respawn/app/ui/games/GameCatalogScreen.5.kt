package media.respawn.app.ui.games

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import media.respawn.app.R
import media.respawn.app.ui.components.CountBadge
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.games.GameFilter

@Composable
fun ExpandableText(text: String) {
    // Saveable so an expanded blurb stays expanded across configuration changes.
    var expanded by rememberSaveable { mutableStateOf(false) }
    // Plain remember is enough here: after recreation the first layout pass measures the text
    // again and restores this flag.
    var overflowing by remember { mutableStateOf(false) }
    val c = RespawnTheme.colors
    // Read-more only when the text genuinely overflows the 3-line clamp;
    // short blurbs render in full with no dead affordance.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1)) {
        Text(
            text = text,
            color = c.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
            maxLines = if (expanded) Int.MAX_VALUE else 3,
            overflow = TextOverflow.Ellipsis,
            onTextLayout = { result ->
                if (!expanded) overflowing = result.hasVisualOverflow
            },
        )
        // There is no collapse control; once expanded the button leaves the composition for good.
        if (overflowing && !expanded) {
            RespawnButton(
                label = stringResource(R.string.game_read_more),
                onClick = { expanded = true },
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
            )
        }
    }
}

/** Active-facet count cue folded into the Filters chip's accessibility label. */
@Composable
private fun CatalogTools(
    filter: GameFilter,
    onFilter: (GameFilter) -> Unit,
    onOpenFilters: () -> Unit,
) {
    val facets = filter.facets.size
    val filtersLabel = stringResource(R.string.game_filters)
    // With zero facets the label is read alone; otherwise the label and the count are read
    // together, e.g. label plus 2 for two facets.
    val filtersDescription =
        if (facets > 0) stringResource(R.string.game_filters_chosen, filtersLabel, facets)
        else filtersLabel
    // Scrolls sideways so chips stay reachable on narrow screens instead of being clipped.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .horizontalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LinkChip(
            label = filtersLabel,
            onClick = onOpenFilters,
            icon = GameIcons.filter,
            selected = facets > 0,
            modifier = Modifier.semantics { contentDescription = filtersDescription },
            // Bare on-brand count on the active Filters chip (no language word
            // to translate).
            trailing = if (facets > 0) {{ CountBadge(facets) }} else null,
        )
        SortChip(
            sort = filter.sort,
            onSort = { onFilter(filter.copy(sort = it)) },
        )
    }
}
