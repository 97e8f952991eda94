/*
 * Renders the Profile tab from the auth service's state. While the state, or the signed-in
 * account, is not yet known it shows a spinner. Otherwise it shows either a guest view with
 * sign-in entry points and an optional ended-session notice, or the signed-in hub of account rows.
 * ProfileScreen owns every dialog and in-flight flag, passes callbacks down into GuestProfile and
 * SignedInProfile, and declares its dialogs after the scrolling column. Sign-out takes two steps:
 * the hub's row asks loadSignOutPrompt to fill the prompt state, and the dialog that appears then
 * calls the local signOut. The drafts store's locked drafts feed one row, which leads to either a
 * sign-in dialog or a removal confirmation.
 */
package media.respawn.app.ui.account

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.authoring.AccountDrafts
import media.respawn.app.startup.SignInMethod
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.AvatarTone
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.LoadingIndicator
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.editor.common.UnsentEditsSignOutDialog
import media.respawn.app.ui.feed.coverPainter
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.profile.OwnProfile
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.models.LegalInfo
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.auth.Account
import media.respawn.shared.auth.AuthService
import media.respawn.shared.auth.AuthState
import media.respawn.shared.auth.SessionEnd
import media.respawn.shared.authoring.drafts.LockedDrafts
import media.respawn.shared.net.ApiResult

/**
 * The Profile tab: a guest is offered to sign in or sign up (and told why a session ended); a
 * signed-in account gets its hub: profile, works, saved articles, devices, blocks, sign-out and
 * deletion. Both see the offline library, the drafts that another account left on this device and
 * the app's rows.
 */
