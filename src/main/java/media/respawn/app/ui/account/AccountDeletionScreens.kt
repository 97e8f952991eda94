/*
 * Builds the account deletion screens and connects them to a deletion flow object.
 * AccountDeletionScreen creates one AccountDeletionFlow and collects the profile and OAuth state.
 * It packs the flow's fields and the OAuth state into a DeletionForm, and the flow's methods into
 * DeletionActions. Everything from AccountDeletionContent down reads only those arguments, which
 * is what lets previews render each state. The profile's deletionConfirmationId picks the proof to
 * ask for: a password, provider reauthentication, reauthentication plus an email code, or nothing
 * at all; the last attempt's failure becomes a banner chosen by its type. AccountDeletedScreen
 * follows a completed deletion and reports whether local cleanup failed.
 */
package media.respawn.app.ui.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.rememberTextFieldState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import kotlin.time.Instant
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnPasswordField
import media.respawn.app.ui.components.RespawnTextField
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.components.SignInButton
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.account.AccountDeletionService
import media.respawn.shared.account.DeletionConfirmation
import media.respawn.shared.account.DeletionFailure
import media.respawn.shared.account.deletionConfirmationId
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.api.models.SignInMethods
import media.respawn.shared.auth.AuthFailure
import media.respawn.shared.auth.OAuthCallbackError
import media.respawn.shared.auth.OAuthFailure
import media.respawn.shared.auth.OAuthFlowState
import media.respawn.shared.auth.OAuthService
import media.respawn.shared.auth.ReauthToken
import media.respawn.shared.profile.MyProfiles

/**
 * Divisor used to turn the seconds left before a retry into whole minutes for the exhausted-code
 * banner.
 */
private const val SECONDS_IN_MINUTE = 60L

/**
 * Account deletion: explains what goes and what stays, then asks for the
 * confirmation that the account's sign-in methods allow.
 */
@Composable
fun AccountDeletionScreen(
    deletion: AccountDeletionService,
    oauth: OAuthService,
    profiles: MyProfiles,
    onBack: () -> Unit,
    onDeleted: (cleanupFailed: Boolean) -> Unit,
) {
    // The context is needed to open custom tabs and show toasts. Resources allow string lookup
    // inside the reauth callback, which runs outside composition.
    val context = LocalContext.current
    val resources = LocalResources.current
    val scope = rememberCoroutineScope()
    // Holds the latest onDeleted lambda, so the flow created once below always calls the current
    // callback rather than the one captured at first composition.
    val deleted = rememberUpdatedState(onDeleted)
    // The remember has no keys, so the flow and its state survive recomposition. It stays bound to
    // the first deletion, oauth, profiles and scope it was given; passing different ones later
    // does not create a new flow.
    val flow = remember { AccountDeletionFlow(deletion, oauth, profiles, scope, { cleanup -> deleted.value(cleanup) }) }

    // Both are collected as Compose state, so the screen recomposes when the profile arrives and
    // on every OAuth state change.
    val profile by profiles.profile.collectAsState()
    val flowState by oauth.state.collectAsState()

    // Load the profile if it isn't known yet, then let the OAuth service resume its flow.
    androidx.compose.runtime.LaunchedEffect(Unit) {
        // Reads the current value once, on first composition, so a profile that is already known
        // triggers no load. The resume call runs whether or not a load was started.
        if (profiles.profile.value == null) flow.load()
        oauth.resume()
    }

    // Rebuilt on every recomposition from the flow's current fields. The OAuth state is kept only
    // when isReauth holds for it; any other state becomes null here, so the reauth UI treats it
    // like no attempt.
    val form = DeletionForm(
        password = flow.password,
        passwordError = flow.passwordError.text(),
        code = flow.code,
        codeError = flow.codeError.text(),
        reauth = flowState.takeIf(OAuthFlowState::isReauth),
        codeSent = flow.codeSent,
        sendingCode = flow.sendingCode,
        failure = flow.failure,
        retryAtMillis = flow.retryAtMillis,
        deleting = flow.deleting,
    )

    // Lets the flow wind down before navigating back.
    fun leave() {
        scope.launch {
            flow.leave()
            onBack()
        }
    }

    // Only profile, the form, two flags and the action lambdas cross into the stateless content,
    // so the flow object itself never reaches the UI below.
    AccountDeletionContent(
        profile = profile,
        form = form,
        loadFailed = flow.loadFailure != null,
        confirming = flow.confirming,
        actions = DeletionActions(
            onRetryLoad = flow::load,
            onReauth = { provider ->
                flow.reauth(provider) { url ->
                    val opened = openCustomTab(context, url)
                    // openCustomTab reports whether a tab opened. When it did not, a toast says
                    // that no app can open the link. The Boolean is then handed back to
                    // flow.reauth as the callback's result.
                    if (!opened) toast(context, resources.getString(R.string.link_app_missing))
                    opened
                }
            },
            onSendCode = { flow.sendCode() },
            onDelete = flow::delete,
            onConfirm = flow::confirm,
            onDismiss = flow::dismiss,
            onBack = ::leave,
        ),
    )
}

