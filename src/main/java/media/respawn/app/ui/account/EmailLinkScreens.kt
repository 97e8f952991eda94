/*
 * Screens for the email links of the auth flow: check-email after a send, the forgot-password
 * request, the password reset with a link token, the verify-email link, and the expired-link form
 * both token screens fall back to. Each screen keeps a FormState that is started before a server
 * call and then succeeded or failed, and checks submitting so a second tap does nothing while a
 * call runs. sendAgain picks the server call by EmailPurpose, and both token screens switch to
 * ExpiredLinkContent when the server answers TokenInvalid.
 */
package media.respawn.app.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.foundation.text.input.rememberTextFieldState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.authoring.AccountDrafts
import media.respawn.app.navigation.EmailPurpose
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnPasswordField
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.AuthField
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.auth.AuthService
import media.respawn.shared.auth.AuthState
import media.respawn.shared.auth.EmailVerification

/** Sends the email of [purpose] to [address] again: a verification link or a reset link. */
private suspend fun AuthService.sendAgain(purpose: EmailPurpose, address: String): AuthOutcome<Unit> =
    when (purpose) {
        // The when over EmailPurpose has no else branch, so a new purpose must add its call here.
        EmailPurpose.Verification -> resendVerificationEmail(address)
        EmailPurpose.PasswordReset -> requestPasswordReset(address)
    }

/**
 * Sends the email of [purpose] to the address typed in [email] once it is valid and [form] is not
 * already sending; success hands the trimmed address to [onSent], a failure shows on [form].
 */
private fun CoroutineScope.sendTo(
    auth: AuthService,
    purpose: EmailPurpose,
    email: TextFieldState,
    form: FormState,
    onSent: (String) -> Unit,
) {
    // Validation runs on every send, even while one is in flight, so the field error stays
    // current; only the call itself waits for submitting to clear.
    val valid = form.validate(mapOf(AuthField.EMAIL to AuthValidation.email(email.text.toString())))
    if (valid && !form.submitting) {
        form.started()
        val address = email.text.toString().trim()
        // Launched on the receiver scope, which the screens pass from rememberCoroutineScope, so
        // leaving the screen cancels the send.
        launch {
            when (val result = auth.sendAgain(purpose, address)) {
                is AuthOutcome.Success -> {
                    // Succeeded before onSent, so the form is no longer submitting when the caller
                    // navigates.
                    form.succeeded()
                    onSent(address)
                }
                is AuthOutcome.Failure -> form.failed(result.failure)
            }
        }
    }
}

/**
 * "Check your email" after sign-up or a reset request: resend with a cooldown while the server
 * holds it, open the mail app, change the address (back), or leave the flow.
 */
