/*
 * Shows a bottom sheet that loads a profile's pin status from a ProfilePinMenu and lets the user
 * pin or unpin. ProfilePinSheet starts the load, collects the menu's state and passes each
 * completed change back to the caller. ProfilePinActions only renders the given state and forwards
 * taps to the toggle and retry callbacks. PinRow draws the single action row used by every state.
 */
package media.respawn.app.ui.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.paneTitle
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.ProfilePin
import media.respawn.shared.authoring.ProfilePinMenu
import media.respawn.shared.authoring.ProfilePinState

internal const val PROFILE_PIN_MENU_TAG = "profile-pin-menu"

@Composable
internal fun ProfilePinSheet(
    title: String,
    menu: ProfilePinMenu,
    onChanged: (ProfilePin) -> Unit,
    onDismiss: () -> Unit,
) {
    // Keyed on the menu, so a new menu instance triggers a fresh load, while recompositions with
    // the same instance do not.
    LaunchedEffect(menu) { menu.load() }
    val state by menu.state.collectAsState()
    // Lets the effect below always call the newest onChanged without restarting when the caller
    // passes a new lambda.
    val latestChanged by rememberUpdatedState(onChanged)
    // Resolved here because the semantics block is not composable, so stringResource cannot be
    // called inside it.
    val sheetTitle = stringResource(R.string.profile_pin_sheet)
    // Reports a completed pin change to the caller.
    LaunchedEffect(state) {
        // The effect reruns only when the state value changes by equality, so every other state
        // returns early. A Changed equal to the previous value is not reported twice.
        val changed = state as? ProfilePinState.Changed ?: return@LaunchedEffect
        latestChanged(changed.pin)
    }
    RespawnModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = Modifier.semantics { paneTitle = sheetTitle },
    ) {
        // Retry reuses load, so a failed load starts over the same way the first load did.
        ProfilePinActions(
            title = title,
            state = state,
            onToggle = menu::toggle,
            onRetry = menu::load,
        )
    }
}

@Composable
internal fun ProfilePinActions(
    title: String,
    state: ProfilePinState,
    onToggle: () -> Unit,
    onRetry: () -> Unit,
) {
    val colors = RespawnTheme.colors
    Column(
        modifier = Modifier
            .navigationBarsPadding()
            .padding(bottom = RespawnSpacing.s3),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = title,
            modifier = Modifier
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2)
                .semantics { heading() },
            fontSize = 16.sp,
            fontWeight = FontWeight.W700,
            color = colors.textPrimary,
            lineHeight = 21.sp,
        )
        when (state) {
            ProfilePinState.Loading -> PinRow(
                R.string.profile_pin_pin,
                stringResource(R.string.profile_pin_loading),
                null,
            )
            is ProfilePinState.Failed -> RespawnBanner(
                text = stringResource(R.string.profile_pin_failed),
                tone = StateTone.Muted,
                icon = RespawnIcons.alert,
                actions = listOf(
                    StateAction(
                        label = stringResource(R.string.action_retry),
                        onClick = onRetry,
                        variant = ButtonVariant.Text,
                    ),
                ),
                modifier = Modifier.padding(
                    horizontal = RespawnSpacing.gutter,
                    vertical = RespawnSpacing.s2,
                ),
            )
            is ProfilePinState.Ready -> {
                // The label names the action the tap performs. An already pinned profile shows the
                // unpin string.
                val actionTitle = if (state.pin.pinned) R.string.profile_pin_unpin else R.string.profile_pin_pin
                // Branch order sets priority. For example, with canPin true, saving true and
                // pinned true, the saving hint wins over the unpin hint. A profile that cannot be
                // pinned shows the unavailable hint even while saving.
                val hint = when {
                    !state.pin.canPin -> stringResource(R.string.profile_pin_unavailable)
                    state.saving -> stringResource(R.string.profile_pin_saving)
                    state.pin.pinned -> stringResource(R.string.profile_pin_unpin_hint)
                    else -> stringResource(R.string.profile_pin_pin_hint)
                }
                PinRow(
                    title = actionTitle,
                    hint = hint,
                    onClick = onToggle.takeIf { state.pin.canPin && !state.saving },
                )
                // A failed change keeps the Ready row, so the user can tap the row again to retry,
                // with the error shown beneath it.
                state.failure?.let { failure ->
                    Text(
                        text = stringResource(R.string.profile_pin_change_failed, failureText(failure)),
                        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = 4.dp),
                        color = colors.danger,
                        fontSize = 13.sp,
                    )
                }
            }
            is ProfilePinState.Changed -> PinRow(
                title = if (state.pin.pinned) R.string.profile_pin_unpin else R.string.profile_pin_pin,
                hint = null,
                onClick = null,
            )
        }
    }
}

@Composable
private fun PinRow(title: Int, hint: String?, onClick: (() -> Unit)?) {
    ListRow(
        title = stringResource(title),
        supportingText = hint,
        leadingIcon = ProfileIcons.pin,
        onClick = onClick,
        modifier = Modifier.testTag(PROFILE_PIN_ACTION_TAG),
    )
}

internal const val PROFILE_PIN_ACTION_TAG = "profile-pin-action"
