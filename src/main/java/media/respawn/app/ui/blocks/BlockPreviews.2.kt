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
import media.respawn.app.ui.theme.RespawnTheme

/**
 * Preview-only composable for the block confirmation dialog; being private, it is not callable
 * from app code.
 */
@Preview
@Composable
private fun BlockConfirmPreview() {
    // Fills the preview with the theme background so the dialog is shown against the screen
    // colour, pinned to the top-start corner.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // Callbacks are empty, so tapping confirm or cancel in the preview does nothing.
        RespawnConfirmDialog(
            icon = BlockIcons.Ban,
            title = stringResource(R.string.block_confirm_title, subject.username),
            body = stringResource(R.string.block_confirm_body),
            confirmLabel = stringResource(R.string.block_action),
            onConfirm = {},
            cancelLabel = stringResource(R.string.action_cancel),
            onCancel = {},
            destructive = true,
        )
    }
}
