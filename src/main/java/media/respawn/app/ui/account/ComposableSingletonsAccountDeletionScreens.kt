/*
 * Holds ready-made composable lambdas that draw the account deletion screens in fixed sample
 * states. Each state is built with previewProfile and previewForm, varying only the confirmation
 * kind, provider list and form fields, and every one passes the same previewActions. Full-screen
 * samples take no receiver. Form samples use a ColumnScope receiver, so they must be invoked
 * inside a column.
 */
package media.respawn.app.ui.account

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.shared.account.DeletionConfirmation
import media.respawn.shared.account.DeletionFailure
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.auth.OAuthCallbackError
import media.respawn.shared.auth.OAuthFailure
import media.respawn.shared.auth.OAuthFlowState
import media.respawn.shared.auth.OAuthPurpose

/** Shared preview content for the account deletion screens. */
object `ComposableSingletons$AccountDeletionScreensKt` {
    /**
     * Resting password screen, with the loading and refreshing flags both false.
     */
    internal val `lambda$-2145720583`: @Composable () -> Unit = {
        AccountDeletionContent(
            state = previewProfile(confirmation = DeletionConfirmation.Password),
            form = previewForm(),
            loading = false,
            refreshing = false,
            actions = previewActions,
        )
    }
    /**
     * Same inputs as the lambda above except refreshing is true, so the two render the refresh
     * difference side by side.
     */
    internal val `lambda$1730682675`: @Composable () -> Unit = {
        AccountDeletionContent(
            state = previewProfile(confirmation = DeletionConfirmation.Password),
            form = previewForm(),
            loading = false,
            refreshing = true,
            actions = previewActions,
        )
    }
    /**
     * stringResource only works during composition, so the wrong-password message is resolved
     * inside the lambda and not when the object is created.
     */
    internal val `lambda$1554857661`: @Composable ColumnScope.() -> Unit = {
        DeletionConfirmationForm(
            state = previewProfile(confirmation = DeletionConfirmation.Password),
            form = previewForm(passwordError = stringResource(R.string.account_deletion_wrong_password)),
            actions = previewActions,
        )
    }
    /**
     * Reauth confirmation with a single provider id and a default form, so no OAuth flow has
     * started yet.
     */
    internal val `lambda$-2037583747`: @Composable ColumnScope.() -> Unit = {
        DeletionConfirmationForm(
            state = previewProfile(
                confirmation = DeletionConfirmation.Reauth,
                providers = listOf("yandex"),
            ),
            form = previewForm(),
            actions = previewActions,
        )
    }
    /**
     * Email-code step after reauthentication succeeded: the flow state carries the reauth token,
     * and the code has been sent and entered but still carries an error.
     */
    internal val `lambda$573740176`: @Composable ColumnScope.() -> Unit = {
        DeletionConfirmationForm(
            state = previewProfile(
                confirmation = DeletionConfirmation.ReauthEmailCode,
                providers = listOf("yandex"),
            ),
            form = previewForm(
                flowState = OAuthFlowState.Reauthenticated(
                    provider = OAuthProviderId.Yandex,
                    reauthToken = previewReauthToken,
                ),
                codeSent = true,
                code = "042917",
                codeError = stringResource(R.string.account_deletion_wrong_code),
            ),
            actions = previewActions,
        )
    }
    /**
     * Sets two failures at once, an OAuth callback account mismatch and a rate limit whose
     * retryAfterSeconds is null.
     */
    internal val `lambda$839629184`: @Composable ColumnScope.() -> Unit = {
        DeletionConfirmationForm(
            state = previewProfile(
                confirmation = DeletionConfirmation.Reauth,
                providers = listOf("yandex"),
            ),
            form = previewForm(
                flowState = OAuthFlowState.Failed(
                    provider = OAuthProviderId.Yandex,
                    purpose = OAuthPurpose.Reauth,
                    failure = OAuthFailure.Callback(OAuthCallbackError.AccountMismatch),
                ),
                failure = DeletionFailure.RateLimited(retryAfterSeconds = null),
            ),
            actions = previewActions,
        )
    }
    /**
     * Unavailable confirmation with an empty form.
     */
    internal val `lambda$-271809188`: @Composable ColumnScope.() -> Unit = {
        DeletionConfirmationForm(
            state = previewProfile(confirmation = DeletionConfirmation.Unavailable),
            form = previewForm(),
            actions = previewActions,
        )
    }
    /**
     * Deleted screen for the default server; onContinue is an empty lambda, so continuing has no
     * effect.
     */
    internal val `lambda$-1637187444`: @Composable () -> Unit = {
        AccountDeletedScreen(
            isDefaultServer = true,
            onContinue = {},
        )
    }
}
