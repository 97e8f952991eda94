/*
 * Shows the block confirmation dialog and every kind of block snackbar in Compose previews, using
 * fixed sample data. Both previews share one sample subject. The notices preview builds a single
 * error result, then lists five notices: two successful changes (block and unblock) and three
 * failures (rate limit, self-block and a generic server error). Each notice's text comes from
 * blockNoticeText.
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
import io.ktor.http.HttpStatusCode
import media.respawn.app.R
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnSnackbar
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.blocks.BlockFailure
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

/**
 * Previews for the block dialog and the block notices, the two surfaces this
 * module contributes, so the composables are called directly.
 */

private val subject = BlockSubject(userId = "u7", name = "PIXELFOX", username = "pixelfox")

/**
 * The dialog sits in a full-size themed box anchored top-start. Its callbacks do nothing, so only
 * the layout is shown.
 */
@Preview
@Composable
private fun BlockConfirmPreview() {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // The title is formatted with the subject's username ("pixelfox"), not its display name.
        // The confirm is marked destructive.
        RespawnConfirmDialog(
            icon = BlockIcons.ban,
            title = stringResource(R.string.block_confirm_title, subject.username),
            body = stringResource(R.string.block_confirm_body),
            confirmLabel = stringResource(R.string.block_action),
            onConfirm = {},
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = {},
            destructive = true,
        )
    }
}

/** The snackbars the flow can emit. */
@ComponentPreviews
@Composable
private fun BlockNoticesPreview() {
    // Builds a 500 error with the INTERNAL code and empty detail fields. This drives the generic
    // Failed notice rather than a specific failure.
    val e = ApiResult.Error(
        ApiError(
            HttpStatusCode.InternalServerError.value,
            ApiErrorCode.INTERNAL,
            "INTERNAL",
            "",
            emptyList(),
            null,
        ),
    )
    PreviewSurface {
        // Only Changed notices get an undo label, matching BlockFlow.undo, which accepts only
        // Changed. Failures show just their message.
        listOf<BlockNotice>(
            BlockNotice.Changed(subject, blocked = true),
            BlockNotice.Changed(subject, blocked = false),
            BlockNotice.Failed(subject, wanted = true, failure = BlockFailure.RateLimited(42)),
            BlockNotice.Failed(subject, wanted = true, failure = BlockFailure.Self),
            BlockNotice.Failed(subject, wanted = false, failure = BlockFailure.Failed(e)),
        ).forEach { notice ->
            val actionLabel = if (notice is BlockNotice.Changed) stringResource(R.string.action_undo) else null
            // Each notice is wrapped in NoticeSnackbarData with its text and optional action
            // label.
            RespawnSnackbar(
                NoticeSnackbarData(
                    message = blockNoticeText(notice),
                    actionLabel = actionLabel,
                ),
            )
        }
    }
}