@Composable
internal fun ProfileScreen(
    account: AuthService,
    signInMethods: List<SignInMethod>,
    legal: LegalInfo,
    onSignIn: () -> Unit,
    onSignUp: () -> Unit,
    onOAuthSignIn: (OAuthProviderId) -> Unit,
    onDevices: () -> Unit,
    onBlockedUsers: () -> Unit,
    onSavedArticles: () -> Unit,
    own: OwnProfile,
    onEditProfile: () -> Unit,
    onDeleteAccount: () -> Unit,
    onWorks: () -> Unit,
    onLegal: () -> Unit,
    drafts: AccountDrafts,
) {
    // The whole branch below is driven by this state flow, so every auth change recomposes the tab
    // into the matching view.
    val state by account.state.collectAsState()
    // Until the drafts flow emits, this initial value has a count of 0, which keeps the locked row
    // hidden.
    val locked by drafts.locked.collectAsState(LockedDrafts(owner = null, count = 0))
    // The same links reach the guest's rules button and OAuthButtons, so both offer the same
    // documents.
    val links = rememberLegalLinks(legal)
    // The launched sign-out, prompt loading and removal run in this scope, which is tied to the
    // tab's composition.
    val scope = rememberCoroutineScope()
    // Context and resources are read here because the coroutines below run outside composition and
    // cannot read composition locals themselves.
    val context = LocalContext.current
    val resources = LocalResources.current

    // The notice of an ended session stays until the person moves on as a guest.
    var endedSeen by rememberSaveable { mutableStateOf(false) }
    // Saveable, so the guest's locked-drafts dialog reopens after recreation.
    var lockedDialog by rememberSaveable { mutableStateOf(false) }
    // Holds the LockedDrafts snapshot that the removal confirmation was opened for. It uses plain
    // remember, so an open confirmation is dropped on recreation.
    var lockedConfirm by remember { mutableStateOf<LockedDrafts?>(null) }
    // Kept as a MutableState object rather than a delegated var so that the state itself can be
    // handed to removeLockedDrafts.
    val removing = remember { mutableStateOf(false) }
    // Null means no sign-out dialog. The value is saved through SignOutPrompt.Saver, so an open
    // prompt survives recreation.
    val signOutPrompt: MutableState<SignOutPrompt?> =
        rememberSaveable(stateSaver = SignOutPrompt.Saver) { mutableStateOf(null) }
    // Guards the sign-out row while the prompt is being prepared; the state object itself is
    // passed to loadSignOutPrompt.
    val askingDrafts = remember { mutableStateOf(false) }
    // True from a confirmed sign-out until signOutAndNotify returns; together with askingDrafts it
    // makes further taps on the sign-out row do nothing.
    var signingOut by remember { mutableStateOf(false) }

    // Built once and used by both the guest and signed-in branches. The row appears only when
    // count is above 0, and its click depends on owner: with owner null and a count of 2 it opens
    // the dialog, while with any owner set it opens the removal confirmation.
    val lockedRow: @Composable () -> Unit = {
        if (locked.count > 0) {
            LockedDraftsRow(
                lockedCount = locked.count,
                onClick = {
                    // A guest can only sign in to the account that owns them; a signed-in account
                    // may remove them from this device.
                    if (locked.owner == null) lockedDialog = true else lockedConfirm = locked
                },
            )
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background)
            .verticalScroll(rememberScrollState()),
    ) {
        // Binding the state to current lets the branches smart-cast it and read SessionEnded's end
        // and SignedIn's account.
        when (val current = state) {
            AuthState.Unknown -> ProfileLoading()
            // A SessionEnded state shares the guest layout. Its end is passed only while endedSeen
            // is false, so after continuing as a guest the value turns null and the banner goes.
            AuthState.Guest, is AuthState.SessionEnded -> {
                GuestProfile(
                    ended = (current as? AuthState.SessionEnded)?.end?.takeUnless { endedSeen },
                    signInMethods = signInMethods,
                    legal = links,
                    onSignIn = onSignIn,
                    onSignUp = onSignUp,
                    onContinueAsGuest = { endedSeen = true },
                    onOpenLicenses = onLegal,
                    onComeBackLater = { endedSeen = true },
                    signInBody = { OAuthButtons(signInMethods, onOAuthSignIn, compact = false, links) },
                )
                // Guests get the offline library as a row of its own; the signed-in hub reaches
                // the same onSavedArticles through its saved-articles row.
                OfflineLibraryRow(onClick = onSavedArticles, modifier = Modifier.padding(top = RespawnSpacing.s4))
                lockedRow()
                AppRows(onLegal)
            }
            is AuthState.SignedIn -> {
                val signedIn = current.account
                if (signedIn == null) {
                    // The stored session is known, its account not yet: the container refreshes it.
                    ProfileLoading()
                } else {
                    // The own profile is fetched for the account each time the tab shows it; a
                    // failure stays on top of the hub with a retry.
                    var attempt by remember { mutableStateOf(0) }
                    // Only a failure is kept here; a successful load leaves null, which removes
                    // the banner.
                    var loadFailure by remember { mutableStateOf<ApiResult.Failure?>(null) }
                    // Keyed on the user id and attempt, so switching accounts or tapping retry
                    // (attempt++) cancels any running load and starts a fresh one.
                    LaunchedEffect(signedIn.user.id, attempt) {
                        loadFailure = own.profiles.load() as? ApiResult.Failure
                    }
                    loadFailure?.let { failure ->
                        val offline = failure is ApiResult.NetworkFailure
                        RespawnBanner(
                            title = stringResource(if (offline) R.string.profile_offline else R.string.profile_load_failed),
                            text = stringResource(if (offline) R.string.profile_offline_hint else R.string.error_server_body),
                            icon = if (offline) RespawnIcons.wifiOff else RespawnIcons.alert,
                            tone = StateTone.Muted,
                            actions = listOf(StateAction(stringResource(R.string.action_retry), { attempt++ }, ButtonVariant.Text)),
                            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
                        )
                    }
                    // The avatar follows the profile holder's own flow, separately from whether
                    // the latest load failed.
                    val profile by own.profiles.profile.collectAsState()
                    // The arguments follow SignedInProfile's parameter order. onEditProfile is
                    // passed twice, the second time as onHeader, so tapping the header also opens
                    // editing. Passing null for level and favoriteCount leaves those values out.
                    SignedInProfile(
                        account = signedIn,
                        level = null,
                        favoriteCount = null,
                        onEditProfile,
                        onWorks,
                        onSavedArticles,
                        onDevices,
                        onBlockedUsers,
                        onDeleteAccount,
                        onLegal,
                        onEditProfile,
                        lockedRow,
                        onSignOut = {
                            if (!askingDrafts.value && !signingOut) {
                                // The flag is set before launching, so a second tap that arrives
                                // before the coroutine runs is ignored.
                                askingDrafts.value = true
                                scope.launch { loadSignOutPrompt(drafts, signOutPrompt, askingDrafts) }
                            }
                        },
                        avatar = profile?.avatar,
                    )
                }
            }
        }
    }

    // A local function so that both dialogs can pass it as ::signOut. It clears the prompt first
    // so the dialog closes while the sign-out is still running.
    fun signOut() {
        signOutPrompt.value = null
        signingOut = true
        scope.launch {
            signOutAndNotify(drafts, context, resources)
            // This reset runs only after signOutAndNotify returns normally inside the launched
            // coroutine.
            signingOut = false
        }
    }

    // A null prompt shows nothing. Plain asks for a simple confirmation; Unsent lists the titles
    // of unsent edits before the same signOut.
    when (val prompt = signOutPrompt.value) {
        null -> Unit
        SignOutPrompt.Plain -> RespawnConfirmDialog(
            icon = RespawnIcons.logOut,
            title = stringResource(R.string.sign_out_confirm_title),
            body = stringResource(R.string.sign_out_confirm_body),
            confirmLabel = stringResource(R.string.sign_out_confirm_action),
            onConfirm = ::signOut,
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = { signOutPrompt.value = null },
        )
        is SignOutPrompt.Unsent -> UnsentEditsSignOutDialog(
            unsentTitles = prompt.titles,
            onCancel = { signOutPrompt.value = null },
            onSignOut = ::signOut,
        )
    }

    // This is the path taken when owner is null. Signing in closes the dialog before handing over
    // to onSignIn.
    if (lockedDialog) {
        LockedDraftsDialog(
            lockedCount = locked.count,
            onSignIn = {
                lockedDialog = false
                onSignIn()
            },
            onDismiss = { lockedDialog = false },
        )
    }

    // shown is the snapshot captured when the row was tapped, so the removal uses that owner and
    // count even if the flow has changed since.
    lockedConfirm?.let { shown ->
        RespawnConfirmDialog(
            icon = RespawnIcons.trash,
            title = stringResource(R.string.locked_drafts_confirm_title),
            body = pluralStringResource(R.plurals.locked_drafts_confirm_body, shown.count, shown.count),
            confirmLabel = stringResource(R.string.locked_drafts_confirm_action),
            onConfirm = {
                lockedConfirm = null
                if (!removing.value) {
                    // removing is set before the launch, so confirming again while a removal is
                    // running does nothing.
                    removing.value = true
                    scope.launch { removeLockedDrafts(drafts, shown, context, resources, removing) }
                }
            },
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = { lockedConfirm = null },
            destructive = true,
        )
    }
}

