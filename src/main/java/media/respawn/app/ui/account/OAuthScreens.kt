/*
 * Drives OAuth sign-in with one provider: OAuthSignInScreen starts or resumes a flow on
 * OAuthService, opens the returned authorization URL in a Custom Tab, and maps the service's
 * shared state onto OAuthSignInContent. The screen narrows that state to this provider and the
 * SignIn purpose, so a null flow means nothing belonging to this screen. OAuthSignInContent
 * chooses progress, an in-browser prompt, an interruption notice or a failure view. Failures go
 * through OAuthFailureState, which takes titles and bodies from oauthFailureTexts and shows either
 * a banner or an EmptyState with retry and email actions. A SignedIn state cancels the flow, shows
 * a toast and calls onSignedIn.
 */
package media.respawn.app.ui.account

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.OAuthCallbackError
import media.respawn.shared.auth.OAuthFailure
import media.respawn.shared.auth.OAuthFlowState
import media.respawn.shared.auth.OAuthPurpose
import media.respawn.shared.auth.OAuthService
import media.respawn.shared.auth.OAuthStart

/**
 * Log tag for the warning in openCustomTab.
 */
private const val LOG_TAG = "Respawn"

/**
 * Sign-in with an OAuth provider, whose consent page is opened in a Custom Tab.
 *
 * A screen that was already started resumes the running flow instead of starting
 * another one.
 */
@Composable
fun OAuthSignInScreen(
    oauth: OAuthService,
    provider: OAuthProviderId,
    onClose: () -> Unit,
    onSignedIn: () -> Unit,
    onEmailSignIn: () -> Unit,
) {
    val context = LocalContext.current
    val resources = LocalResources.current
    val scope = rememberCoroutineScope()
    // Recomposes on every emission of the service's state; the value may belong to another
    // provider or purpose and is filtered below.
    val flow by oauth.state.collectAsState()
    // Saveable, so a recreated screen resumes the flow instead of starting another.
    var started by rememberSaveable { mutableStateOf(false) }
    // Plain remember, not saveable: it is false on every new composition, a recreated one
    // included, until the launch effect below has run.
    var resumed by remember { mutableStateOf(false) }

    // Marks the screen started before launching, so a recreation during the launch resumes instead
    // of starting again. Retry and the "open again" action also come here, and each call runs
    // oauth.start anew.
    fun begin() {
        started = true
        // UNDISPATCHED runs oauth.start at once, up to its first suspension, before begin returns
        // and so before the launch effect sets resumed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            val start = oauth.start(provider, OAuthPurpose.SignIn)
            // No app can show the page: drop the flow and say so.
            if (start is OAuthStart.Open && !openCustomTab(context, start.authorizationUrl)) {
                oauth.cancel()
                toast(context, resources.getString(R.string.link_app_missing))
            }
        }
    }

    // Runs once per composition: a fresh screen begins a flow, and a restored one, with started
    // already true, asks the service to resume. Either way resumed becomes true afterwards.
    LaunchedEffect(Unit) {
        if (!started) {
            begin()
        } else {
            oauth.resume()
        }
        resumed = true
    }

    // Null when the shared state is not a sign-in with this provider, e.g. Idle, or
    // Authorizing(Yandex, SignIn) while provider is Google.
    val signInFlow = flow.takeIf { isSignInWith(it, provider) }
    // Keyed on the filtered state, so it reruns only when that changes; no other state needs a
    // side effect here.
    LaunchedEffect(signInFlow) {
        if (signInFlow is OAuthFlowState.SignedIn) {
            oauth.cancel()
            toast(context, resources.getString(R.string.oauth_signed_in))
            onSignedIn()
        }
    }

    val name = stringResource(provider.shortLabel())
    // Becomes true once the launch effect has run; only after that does a null flow count as a
    // lost attempt rather than one still opening.
    val interrupted = started && resumed
    OAuthSignInContent(
        providerName = name,
        flow = signInFlow,
        interrupted = interrupted,
        onRetry = { begin() },
        onClose = {
            scope.launch {
                // Cancel runs before onClose; if onClose removes this screen, the remembered scope
                // is cancelled, so the cancel must not come after it.
                oauth.cancel()
                onClose()
            }
        },
        onEmailSignIn = onEmailSignIn,
    )
}

