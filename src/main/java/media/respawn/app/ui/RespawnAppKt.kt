package media.respawn.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import media.respawn.app.authoring.AccountDrafts
import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.AuthFlowRoute
import media.respawn.app.navigation.CheckEmailRoute
import media.respawn.app.navigation.EmailPurpose
import media.respawn.app.navigation.ForgotPasswordRoute
import media.respawn.app.navigation.OAuthSignInRoute
import media.respawn.app.navigation.ResetPasswordRoute
import media.respawn.app.navigation.SignInRoute
import media.respawn.app.navigation.SignUpRoute
import media.respawn.app.navigation.VerifyEmailRoute
import media.respawn.app.ui.account.AccountEnvironment
import media.respawn.app.ui.account.CheckEmailScreen
import media.respawn.app.ui.account.ForgotPasswordScreen
import media.respawn.app.ui.account.OAuthSignInScreen
import media.respawn.app.ui.account.ResetPasswordScreen
import media.respawn.app.ui.account.SignInScreen
import media.respawn.app.ui.account.SignUpScreen
import media.respawn.app.ui.account.VerifyEmailScreen
import media.respawn.shared.api.OAuthProviderId

// Picks the sign-in, sign-up, email or OAuth screen that matches the current route.
@Composable
private fun AuthFlowScreen(
    route: AuthFlowRoute,
    navigator: AppNavigator,
    environment: AccountEnvironment,
    drafts: AccountDrafts,
) {
    val auth = environment.auth
    // Keyed on navigator so each callback keeps one identity across recompositions and screens are
    // not handed a new lambda every time; a different navigator yields fresh callbacks.
    val goBack = remember(navigator) { { navigator.goBack() } }
    // Shared by sign-in and sign-up. The route stores the provider's raw string, which is turned
    // back into an OAuthProviderId with fromRaw when the route is shown.
    val onOAuthSignIn = remember(navigator) { { provider: OAuthProviderId -> navigator.navigate(OAuthSignInRoute(provider.raw)) } }
    // SignInRoute and SignUpRoute match as single values; the other routes match by type because
    // they carry an email, token or provider.
    when (route) {
        // Switching to sign-up uses replace, so toggling between the two screens never adds
        // back-stack entries. Forgot password and check email use navigate, so back returns here.
        SignInRoute -> SignInScreen(
            auth = auth,
            methods = environment.signInMethods,
            legal = environment.legal,
            onBack = goBack,
            onSignedIn = navigator::finishAuthFlow,
            onForgotPassword = remember(navigator) { { email: String -> navigator.navigate(ForgotPasswordRoute(email)) } },
            onSignUp = remember(navigator) { { navigator.replace(SignUpRoute) } },
            onOAuthSignIn = onOAuthSignIn,
            onCheckEmail = remember(navigator) { { email: String -> navigator.navigate(CheckEmailRoute(email, EmailPurpose.Verification)) } },
        )

        // Going back to sign-in uses replace for the same reason.
        SignUpRoute -> SignUpScreen(
            auth = auth,
            methods = environment.signInMethods,
            legal = environment.legal,
            onBack = goBack,
            onSignIn = remember(navigator) { { navigator.replace(SignInRoute) } },
            onOAuthSignIn = onOAuthSignIn,
            onCheckEmail = remember(navigator) { { email: String -> navigator.navigate(CheckEmailRoute(email, EmailPurpose.Verification)) } },
        )

        is CheckEmailRoute -> CheckEmailScreen(
            auth = auth,
            email = route.email,
            purpose = route.purpose,
            onBack = goBack,
            onVerified = remember(navigator) {
                {
                    // Leave the auth flow, then start again from sign-in.
                    navigator.finishAuthFlow()
                    // The flow is closed before sign-in is pushed, so sign-in is pushed onto
                    // whatever remains once the check-email screen's flow is finished.
                    navigator.navigate(SignInRoute)
                }
            },
        )

        is ForgotPasswordRoute -> ForgotPasswordScreen(
            auth = auth,
            initialEmail = route.email,
            onBack = goBack,
            onReset = remember(navigator) { { email: String -> navigator.replace(CheckEmailRoute(email, EmailPurpose.PasswordReset)) } },
        )

        is ResetPasswordRoute -> ResetPasswordScreen(
            auth = auth,
            token = route.token,
            onBack = goBack,
            onDone = remember(navigator) { { navigator.replace(SignInRoute) } },
            onResendEmail = remember(navigator) { { email: String -> navigator.replace(CheckEmailRoute(email, EmailPurpose.PasswordReset)) } },
        )

        is VerifyEmailRoute -> VerifyEmailScreen(
            auth = auth,
            drafts = drafts,
            token = route.token,
            onBack = goBack,
            onVerified = navigator::finishAuthFlow,
            onSignIn = remember(navigator) { { navigator.replace(SignInRoute) } },
            onCheckEmail = remember(navigator) { { email: String -> navigator.replace(CheckEmailRoute(email, EmailPurpose.Verification)) } },
        )

        is OAuthSignInRoute -> OAuthSignInScreen(
            oauth = environment.oauth,
            providerId = OAuthProviderId.fromRaw(route.provider),
            onBack = goBack,
            onDone = navigator::finishAuthFlow,
            onSignIn = remember(navigator) { { navigator.replace(SignInRoute) } },
        )
    }
}