/**
 * A centred spinner with s10 padding, shown while the auth state, or the signed-in account, is not
 * yet known.
 */
@Composable
private fun ProfileLoading() {
    Box(
        Modifier
            .fillMaxWidth()
            .padding(RespawnSpacing.s10),
        contentAlignment = Alignment.Center,
    ) {
        LoadingIndicator()
    }
}

/**
 * The guest's profile: why a session [ended], if it did, then sign in or sign up, with
 * [signInBody] (the other ways to sign in) under the email ones when [signInMethods] offers any.
 * Leaving while the notice shows counts as continuing as a guest.
 */
@Composable
internal fun GuestProfile(
    ended: SessionEnd?,
    signInMethods: List<SignInMethod>,
    legal: LegalLinks,
    onSignIn: () -> Unit,
    onSignUp: () -> Unit,
    onContinueAsGuest: () -> Unit,
    onOpenLicenses: () -> Unit,
    onComeBackLater: () -> Unit,
    signInBody: @Composable () -> Unit,
) {
    // Keyed on ended, so disposal happens when the view leaves composition or when ended changes,
    // and it counts as continuing only if the notice was showing. For example, tapping Later makes
    // ended null; the old effect then disposes and calls onContinueAsGuest again, which in
    // ProfileScreen sets the same flag.
    DisposableEffect(ended) {
        onDispose { if (ended != null) onContinueAsGuest() }
    }
    Column(
        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s4),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s4),
    ) {
        if (ended != null) {
            // Revoked and StorageLost each pick their own text. Both offer signing in or a
            // text-style action wired to onComeBackLater.
            RespawnBanner(
                text = stringResource(
                    when (ended) {
                        SessionEnd.Revoked -> R.string.profile_session_revoked
                        is SessionEnd.StorageLost -> R.string.profile_session_lost
                    },
                ),
                icon = RespawnIcons.alert,
                tone = StateTone.Warning,
                actions = listOf(
                    StateAction(stringResource(R.string.action_sign_in), onSignIn),
                    StateAction(stringResource(R.string.update_offer_later), onComeBackLater, variant = ButtonVariant.Text),
                ),
            )
        }
        // The title carries heading semantics, so accessibility services can jump to it.
        Text(
            text = stringResource(R.string.profile_guest_title),
            style = MaterialTheme.typography.headlineMedium,
            color = RespawnTheme.colors.textPrimary,
            modifier = Modifier.semantics { heading() },
        )
        Lede(stringResource(R.string.profile_guest_body))
        RespawnButton(
            text = stringResource(R.string.action_sign_in),
            onClick = onSignIn,
            modifier = Modifier.fillMaxWidth(),
            size = ButtonSize.Large,
        )
        RespawnButton(
            text = stringResource(R.string.action_sign_up),
            onClick = onSignUp,
            modifier = Modifier.fillMaxWidth(),
            variant = ButtonVariant.Tonal,
        )
        // Only SignInMethod.OAuth entries bring in the divider and signInBody. A list holding only
        // email methods falls to the else branch.
        if (signInMethods.any { it is SignInMethod.OAuth }) {
            OrDivider(stringResource(R.string.auth_or))
            signInBody()
        } else {
            // Without the other ways (which carry the agreement), the rules are still a tap away.
            Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
                // The rules button opens legal.onOpenRules, while the second button opens the
                // legal screen through onOpenLicenses.
                RespawnButton(
                    text = stringResource(R.string.sign_up_agreement_rules),
                    onClick = legal.onOpenRules,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                )
                RespawnButton(
                    text = stringResource(R.string.legal_title),
                    onClick = onOpenLicenses,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                )
            }
        }
    }
}

