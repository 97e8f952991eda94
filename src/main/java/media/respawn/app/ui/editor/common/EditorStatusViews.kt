package media.respawn.app.ui.editor.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import kotlin.time.Instant
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.rememberReducedMotion
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme

/** The fixed fraction the spinner shows when motion is reduced, so it reads as a still "busy" mark. */
private const val STILL_SPINNER = 0.3f

/** The glyph size inside the editor status line. */
private val StatusIconSize = 12.dp
/**
 * A thin stroke keeps the ring legible at the 12 dp glyph size.
 */
private val SpinnerStroke = 1.5.dp

/**
 * A tone the status line paints its glyph and label in.
 */
private enum class StatusTone { Ok, Busy, Device, Bad }

/**
 * icon is null only for busy states, which the row draws as a spinner.
 */
private data class StatusLook(val text: String, val icon: ImageVector?, val tone: StatusTone)

/**
 * A compact editor save/load status line: a small glyph and the status text on one row, plus an optional trailing action for some states.
 *
 * @param status The current [SaveStatus] the line summarizes.
 * @param modifier The layout modifier applied to the row root.
 * @param onRetry A handler for the trailing "Retry" action, shown only for [SaveStatus.Failed]; null hides it.
 * @param onRecreate A handler for the trailing "Recreate" action, shown only for [SaveStatus.Gone]; null hides it.
 * @param onSave A handler for the trailing "Save" action, shown only for [SaveStatus.Unsaved]; null hides it.
 */
@Composable
fun SaveStatusLabel(
    status: SaveStatus,
    modifier: Modifier = Modifier,
    onRetry: (() -> Unit)? = null,
    onRecreate: (() -> Unit)? = null,
    onSave: (() -> Unit)? = null
) {
    val colors = RespawnTheme.colors
    val look = statusLook(status)
    Row(
        modifier = modifier.semantics(mergeDescendants = true) {
            // Only trouble states become a polite live region, so screen readers announce failures
            // without interrupting, while routine busy and saved changes stay silent. Merging
            // makes the glyph, text and any button one accessibility node.
            if (status.isTrouble()) liveRegion = LiveRegionMode.Polite
        },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The glyph, spinner and label all share this one tint.
        val tint = when (look.tone) {
            StatusTone.Ok -> colors.success
            StatusTone.Busy -> colors.textMuted
            StatusTone.Device -> colors.warning
            StatusTone.Bad -> colors.danger
        }
        val icon = look.icon
        // A null icon from statusLook marks a busy state, so the spinner stands in for the glyph.
        if (icon == null) {
            Spinner(tint)
        } else {
            // The glyph has no description of its own because the text beside it carries the
            // meaning and the row merges them.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(StatusIconSize),
                tint = tint
            )
        }
        // The weight lets long text shrink and ellipsize, so a trailing action stays on screen.
        // With fill = false, short text does not push the button to the far edge.
        Text(
            text = look.text,
            modifier = Modifier.weight(1f, fill = false),
            color = tint,
            fontWeight = FontWeight.W600,
            style = MaterialTheme.typography.labelSmall
        )
        // An action shows only when the status matches and a handler is given. Each status maps to
        // at most one action.
        if (status == SaveStatus.Failed && onRetry != null) {
            RespawnButton(
                text = stringResource(R.string.action_retry),
                onClick = onRetry,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
            )
        }
        // Shown only for [SaveStatus.Gone]: the server copy no longer exists, so the action recreates it.
        if (status == SaveStatus.Gone && onRecreate != null) {
            RespawnButton(
                text = stringResource(R.string.editor_status_recreate),
                onClick = onRecreate,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
            )
        }
        if (status == SaveStatus.Unsaved && onSave != null) {
            RespawnButton(
                text = stringResource(R.string.editor_status_save),
                onClick = onSave,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
            )
        }
    }
}

/**
 * This is composable only because it resolves string resources. Every busy state returns a null
 * icon to get the spinner.
 */
