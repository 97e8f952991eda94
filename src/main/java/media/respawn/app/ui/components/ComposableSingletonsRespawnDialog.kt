/*
 * Renders a Compose preview of RespawnConfirmDialog with the sign-out confirmation strings and the
 * log-out icon, so its styling can be checked against the Respawn theme.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme

/**
 * The full-size Box paints the theme background behind the dialog, which shows in
 * its open state. The callbacks do nothing.
 */
@Composable
private fun RespawnDialogPreview() {
    // TopStart alignment puts the dialog at the box's top-start corner instead of the centre.
    Box(Modifier.fillMaxSize().background(RespawnTheme.colors.background), contentAlignment = Alignment.TopStart) {
        // Every label is read through stringResource, so the preview shows the text for the
        // current locale.
        RespawnConfirmDialog(
            icon = RespawnIcons.logOut,
            title = stringResource(R.string.sign_out_confirm_title),
            body = stringResource(R.string.sign_out_confirm_body),
            confirmLabel = stringResource(R.string.sign_out_confirm_action),
            onConfirm = {},
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = {},
        )
    }
}