/**
 * The signed-in hub. [level] and [favoriteCount] show when known; a tap on the header ([onHeader])
 * opens the profile. [lockedDrafts] sits between the account's rows and the app's.
 */
@Composable
internal fun SignedInProfile(
    account: Account,
    level: String?,
    favoriteCount: Int?,
    onEditProfile: () -> Unit,
    onWorks: () -> Unit,
    onSavedArticles: () -> Unit,
    onDevices: () -> Unit,
    onBlockedUsers: () -> Unit,
    onDeleteAccount: () -> Unit,
    onLegal: () -> Unit,
    onHeader: () -> Unit,
    lockedDrafts: @Composable () -> Unit,
    onSignOut: () -> Unit,
    avatar: ResolvedMedia? = null,
) {
    val user = account.user
    // A null or blank display name falls back to the username; for example, a name of "  " with
    // username "reader" shows "reader".
    val name = user.name?.takeIf { it.isNotBlank() } ?: user.username
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onHeader)
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s4),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A photo painter is built only when avatar is set; otherwise RespawnAvatar receives
            // only the name.
            RespawnAvatar(
                name = name,
                size = AvatarSize.Large,
                tone = AvatarTone.Own,
                photo = avatar?.let { coverPainter(it, AvatarSize.Large.size) },
            )
            Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1)) {
                Text(
                    text = name,
                    style = MaterialTheme.typography.titleLarge,
                    color = RespawnTheme.colors.textPrimary,
                    modifier = Modifier.semantics { heading() },
                )
                Text(
                    text = "@${user.username}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = RespawnTheme.colors.textSecondary,
                )
                Text(
                    text = listOfNotNull(level, user.email).joinToString(" · "),
                    style = MaterialTheme.typography.bodySmall,
                    color = RespawnTheme.colors.textMuted,
                )
            }
        }
        SectionHeader(stringResource(R.string.profile_account_header))
        OpenRow(stringResource(R.string.profile_edit), RespawnIcons.pen, onEditProfile)
        OpenRow(stringResource(R.string.works_title), RespawnIcons.news, onWorks)
        // The saved-articles row shows favoriteCount as its value, or no value when it is null.
        ListRow(
            title = stringResource(R.string.offline_title),
            leadingIcon = RespawnIcons.bookmark,
            value = favoriteCount?.toString(),
            showChevron = true,
            onClick = onSavedArticles,
        )
        ListRow(
            title = stringResource(R.string.profile_devices),
            supportingText = stringResource(R.string.profile_devices_hint),
            leadingIcon = RespawnIcons.smartphone,
            showChevron = true,
            onClick = onDevices,
        )
        OpenRow(stringResource(R.string.profile_blocked_users), RespawnIcons.users, onBlockedUsers)
        // Whatever lockedDrafts draws sits between the account rows and the app rows;
        // ProfileScreen's version draws nothing when there are no locked drafts.
        lockedDrafts()
        AppRows(onLegal)
        // Sign-out opens under a divider, and account deletion below it is styled as a danger row.
        ListRow(
            title = stringResource(R.string.profile_sign_out),
            leadingIcon = RespawnIcons.logOut,
            dividerAbove = true,
            onClick = onSignOut,
        )
        ListRow(
            title = stringResource(R.string.profile_delete_account),
            leadingIcon = RespawnIcons.trash,
            danger = true,
            onClick = onDeleteAccount,
        )
    }
}