@Composable
fun CheckEmailScreen(
    auth: AuthService,
    email: String,
    purpose: EmailPurpose,
    onBack: () -> Unit,
    onVerified: () -> Unit,
) {
    // This form tracks only the resend call; its retryAtMillis, turned into seconds left, holds
    // the resend button.
    val form = remember { FormState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val resources = LocalResources.current
    // All state lives in this wrapper; CheckEmailContent only draws what it is given and reports
    // taps.
    CheckEmailContent(
        address = email,
        purpose = purpose,
        cooldownSeconds = rememberSecondsLeft(form.retryAtMillis),
        sending = form.submitting,
        onResend = {
            if (!form.submitting) {
                // Sets submitting, which shows the spinner on the resend button and makes a repeat
                // tap a no-op until succeeded or failed.
                form.started()
                scope.launch {
                    // Resends to the address the screen was opened with, not a typed one; changing
                    // it means going back.
                    when (val result = auth.sendAgain(purpose, email)) {
                        is AuthOutcome.Success -> {
                            form.succeeded()
                            toast(context, resources.getString(R.string.check_email_resent))
                        }
                        // A failure shows as a toast; a rate limit also holds the resend button.
                        is AuthOutcome.Failure -> {
                            form.failed(result.failure)
                            toast(context, failureMessage(resources, result.failure))
                        }
                    }
                }
            }
        },
        onBackToApp = onVerified,
        onBack = onBack,
        onOpenSupport = { openMailApp(context) },
    )
}

/** Stateless check-email layout; [cooldownSeconds] above zero holds the resend button. */
@Composable
internal fun CheckEmailContent(
    address: String,
    purpose: EmailPurpose,
    cooldownSeconds: Long,
    sending: Boolean,
    onResend: () -> Unit,
    onBackToApp: () -> Unit,
    onBack: () -> Unit,
    onOpenSupport: () -> Unit,
) {
    // Only the title and body depend on purpose; the four buttons are the same for both.
    val title = when (purpose) {
        EmailPurpose.Verification -> R.string.check_email_title
        EmailPurpose.PasswordReset -> R.string.reset_sent_title
    }
    val body = when (purpose) {
        EmailPurpose.Verification -> R.string.check_email_body
        EmailPurpose.PasswordReset -> R.string.reset_sent_body
    }
    // Empty scaffold title: the Heading below carries the screen's title and is marked as a
    // heading for accessibility.
    AccountScaffold(title = "", navigation = backNavigation(onBack)) {
        Heading(stringResource(title))
        Lede(stringResource(body, address))
        Lede(stringResource(R.string.check_email_spam))
        RespawnButton(
            text = stringResource(R.string.action_open_mail),
            onClick = onOpenSupport,
            modifier = Modifier.fillMaxWidth(),
            size = ButtonSize.Large,
        )
        // While cooldownSeconds is above zero the button is disabled and shows the formatted
        // countdown; at zero or below it reads as a plain resend.
        RespawnButton(
            text = if (cooldownSeconds > 0) {
                stringResource(R.string.auth_resend_in, formatCountdown(cooldownSeconds))
            } else {
                stringResource(R.string.auth_resend)
            },
            onClick = onResend,
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Tonal,
            enabled = cooldownSeconds <= 0,
            loading = sending,
        )
        // Changing the address and the back arrow both call onBack.
        RespawnButton(
            text = stringResource(R.string.check_email_change),
            onClick = onBack,
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Text,
        )
        // Whatever onBackToApp does runs here; CheckEmailScreen passes its onVerified.
        RespawnButton(
            text = stringResource(R.string.action_back_to_sign_in),
            onClick = onBackToApp,
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Text,
        )
    }
}

/** Asks for the address to send a reset link to; success hands the trimmed address to [onReset]. */
@Composable
fun ForgotPasswordScreen(
    auth: AuthService,
    initialEmail: String,
    onBack: () -> Unit,
    onReset: (String) -> Unit,
) {
    // initialEmail fills the field only on first composition; after that the state holds what the
    // person types.
    val email = rememberTextFieldState(initialEmail)
    val form = remember { FormState() }
    val scope = rememberCoroutineScope()
    AccountScaffold(title = "", navigation = backNavigation(onBack)) {
        // Both the keyboard's Done action and the button call sendTo, which validates and ignores
        // taps while a send runs.
        EmailForm(
            title = stringResource(R.string.forgot_title),
            lede = stringResource(R.string.forgot_lede),
            action = stringResource(R.string.forgot_submit),
            email = email,
            form = form,
            onSend = { scope.sendTo(auth, EmailPurpose.PasswordReset, email, form, onReset) },
        )
    }
}

/**
 * Sets a new password with the [token] of a reset link. A refused token turns the screen into
 * [ExpiredLinkContent], which sends a new link and hands its address to [onResendEmail].
 */
@Composable
fun ResetPasswordScreen(
    auth: AuthService,
    token: String,
    onBack: () -> Unit,
    onDone: () -> Unit,
    onResendEmail: (String) -> Unit,
) {
    // The form uses plain remember, so its failure and submitting state are lost on recreation,
    // while expired survives through rememberSaveable.
    val password = rememberPasswordState()
    val email = rememberTextFieldState()
    val form = remember { FormState() }
    var expired by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val resources = LocalResources.current

    // Once expired, only the new-link form is shown and the function returns early, so the
    // password field below is never composed again; the same form is reused, already idle after
    // succeeded.
    if (expired) {
        AccountScaffold(title = "", navigation = backNavigation(onBack)) {
            ExpiredLinkContent(
                purpose = EmailPurpose.PasswordReset,
                email = email,
                form = form,
                onSend = { scope.sendTo(auth, EmailPurpose.PasswordReset, email, form, onResendEmail) },
                onBackToApp = onDone,
            )
        }
        return
    }

    // A lambda so the keyboard action and the button run the same submit.
    val submit = {
        val valid = form.validate(mapOf(AuthField.PASSWORD to AuthValidation.newPassword(password.text.toString())))
        if (valid && !form.submitting) {
            form.started()
            scope.launch {
                // The password text is sent as typed, without the trim applied to addresses.
                when (val result = auth.resetPassword(token, password.text.toString())) {
                    is AuthOutcome.Success -> {
                        form.succeeded()
                        toast(context, resources.getString(R.string.new_password_saved))
                        // Toasts live outside composition, so the saved notice stays visible
                        // through the navigation onDone makes.
                        onDone()
                    }
                    is AuthOutcome.Failure ->
                        if (result.failure == AuthFailure.TokenInvalid) {
                            // The link is spent or expired: a fresh form asks where to send a new one.
                            form.succeeded()
                            expired = true
                        } else {
                            form.failed(result.failure)
                        }
                }
            }
        }
    }
    AccountScaffold(title = "", navigation = backNavigation(onBack)) {
        Heading(stringResource(R.string.new_password_title))
        // Shows the last server failure together with the seconds left until form.retryAtMillis.
        form.failure?.let { AuthFailureBanner(it, rememberSecondsLeft(form.retryAtMillis)) }
        RespawnPasswordField(
            state = password,
            label = stringResource(R.string.field_password),
            helperText = stringResource(R.string.field_new_password_helper),
            errorText = form.fieldErrors[AuthField.PASSWORD].text(),
            enabled = !form.submitting,
            newPassword = true,
            onKeyboardAction = { submit() },
        )
        RespawnButton(
            text = stringResource(R.string.new_password_submit),
            onClick = submit,
            modifier = Modifier.fillMaxWidth(),
            size = ButtonSize.Large,
            loading = form.submitting,
        )
    }
}

/** An email link that no longer works: asks for the address to send a new one of [purpose]. */
@Composable
internal fun ExpiredLinkContent(
    purpose: EmailPurpose,
    email: TextFieldState,
    form: FormState,
    onSend: () -> Unit,
    onBackToApp: () -> Unit,
) {
    // A pair of string ids per purpose: the body text and the button text.
    val (body, action) = when (purpose) {
        EmailPurpose.Verification -> R.string.link_expired_verify_body to R.string.link_expired_verify_action
        EmailPurpose.PasswordReset -> R.string.link_expired_reset_body to R.string.link_expired_reset_action
    }
    // EmailForm's items land in this Column, spaced together with the back button.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s4)) {
        EmailForm(
            title = stringResource(R.string.link_expired_title),
            lede = stringResource(body),
            action = stringResource(action),
            email = email,
            form = form,
            onSend = onSend,
        )
        // ResetPasswordScreen passes onDone here and VerifyEmailScreen passes onBack.
        RespawnButton(
            text = stringResource(R.string.action_back_to_sign_in),
            onClick = onBackToApp,
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Text,
        )
    }
}

