/*
 * Renders the autopost toggle for a post or test editor from an AutopostState. While loading it
 * draws nothing. A read failure draws a muted banner whose retry action calls onRetry. A loaded
 * state draws a switch with a hint, plus any change failure. The caller owns the state and reacts
 * through onChange and onRetry; the row itself keeps no state.
 */
package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.SwitchRow
import media.respawn.app.ui.editor.common.failureText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.AutopostState

/**
 * Тумблер автопоста.  Пока настройка грузится, ничего не показывается;
 * ошибка чтения показывается баннером с кнопкой повтора ([onRetry]).
 * Если менять настройку нельзя, строки нет.  Во время сохранения тумблер
 * недоступен, а сбой изменения выводится под ним.
 */
@Composable
fun AutopostRow(
    state: AutopostState,
    of: AutopostOf,
    enabled: Boolean,
    onChange: (Boolean) -> Unit,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    when (state) {
        // Loading emits nothing, so the row takes no space until the setting arrives, and the
        // layout below shifts when it appears.
        AutopostState.Loading -> {}
        is AutopostState.Failed ->
            RespawnBanner(
                stringResource(R.string.autopost_failed),
                icon = RespawnIcons.alert,
                tone = StateTone.Muted,
                actions = listOf(
                    StateAction(stringResource(R.string.action_retry), onRetry, ButtonVariant.Text),
                ),
                modifier = modifier.testTag(AUTOPOST_FAILED_TAG),
            )
        is AutopostState.Loaded -> {
            // Returning early drops the whole row, including any change-failure text, whenever the
            // loaded setting cannot be changed.
            if (!state.value.canChange) return
            Column(modifier) {
                // The switch is disabled when the caller passes enabled = false and also while a
                // save is in flight, so enabled = true with saving = true still yields a disabled
                // switch until the save settles.
                SwitchRow(
                    title = stringResource(R.string.autopost_title),
                    checked = state.value.on,
                    onCheckedChange = onChange,
                    modifier = Modifier.testTag(AUTOPOST_TAG),
                    supportingText = stringResource(
                        when (of) {
                            // Only the hint text differs between post and test; the title, switch
                            // and failure handling are shared.
                            AutopostOf.Post -> R.string.autopost_post_hint
                            AutopostOf.Test -> R.string.autopost_test_hint
                        },
                    ),
                    enabled = enabled && !state.saving,
                )
                // A change failure is shown under the switch without hiding it, so the user can
                // toggle again; the message wraps failureText of the stored error.
                state.failure?.let { failure ->
                    Text(
                        stringResource(R.string.autopost_change_failed, failureText(failure)),
                        color = RespawnTheme.colors.danger,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}

/**
 * Test tag on the switch row.
 */
const val AUTOPOST_TAG = "autopost"

/**
 * Test tag on the read-failure banner, kept distinct from the switch tag so tests can tell the two
 * states apart.
 */
const val AUTOPOST_FAILED_TAG = "autopost-failed"
