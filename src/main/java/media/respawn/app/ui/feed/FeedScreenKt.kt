package media.respawn.app.ui.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.search.SearchIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

// Top bar of the feed screen: the app logo and title, plus a search button.
@Composable
private fun FeedTopBar(onOpenSearch: () -> Unit) {
    val c = RespawnTheme.colors
    // Resolved here because stringResource is composable and cannot be called inside the semantics
    // block below.
    val title = stringResource(R.string.tab_feed)
    // Background comes before the inset padding so its colour fills behind the status bar; the
    // 56dp minimum height applies only below the insets.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(c.background)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
            .heightIn(min = 56.dp)
            .padding(start = RespawnSpacing.gutter, end = RespawnSpacing.s1),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Weight takes the leftover width, which pushes the search button to the end.
        Row(
            modifier = Modifier
                .weight(1f)
                // Read as a single heading carrying the feed tab name
                .clearAndSetSemantics {
                    heading()
                    // Screen readers hear the feed tab name, while the visible text shows the app
                    // name; clearing drops the logo's and text's own semantics.
                    text = AnnotatedString(title)
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            Icon(
                imageVector = RespawnIcons.logo,
                contentDescription = null,
                modifier = Modifier.size(width = 20.dp, height = 23.dp),
                tint = c.primary,
            )
            Text(
                text = stringResource(R.string.app_name),
                color = c.textPrimary,
                fontSize = 19.sp,
                fontWeight = FontWeight.W800,
                letterSpacing = (-0.01).em,
            )
        }
        // Kept outside the cleared group so it stays a separate focusable button with its own
        // label.
        RespawnIconButton(
            icon = SearchIcons.search,
            contentDescription = stringResource(R.string.search_open),
            onClick = onOpenSearch,
        )
    }
}
