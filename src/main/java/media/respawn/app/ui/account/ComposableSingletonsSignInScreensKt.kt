/*
 * Builds fixed preview renderings of the sign-in and sign-up screens. Each lambda remembers its
 * own text field states and a FormState, sometimes puts that FormState into a failure or
 * validation state, then hands everything to SignInContent or SignUpContent. It also passes no-op
 * callbacks and the shared previewMethods and previewLegal values.
 */
package media.respawn.app.ui.account

import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import media.respawn.app.R
import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.AuthField

object ComposableSingletonsSignInScreensKt {
    /**
     * Baseline sign-in state, with both fields prefilled and a FormState that has had no failure
     * or validation applied.
     */
    internal val signInPreviewContent: @Composable () -> Unit = {
        val emailField = rememberTextFieldState("reader@mail.example")
        val passwordField = rememberTextFieldState("password")
        val form = remember { FormState() }
        SignInContent(
            email = emailField,
            password = passwordField,
            form = form,
            signInMethods = previewMethods,
            onClose = {},
            onSubmit = {},
            onForgotPassword = {},
            onSignUp = {},
            onOAuth = {},
            onResendVerification = {},
            legal = previewLegal,
        )
    }

    internal val signInFailedPreviewContent: @Composable () -> Unit = {
        val emailField = rememberTextFieldState("reader@mail.example")
        val passwordField = rememberTextFieldState("wrong")
        val form = remember {
            // Calling failed inside remember applies the invalid-credentials state once, when the
            // FormState is first created, instead of on every recomposition.
            FormState().apply { failed(AuthFailure.InvalidCredentials) }
        }
        SignInContent(
            email = emailField,
            password = passwordField,
            form = form,
            signInMethods = previewMethods,
            onClose = {},
            onSubmit = {},
            onForgotPassword = {},
            onSignUp = {},
            onOAuth = {},
            onResendVerification = {},
            legal = previewLegal,
        )
    }

    /**
     * The value held in usernameField is passed as the email parameter, with the agreement
     * unaccepted and its errors hidden.
     */
    internal val signUpPreviewContent: @Composable () -> Unit = {
        val nameField = rememberTextFieldState("Вера")
        val usernameField = rememberTextFieldState("vera@mail.example")
        val passwordField = rememberTextFieldState("short")
        val form = remember {
            FormState().apply {
                // Attaches a local short-password error to the password field, which matches the
                // short prefilled password value.
                validate(
                    mapOf(
                        AuthField.PASSWORD to FieldError.Local(R.string.field_password_error_short),
                    ),
                )
            }
        }
        SignUpContent(
            name = nameField,
            email = usernameField,
            password = passwordField,
            accepted = false,
            onAcceptedChange = {},
            showAgreementErrors = false,
            form = form,
            signInMethods = previewMethods,
            onBack = {},
            onSubmit = {},
            onSignIn = {},
            onOAuth = {},
            legal = previewLegal,
        )
    }
}