/**
 * The deletion screen driven entirely by its arguments, so that previews can
 * render each of its states.
 */
@Composable
fun AccountDeletionContent(
    profile: MyProfile?,
    form: DeletionForm,
    loadFailed: Boolean,
    confirming: Boolean,
    actions: DeletionActions,
) {
    // The scaffold body shows the explanation first, then one of three things: the form when a
    // profile is known, a retry banner when loading failed, or a spinner.
    AccountScaffold(
        title = stringResource(R.string.account_deletion_title),
        navigation = backNavigation(actions.onBack),
    ) {
        DeletionExplanation()

        // A known profile wins over loadFailed, so an old failure flag never hides a profile that
        // has since loaded.
        if (profile != null) {
            DeletionConfirmationForm(profile = profile, form = form, actions = actions)
        } else if (loadFailed) {
            RespawnBanner(
                tone = StateTone.Warning,
                icon = RespawnIcons.alert,
                title = stringResource(R.string.profile_load_failed),
                text = stringResource(R.string.error_check_connection),
                actions = listOf(
                    StateAction(stringResource(R.string.action_retry), actions.onRetryLoad, ButtonVariant.Text),
                ),
            )
        } else {
            Box(
                modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.s6),
                contentAlignment = Alignment.Center,
            ) { CircularProgressIndicator(color = RespawnTheme.colors.primary) }
        }
    }

    // The dialog needs the profile, because onConfirm passes it on. If confirming is true while
    // the profile is null, no dialog is shown.
    if (confirming && profile != null) {
        RespawnConfirmDialog(
            icon = RespawnIcons.trash,
            title = stringResource(R.string.account_deletion_confirm_title),
            body = stringResource(R.string.account_deletion_confirm_body),
            confirmLabel = stringResource(R.string.account_deletion_confirm_action),
            onConfirm = { actions.onConfirm(profile) },
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = actions.onDismiss,
            destructive = true,
        )
    }
}

/** The fate of every row, stated before anything is asked of the person. */
@Composable
private fun DeletionExplanation() {
    // The rows that will be deleted come first and the rows that remain come second, followed by a
    // warning that cannot be dismissed. All three go straight into the scaffold's content.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        SectionTitle(stringResource(R.string.account_deletion_gone_header))
        Fate(RespawnIcons.close, stringResource(R.string.account_deletion_gone_profile), gone = true)
        Fate(RespawnIcons.close, stringResource(R.string.account_deletion_gone_sign_in), gone = true)
        Fate(RespawnIcons.close, stringResource(R.string.account_deletion_gone_data), gone = true)
        Fate(RespawnIcons.close, stringResource(R.string.account_deletion_gone_unpublished), gone = true)
    }
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
        SectionTitle(stringResource(R.string.account_deletion_stay_header))
        Fate(
            icon = RespawnIcons.user,
            text = stringResource(R.string.account_deletion_stay_published),
            gone = false,
            hint = stringResource(R.string.account_deletion_stay_published_hint),
        )
        Fate(RespawnIcons.smile, stringResource(R.string.account_deletion_stay_votes), gone = false)
    }
    RespawnBanner(
        tone = StateTone.Warning,
        icon = RespawnIcons.alert,
        title = stringResource(R.string.account_deletion_irreversible_title),
        text = stringResource(R.string.account_deletion_irreversible_body),
    )
}

