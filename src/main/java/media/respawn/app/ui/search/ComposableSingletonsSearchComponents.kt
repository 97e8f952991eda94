/*
 * Builds a design-time preview of the search UI pieces, stacked inside PreviewSurface: a search
 * field with fixed query text, a tab row with per-tab counts, and a recent-queries section holding
 * one query row and one game result. Every callback is an empty lambda, so the preview shows only
 * layout and styling, with labels taken from string resources.
 */
package media.respawn.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview

import media.respawn.app.R
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.theme.RespawnTheme

/** Превью компонентов поиска. */
@Preview
@Composable
private fun SearchComponentsPreview() {
  PreviewSurface {
    SearchField(
      value = TextFieldValue("майнкрафт"),
      onValueChange = {},
      placeholder = stringResource(R.string.search_placeholder),
      onSearch = {},
    )
    // The first tab passes a null count, so it shows no counter, while the others pass counts as
    // strings, including "0".
    SearchTabRow(
      tabs = listOf(
        CountedTab(stringResource(R.string.search_tab_all), null),
        CountedTab(stringResource(R.string.search_tab_posts), "412"),
        CountedTab(stringResource(R.string.search_tab_games), "5"),
        CountedTab(stringResource(R.string.search_tab_tests), "3"),
        CountedTab(stringResource(R.string.search_tab_authors), "0"),
      ),
      selectedIndex = 0,
      onSelect = {},
    )
    Column {
      SectionHeader(
        stringResource(R.string.search_recent),
        action = stringResource(R.string.search_recent_clear),
      )
      RecentQueryRow("незерит майнкрафт", onClick = {}, onRemove = {})

      // The image slot gets a placeholder Box sized by ResultImageSize and filled with the theme
      // contrast color in the small shape, so no picture needs loading.
      ResultRow(
        title = "Minecraft: Story Mode",
        subtitle = stringResource(R.string.search_game),
        onClick = {},
        image = {
          Box(
            Modifier
              .size(ResultImageSize)
              .background(RespawnTheme.colors.contrast, MaterialTheme.shapes.small),
          )
        },
      )
    }
  }
}