/**
 * Redeems the [token] of a verify-email link. A link that signs the person in leaves the auth flow
 * ([onVerified]); an address verified before sends them to sign in. While another account is
 * signed in on this device the link is refused: the person may sign out (drafts included) and sign
 * in with the password of the verified address. A spent link asks where to send a new one.
 */
@Composable
internal fun VerifyEmailScreen(
    auth: AuthService,
    drafts: AccountDrafts,
    token: String,
    onBack: () -> Unit,
    onVerified: () -> Unit,
    onSignIn: () -> Unit,
    onCheckEmail: (String) -> Unit,
) {
    // signedIn stays null until the server refuses the link for a signed-in device; it uses plain
    // remember, so it resets on recreation while expired survives.
    val form = remember { FormState() }
    val email = rememberTextFieldState()
    var signedIn by remember { mutableStateOf<SignedInAs?>(null) }
    var expired by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val resources = LocalResources.current

    // Keyed on token, so the link is redeemed once per token and leaving the screen cancels a
    // pending call.
    LaunchedEffect(token) {
        form.started()
        when (val result = auth.verifyEmail(token)) {
            is AuthOutcome.Success -> {
                form.succeeded()
                when (result.value) {
                    is EmailVerification.SignedIn -> {
                        toast(context, resources.getString(R.string.verify_done))
                        onVerified()
                    }
                    EmailVerification.AlreadyVerified -> {
                        toast(context, resources.getString(R.string.verify_already))
                        onSignIn()
                    }
                }
            }
            is AuthOutcome.Failure -> when (result.failure) {
                // Reads the account signed in right now to name its email in the prompt; if the
                // state is not SignedIn by then, the user is null and the generic text is used.
                AuthFailure.SignedIn -> {
                    form.succeeded()
                    signedIn = SignedInAs((auth.state.value as? AuthState.SignedIn)?.account?.user)
                }
                // Setting expired makes the scaffold below swap in the new-link form, reusing this
                // form and the still empty email field.
                AuthFailure.TokenInvalid -> {
                    form.succeeded()
                    expired = true
                }
                else -> form.failed(result.failure)
            }
        }
    }

    AccountScaffold(title = "", navigation = backNavigation(onBack)) {
        // Chosen on each composition from expired, which rememberSaveable keeps across
        // configuration changes.
        if (expired) {
            ExpiredLinkContent(
                purpose = EmailPurpose.Verification,
                email = email,
                form = form,
                onSend = { scope.sendTo(auth, EmailPurpose.Verification, email, form, onCheckEmail) },
                onBackToApp = onBack,
            )
        } else {
            // Shows the redeeming text, plus the failure banner after any failure other than the
            // two handled above.
            VerifyEmailContent(
                signedIn = signedIn,
                form = form,
                onVerifyWithPassword = {
                    if (!form.submitting) {
                        // Sign-out runs first, then succeeded, then onSignIn, so the sign-in
                        // screen opens with this device already signed out; the notice text comes
                        // from signOutWithNotice.
                        form.started()
                        scope.launch {
                            signOutWithNotice(drafts) { text -> toast(context, resources.getString(text)) }
                            form.succeeded()
                            onSignIn()
                        }
                    }
                },
                onOpenSupport = { openMailApp(context) },
            )
        }
    }
}

