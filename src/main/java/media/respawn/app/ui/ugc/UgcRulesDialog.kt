/*
 * Shows the UGC rules in a modal bottom sheet: a title, a body picked by whether any rules version
 * was accepted, a button that opens the rules page, an accept button and a cancel button.
 * UgcRulesSheet only hosts the sheet and guards its dismissal, while UgcRulesContent lays out the
 * column with the same parameters. The busy flag comes from the caller and is read by both: it
 * blocks sheet dismissal, disables cancel and sets the accept button's loading state.
 */
package media.respawn.app.ui.ugc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.UgcRulesStatus

/**
 * The test tag on the accept button, so UI tests can find and tap it.
 */
const val UGC_RULES_ACCEPT_TAG = "ugc-rules-accept"

/**
 * The UGC rules page, rendered in a bottom sheet over the entry point. Dismissing the sheet is
 * ignored while [busy].
 *
 * [onRead] receives the rules page URL. [onAccept] is a separate tap.
 */
@Composable
fun UgcRulesSheet(
    status: UgcRulesStatus,
    context: UgcRulesContext,
    busy: Boolean,
    onRead: (url: String) -> Unit,
    onAccept: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on busy and onDismiss, so the remembered lambda is rebuilt when either changes and
    // always reads the current busy value; while busy, dismiss requests from the sheet are
    // dropped.
    val dismiss = remember(busy, onDismiss) { { if (!busy) onDismiss() } }
    RespawnModalBottomSheet(onDismissRequest = dismiss, skipPartiallyExpanded = true) {
        // Cancel gets the raw onDismiss rather than the guarded lambda; it is kept out of use
        // while busy by being disabled instead.
        UgcRulesContent(
            status = status,
            context = context,
            busy = busy,
            onRead = onRead,
            onAccept = onAccept,
            onDismiss = onDismiss,
        )
    }
}

@Composable
internal fun UgcRulesContent(
    status: UgcRulesStatus,
    context: UgcRulesContext,
    busy: Boolean,
    onRead: (url: String) -> Unit,
    onAccept: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter)
            .padding(bottom = RespawnSpacing.s6),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        Text(
            text = stringResource(R.string.ugc_rules_title),
            style = MaterialTheme.typography.titleLarge,
            color = RespawnTheme.colors.textPrimary,
        )
        // A null acceptedVersion means no version was ever accepted, so the first-time body shows;
        // any non-null value selects the updated body.
        Text(
            text = stringResource(
                if (status.acceptedVersion == null) context.firstBody else context.updatedBody,
            ),
            style = MaterialTheme.typography.bodyMedium,
            color = RespawnTheme.colors.textSecondary,
        )
        // Keyed on status, so a new status passes its own url to onRead.
        RespawnButton(
            text = stringResource(R.string.ugc_rules_read),
            onClick = remember(status, onRead) { { onRead(status.url) } },
            variant = ButtonVariant.Text,
            leadingIcon = RespawnIcons.external,
        )
        RespawnButton(
            text = stringResource(R.string.ugc_rules_accept),
            onClick = onAccept,
            modifier = Modifier.fillMaxWidth().testTag(UGC_RULES_ACCEPT_TAG),
            loading = busy,
        )
        // Disabled while busy, matching the guard on sheet dismissal.
        RespawnButton(
            text = stringResource(R.string.action_cancel),
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Text,
            enabled = !busy,
        )
    }
}