/** The app's own rows, under their header: the legal documents. */
@Composable
internal fun AppRows(onLegal: () -> Unit) {
    Column {
        SectionHeader(stringResource(R.string.profile_app_header))
        OpenRow(stringResource(R.string.legal_title), RespawnIcons.quote, onLegal)
    }
}

/** The saved articles, read offline, for guests and accounts alike. */
@Composable
internal fun OfflineLibraryRow(onClick: () -> Unit, modifier: Modifier = Modifier) {
    ListRow(
        title = stringResource(R.string.offline_title),
        modifier = modifier,
        leadingIcon = RespawnIcons.download,
        showChevron = true,
        onClick = onClick,
    )
}

/** Drafts that another account left on this device: [lockedCount] of them. */
@Composable
internal fun LockedDraftsRow(lockedCount: Int, onClick: () -> Unit) {
    // The count appears as the row's trailing value.
    ListRow(
        title = stringResource(R.string.locked_drafts_row),
        supportingText = stringResource(R.string.locked_drafts_row_hint),
        leadingIcon = RespawnIcons.lock,
        value = lockedCount.toString(),
        showChevron = true,
        onClick = onClick,
    )
}

/** Tells a guest that the [lockedCount] drafts open only in the account that wrote them. */
@Composable
internal fun LockedDraftsDialog(lockedCount: Int, onSignIn: () -> Unit, onDismiss: () -> Unit) {
    // The title appends the count after a middle dot, so with 3 drafts it reads the row title
    // followed by " · 3". The body reuses the row's hint.
    RespawnConfirmDialog(
        icon = RespawnIcons.lock,
        title = stringResource(R.string.locked_drafts_row) + " · " + lockedCount,
        body = stringResource(R.string.locked_drafts_row_hint),
        confirmLabel = stringResource(R.string.action_sign_in),
        onConfirm = onSignIn,
        dismissLabel = stringResource(R.string.action_close),
        onDismiss = onDismiss,
    )
}

/** A row that opens another screen: [title] after [icon], with a chevron. */
@Composable
private fun OpenRow(title: String, icon: ImageVector, onClick: () -> Unit) {
    // Every OpenRow shows a chevron, marking it as navigation to another screen.
    ListRow(title = title, leadingIcon = icon, showChevron = true, onClick = onClick)
}

/**
 * A muted label with heading semantics. The two padding calls add the horizontal gutter, then
 * separate top and bottom spacing.
 */
@Composable
private fun SectionHeader(text: String) {
    Text(
        text = text,
        style = MaterialTheme.typography.labelLarge,
        color = RespawnTheme.colors.textMuted,
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter)
            .padding(top = RespawnSpacing.s6, bottom = RespawnSpacing.s2)
            .semantics { heading() },
    )
}
