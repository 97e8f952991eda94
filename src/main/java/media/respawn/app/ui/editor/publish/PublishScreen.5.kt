package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.editor.common.refusalText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.authoring.post.IssueTarget

/**
 * The banner that reports the state of a publish, with the actions that fit it.
 * A notice that is not ready also lists its checklist, one line per issue.
 */
@Composable
private fun PublishNoticeView(
    notice: PublishNotice,
    model: PublishModel,
    goTo: (IssueTarget) -> Unit,
    onChooseVersion: () -> Unit,
    onBackToText: () -> Unit,
    onLeave: () -> Unit,
) {
    // The shared actions are built before the branch so every banner that offers one uses the same
    // label and handler. Branches that don't offer an action simply leave it unused.
    val dismissAction = StateAction(stringResource(R.string.action_close), onClick = model::dismissNotice, variant = ButtonVariant.Text)
    val leaveAction = StateAction(stringResource(R.string.publish_leave), onClick = onLeave, variant = ButtonVariant.Text)
    // Retry runs the whole submit again. Only Unsent and RulesUnknown offer it; Refused offers
    // only dismiss.
    val retryAction = StateAction(stringResource(R.string.action_retry), onClick = model::submit, variant = ButtonVariant.Text)
    when (notice) {
        is PublishNotice.NotReady -> Column(
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            horizontalAlignment = Alignment.Start,
        ) {
            RespawnBanner(
                title = stringResource(R.string.publish_not_ready),
                message = stringResource(R.string.publish_not_ready_body),
                icon = RespawnIcons.alert,
                tone = StateTone.Danger,
                actions = listOf(dismissAction),
            )
            // Each line carries its own target, so tapping it jumps to that spot. An empty
            // checklist shows the banner alone.
            notice.checklist.forEach { issue ->
                CheckLine(issue.issue.message, placeOf(issue.target), { goTo(issue.target) })
            }
        }

        is PublishNotice.Refused -> RespawnBanner(
            title = stringResource(R.string.publish_refused),
            message = refusalText(notice.error),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(dismissAction),
        )

        is PublishNotice.Unsent -> RespawnBanner(
            title = stringResource(R.string.publish_unsent),
            message = failureText(notice.failure),
            icon = RespawnIcons.wifiOff,
            tone = StateTone.Warning,
            actions = listOf(retryAction, dismissAction),
        )

        is PublishNotice.RulesUnknown -> RespawnBanner(
            title = stringResource(R.string.publish_rules_failed),
            message = failureText(notice.failure),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(retryAction, dismissAction),
        )

        // No dismiss action here, so the banner stays until the user chooses a version.
        PublishNotice.Conflict -> RespawnBanner(
            title = stringResource(R.string.publish_conflict),
            message = stringResource(R.string.publish_conflict_body),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(
                StateAction(stringResource(R.string.publish_choose_version), onClick = onChooseVersion, variant = ButtonVariant.Text),
            ),
        )

        // Gone, Locked and Closed have no title and no dismiss action; the user can only leave, or
        // for Gone also return to the text.
        PublishNotice.Gone -> RespawnBanner(
            message = stringResource(R.string.publish_gone),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(
                StateAction(stringResource(R.string.publish_back_to_text), onClick = onBackToText, variant = ButtonVariant.Text),
                leaveAction,
            ),
        )

        PublishNotice.Locked -> RespawnBanner(
            message = stringResource(R.string.publish_locked),
            icon = RespawnIcons.user,
            tone = StateTone.Danger,
            actions = listOf(leaveAction),
        )

        PublishNotice.Closed -> RespawnBanner(
            message = stringResource(R.string.publish_closed),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(leaveAction),
        )
    }
}
