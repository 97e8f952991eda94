/*
 * Lays out preview composables for the icon-button variants and the floating action button. Both
 * functions extend ColumnScope, so they can be called only inside a Column, which stacks
 * everything they emit vertically.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing

/**
 * Emits two children into the caller's Column: a row of unbadged buttons, then a badged bell below
 * it.
 */
@Composable
private fun ColumnScope.IconButtonStylesPreview() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        verticalAlignment = Alignment.Top,
    ) {
        // Looping over entries shows every IconButtonStyle, including any added later, and reuses
        // each enum name as that button's content description.
        IconButtonStyle.entries.forEach { style ->
            RespawnIconButton(icon = RespawnIcons.bell, contentDescription = style.name, style = style, onClick = {})
        }
        RespawnIconToggleButton(
            icon = RespawnIcons.bookmark,
            contentDescription = stringResource(R.string.state_bookmarked),
            checked = true,
            onCheckedChange = {},
        )
        RespawnIconButton(
            icon = RespawnIcons.arrowLeft,
            contentDescription = stringResource(R.string.action_back),
            onClick = {},
        )
    }
    // The 3 is passed twice to the plural lookup, once to pick the form and once as the format
    // argument, and it matches the badge count.
    RespawnIconButton(
        icon = RespawnIcons.bell,
        contentDescription = pluralStringResource(R.plurals.notifications_unread, 3, 3),
        onClick = {},
        badge = { CountBadge(3) },
    )
}

@Composable
private fun ColumnScope.FabPreview() {
    Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s4),
        verticalAlignment = Alignment.Top,
    ) {
        RespawnFab(text = stringResource(R.string.action_create), icon = RespawnIcons.plus, onClick = {})
        RespawnFab(text = stringResource(R.string.action_create), icon = RespawnIcons.plus, onClick = {})
    }
}
