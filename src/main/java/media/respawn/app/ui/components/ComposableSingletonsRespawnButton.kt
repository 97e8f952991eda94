/*
 * Holds one composable lambda that, run inside a Column, stacks one row for each ButtonVariant
 * entry and then a single full-width large button with a leading plus icon. Each row shows the
 * same variant three ways: default size, small and disabled, and small and loading.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing

internal object ComposableSingletonsRespawnButton {
    val buttonsPreviewContent: @Composable (ColumnScope.() -> Unit) = { ButtonVariant.entries.forEach { variant ->
        Row(
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            verticalAlignment = Alignment.Top,
        ) {
            // The label is the enum constant's name rather than a localized string, and the size
            // is RespawnButton's default.
            RespawnButton(text = variant.name, onClick = {}, variant = variant)

            RespawnButton(
                text = stringResource(R.string.action_sign_in),
                onClick = {},
                variant = variant,
                size = ButtonSize.Small,
                enabled = false,
            )

            // Sets loading but leaves enabled at its default, so the loading state is shown apart
            // from the disabled one above.
            RespawnButton(
                text = stringResource(R.string.action_sign_in),
                onClick = {},
                variant = variant,
                size = ButtonSize.Small,
                loading = true,
            )
        }
    }

    RespawnButton(
        text = stringResource(R.string.action_follow_game),
        onClick = {},
        modifier = Modifier.fillMaxWidth(),
        size = ButtonSize.Large,
        leadingIcon = RespawnIcons.plus,
    ) }
}
