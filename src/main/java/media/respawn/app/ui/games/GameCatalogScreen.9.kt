package media.respawn.app.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnDropdownChip
import media.respawn.app.ui.components.RespawnFilterChip
import media.respawn.app.ui.components.RespawnInputChip
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameRef
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind

@Composable
private fun FacetGroup(
  kind: GameFilterKind,
  titleRes: Int,
  values: List<GameRef>,
  filter: GameFilter,
  onPending: (GameFilter) -> Unit,
) {
  // Keyed on kind, so each group keeps its own expanded state across recomposition and saved-state
  // restore.
  val expanded: MutableState<Boolean> = rememberSaveable(kind) { mutableStateOf(false) }
  val chosen: String? = filter.slug(kind)
  // While collapsed, the chosen value comes first and at most eight values are shown.
  val visible: List<GameRef> = if (expanded.value || values.size <= 8) {
    values
  } else {
    (values.filter { it.slug == chosen } + values.filter { it.slug != chosen }).take(8)
  }
  val title: String = stringResource(titleRes)
  val heading: String = if (chosen != null) stringResource(R.string.game_filter_group_chosen, title) else title
  KeyLabel(
    heading,
    Modifier
      .padding(top = RespawnSpacing.S3, bottom = RespawnSpacing.S1),
  )
  FlowRow(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.S2)) {
    for (ref in visible) {
      val name: String = ref.name
      val selected: Boolean = ref.slug == chosen
      RespawnFilterChip(
        name,
        selected,
        { nowSelected: Boolean ->
          onPending(filter.with(kind, if (nowSelected) ref.slug else null))
        },
      )
    }
    if (!expanded.value && values.size > 8) {
      // This is the number of hidden values, for example 12 values gives 4.
      val moreLabel: String = stringResource(R.string.game_filter_more, values.size - 8)
      RespawnDropdownChip(
        moreLabel,
        {
          // Expansion is one-way: once expanded, the more chip is gone and there is no way to
          // collapse again.
          expanded.value = true
        },
      )
    }
  }
}

// Shows the chosen developer and series filters as removable chips.
@Composable
private fun ChosenFromGames(
  filter: GameFilter,
  names: Map<GameFacetRef, String>,
  onPending: (GameFilter) -> Unit,
) {
  for (pair in listOf(GameFilterKind.Developer to R.string.game_filter_developer, GameFilterKind.Series to R.string.game_filter_series)) {
    val kind: GameFilterKind = pair.component1()
    val labelRes: Int = pair.component2()
    val slug: String? = filter.slug(kind)
    if (slug != null) {
      // The name may be missing, in which case the raw slug is shown instead.
      val name: String? = names[GameFacetRef(kind, slug)]
      val label: String = stringResource(labelRes)
      KeyLabel(
        label,
        Modifier
          .padding(top = RespawnSpacing.S3, bottom = RespawnSpacing.S1),
      )
      RespawnInputChip(
        if (name != null) name else slug,
        stringResource(R.string.game_filter_remove, if (name != null) name else slug),
        {
          onPending(filter.with(kind, null))
        },
      )
    }
  }
  // This note is always shown, even when neither filter is chosen.
  val fromGames: String = stringResource(R.string.game_filter_from_games)
  Text(
    fromGames,
    Modifier
      .padding(vertical = RespawnSpacing.S3),
    color = RespawnTheme.colors.textMuted,
    style = MaterialTheme.typography.bodySmall,
  )
}
