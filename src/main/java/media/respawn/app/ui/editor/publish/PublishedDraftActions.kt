/*
 * Renders the owner's controls for a published draft's pending edit, and the banner that reports
 * how the last attempt ended. PublishedDraftActions takes the running action as busy. While busy
 * is non-null both buttons are disabled and the matching one shows loading, so a second request
 * can't start. Discard is two-step: the button only raises a local flag, and onDiscard runs after
 * the confirm dialog. LiveNoticeBanner maps a LiveNotice's action and outcome to a title, text,
 * icon, tone and banner actions, and wires close, retry and version choice to the caller's
 * callbacks.
 */
package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import kotlin.collections.listOf

import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.editor.common.refusalText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.post.LiveDraftOutcome

/** Testtags пары действий. */
internal const val LIVE_APPLY_TAG = "live-apply"
/**
 * The two tags must stay distinct so each button can be found by its own tag through its modifier.
 */
internal const val LIVE_DISCARD_TAG = "live-discard"

/**
 * Пара «применить к живому» / «удалить правку». Удаление правки идёт
 * через диалог подтверждения.
 */
@Composable
internal fun PublishedDraftActions(
    busy: LiveAction?,
    enabled: Boolean,
    onApply: () -> Unit,
    onDiscard: () -> Unit,
) {
    // Held with remember, not rememberSaveable, so the open dialog is lost if the composition is
    // recreated.
    var confirmDiscard by remember { mutableStateOf(false) }
    Column(
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        horizontalAlignment = Alignment.Start,
    ) {
        // Enabled only when the caller allows it and no action is running. For example, busy =
        // Discard disables Apply too, while only Discard shows loading. Apply calls onApply
        // directly, with no confirmation.
        RespawnButton(
            text = stringResource(R.string.publish_live_apply),
            onClick = onApply,
            enabled = enabled && busy == null,
            loading = busy == LiveAction.Apply,
            size = ButtonSize.Large,
            modifier = Modifier.fillMaxWidth().testTag(LIVE_APPLY_TAG),
        )
        // A click discards nothing: it only sets confirmDiscard, and the dialog below decides
        // whether onDiscard runs.
        RespawnButton(
            text = stringResource(R.string.publish_live_discard),
            onClick = { confirmDiscard = true },
            enabled = enabled && busy == null,
            loading = busy == LiveAction.Discard,
            variant = ButtonVariant.Outlined,
            modifier = Modifier.fillMaxWidth().testTag(LIVE_DISCARD_TAG),
        )
        // Пояснение под кнопками.
        Text(
            stringResource(R.string.publish_live_note),
            style = MaterialTheme.typography.labelSmall,
            color = RespawnTheme.colors.textMuted,
        )
    }
    // Kept outside the Column so it takes no layout space. Cancel and dismiss only reset the flag
    // and never call onDiscard.
    if (confirmDiscard) {
        // Confirm clears the flag before calling onDiscard, so the dialog closes even while the
        // discard request is still running.
        RespawnConfirmDialog(
            icon = RespawnIcons.trash,
            title = stringResource(R.string.publish_live_discard_title),
            body = stringResource(R.string.publish_live_discard_body),
            confirmLabel = stringResource(R.string.publish_live_discard_confirm),
            onConfirm = { confirmDiscard = false; onDiscard() },
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = { confirmDiscard = false },
            destructive = true,
        )
    }
}

/**
 * Чем кончилась попытка владельца — баннером слов.
 */
@Composable
internal fun LiveNoticeBanner(
    notice: LiveNotice,
    onChooseVersion: () -> Unit,
    onRetry: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Built once and shared by the branches that offer closing (Done, Refused, Failed,
    // NotAllowed). Conflict, Gone, Locked and Closed don't include it.
    val close = StateAction(stringResource(R.string.action_close), onDismiss, ButtonVariant.Text)
    // Only the Done and Refused titles and texts depend on this, and any action other than Apply
    // is treated as a discard. For example, action = Discard with Done picks
    // publish_live_discarded and its body.
    val applied = notice.action == LiveAction.Apply
    when (val outcome = notice.outcome) {
        // Успех — баннером, как явное событие.
        is LiveDraftOutcome.Done -> RespawnBanner(
            title = stringResource(
                if (applied) R.string.publish_live_applied else R.string.publish_live_discarded,
            ),
            text = stringResource(
                if (applied) R.string.publish_live_applied_body else R.string.publish_live_discarded_body,
            ),
            icon = RespawnIcons.checkCircle,
            tone = StateTone.Success,
            actions = listOf(close),
        )

        is LiveDraftOutcome.Refused -> RespawnBanner(
            title = stringResource(
                if (applied) R.string.publish_live_apply_refused else R.string.publish_live_discard_refused,
            ),
            text = refusalText(outcome.error),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(close),
        )

        // Conflict offers no close button; its only action hands control to onChooseVersion.
        LiveDraftOutcome.Conflict -> RespawnBanner(
            title = stringResource(R.string.publish_conflict),
            text = stringResource(R.string.publish_conflict_body),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(StateAction(stringResource(R.string.publish_choose_version), onChooseVersion, ButtonVariant.Text)),
        )

        is LiveDraftOutcome.Failed -> RespawnBanner(
            title = stringResource(R.string.publish_live_failed),
            text = failureText(outcome.failure),
            icon = RespawnIcons.wifiOff,
            tone = StateTone.Warning,
            actions = listOf(
                StateAction(stringResource(R.string.action_retry), onRetry, ButtonVariant.Text),
                close,
            ),
        )

        // Has no title, only the text and the shared close action.
        LiveDraftOutcome.NotAllowed -> RespawnBanner(
            text = stringResource(R.string.publish_live_not_allowed),
            icon = RespawnIcons.alert,
            tone = StateTone.Warning,
            actions = listOf(close),
        )

        // Has no actions, so onDismiss can't be reached from this banner; it stays until the
        // caller passes another notice.
        LiveDraftOutcome.Gone -> RespawnBanner(
            text = stringResource(R.string.publish_gone),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
        )

        // Блокировка — баннер без действий.
        LiveDraftOutcome.Locked -> RespawnBanner(
            text = stringResource(R.string.publish_locked),
            icon = RespawnIcons.user,
            tone = StateTone.Danger,
        )

        // Черновик закрыт — баннер без действий.
        LiveDraftOutcome.Closed -> RespawnBanner(
            text = stringResource(R.string.publish_closed),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
        )
    }
}
