/*
 * Shows BlockConfirmDialog inside RespawnTheme under the @ScreenPreviews annotation, so the dialog
 * can be inspected as a Compose preview without running the app.
 */
package media.respawn.app.ui.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.theme.RespawnTheme

/** The block dialog. */
@ScreenPreviews
@Composable
private fun BlockConfirmPreview() {
    // The dialog is wrapped in RespawnTheme so the preview draws with the styling that theme
    // supplies.
    RespawnTheme {
        // Both callbacks are empty, so tapping confirm or dismiss in the preview changes nothing.
        BlockConfirmDialog(
            subject = subject,
            onConfirm = {},
            onDismiss = {},
        )
    }
}
