/*
 * Picks one empty-state screen for a failed load by the failure's kind and gives each branch the
 * same retry button. A network failure gets a muted connection hint. A rate-limited API error
 * replaces the caller's title with its own warning text. Other API errors and protocol violations
 * use the danger tone and show a status code line.
 */
package media.respawn.app.ui.taxonomy

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

/**
 * Shared load-error state for the [ApiResult] failure modes, with retry wired
 * to [onRetry].
 */
@Composable
fun LoadFailedState(title: String, failure: ApiResult.Failure, onRetry: () -> Unit) {
    // ButtonVariant.Primary is passed by position after named arguments, which Kotlin accepts only
    // while it stays in StateAction's third parameter slot.
    val retry = StateAction(
        label = stringResource(R.string.action_retry),
        onClick = onRetry,
        ButtonVariant.Primary,
        icon = RespawnIcons.refresh,
    )
    when (failure) {
        is ApiResult.NetworkFailure -> EmptyState(
            icon = RespawnIcons.wifiOff,
            title = title,
            body = stringResource(R.string.error_check_connection),
            tone = StateTone.Muted,
            primaryAction = retry,
        )
        is ApiResult.Error -> {
            // Only the rate-limit code overrides the caller's title; any other error code falls to
            // the else branch and shows its status.
            if (failure.error.code == ApiErrorCode.RATE_LIMITED) {
                EmptyState(
                    icon = RespawnIcons.alert,
                    title = stringResource(R.string.error_rate_limited_title),
                    body = stringResource(R.string.error_rate_limited_body),
                    tone = StateTone.Warning,
                    primaryAction = retry,
                )
            } else {
                // failure.error.status fills the error_code string: a reply with status 500 passes
                // 500 as its argument.
                EmptyState(
                    icon = RespawnIcons.alert,
                    title = title,
                    body = stringResource(R.string.error_server_body),
                    tone = StateTone.Danger,
                    primaryAction = retry,
                    code = stringResource(R.string.error_code, failure.error.status),
                )
            }
        }
        // A response that broke the wire contract reads as a server failure.
        is ApiResult.ProtocolViolation -> EmptyState(
            icon = RespawnIcons.alert,
            title = title,
            body = stringResource(R.string.error_server_body),
            tone = StateTone.Danger,
            primaryAction = retry,
            code = stringResource(R.string.error_code_protocol, failure.status),
        )
    }
}
