/*
 * Builds the sign-in and sign-up screens, each split into a stateful screen and a stateless layout
 * that the previews call directly. Each stateful screen owns its field states and a FormState, and
 * passes callbacks down to its layout. On submit, the screen validates the fields through
 * form.validate. If they pass and the form is not already submitting, it calls form.started() and
 * launches the AuthService call. The result is then reported back through form.succeeded() plus a
 * navigation callback, or form.failed(). The layouts only read the form: submitting disables
 * inputs and shows button loading, fieldErrors feed per-field messages, failure drives the banner,
 * and retryAtMillis feeds its countdown.
 */
package media.respawn.app.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.KeyboardActionHandler
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.ContentType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.startup.SignInMethod
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.CheckboxRow
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnPasswordField
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.components.TextLink
import media.respawn.app.ui.components.linkText
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.models.LegalInfo
import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.AuthField
import media.respawn.shared.auth.AuthOutcome
import media.respawn.shared.auth.AuthService

/**
 * Holds one email method and one OAuth method, so previews render the OAuth block and its divider
 * as well as the email form.
 */
internal val previewMethods: List<SignInMethod> = listOf(
    SignInMethod.Email,
    SignInMethod.OAuth(OAuthProviderId.Yandex),
)

/**
 * Legal links whose handlers do nothing, for previews that call the stateless layouts directly.
 */
internal val previewLegal = LegalLinks(onOpenRules = {}, onOpenPrivacy = {}, onOpenTerms = {})

/** Sign-in screen: logo, OAuth buttons and the email form. */
@Composable
fun SignInScreen(
    auth: AuthService,
    signInMethods: List<SignInMethod>,
    legal: LegalInfo,
    onClose: () -> Unit,
    onSignedIn: () -> Unit,
    onForgotPassword: (String) -> Unit,
    onSignUp: () -> Unit,
    onOAuth: (OAuthProviderId) -> Unit,
    onVerificationSent: (String) -> Unit,
) {
    val email = rememberTextFieldState()
    // The email field uses a plain text state, while the password field is created through
    // rememberPasswordState.
    val password = rememberPasswordState()
    // Created with remember, so the form's submitting flag, errors and failure are not kept
    // through rememberSaveable the way SignUpScreen's agreement flags are.
    val form = remember { FormState() }
    // Coroutines launched here are cancelled when this screen leaves composition, so a pending
    // request stops delivering results then.
    val scope = rememberCoroutineScope()
    // Context and resources are captured during composition because the callbacks below run
    // outside it and cannot read composition locals themselves.
    val context = LocalContext.current
    val resources = LocalResources.current

    SignInContent(
        email = email,
        password = password,
        form = form,
        signInMethods = signInMethods,
        legal = rememberLegalLinks(legal),
        onClose = onClose,
        onOAuth = onOAuth,
        // Forgot-password passes on the email typed so far.
        onForgotPassword = { onForgotPassword(email.text.toString().trim()) },
        onSignUp = onSignUp,
        onResendVerification = {
            val address = email.text.toString().trim()
            scope.launch {
                // Resend uses the trimmed address and hands that same string to
                // onVerificationSent. A failure is shown as a toast and leaves the form's failure
                // and banner unchanged.
                when (val result = auth.resendVerificationEmail(address)) {
                    is AuthOutcome.Success -> onVerificationSent(address)
                    is AuthOutcome.Failure -> toast(context, failureMessage(resources, result.failure))
                }
            }
        },
        onSubmit = {
            val valid = form.validate(
                mapOf(
                    AuthField.EMAIL to AuthValidation.email(email.text.toString()),
                    AuthField.PASSWORD to AuthValidation.existingPassword(password.text.toString()),
                ),
            )
            if (valid && !form.submitting) {
                // Called only after the fields validate and form.submitting is false, and before
                // the coroutine starts.
                form.started()
                scope.launch {
                    // Email and password are sent as typed, without the trim applied to the
                    // forgot-password and resend addresses.
                    when (val result = auth.signIn(email.text.toString(), password.text.toString())) {
                        is AuthOutcome.Success -> {
                            // Marks the form finished before navigating away through onSignedIn.
                            form.succeeded()
                            onSignedIn()
                        }
                        is AuthOutcome.Failure -> form.failed(result.failure)
                    }
                }
            }
        },
    )
}