/**
 * The verify-email link while it is redeemed. Redeeming is refused while another account is
 * signed in on this device ([signedIn] non-null): then the person is offered to sign out and sign
 * in with the password of the address being verified.
 */
@Composable
internal fun VerifyEmailContent(
    signedIn: SignedInAs?,
    form: FormState,
    onVerifyWithPassword: () -> Unit,
    onOpenSupport: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s4)) {
        // Null while redeeming and after every outcome except the SignedIn failure.
        if (signedIn == null) {
            Heading(stringResource(R.string.verify_title))
            Lede(stringResource(R.string.verify_lede))
            form.failure?.let { AuthFailureBanner(it, rememberSecondsLeft(form.retryAtMillis)) }
            RespawnButton(
                text = stringResource(R.string.action_open_mail),
                onClick = onOpenSupport,
                modifier = Modifier.fillMaxWidth(),
                variant = ButtonVariant.Text,
            )
        } else {
            Heading(stringResource(R.string.verify_signed_in_title))
            // Names the signed-in account's email when it is known, otherwise a text without it.
            Lede(
                signedIn.user?.let { stringResource(R.string.verify_signed_in_body, it.email) }
                    ?: stringResource(R.string.verify_signed_in_body_unknown),
            )
            // Spins while the sign-out runs, through the submitting state onVerifyWithPassword
            // sets.
            RespawnButton(
                text = stringResource(R.string.verify_signed_in_action),
                onClick = onVerifyWithPassword,
                modifier = Modifier.fillMaxWidth(),
                size = ButtonSize.Large,
                loading = form.submitting,
            )
        }
    }
}

/** [title] and [lede] over the failure of [form], the [email] field and the [action] button; both send with [onSend]. */
@Composable
private fun EmailForm(title: String, lede: String, action: String, email: TextFieldState, form: FormState, onSend: () -> Unit) {
    // EmailForm sets up no layout of its own; its items go into whatever layout the caller
    // composes it in.
    Heading(title)
    Lede(lede)
    form.failure?.let { AuthFailureBanner(it, rememberSecondsLeft(form.retryAtMillis)) }
    // ImeAction.Done makes the keyboard's action key send as well, through onDone.
    EmailField(
        state = email,
        errorText = form.fieldErrors[AuthField.EMAIL].text(),
        enabled = !form.submitting,
        imeAction = ImeAction.Done,
        onDone = onSend,
    )
    RespawnButton(
        text = action,
        onClick = onSend,
        modifier = Modifier.fillMaxWidth(),
        size = ButtonSize.Large,
        loading = form.submitting,
    )
}

/**
 * Marked as a heading in semantics, so accessibility services can move between screen titles.
 */
@Composable
private fun Heading(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.headlineMedium,
        color = RespawnTheme.colors.textPrimary,
        modifier = Modifier.semantics { heading() },
    )
}