/**
 * The heading semantics let screen readers jump between the two section titles.
 */
@Composable private fun SectionTitle(text: String) {
    Text(
        text,
        color = RespawnTheme.colors.textPrimary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleMedium,
        modifier = Modifier.semantics { heading() },
    )
}

/**
 * A single explanation row. The icon is decorative (no content description) because the text
 * carries the meaning, and it is tinted danger only for deleted items. The 2dp top padding lines
 * the icon up with the first text line, since the row aligns to the top.
 */
@Composable
private fun Fate(icon: ImageVector, text: String, gone: Boolean, hint: String? = null) {
    val colors = RespawnTheme.colors
    Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.Top,
    ) {
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.padding(top = 2.dp).size(18.dp),
            tint = if (gone) colors.danger else colors.textSecondary,
        )
        Column(verticalArrangement = Arrangement.Top) {
            Text(text, color = colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
            if (hint != null) Text(hint, color = colors.textSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * The proof field for whichever sign-in methods the account actually has;
 * exactly one rule of preference, written down in
 * [deletionConfirmationId].
 */
@Composable
fun DeletionConfirmationForm(
    profile: MyProfile,
    form: DeletionForm,
    actions: DeletionActions,
) {
    // Worked out from the profile on each composition. It decides which proof field appears and
    // whether the delete button is shown at all.
    val confirmation = profile.deletionConfirmationId

    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s4)) {
        // rememberSecondsLeft is called only inside this let. The countdown is therefore
        // remembered only while there is a failure to show, and it counts toward retryAtMillis.
        form.failure?.let { DeletionFailureBanner(failure = it, profile = profile, secondsLeft = rememberSecondsLeft(form.retryAtMillis)) }

        when (confirmation) {
            DeletionConfirmation.Password -> RespawnPasswordField(
                state = form.password,
                label = stringResource(R.string.field_password),
                errorText = form.passwordError,
                helperText = stringResource(R.string.account_deletion_password_hint),
                enabled = !form.deleting,
                onKeyboardAction = { actions.onDelete(profile) },
            )

            // Reauth accounts get only the provider section. Their delete button stays disabled
            // until the OAuth state reaches Reauthenticated.
            DeletionConfirmation.Reauth -> Reauthentication(
                providers = profile.reauthProviders,
                form = form,
                onReauth = actions.onReauth,
            )

            // ReauthEmailCode stacks both sections, the provider reauthentication and then the
            // emailed code.
            DeletionConfirmation.ReauthEmailCode -> {
                Reauthentication(
                    providers = profile.reauthProviders,
                    form = form,
                    onReauth = actions.onReauth,
                )
                EmailCode(email = profile.email, form = form, onSendCode = actions.onSendCode)
            }

            // The banner text includes the account's email.
            DeletionConfirmation.Unavailable -> RespawnBanner(
                tone = StateTone.Info,
                icon = RespawnIcons.lock,
                title = stringResource(R.string.account_deletion_unavailable_title),
                text = stringResource(R.string.account_deletion_unavailable_body, profile.email),
            )
        }

        // Unavailable deletion offers only the way back.
        if (confirmation != DeletionConfirmation.Unavailable) {
            // Only Reauthenticated counts. Starting, Authorizing, Completing, Failed or null keep
            // the button disabled for provider accounts. A ReauthEmailCode account is enabled as
            // soon as it is reauthenticated, even before a code is sent.
            val reauthenticated = form.reauth is OAuthFlowState.Reauthenticated
            RespawnButton(
                text = stringResource(R.string.account_deletion_action),
                onClick = { actions.onDelete(profile) },
                modifier = Modifier.fillMaxWidth(),
                variant = ButtonVariant.Danger,
                size = ButtonSize.Large,
                // Password accounts can always try; provider accounts only
                // once they have reauthenticated.
                enabled = confirmation == DeletionConfirmation.Password ||
                    reauthenticated,
                loading = form.deleting,
            )
        }

        // The keep button is always shown, even for Unavailable, and it is not disabled while
        // deletion runs.
        RespawnButton(
            text = stringResource(R.string.account_deletion_keep),
            onClick = actions.onBack,
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Outlined,
            size = ButtonSize.Large,
        )
    }
}

@Composable
private fun Reauthentication(
    providers: List<OAuthProviderId>,
    form: DeletionForm,
    onReauth: (OAuthProviderId) -> Unit,
) {
    // joinToString's lambda is not composable, so provider labels inside it are read through
    // resources instead of stringResource.
    val resources = LocalResources.current
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3)) {
        // Each OAuth state gets its own row. The final branch covers null, Idle, SignedIn and
        // Failed together, so the provider buttons reappear after any failed or absent attempt.
        when (val state = form.reauth) {
            is OAuthFlowState.Reauthenticated -> Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            ) {
                Icon(
                    imageVector = RespawnIcons.checkCircle,
                    contentDescription = null,
                    tint = RespawnTheme.colors.success,
                )
                Text(
                    stringResource(R.string.account_deletion_reauth_done, stringResource(state.provider.shortLabel())),
                    color = RespawnTheme.colors.textPrimary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            is OAuthFlowState.Starting ->
                Status(stringResource(R.string.oauth_opening, stringResource(state.provider.shortLabel())))

            is OAuthFlowState.Authorizing -> {
                Status(stringResource(R.string.account_deletion_reauth_waiting, stringResource(state.provider.shortLabel())))
                // While the provider page is open, the person can reopen it; this calls onReauth
                // again with the same provider.
                RespawnButton(
                    text = stringResource(R.string.oauth_open_again),
                    onClick = { onReauth(state.provider) },
                    modifier = Modifier.fillMaxWidth(),
                    variant = ButtonVariant.Tonal,
                    leadingIcon = RespawnIcons.external,
                )
            }

            is OAuthFlowState.Completing ->
                Status(stringResource(R.string.account_deletion_reauth_checking))

            is OAuthFlowState.Failed, null, OAuthFlowState.Idle, is OAuthFlowState.SignedIn -> {
                // Offer the providers again, after explaining a failed attempt.
                if (state is OAuthFlowState.Failed) ReauthFailureBanner(failed = state)

                // The provider labels are joined with the default separator, ", ". For example,
                // github and vk give their two short labels separated by a comma.
                Lede(
                    stringResource(
                        R.string.account_deletion_reauth_lede,
                        providers.joinToString { resources.getString(it.shortLabel()) },
                    ),
                )
                // There is one button per provider, each disabled while deletion runs. An empty
                // provider list leaves only the lede, with nothing joined into it.
                for (provider in providers) {
                    SignInButton(
                        provider = provider.button(),
                        text = stringResource(
                            R.string.account_deletion_reauth_action,
                            stringResource(provider.shortLabel()),
                        ),
                        onClick = { onReauth(provider) },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !form.deleting,
                    )
                }
            }
        }
    }
}