/** Stateless sign-in layout — previews drive the screen through here. */
@Composable
internal fun SignInContent(
    email: TextFieldState,
    password: TextFieldState,
    form: FormState,
    signInMethods: List<SignInMethod>,
    onSubmit: () -> Unit,
    onClose: () -> Unit,
    onForgotPassword: () -> Unit,
    onSignUp: () -> Unit,
    onOAuth: (OAuthProviderId) -> Unit,
    onResendVerification: () -> Unit,
    legal: LegalLinks,
) {
    // Turns the form's retry timestamp into a seconds value that the failure banner displays.
    val retrySecondsLeft = rememberSecondsLeft(form.retryAtMillis)

    // The title is left empty because the heading is drawn in the body below, with its own heading
    // semantics.
    AccountScaffold(title = "", navigation = closeNavigation(onClose)) {
        // Brand intro: logo, title and lede.
        Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            // A null content description marks the logo as decorative, so accessibility services
            // skip it.
            Icon(
                imageVector = RespawnIcons.logo,
                contentDescription = null,
                tint = RespawnTheme.colors.primary,
                modifier = Modifier
                    .padding(bottom = RespawnSpacing.s2)
                    .size(width = 36.dp, height = 42.dp),
            )
            Text(
                text = stringResource(R.string.sign_in_title),
                style = MaterialTheme.typography.headlineMedium,
                color = RespawnTheme.colors.textPrimary,
                modifier = Modifier.semantics { heading() },
            )
            Lede(stringResource(R.string.sign_in_lede))
        }

        // The banner appears only while the form holds a failure. Here it also gets reset-password
        // and resend-verification actions, which the sign-up banner does not receive.
        form.failure?.let {
            AuthFailureBanner(
                failure = it,
                secondsLeft = retrySecondsLeft,
                onResetPassword = onForgotPassword,
                onResendVerification = onResendVerification,
            )
        }

        // OAuth buttons sit above the email form, followed by a divider.
        val hasOAuth = signInMethods.any { it is SignInMethod.OAuth }
        // With only the email method, for example a list holding just SignInMethod.Email, neither
        // the OAuth buttons nor the divider is drawn.
        if (hasOAuth) {
            OAuthButtons(signInMethods, onOAuth, compact = false, legal)
            OrDivider(stringResource(R.string.auth_or_email))
        }

        // The email error is looked up by AuthField, and the field is disabled while a request is
        // in flight.
        EmailField(
            state = email,
            errorText = form.fieldErrors[AuthField.EMAIL].text(),
            enabled = !form.submitting,
        )

        Column {
            // The password field's keyboard action calls the same onSubmit as the button, so
            // submitting from the keyboard goes through the same validation and submitting checks.
            RespawnPasswordField(
                state = password,
                label = stringResource(R.string.field_password),
                errorText = form.fieldErrors[AuthField.PASSWORD].text(),
                enabled = !form.submitting,
                onKeyboardAction = { onSubmit() },
            )
            // Forgot-password link, aligned to the field's right edge.
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.CenterEnd) {
                // Opens forgot-password as a small text button. The stateful screen passes along
                // the trimmed email typed so far.
                RespawnButton(
                    text = stringResource(R.string.sign_in_forgot),
                    onClick = onForgotPassword,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                )
            }
        }

        // The button shows its loading state for as long as the form reports it is submitting.
        RespawnButton(
            text = stringResource(R.string.action_sign_in),
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth(),
            size = ButtonSize.Large,
            loading = form.submitting,
        )

        // Leads to sign-up through onSignUp.
        FootLink(
            question = stringResource(R.string.sign_in_no_account),
            action = stringResource(R.string.action_sign_up),
            onClick = onSignUp,
        )
    }
}

/** Email field shared by the sign-in and sign-up forms. */
@Composable
fun EmailField(
    state: TextFieldState,
    errorText: String?,
    enabled: Boolean,
    imeAction: ImeAction = ImeAction.Next,
    onDone: (() -> Unit)? = null,
) {
    // When onDone is null, no keyboard handler is passed. When it is given, it is wrapped in a
    // handler that simply calls it. The email content type lets autofill offer stored addresses.
    RespawnTextField(
        state = state,
        label = stringResource(R.string.field_email),
        placeholder = stringResource(R.string.field_email_placeholder),
        errorText = errorText,
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Email,
            imeAction = imeAction,
            // No autocorrect for addresses.
            autoCorrectEnabled = false,
        ),
        contentType = ContentType.EmailAddress,
        onKeyboardAction = onDone?.let { done -> KeyboardActionHandler { done() } },
        enabled = enabled,
    )
}

