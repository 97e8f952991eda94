/*
 * Renders design-time previews of the report UI: each ReportNotice as a snackbar, the report sheet
 * in several states, and the standalone notice and failure cards. PreviewSheet builds a
 * ReportDraft directly instead of going through ReportFlow, so every state is set by hand rather
 * than reached by a send. NoticeSnackbarData turns a plain message into SnackbarData, so a notice
 * can be drawn without a snackbar host.
 */
package media.respawn.app.ui.reports

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.blocks.BlockSubject
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.RespawnSnackbar
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.shared.api.models.CreateReportInputReason
import media.respawn.shared.reports.ReportTarget

@Preview
@Composable
private fun ReportNoticePreview() {
    PreviewSurface {
        // The list holds each ReportNotice variant once; a new variant must be added here for the
        // preview to cover it.
        for (notice in listOf(
            ReportNotice.Sent,
            ReportNotice.AlreadyInReview,
            ReportNotice.OwnContent(ReportTarget.Comment("c1")),
            ReportNotice.Unavailable,
            ReportNotice.NotSent,
        )) {
            RespawnSnackbar(NoticeSnackbarData(noticeText(notice)))
        }
    }
}

/**
 * [SnackbarData] for a single message with a dismiss button and no action;
 * dismissing and acting do nothing.
 */
private class NoticeSnackbarData(message: String) : SnackbarData {
    override fun dismiss() = Unit

    override fun performAction() = Unit

    /**
     * A null actionLabel leaves the snackbar without an action, and withDismissAction asks for the
     * close button instead.
     */
    override val visuals: SnackbarVisuals =
        object : SnackbarVisuals {
            override val actionLabel: Nothing? = null
            override val duration: SnackbarDuration = SnackbarDuration.Short
            override val message: String = message
            override val withDismissAction: Boolean = true
        }
}

/**
 * The comment subject carries an author and an excerpt as well as a blockable author; the profile
 * subject below gives only a target and a blockable whose user id matches the profile id.
 */
private val commentSubject =
    ReportSubject(
        target = ReportTarget.Comment("c1"),
        author = "NIGHTOWL",
        excerpt = "Лучше бы атомик взломала",
        blockable = BlockSubject("u7", "NIGHTOWL", "nightowl"),
    )
private val profileSubject =
    ReportSubject(
        target = ReportTarget.Profile("u1"),
        blockable = BlockSubject("u1", "Иван Петров", "ivan-petrov"),
    )

@Composable
private fun PreviewSheet(
    subject: ReportSubject,
    reason: CreateReportInputReason? = null,
    comment: String = "",
    failure: ReportFailure? = null,
    offersBlock: Boolean = false,
    alsoBlock: Boolean = false,
) {
    // remember keeps one draft across recompositions, so the arguments are read only on first
    // composition.
    val draft =
        remember {
            ReportDraft(subject, offersBlock).apply {
                // reason has a private setter and is set only through choose; failure has an
                // internal setter, so this module can set it directly. sending stays false, so
                // canSend is true exactly when a reason is passed.
                this.alsoBlock = alsoBlock
                reason?.let { choose(it) }
                this.comment.setTextAndPlaceCursorAtEnd(comment)
                this.failure = failure
            }
        }
    PreviewSurface {
        ReportSheet(
            draft,
            {},
            {},
        )
    }
}

@ScreenPreviews
@Composable
private fun ReportSheetCommentPreview() {
    PreviewSheet(
        subject = commentSubject,
        reason = CreateReportInputReason.PROHIBITED_CONTENT,
        comment = "Призыв к взлому",
        offersBlock = true,
        alsoBlock = true,
    )
}

/**
 * No reason is picked, so canSend is false and the sheet is shown before a choice.
 */
@ScreenPreviews
@Composable
private fun ReportSheetProfilePreview() {
    PreviewSheet(
        subject = profileSubject,
        offersBlock = true,
    )
}

/**
 * A RateLimited failure with 90 seconds covers the case where the server gave a pause length.
 */
@ScreenPreviews
@Composable
private fun ReportSheetRateLimitedPreview() {
    PreviewSheet(
        subject = commentSubject,
        reason = CreateReportInputReason.SPAM,
        failure = ReportFailure.RateLimited(90L),
    )
}

@ScreenPreviews
@Composable
private fun ReportSheetNetworkPreview() {
    PreviewSheet(
        subject = commentSubject,
        reason = CreateReportInputReason.SPAM,
        failure = ReportFailure.Network,
    )
}

@ComponentPreviews
@Composable
private fun ReportNoticesPreview() {
    PreviewSurface {
        Column {
            ReportNoticeCard("Жалоба принята")
            androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
            ReportFailureNotice(ReportFailure.Network)
            androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
            ReportFailureNotice(ReportFailure.RateLimited(60))
        }
    }
}
