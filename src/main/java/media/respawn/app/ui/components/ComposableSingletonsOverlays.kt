/*
 * Renders fixed sample UI for overlay and control components: switch rows, a dropdown menu,
 * snackbars, a tooltip and a modal bottom sheet, each as a lambda that draws into a column. Every
 * property is built once when the object is first used, and it composes its content each time it
 * is invoked. Only the switch-row sample holds its own remembered state. The dropdown sample takes
 * its menu entries from the dropdownMenuItems lambda. All visible text comes from string
 * resources, so the samples follow the current locale.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing

/**
 * The lambdas are stored as vals on an object, so each one is allocated once and the same instance
 * is returned on every access instead of a new lambda per call.
 */
internal object ComposableSingletonsOverlays {

    internal val switchRowsPreview: (@Composable ColumnScope.() -> Unit) = @Composable {
        // The value is remembered so that toggling the first row survives recomposition; it is the
        // only interactive row, and the others pass fixed values with empty callbacks.
        var replies by remember { mutableStateOf(true) }
        SwitchRow(
            stringResource(R.string.settings_replies),
            replies,
            { replies = it },
            supportingText = stringResource(R.string.settings_replies_hint),
        )
        SwitchRow(
            stringResource(R.string.settings_game_news),
            false,
            {},
        )
        // Shows the disabled state together with supporting text, so both appear in one sample.
        SwitchRow(
            stringResource(R.string.settings_reactions),
            false,
            {},
            supportingText = stringResource(R.string.settings_enable_system_notifications),
            enabled = false,
        )
        RespawnDivider()
    }


    // Dropdown preview; its items are the menu entries of dropdownMenuItems.
    internal val dropdownMenuPreview: (@Composable ColumnScope.() -> Unit) = @Composable {
        // dropdownMenuItems is read only when this lambda runs during composition, after every property of
        // the object is set, so declaring it further down is fine.
        RespawnDropdownMenu(expanded = true, onDismissRequest = {}, content = dropdownMenuItems)
    }


    internal val dropdownMenuItems: (@Composable ColumnScope.() -> Unit) = @Composable {
        RespawnMenuItem(stringResource(R.string.action_copy_link), {}, icon = RespawnIcons.bookmark)
        RespawnMenuItem(stringResource(R.string.action_text_size), {}, icon = RespawnIcons.eye, trailingText = "17")
        // The 6dp vertical padding sets the destructive report entry apart from the entries above
        // it.
        RespawnDivider(Modifier.padding(vertical = 6.dp))
        RespawnMenuItem(
            stringResource(R.string.action_report),
            {},
            icon = RespawnIcons.alert,
            destructive = true,
        )
    }


    internal val snackbarsPreview: (@Composable ColumnScope.() -> Unit) = @Composable {
        // PreviewSnackbarData pairs a message with an action label; the two snackbars show a
        // success with undo and a failure with retry.
        RespawnSnackbar(
            snackbarData = PreviewSnackbarData(
                stringResource(R.string.snackbar_bookmarked),
                stringResource(R.string.action_undo),
            ),
        )
        RespawnSnackbar(
            snackbarData = PreviewSnackbarData(
                stringResource(R.string.snackbar_comment_failed),
                stringResource(R.string.action_retry),
            ),
        )
    }


    internal val tooltipPreview: (@Composable ColumnScope.() -> Unit) = @Composable {
        // Places the anchor s8 below the column's top, leaving room for the tooltip that is
        // positioned above it.
        Spacer(Modifier.height(RespawnSpacing.s8))
        // The tooltip state starts visible and is persistent, so the tooltip shows without a long
        // press and is not dismissed after a timeout.
        TooltipBox(
            positionProvider =
                TooltipDefaults.rememberTooltipPositionProvider(
                    TooltipAnchorPosition.Above,
                ),
            tooltip = {
                RespawnPlainTooltip(stringResource(R.string.tooltip_notify_replies))
            },
            state = rememberTooltipState(initialIsVisible = true, isPersistent = true),
        ) {
            // The content description reuses the tooltip string, so screen readers announce the
            // same text the tooltip shows.
            RespawnIconButton(
                icon = RespawnIcons.bell,
                contentDescription = stringResource(R.string.tooltip_notify_replies),
                onClick = {},
            )
        }
    }


    internal val bottomSheetPreview: (@Composable ColumnScope.() -> Unit) = @Composable {
        // The dismiss callback does nothing, so the sheet stays open.
        RespawnModalBottomSheet(onDismissRequest = {}) {
            Text(
                stringResource(R.string.sort_title),
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
            )
            // The gutter padding lines this row up with the title above it.
            SwitchRow(
                stringResource(R.string.sort_popular_first),
                true,
                {},
                modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
            )
        }
    }
}