/**
 * Stateful sign-up screen. It holds the name, email and password fields, the agreement checkbox
 * and a FormState, and a submit only goes ahead when the fields validate and the agreement is
 * accepted.
 */
@Composable
fun SignUpScreen(
    auth: AuthService,
    signInMethods: List<SignInMethod>,
    legal: LegalInfo,
    onBack: () -> Unit,
    onSignIn: () -> Unit,
    onOAuth: (OAuthProviderId) -> Unit,
    onVerificationSent: (String) -> Unit,
) {
    val name = rememberTextFieldState()
    val email = rememberTextFieldState()
    val password = rememberPasswordState()
    // Both agreement flags use rememberSaveable, so the checkbox and its error visibility persist
    // through saved instance state, unlike the form.
    var accepted by rememberSaveable { mutableStateOf(false) }
    // Set when the user tries to submit, so an unchecked agreement shows its error.
    var showAgreementErrors by rememberSaveable { mutableStateOf(false) }
    // Holds the sign-up request's submitting flag, field errors and failure.
    val form = remember { FormState() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val resources = LocalResources.current

    SignUpContent(
        name = name,
        email = email,
        password = password,
        accepted = accepted,
        onAcceptedChange = { accepted = it },
        showAgreementErrors = showAgreementErrors,
        form = form,
        signInMethods = signInMethods,
        legal = rememberLegalLinks(legal),
        onBack = onBack,
        onSignIn = onSignIn,
        onOAuth = onOAuth,
        onSubmit = {
            showAgreementErrors = true
            val valid = form.validate(
                mapOf(
                    AuthField.NAME to AuthValidation.name(name.text.toString()),
                    AuthField.EMAIL to AuthValidation.email(email.text.toString()),
                    AuthField.PASSWORD to AuthValidation.newPassword(password.text.toString()),
                ),
            )
            if (valid && accepted && !form.submitting) {
                // This point is reached only when all three fields validate, the checkbox is
                // ticked and no request is pending. Validation still runs when the box is
                // unticked, so every field error appears on the same attempt.
                form.started()
                // The trimmed address is computed once and used for both signUp and
                // onVerificationSent, so the next screen receives exactly the address that was
                // registered.
                val address = email.text.toString().trim()
                scope.launch {
                    // The name and password are sent as typed. Only the email is trimmed.
                    when (val result = auth.signUp(name.text.toString(), address, password.text.toString())) {
                        is AuthOutcome.Success -> {
                            form.succeeded()
                            // A successful sign-up leads to the verification step rather than a
                            // signed-in state.
                            onVerificationSent(address)
                        }
                        is AuthOutcome.Failure -> form.failed(result.failure)
                    }
                }
            }
        },
    )
}

/** Stateless sign-up layout — previews drive the screen through here. */
@Composable
internal fun SignUpContent(
    name: TextFieldState,
    email: TextFieldState,
    password: TextFieldState,
    accepted: Boolean,
    onAcceptedChange: (Boolean) -> Unit,
    showAgreementErrors: Boolean,
    form: FormState,
    signInMethods: List<SignInMethod>,
    onSubmit: () -> Unit,
    onBack: () -> Unit,
    onSignIn: () -> Unit,
    onOAuth: (OAuthProviderId) -> Unit,
    legal: LegalLinks,
) {
    val retrySecondsLeft = rememberSecondsLeft(form.retryAtMillis)

    // Unlike sign-in, the title is passed to the scaffold and navigation goes back instead of
    // closing.
    AccountScaffold(title = stringResource(R.string.sign_up_title), navigation = backNavigation(onBack)) {
        // The banner gets only the failure and countdown, with no reset or resend actions.
        form.failure?.let { AuthFailureBanner(it, retrySecondsLeft) }

        RespawnTextField(
            state = name,
            label = stringResource(R.string.field_name),
            helperText = stringResource(R.string.field_name_helper),
            errorText = form.fieldErrors[AuthField.NAME].text(),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            contentType = ContentType.PersonFullName,
            enabled = !form.submitting,
        )

        // Keeps EmailField's default Next action and no done handler, moving the user on toward
        // the password field.
        EmailField(email, form.fieldErrors[AuthField.EMAIL].text(), enabled = !form.submitting)

        // Setting newPassword to true marks this field as creating a password rather than entering
        // an existing one.
        RespawnPasswordField(
            state = password,
            label = stringResource(R.string.field_password),
            helperText = stringResource(R.string.field_new_password_helper),
            errorText = form.fieldErrors[AuthField.PASSWORD].text(),
            enabled = !form.submitting,
            newPassword = true,
        )

        // Agreement: a checkbox plus a label with inline links.
        CheckboxRow(
            label = linkText(
                stringResource(R.string.sign_up_agreement), arrayOf(
                TextLink(stringResource(R.string.sign_up_agreement_rules), legal.onOpenRules),
                TextLink(stringResource(R.string.sign_up_agreement_terms), legal.onOpenTerms),
                TextLink(stringResource(R.string.sign_up_agreement_privacy), legal.onOpenPrivacy),
            )),
            checked = accepted,
            onCheckedChange = onAcceptedChange,
            errorText = if (showAgreementErrors && !accepted) {
                // The error appears only after a submit attempt while the box is unticked. Ticking
                // clears it at once, and unticking again brings it back, because
                // showAgreementErrors stays true.
                stringResource(R.string.sign_up_agreement_required)
            } else {
                // No error is shown before the first submit attempt or while the box is ticked.
                null
            },
            enabled = !form.submitting,
        )

        // The button shows its loading state while the form is submitting.
        RespawnButton(
            text = stringResource(R.string.sign_up_submit),
            onClick = onSubmit,
            modifier = Modifier.fillMaxWidth(),
            size = ButtonSize.Large,
            loading = form.submitting,
        )

        // Here the OAuth options come after the submit button, in compact form, and the divider is
        // drawn above them rather than below.
        if (signInMethods.any { it is SignInMethod.OAuth }) {
            OrDivider(stringResource(R.string.auth_or))
            OAuthButtons(signInMethods, onOAuth, compact = true, legal)
        }

        // Leads back to sign-in through onSignIn.
        FootLink(
            question = stringResource(R.string.sign_up_have_account),
            action = stringResource(R.string.action_sign_in),
            onClick = onSignIn,
        )
    }
}

/**
 * Preview of the full stateful screen, backed by a preview auth service.
 */
@ScreenPreviews
@Composable
private fun SignInScreenPreview() = RespawnTheme {
    SignInScreen(
        auth = previewAuthService(),
        signInMethods = previewMethods,
        legal = previewLegalInfo,
        onClose = {},
        onSignedIn = {},
        onForgotPassword = {},
        onSignUp = {},
        onOAuth = {},
        onVerificationSent = {},
    )
}

/**
 * Shows the sign-in layout with an invalid-credentials banner over filled-in fields.
 */
@ScreenPreviews
@Composable
private fun SignInInvalidCredentialsPreview() = RespawnTheme {
    SignInContent(
        email = rememberTextFieldState("pilot@example.com"),
        password = rememberTextFieldState("hunter2"),
        form = formPreview(failure = AuthFailure.InvalidCredentials),
        signInMethods = previewMethods,
        legal = previewLegal,
        onClose = {},
        onOAuth = {},
        onForgotPassword = {},
        onSignUp = {},
        onResendVerification = {},
        onSubmit = {},
    )
}

/**
 * Combines a network failure banner, a short-password field error and an unticked agreement with
 * its errors enabled, so every sign-up error surface renders at once.
 */
@ScreenPreviews
@Composable
private fun SignUpErrorsPreview() = RespawnTheme {
    SignUpContent(
        name = rememberTextFieldState("Sam Tester"),
        email = rememberTextFieldState("sam.tester@mail.example"),
        password = rememberTextFieldState(),
        accepted = false,
        onAcceptedChange = {},
        showAgreementErrors = true,
        form = formPreview(
            failure = AuthFailure.Network,
            fieldErrors = mapOf(AuthField.PASSWORD to R.string.auth_error_password_short),
        ),
        signInMethods = previewMethods,
        legal = previewLegal,
        onBack = {},
        onSignIn = {},
        onOAuth = {},
        onSubmit = {},
    )
}
