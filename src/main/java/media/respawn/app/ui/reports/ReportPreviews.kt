package media.respawn.app.ui.reports

import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import media.respawn.app.ui.components.RespawnSnackbar
import media.respawn.shared.reports.ReportTarget

@Preview
@Composable
private fun ReportNoticePreview() {
    PreviewSurface {
        // Lists every ReportNotice variant, so each message can be checked side by side.
        for (notice in listOf(
            ReportNotice.Sent,
            ReportNotice.AlreadyInReview,
            ReportNotice.OwnContent(ReportTarget.Comment("c1")),
            ReportNotice.Unavailable,
            ReportNotice.NotSent,
        )) {
            // Each notice is rendered through the same text mapping the app uses, so the preview
            // shows the real wording of every outcome.
            RespawnSnackbar(NoticeSnackbarData(noticeText(notice)))
        }
    }
}

/**
 * [SnackbarData] for a single message with a dismiss button and no action;
 * dismissing and acting do nothing.
 */
private class NoticeSnackbarData(message: String) : SnackbarData {
    /**
     * Dismissing or acting does nothing, since a preview has no host to notify.
     */
    override fun dismiss() = Unit

    override fun performAction() = Unit

    override val visuals: SnackbarVisuals =
        object : SnackbarVisuals {
            override val actionLabel: Nothing? = null
            override val duration: SnackbarDuration = SnackbarDuration.Short
            override val message: String = message
            override val withDismissAction: Boolean = true
        }
}
