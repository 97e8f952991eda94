package media.respawn.app.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons

/**
 * Holds preview lambdas as vals, so each is built once and reused across recompositions. In the
 * plural call, the first 52 picks the plural form and the second fills the format argument; zero
 * insets keep system-bar padding out of previews.
 */
internal object `ComposableSingletons$RespawnTopAppBarKt` {
  // Empty actions slot of the top app bar.
  internal val `lambda$1375702749`: @Composable RowScope.() -> Unit = {}

  // Bookmark action shown in the preview bar.
  internal val `lambda$1261402391`: @Composable RowScope.() -> Unit = {
    RespawnIconButton(icon = RespawnIcons.bookmark, contentDescription =
        stringResource(R.string.action_bookmark), onClick = {})
  }

  // Preview content: a bar with navigation, subtitle and actions, and a plain one.
  internal val `lambda$-1492219471`: @Composable ColumnScope.() -> Unit = {
    RespawnTopAppBar(title = pluralStringResource(R.plurals.post_comments, 52, 52),
        navigation = TopBarNavigation(icon = RespawnIcons.arrowLeft,
        contentDescription = stringResource(R.string.action_back), onClick = {}), subtitle
        = "Как снизить пинг в играх 2026", actions = `lambda$1261402391`, divider = true,
        windowInsets = WindowInsets(0.dp))
    RespawnTopAppBar(title = stringResource(R.string.tab_feed), windowInsets = WindowInsets(0.dp))
  }
}
