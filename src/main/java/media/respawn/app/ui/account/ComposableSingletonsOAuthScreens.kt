/*
 * Holds three composable lambdas, built once with the object and reused on every call, that each
 * render OAuthSignInContent with interrupted false and every callback a no-op, so the screens
 * differ only in the flow value passed in. The provider label is looked up through stringResource
 * each time a lambda is composed.
 */
package media.respawn.app.ui.account

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.auth.OAuthCallbackError
import media.respawn.shared.auth.OAuthFailure
import media.respawn.shared.auth.OAuthFlowState
import media.respawn.shared.auth.OAuthPurpose

// Fixed sign-in contents with Yandex as provider, each showing one flow state.
internal object ComposableSingletonsOAuthScreens {
    @JvmField
    val authorizingContent: @Composable () -> Unit = {
        OAuthSignInContent(
            providerName = stringResource(R.string.sign_in_yandex_short),
            flow = OAuthFlowState.Authorizing(
                provider = OAuthProviderId.Yandex,
                purpose = OAuthPurpose.SignIn,
            ),
            interrupted = false,
            onRetry = {},
            onEmailSignIn = {},
            onClose = {},
        )
    }

    /**
     * Passes null as flow, the only state here with no provider or purpose attached.
     */
    @JvmField
    val idleContent: @Composable () -> Unit = {
        OAuthSignInContent(
            providerName = stringResource(R.string.sign_in_yandex_short),
            flow = null,
            interrupted = false,
            onRetry = {},
            onEmailSignIn = {},
            onClose = {},
        )
    }

    /**
     * The failure is wrapped as a Callback error carrying AccountNotLinked inside a Failed state.
     */
    @JvmField
    val accountNotLinkedContent: @Composable () -> Unit = {
        OAuthSignInContent(
            providerName = stringResource(R.string.sign_in_yandex_short),
            flow = OAuthFlowState.Failed(
                provider = OAuthProviderId.Yandex,
                purpose = OAuthPurpose.SignIn,
                failure = OAuthFailure.Callback(OAuthCallbackError.AccountNotLinked),
            ),
            interrupted = false,
            onRetry = {},
            onEmailSignIn = {},
            onClose = {},
        )
    }
}