@Composable
private fun Status(text: String) {
    // The polite live region makes screen readers announce each new status without interrupting
    // speech in progress.
    Row(
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
    ) {
        CircularProgressIndicator(Modifier.size(20.dp), color = RespawnTheme.colors.primary)
        Text(text, color = RespawnTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
    }
}

/** Explains why the last reauthentication attempt failed. */
@Composable
private fun ReauthFailureBanner(failed: OAuthFlowState.Failed) {
    // Resolved once and passed into both branches below, which insert it into their text.
    val provider = stringResource(failed.provider.shortLabel())
    // A dismissed prompt gets its own wording.
    val texts = if (failed.failure == OAuthFailure.Callback(OAuthCallbackError.AccessDenied)) {
        stringResource(R.string.account_deletion_reauth_cancelled_title) to
            stringResource(R.string.account_deletion_reauth_cancelled_body, provider)
    } else {
        // Every other failure is worded by oauthFailureTexts. It returns the same title-to-body
        // pair shape as the cancelled branch, so the banner reads first and second.
        oauthFailureTexts(failed.failure, provider)
    }
    RespawnBanner(
        tone = StateTone.Danger,
        icon = RespawnIcons.alert,
        title = texts.first,
        text = texts.second,
    )
}

@Composable
private fun EmailCode(email: String, form: DeletionForm, onSendCode: () -> Unit) {
    // The send button says resend once codeSent is true and shows loading while sendingCode. The
    // code field uses a numeric password keyboard with Done, but unlike the password field it sets
    // no keyboard action, so Done does not trigger deletion.
    Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3)) {
        Lede(stringResource(R.string.account_deletion_code_lede, email))

        RespawnButton(
            text = stringResource(
                if (form.codeSent) R.string.account_deletion_code_resend else R.string.account_deletion_code_send,
            ),
            onClick = onSendCode,
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Tonal,
            leadingIcon = RespawnIcons.mail,
            enabled = !form.deleting,
            loading = form.sendingCode,
        )

        if (form.codeSent) {
            Text(
                stringResource(R.string.account_deletion_code_sent),
                color = RespawnTheme.colors.success,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
            )
        }

        RespawnTextField(
            state = form.code,
            label = stringResource(R.string.account_deletion_code_field),
            errorText = form.codeError,
            helperText = stringResource(R.string.account_deletion_code_hint),
            enabled = !form.deleting,
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.NumberPassword,
                imeAction = ImeAction.Done,
            ),
        )
    }
}