@Composable
private fun statusLook(status: SaveStatus): StatusLook = when (status) {
    is SaveStatus.Saved -> StatusLook(
        status.atMillis?.let { stringResource(R.string.editor_status_saved_at, clockOf(it)) }
            ?: stringResource(R.string.editor_status_saved),
        RespawnIcons.checkCircle,
        StatusTone.Ok
    )
    SaveStatus.Saving -> StatusLook(stringResource(R.string.editor_status_saving), null, StatusTone.Busy)
    SaveStatus.Submitting -> StatusLook(stringResource(R.string.editor_status_submitting), null, StatusTone.Busy)
    SaveStatus.Deleting -> StatusLook(stringResource(R.string.editor_status_deleting), null, StatusTone.Busy)
    SaveStatus.Applying -> StatusLook(stringResource(R.string.editor_status_applying), null, StatusTone.Busy)
    SaveStatus.Discarding -> StatusLook(stringResource(R.string.editor_status_discarding), null, StatusTone.Busy)
    SaveStatus.OnDevice -> StatusLook(
        stringResource(R.string.editor_status_on_device),
        RespawnIcons.smartphone,
        StatusTone.Device
    )
    is SaveStatus.Waiting -> StatusLook(
        stringResource(R.string.editor_status_waiting, clockOf(status.atMillis)),
        RespawnIcons.smartphone,
        StatusTone.Device
    )
    SaveStatus.Failed -> StatusLook(stringResource(R.string.editor_status_failed), RespawnIcons.alert, StatusTone.Bad)
    SaveStatus.Conflict -> StatusLook(stringResource(R.string.editor_status_conflict), RespawnIcons.alert, StatusTone.Bad)
    SaveStatus.StateConflict -> StatusLook(stringResource(R.string.editor_status_state_conflict), RespawnIcons.alert, StatusTone.Bad)
    SaveStatus.Rejected -> StatusLook(stringResource(R.string.editor_status_rejected), RespawnIcons.alert, StatusTone.Bad)
    SaveStatus.Gone -> StatusLook(stringResource(R.string.editor_status_gone), RespawnIcons.alert, StatusTone.Bad)
    SaveStatus.Locked -> StatusLook(stringResource(R.string.editor_status_locked), RespawnIcons.lock, StatusTone.Bad)
    // Unsaved shares the device tone with OnDevice rather than the bad tone.
    SaveStatus.Unsaved -> StatusLook(
        text = stringResource(R.string.editor_status_unsaved),
        icon = RespawnIcons.smartphone,
        tone = StatusTone.Device,
    )
}

/**
 * Formats as a 24-hour HH:mm in the device's current time zone. For example, 9 h 5 min gives
 * "09:05".
 */
private fun clockOf(atMillis: Long): String {
    val dt = Instant.fromEpochMilliseconds(atMillis)
        .toLocalDateTime(TimeZone.currentSystemDefault())
    return "%02d:%02d".format(dt.hour, dt.minute)
}

// A small indeterminate spinner; with reduced motion it draws a still arc instead.
@Composable
private fun Spinner(color: Color) {
    val spinnerModifier = Modifier.size(StatusIconSize)
    // With reduced motion, a determinate indicator at a fixed fraction draws a still arc, so
    // nothing animates.
    if (rememberReducedMotion()) {
        CircularProgressIndicator(
            progress = { STILL_SPINNER },
            modifier = spinnerModifier,
            color = color,
            strokeWidth = SpinnerStroke,
        )
    } else {
        CircularProgressIndicator(
            modifier = spinnerModifier,
            color = color,
            strokeWidth = SpinnerStroke,
        )
    }
}

/**
 * The "editing offline" strip shown while the editor has no network.
 *
 * Rides the shared [RespawnBanner] in the muted tone with the Wi-Fi-off icon.
 */
@Composable
fun EditorOfflineStrip(modifier: Modifier = Modifier) = RespawnBanner(
    text = stringResource(R.string.editor_offline_strip),
    icon = RespawnIcons.wifiOff,
    modifier = modifier,
    tone = StateTone.Muted,
)

/**
 * The non-blocking presence banner shown when the same doc is being edited elsewhere — either by other people, or by the same account on another device.
 *
 * Rides the shared [RespawnBanner] in the warning tone, with a title, a body message and a dismiss action.
 *
 * @param notice Who else is editing the same doc.
 * @param onDismiss Called when the user taps the dismiss action.
 * @param modifier Optional Compose modifier for this banner.
 */
@Composable
fun PresenceBanner(
    notice: PresenceNotice,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val (title, body, icon) = when (notice) {
        PresenceNotice.Elsewhere -> Triple(
            stringResource(R.string.editor_presence_self_title),
            stringResource(R.string.editor_presence_self_body),
            RespawnIcons.smartphone,
        )
        is PresenceNotice.Others -> {
            // first() throws on an empty list, so an Others notice must carry at least one name.
            val first = notice.names.first()
            // Counts the people beyond the first name. For example, three names give rest = 2, so
            // the title names the first person and adds "2".
            val rest = notice.names.size - 1
            // One name has no "others" to count, so it uses the plain singular title instead of
            // the plural resource.
            val who = if (rest == 0) {
                stringResource(R.string.editor_presence_other_title, first)
            } else {
                // rest is passed twice: once as the count that picks the plural form, and once as
                // a format argument, after the first name.
                pluralStringResource(R.plurals.editor_presence_others_title, rest, first, rest)
            }
            Triple(who, stringResource(R.string.editor_presence_other_body), RespawnIcons.users)
        }
    }
    RespawnBanner(
        text = body,
        icon = icon,
        modifier = modifier,
        title = title,
        tone = StateTone.Warning,
        actions = listOf(
            StateAction(
                label = stringResource(R.string.editor_presence_dismiss),
                onClick = onDismiss,
                variant = ButtonVariant.Text,
            ),
        ),
    )
}