@Composable
fun OAuthSignInContent(
    providerName: String,
    flow: OAuthFlowState?,
    interrupted: Boolean,
    onRetry: () -> Unit,
    onClose: () -> Unit,
    onEmailSignIn: () -> Unit,
) {
    // Retry and email are shared by the interrupted, failure and banner views; the in-browser view
    // builds its own actions.
    val retry = StateAction(
        stringResource(R.string.action_retry),
        onRetry,
        ButtonVariant.Primary,
        RespawnIcons.refresh,
    )
    val email = StateAction(stringResource(R.string.action_sign_in_email), onEmailSignIn, ButtonVariant.Text)

    AccountScaffold(
        title = stringResource(R.string.oauth_title, providerName),
        navigation = closeNavigation(onClose),
    ) {
        // Reauthenticated and Idle throw, so callers must not pass them; the screen never does,
        // because isSignInWith maps both to null. In Authorizing, "open again" calls onRetry,
        // which runs oauth.start again.
        when (flow) {
            null, is OAuthFlowState.Starting -> when {
                // Starting always shows progress; null shows progress only while interrupted is
                // still false.
                flow != null || !interrupted -> Progress(stringResource(R.string.oauth_opening, providerName))
                // Started and resumed without a flow of this screen: the attempt was
                // lost, and retrying starts a fresh one.
                else -> EmptyState(
                    icon = RespawnIcons.alert,
                    title = stringResource(R.string.oauth_interrupted_title),
                    body = stringResource(R.string.oauth_interrupted_body),
                    tone = StateTone.Warning,
                    primaryAction = retry,
                    secondaryAction = email,
                    announce = true,
                )
            }
            is OAuthFlowState.Authorizing -> EmptyState(
                icon = RespawnIcons.external,
                title = stringResource(R.string.oauth_in_browser_title),
                body = stringResource(R.string.oauth_in_browser_body, providerName),
                primaryAction = StateAction(
                    stringResource(R.string.oauth_open_again),
                    onRetry,
                    ButtonVariant.Tonal,
                    RespawnIcons.external,
                ),
                secondaryAction = StateAction(
                    stringResource(R.string.action_cancel),
                    onClose,
                    ButtonVariant.Text,
                ),
            )
            is OAuthFlowState.Completing, is OAuthFlowState.SignedIn ->
                Progress(stringResource(R.string.oauth_completing))
            is OAuthFlowState.Failed -> OAuthFailureState(flow.failure, providerName, retry, email)
            is OAuthFlowState.Reauthenticated, OAuthFlowState.Idle -> error("$flow is not a sign-in state")
        }
    }
}

/**
 * Tone and the choice of actions are decided here; titles and bodies come from oauthFailureTexts.
 */
@Composable
private fun OAuthFailureState(
    failure: OAuthFailure,
    providerName: String,
    retry: StateAction,
    email: StateAction,
) {
    // Failures with a banner of their own show it above both actions.
    if (failure is OAuthFailure.Request && hasOwnBanner(failure.failure)) {
        AuthFailureBanner(
            failure = failure.failure,
            secondsLeft = rememberSecondsLeft(atMillis = null),
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            horizontalAlignment = Alignment.Start,
        ) {
            retry.Button()
            email.Button()
        }
        // The early return keeps the EmptyState below from being drawn as well.
        return
    }

    val (title, body) = oauthFailureTexts(failure, providerName)
    // When the provider link is the problem, signing in with email is the way forward.
    val redirectsToEmail =
        failure == OAuthFailure.ProviderUnavailable ||
            failure == OAuthFailure.Callback(OAuthCallbackError.AccountNotLinked)
    // AccessDenied alone gets the neutral tone; every other failure uses Danger.
    EmptyState(
        icon = RespawnIcons.alert,
        title = title,
        body = body,
        tone =
            if (failure == OAuthFailure.Callback(OAuthCallbackError.AccessDenied)) {
                StateTone.Neutral
            } else {
                StateTone.Danger
            },
        primaryAction =
            if (redirectsToEmail) {
                // When redirecting, email becomes the primary action with the mail icon and there
                // is no secondary action. ProviderNotLinked is not in redirectsToEmail, so it
                // keeps retry first although it shares texts with ProviderUnavailable.
                email.copy(variant = ButtonVariant.Primary, icon = RespawnIcons.mail)
            } else {
                retry
            },
        secondaryAction = if (redirectsToEmail) null else email,
        announce = true,
    )
}

/** A request failure that the failure banner describes on its own. */
private fun hasOwnBanner(failure: AuthFailure): Boolean =
    failure is AuthFailure.RateLimited ||
        failure == AuthFailure.Network ||
        failure == AuthFailure.Banned