/** What the server said about the last attempt, worded after what it did. */
@Composable
private fun DeletionFailureBanner(failure: DeletionFailure, profile: MyProfile, secondsLeft: Long) {
    // Failures are listed one by one: specific deletion cases get their own banners, wrong
    // password or code get none, and the rest are mapped onto the shared auth failure banner.
    when (failure) {
        DeletionFailure.ReauthExpired -> RespawnBanner(
            tone = StateTone.Warning,
            icon = RespawnIcons.alert,
            title = stringResource(R.string.account_deletion_reauth_expired_title),
            text = stringResource(R.string.account_deletion_reauth_expired_body),
        )

        DeletionFailure.Unavailable -> RespawnBanner(
            tone = StateTone.Info,
            icon = RespawnIcons.lock,
            title = stringResource(R.string.account_deletion_unavailable_title),
            text = stringResource(R.string.account_deletion_unavailable_body, profile.email),
        )

        DeletionFailure.ConfirmationChanged -> ChangedBanner()

        // Without a message from the server, fall back to the "changed" notice.
        is DeletionFailure.Rejected -> failure.other.firstOrNull()?.message
            ?.let { RespawnBanner(
                tone = StateTone.Danger,
                icon = RespawnIcons.alert,
                title = stringResource(R.string.auth_check_fields_title),
                text = it,
            ) } ?: ChangedBanner()

        // No banner for these.
        DeletionFailure.WrongPassword, DeletionFailure.WrongCode -> Unit

        is DeletionFailure.CodeAttemptsExhausted -> {
            // Rounded up to whole minutes.
            val minutes = (secondsLeft + SECONDS_IN_MINUTE - 1) / SECONDS_IN_MINUTE
            // The minutes value is a ceiling. For example, 61 seconds gives (61 + 59) / 60 = 2, 60
            // gives 1, and 0 gives 0. A countdown that has run out or gone negative gives 0 or
            // less.
            RespawnBanner(
                tone = StateTone.Warning,
                icon = RespawnIcons.alert,
                title = stringResource(R.string.account_deletion_code_exhausted_title),
                text = if (failure.retryAfterSeconds != null && minutes > 0) {
                    // A number appears only when the server sent retryAfterSeconds and at least
                    // one minute is still left.
                    stringResource(R.string.account_deletion_code_exhausted_body, minutes)
                } else {
                    // Without a known wait, no number is shown.
                    stringResource(R.string.account_deletion_code_exhausted_body_later)
                },
            )
        }

        is DeletionFailure.RateLimited ->
            AuthFailureBanner(AuthFailure.RateLimited(failure.retryAfterSeconds), secondsLeft)

        // The session ending is shown as the shared Unauthorized failure. secondsLeft is passed to
        // each shared banner, but only rate limiting carries a wait.
        DeletionFailure.SessionEnded ->
            AuthFailureBanner(AuthFailure.Unauthorized, secondsLeft)
        DeletionFailure.Banned -> AuthFailureBanner(AuthFailure.Banned, secondsLeft)
        DeletionFailure.Network -> AuthFailureBanner(AuthFailure.Network, secondsLeft)
        is DeletionFailure.Server ->
            AuthFailureBanner(AuthFailure.Server(failure.status, failure.code), secondsLeft)
        is DeletionFailure.Protocol ->
            AuthFailureBanner(AuthFailure.Protocol(failure.status, failure.reason), secondsLeft)
    }
}

