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
            title = stringResource(R.string.sign_in_yandex_short),
            state = OAuthFlowState.Authorizing(
                providerId = OAuthProviderId.Yandex,
                purpose = OAuthPurpose.SignIn,
            ),
            showFloatingToast = false,
            onPrimaryClick = {},
            onSecondaryClick = {},
            onTertiaryClick = {},
        )
    }

    /**
     * A null state stands for no flow having started yet.
     */
    @JvmField
    val idleContent: @Composable () -> Unit = {
        OAuthSignInContent(
            title = stringResource(R.string.sign_in_yandex_short),
            state = null,
            showFloatingToast = true,
            onPrimaryClick = {},
            onSecondaryClick = {},
            onTertiaryClick = {},
        )
    }

    /**
     * The sign-in fails at the callback step, with AccountNotLinked as the cause.
     */
    @JvmField
    val accountNotLinkedContent: @Composable () -> Unit = {
        OAuthSignInContent(
            title = stringResource(R.string.sign_in_yandex_short),
            state = OAuthFlowState.Failed(
                providerId = OAuthProviderId.Yandex,
                purpose = OAuthPurpose.SignIn,
                failure = OAuthFailure.Callback(OAuthCallbackError.AccountNotLinked),
            ),
            showFloatingToast = true,
            onPrimaryClick = {},
            onSecondaryClick = {},
            onTertiaryClick = {},
        )
    }
}
