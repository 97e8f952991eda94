/*
 * Holds six fixed composable lambdas, each rendering one email-link account screen with literal
 * data and empty callbacks, so no control on screen triggers any action. The verify-email,
 * check-email and expired-link screens each appear twice, varied by signed-in user, EmailPurpose,
 * cooldown or prefilled address. Each lambda keeps its own remembered state, so no state is shared
 * between them.
 */
package media.respawn.app.ui.account

import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import media.respawn.app.navigation.EmailPurpose
import media.respawn.shared.api.models.AuthUser
import media.respawn.shared.auth.AuthFailure

object ComposableSingletonsEmailLinkScreensKt {
    /**
     * signedIn is null, so this renders the variant without a signed-in account.
     */
    @JvmField
    val verifyEmailEmptyLambda: @Composable () -> Unit = {
        val form = remember { FormState() }
        VerifyEmailContent(
            signedIn = null,
            form = form,
            onVerifyWithPassword = {},
            onOpenSupport = {},
        )
    }

    /**
     * The AuthUser is built from positional arguments, so each value's meaning follows that
     * constructor's parameter order.
     */
    @JvmField
    val verifyEmailSignedInLambda: @Composable () -> Unit = {
        val form = remember { FormState() }
        VerifyEmailContent(
            signedIn = SignedInAs(
                AuthUser(
                    "u1",
                    "test.user@mail.example",
                    true,
                    "\u0418\u0432\u0430\u043d \u041f\u0435\u0442\u0440\u043e\u0432",
                    "testuser",
                    "USER",
                ),
            ),
            form = form,
            onVerifyWithPassword = {},
            onOpenSupport = {},
        )
    }

    /**
     * Passes a nonzero cooldown of 42 while not sending; the password-reset variant below passes 0
     * for contrast.
     */
    @JvmField
    val checkEmailVerificationLambda: @Composable () -> Unit = {
        CheckEmailContent(
            address = "test.user@mail.example",
            purpose = EmailPurpose.Verification,
            cooldownSeconds = 42,
            sending = false,
            onResend = {},
            onBackToApp = {},
            onBack = {},
            onOpenSupport = {},
        )
    }

    @JvmField
    val checkEmailPasswordResetLambda: @Composable () -> Unit = {
        CheckEmailContent(
            address = "reader@example.ru",
            purpose = EmailPurpose.PasswordReset,
            cooldownSeconds = 0,
            sending = false,
            onResend = {},
            onBackToApp = {},
            onBack = {},
            onOpenSupport = {},
        )
    }

    /**
     * The RateLimited failure is applied inside remember, so the form is marked failed once on
     * first composition, not on every recomposition.
     */
    @JvmField
    val expiredLinkVerificationLambda: @Composable () -> Unit = {
        val email = rememberTextFieldState("user@mail.example")
        val form = remember { FormState().also { it.failed(AuthFailure.RateLimited(null)) } }
        ExpiredLinkContent(
            purpose = EmailPurpose.Verification,
            email = email,
            form = form,
            onSend = {},
            onBackToApp = {},
        )
    }

    /**
     * Starts from an empty text field and a fresh FormState, so this variant shows no address and
     * no failure.
     */
    @JvmField
    val expiredLinkPasswordResetLambda: @Composable () -> Unit = {
        val email = rememberTextFieldState()
        val form = remember { FormState() }
        ExpiredLinkContent(
            purpose = EmailPurpose.PasswordReset,
            email = email,
            form = form,
            onSend = {},
            onBackToApp = {},
        )
    }
}