/**
 * Shared by ConfirmationChanged and by a Rejected failure that has no message to show.
 */
@Composable
private fun ChangedBanner() = RespawnBanner(
    tone = StateTone.Info,
    icon = RespawnIcons.refresh,
    title = stringResource(R.string.account_deletion_changed_title),
    text = stringResource(R.string.account_deletion_changed_body),
)

/** Shown once the account is gone. */
@Composable
fun AccountDeletedScreen(cleanupFailed: Boolean, onToFeed: () -> Unit) {
    // The title is left empty. Close navigation goes to the feed, as the primary action does.
    AccountScaffold(title = "", navigation = closeNavigation(onToFeed)) {
        EmptyState(
            icon = RespawnIcons.checkCircle,
            title = stringResource(R.string.account_deleted_title),
            body = stringResource(R.string.account_deleted_body),
            tone = StateTone.Success,
            primaryAction = StateAction(stringResource(R.string.account_deleted_to_feed), onToFeed, ButtonVariant.Primary),
        )
        // Tells the person when local data could not be cleared.
        if (cleanupFailed) {
            // Shown under the success state, so the deletion still reads as done even when local
            // cleanup failed.
            RespawnBanner(
                tone = StateTone.Warning,
                icon = RespawnIcons.alert,
                text = stringResource(R.string.account_deleted_cleanup_failed),
            )
        }
    }
}

// A fixed date keeps preview renders stable.
private fun previewProfile(
    confirmation: DeletionConfirmation,
    providers: List<String> = emptyList(),
) = MyProfile(
    id = "u1",
    username = "kira",
    name = "Кира Орлова",
    bio = null,
    avatar = null,
    email = "kira@example.com",
    emailVerified = true,
    signIn = SignInMethods(hasPassword = confirmation == DeletionConfirmation.Password, oauthProviders = providers),
    path = "/profile/kira",
    url = "https://respawn.example/profile/kira",
    registeredAt = Instant.parse("2025-07-23T10:00:00Z"),
    deletionConfirmation = confirmation.raw,
)

/**
 * Composable because rememberTextFieldState must run in composition. retryAtMillis is null, so any
 * countdown reads as no time left.
 */