/** Title and body for an OAuth failure. */
@Composable
fun oauthFailureTexts(failure: OAuthFailure, providerName: String): Pair<String, String> = when (failure) {
    is OAuthFailure.Callback -> when (failure.error) {
        OAuthCallbackError.AccessDenied ->
            stringResource(R.string.oauth_cancelled_title) to
                stringResource(R.string.oauth_cancelled_body, providerName)
        OAuthCallbackError.AccountNotLinked ->
            stringResource(R.string.oauth_not_linked_title) to
                stringResource(R.string.oauth_not_linked_body, providerName)
        OAuthCallbackError.AccountMismatch ->
            stringResource(R.string.oauth_mismatch_title) to
                stringResource(R.string.oauth_mismatch_body, providerName)
        OAuthCallbackError.Banned ->
            stringResource(R.string.auth_banned_title) to stringResource(R.string.auth_banned_body)
        OAuthCallbackError.ServerError, is OAuthCallbackError.Unknown ->
            stringResource(R.string.oauth_failed_title) to stringResource(R.string.oauth_failed_body)
    }
    OAuthFailure.Expired -> stringResource(R.string.oauth_failed_title) to
        stringResource(R.string.oauth_code_expired_body)
    OAuthFailure.ProviderUnavailable, OAuthFailure.ProviderNotLinked ->
        stringResource(R.string.oauth_unavailable_title, providerName) to
            stringResource(R.string.oauth_unavailable_body)
    is OAuthFailure.Request -> when (val request = failure.failure) {
        // TokenInvalid reuses the expired-code body of OAuthFailure.Expired. In the Server and
        // Protocol branches, + binds tighter than infix to, so the body is the whole sum: the
        // server body, a space, then the code text built from request.status. Any unmatched
        // request failure gets the generic texts, including the banner ones if they reach this
        // function.
        AuthFailure.TokenInvalid ->
            stringResource(R.string.oauth_failed_title) to stringResource(R.string.oauth_code_expired_body)
        is AuthFailure.Server ->
            stringResource(R.string.auth_server_title) to
                stringResource(R.string.error_server_body) + " " +
                stringResource(R.string.error_code, request.status)
        is AuthFailure.Protocol ->
            stringResource(R.string.auth_protocol_title) to
                stringResource(R.string.startup_protocol_body) + " " +
                stringResource(R.string.error_code_protocol, request.status)
        else ->
            stringResource(R.string.oauth_failed_title) to stringResource(R.string.oauth_failed_body)
    }
}

/**
 * Full-width button for the banner branch, where no EmptyState draws the actions.
 */
@Composable
private fun StateAction.Button() {
    RespawnButton(label, onClick, Modifier.fillMaxWidth(), variant, leadingIcon = icon)
}

@Composable
private fun Progress(text: String) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = RespawnSpacing.s10),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s4),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = RespawnTheme.colors.primary)
        // A polite live region lets accessibility services announce the text when it changes, e.g.
        // from opening to completing, without cutting off current speech.
        Text(
            text = text,
            style = MaterialTheme.typography.bodyMedium,
            color = RespawnTheme.colors.textSecondary,
            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
        )
    }
}

/**
 * SignedIn is matched on provider alone, and every other active state needs both this provider and
 * the SignIn purpose. Idle and Reauthenticated never match, and a false result makes the screen
 * treat the flow as null.
 */
private fun isSignInWith(flow: OAuthFlowState, provider: OAuthProviderId): Boolean = when (flow) {
    OAuthFlowState.Idle, is OAuthFlowState.Reauthenticated -> false
    is OAuthFlowState.Starting -> flow.provider == provider && flow.purpose == OAuthPurpose.SignIn
    is OAuthFlowState.Authorizing -> flow.provider == provider && flow.purpose == OAuthPurpose.SignIn
    is OAuthFlowState.Completing -> flow.provider == provider && flow.purpose == OAuthPurpose.SignIn
    is OAuthFlowState.Failed -> flow.provider == provider && flow.purpose == OAuthPurpose.SignIn
    is OAuthFlowState.SignedIn -> flow.provider == provider
}

/**
 * Show the provider's consent page in a Custom Tab; false when no app can open it.
 */
fun openCustomTab(context: Context, url: String): Boolean = try {
    // A new intent is built on every call, with the page title shown in the toolbar; launchUrl
    // throws ActivityNotFoundException when no activity handles the URL.
    CustomTabsIntent.Builder()
        .setShowTitle(true)
        .build()
        .launchUrl(context, Uri.parse(url))
    true
} catch (e: ActivityNotFoundException) {
    // Only that exception becomes false; any other exception reaches the caller.
    Log.w(LOG_TAG, "No browser opens the sign-in page", e)
    false
}

@ScreenPreviews
@Composable
private fun OAuthInBrowserPreview() {
    RespawnTheme {
        // OAuthSignInContent labels everything from providerName, so the flow's provider does not
        // show. Interrupted has no effect in the Authorizing branch.
        OAuthSignInContent(
            providerName = "Google",
            flow = OAuthFlowState.Authorizing(OAuthProviderId.Yandex, OAuthPurpose.SignIn),
            interrupted = true,
            onRetry = {},
            onClose = {},
            onEmailSignIn = {},
        )
    }
}

@ScreenPreviews
@Composable
private fun OAuthInterruptedPreview() {
    RespawnTheme {
        // Started and resumed with no flow left: reads as an interrupted attempt.
        OAuthSignInContent(
            providerName = "Google",
            flow = null,
            interrupted = true,
            onRetry = {},
            onClose = {},
            onEmailSignIn = {},
        )
    }
}

@ScreenPreviews
@Composable
private fun OAuthAccountNotLinkedPreview() {
    RespawnTheme {
        // AccountNotLinked is in redirectsToEmail, so email shows as the only action, as the
        // primary one.
        OAuthSignInContent(
            providerName = "Google",
            flow = OAuthFlowState.Failed(
                OAuthProviderId.Yandex,
                OAuthPurpose.SignIn,
                OAuthFailure.Callback(OAuthCallbackError.AccountNotLinked),
            ),
            interrupted = false,
            onRetry = {},
            onClose = {},
            onEmailSignIn = {},
        )
    }
}
