/*
 * Draws a full-width top bar as a column: a row holding an optional navigation button, a weighted
 * title and subtitle block, then caller actions, with an optional divider beneath. The background
 * is applied before the inset padding, so the bar color extends under the status bar while the row
 * sits below the insets. Because the title block takes all leftover width through weight(1f), the
 * actions keep their natural width at the trailing edge. Long titles are cut to one line with an
 * ellipsis rather than pushing the actions out.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Top app bar frame: optional navigation button, [title] + optional [subtitle],
 * then [actions] in the trailing slot.
 *
 * Title typography is `titleLarge`. Subtitle is `labelSmall` muted.
 *
 * [lined] paints a 1dp divider under the row. Left off by default.
 */
@Composable
fun RespawnTopAppBar(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    navigation: TopBarNavigation? = null,
    lined: Boolean = false,
    windowInsets: WindowInsets = WindowInsets.safeDrawing.only(
        WindowInsetsSides.Top + WindowInsetsSides.Horizontal,
    ),
    actions: @Composable RowScope.() -> Unit = {},
) {
    // The theme colors are read once and shared by the background, both texts and the divider.
    val colors = RespawnTheme.colors

    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(colors.background)
            .windowInsetsPadding(windowInsets),
    ) {
        // heightIn sets only a floor, so the row can grow taller than 56dp, for example with a
        // large font scale, but never shrinks below it.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = TopBarHeight)
                .padding(horizontal = RespawnSpacing.s1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (navigation != null) {
                RespawnIconButton(
                    icon = navigation.icon,
                    contentDescription = navigation.contentDescription,
                    onClick = navigation.onClick,
                )
            }

            // The start inset depends on whether a navigation button comes first: s1 follows the
            // button, while s3 applies when the title leads the row.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(
                        start = if (navigation != null) RespawnSpacing.s1 else RespawnSpacing.s3,
                    ),
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge,
                    color = colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    // semantics on the Text itself (not the parent Column)
                    modifier = Modifier.semantics { heading() },
                )
                // A null subtitle omits the second line entirely, but an empty string still lays
                // out an empty line.
                if (subtitle != null) {
                    Text(
                        text = subtitle,
                        style = MaterialTheme.typography.labelSmall,
                        color = colors.textMuted,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // Actions are called after the weighted column, so they land at the trailing edge.
            // Running in RowScope, they can use weight or align themselves.
            actions()
        }

        // The divider sits in the outer column below the row, so it adds 1dp to the total height
        // outside the row's minimum.
        if (lined) {
            HorizontalDivider(
                thickness = DIVIDER_THICKNESS,
                color = colors.divider,
            )
        }
    }
}

@ComponentPreviews
@Composable
private fun RespawnTopAppBarPreview() {
    PreviewSurface {
        // The preview sets both subtitle and lined but no navigation, so it takes the s3 start
        // inset path.
        RespawnTopAppBar(
            title = "Library",
            subtitle = "12 albums",
            lined = true,
        )
    }
}

private val TopBarHeight = 56.dp
private val DIVIDER_THICKNESS = 1.dp