@Composable
private fun previewForm(
    reauth: OAuthFlowState? = null,
    passwordError: String? = null,
    codeError: String? = null,
    codeSent: Boolean = false,
    failure: DeletionFailure? = null,
    code: String = "",
) = DeletionForm(
    password = rememberTextFieldState("Nostromo-1979!"),
    passwordError = passwordError,
    code = rememberTextFieldState(code),
    codeError = codeError,
    reauth = reauth,
    codeSent = codeSent,
    sendingCode = false,
    failure = failure,
    retryAtMillis = null,
    deleting = false,
)

/**
 * Every callback does nothing, so previews render without a flow.
 */
private val previewActions = DeletionActions(onRetryLoad = {}, onReauth = {}, onSendCode = {}, onDelete = {}, onConfirm = {}, onDismiss = {}, onBack = {})

/**
 * The Reauthenticated preview state needs a token to be constructed.
 */
private val previewReauthToken = ReauthToken(value = "preview", expiresAt = Instant.parse("2026-09-30T10:05:00Z"))

/**
 * A password account with no error or failure, the screen's plainest state.
 */
@ScreenPreviews
@Composable
private fun AccountDeletionPreview() = RespawnTheme {
    AccountDeletionContent(
        profile = previewProfile(DeletionConfirmation.Password),
        form = previewForm(),
        loadFailed = false,
        confirming = false,
        actions = previewActions,
    )
}

/**
 * The confirm dialog drawn over a password form whose field shows an error.
 */
@ScreenPreviews
@Composable
private fun AccountDeletionConfirmPreview() = RespawnTheme {
    AccountDeletionContent(
        profile = previewProfile(DeletionConfirmation.Password),
        form = previewForm(passwordError = "Это не вы"),
        loadFailed = false,
        confirming = true,
        actions = previewActions,
    )
}

/**
 * The password form alone, with the delete button enabled.
 */
@ComponentPreviews
@Composable
private fun DeletionPasswordFormPreview() = PreviewSurface {
    DeletionConfirmationForm(
        profile = previewProfile(DeletionConfirmation.Password),
        form = previewForm(),
        actions = previewActions,
    )
}

/**
 * A reauthenticated provider account, showing the done row and an enabled delete button.
 */
@ComponentPreviews
@Composable
private fun DeletionReauthFormPreview() = PreviewSurface {
    DeletionConfirmationForm(
        profile = previewProfile(DeletionConfirmation.Reauth, listOf("yandex")),
        form = previewForm(reauth = OAuthFlowState.Reauthenticated(token = previewReauthToken, provider = OAuthProviderId.Yandex)),
        actions = previewActions,
    )
}

/**
 * A code-confirmed account after sending, so the button reads resend and the field holds a code.
 * No reauth state is given, so the provider buttons are listed and deletion stays disabled.
 */
@ComponentPreviews
@Composable
private fun DeletionReauthCodeFormPreview() = PreviewSurface {
    DeletionConfirmationForm(
        profile = previewProfile(DeletionConfirmation.ReauthEmailCode, listOf("vk")),
        form = previewForm(codeSent = true, code = "482913"),
        actions = previewActions,
    )
}

/**
 * A network failure banner above the list of two providers, since the reauth state is null.
 */
@ComponentPreviews
@Composable
private fun DeletionReauthFailedFormPreview() = PreviewSurface {
    DeletionConfirmationForm(
        profile = previewProfile(DeletionConfirmation.Reauth, listOf("github", "vk")),
        form = previewForm(failure = DeletionFailure.Network),
        actions = previewActions,
    )
}

/**
 * Unavailable appears twice, as the failure banner and as the confirmation banner, and there is no
 * delete button.
 */
@ComponentPreviews
@Composable
private fun DeletionUnavailableFormPreview() = PreviewSurface {
    DeletionConfirmationForm(
        profile = previewProfile(DeletionConfirmation.Unavailable),
        form = previewForm(failure = DeletionFailure.Unavailable),
        actions = previewActions,
    )
}

/**
 * The finished state, without the cleanup warning.
 */
@ScreenPreviews
@Composable
private fun AccountDeletedPreview() = RespawnTheme { AccountDeletedScreen(cleanupFailed = false, onToFeed = {}) }
