/*
 * Renders the notification settings screen and turns user actions on it into calls on the settings
 * object supplied by the environment. NotificationSettingsScreen collects the settings load state
 * and reads the device's push permission, which it re-reads on resume and after a permission
 * request. It also keeps the Telegram linking flow in two pieces of state that together form a
 * TelegramLinkUi. NotificationSettingsContent is stateless and shows a skeleton, a retryable
 * failure or the loaded rows, passing every event back up through callbacks. The label, icon and
 * hint helpers throw on ids they have no resource for, so the loaded matrix must hold only
 * channels and types that have one.
 */
package media.respawn.app.ui.notifications

import android.Manifest
import android.os.Build
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.push.appNotificationSettingsIntent
import media.respawn.app.push.systemPushStateOf
import media.respawn.app.push.SystemPushState
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.SwitchRow
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.NotificationChannelId
import media.respawn.shared.api.NotificationTypeId
import media.respawn.shared.notifications.TelegramLinking
import media.respawn.shared.notifications.NotificationCell
import media.respawn.shared.notifications.NotificationChannel
import media.respawn.shared.notifications.NotificationMatrix
import media.respawn.shared.notifications.NotificationSettingsLoad

/**
 * What the telegram row shows next to the channel state: nothing extra, a
 * request in flight, or a link that waits for the bot to confirm.
 */
internal sealed class TelegramLinkUi {
    /**
     * No request is running and no link is pending, so the row shows Connect or Disconnect
     * according to channel.connected alone.
     */
    data object Idle : TelegramLinkUi()

    /**
     * A link or unlink request is running, and whichever button is shown gets its loading state.
     */
    data object Asking : TelegramLinkUi()

    /**
     * Holds the bot URL returned by linkTelegram; while the channel is still unconnected it
     * replaces the Connect button with a waiting note and an "Open again" button for this URL.
     */
    data class Waiting(
        val url: String,
    ) : TelegramLinkUi()
}

/** Alpha of a column or cell whose channel is not connected. */
private const val OFF_ALPHA = 0.38f

/**
 * Shared by the header column of each channel and every MatrixCheckbox, so the cells line up under
 * their channel headers.
 */
private val ChannelColumn = 64.dp

/**
 * Stateful entry point: it owns the refresh, the error toast, the permission launcher and the
 * Telegram link state, and hands plain values and callbacks to NotificationSettingsContent.
 */
@Composable
fun NotificationSettingsScreen(
    environment: NotificationsEnvironment,
    navigation: NotificationSettingsNavigation,
) {
    val settings = environment.settings
    // Keyed on the settings object, so it refreshes when the screen first composes and again only
    // if a different settings instance arrives.
    LaunchedEffect(settings) { settings.refresh() }
    val load = settings.state.collectAsState().value
    val context = LocalContext.current
    // Reported here, in the UI, precisely once per appearing of the error.
    val failure = (load as? NotificationSettingsLoad.Loaded)?.failure
    // Keyed on the failure value, so the toast shows whenever a new failure appears;
    // dismissFailure is then called on settings once the toast has been shown.
    LaunchedEffect(failure) {
        if (failure != null) {
            Toast.makeText(context, R.string.notification_settings_save_failed, Toast.LENGTH_SHORT).show()
            settings.dismissFailure()
        }
    }

    // Tied to the composition, so a link or unlink request still running when the screen leaves is
    // cancelled together with it.
    val scope = rememberCoroutineScope()
    val host = rememberArticleHost()
    // Held in plain remember state, not saveable, so it is read fresh whenever the screen enters
    // composition and is then updated only by the resume effect and the permission callback.
    val system = remember { mutableStateOf(systemPushStateOf(context)) }

    // Re-read on return: the permission may have been granted in the system
    // settings while the app was in the background.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        system.value = systemPushStateOf(context)
    }

    // The granted flag in the result is ignored; the state is read again from the system, so the
    // switch shows what the system now reports whatever the dialog returned.
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            system.value = systemPushStateOf(context)
        }

    // Shared by the push switch's fallback branch and the push row's system settings button.
    val openSystemSettings = { context.startActivity(appNotificationSettingsIntent(context)) }
    // The waiting link is saveable, so a configuration change keeps it and the "Open
    // again" button instead of dropping back to Connect. The asking flag is not saved, because
    // the request that sets it ends with the composition.
    val waitingUrl = rememberSaveable { mutableStateOf<String?>(null) }
    val asking = remember { mutableStateOf(false) }

    // False when the load is not Loaded, when the matrix has no Telegram channel, or when that
    // channel is not connected.
    val telegramConnected =
        (load as? NotificationSettingsLoad.Loaded)?.matrix?.channel(NotificationChannelId.Telegram)?.connected == true
    // Once the bot reports the channel as connected, the link no longer waits.
    LaunchedEffect(telegramConnected) {
        // A change to false does nothing, so a saved URL survives until the channel actually
        // reports connected.
        if (telegramConnected) waitingUrl.value = null
    }
    // Asking takes priority over Waiting: with asking true and a saved URL the row shows the
    // loading Connect or Disconnect button, not the waiting block.
    val link =
        when {
            asking.value -> TelegramLinkUi.Asking
            // checkNotNull is needed because a state's value is a property read that the compiler
            // cannot smart-cast after the null check.
            waitingUrl.value != null -> TelegramLinkUi.Waiting(checkNotNull(waitingUrl.value))
            else -> TelegramLinkUi.Idle
        }

    NotificationSettingsContent(
        state = load,
        link = link,
        system = system.value,
        onPushSwitch = { on ->
            when {
                // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so the
                // dialog is launched only when turning the switch on, when system reports askable,
                // and on 33 or later; turning it off or any other case opens the app's system
                // notification settings.
                on && system.value.askable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                else -> openSystemSettings()
            }
        },
        onOpenSystemSettings = openSystemSettings,
        onBack = navigation.onBack,
        onToggle = settings::set,
        onRetry = settings::refresh,
        onConnectTelegram = {
            asking.value = true
            scope.launch {
                // Any result other than TelegramLinking.Open, or an Open with no URL, leaves url
                // null and ends in the failure toast.
                val url = (settings.linkTelegram() as? TelegramLinking.Open)?.url
                // Cleared before branching, so the loading state ends whether the request
                // succeeded or failed.
                asking.value = false
                if (url == null) {
                    Toast.makeText(context, R.string.notification_settings_save_failed, Toast.LENGTH_SHORT).show()
                } else {
                    // Saved before the external app opens, so the row already shows the waiting
                    // note when the user returns; being saveable it also survives a configuration
                    // change.
                    waitingUrl.value = url
                    host.openInExternalApp(url)
                }
            }
        },
        onOpenTelegramAgain = { url -> host.openInExternalApp(url) },
        onDisconnectTelegram = {
            asking.value = true
            scope.launch {
                // A null result from unlinkTelegram counts as success; anything else triggers the
                // toast. The shared asking flag means the Disconnect button shows loading
                // meanwhile.
                val disconnected = settings.unlinkTelegram() == null
                asking.value = false
                if (!disconnected) {
                    Toast.makeText(context, R.string.notification_settings_save_failed, Toast.LENGTH_SHORT).show()
                }
            }
        },
        onOpenSubscriptions = navigation.onOpenSubscriptions,
    )
}

/**
 * Stateless rendering of one load state; every change goes out through the callbacks and comes
 * back as new parameters.
 */
@Composable
internal fun NotificationSettingsContent(
    state: NotificationSettingsLoad,
    link: TelegramLinkUi,
    system: SystemPushState,
    onPushSwitch: (Boolean) -> Unit,
    onOpenSystemSettings: () -> Unit,
    onBack: () -> Unit,
    onToggle: (NotificationCell, Boolean) -> Unit,
    onRetry: () -> Unit,
    onConnectTelegram: () -> Unit,
    onOpenTelegramAgain: (String) -> Unit,
    onDisconnectTelegram: () -> Unit,
    onOpenSubscriptions: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        RespawnTopAppBar(
            title = stringResource(R.string.tab_notifications),
            navigation =
                TopBarNavigation(
                    RespawnIcons.arrowLeft,
                    stringResource(R.string.action_back),
                    onBack,
                ),
        )
        // Loading shows the skeleton, Failed shows the message with a retry that reruns refresh,
        // and Loaded shows the scrollable settings list.
        when (state) {
            NotificationSettingsLoad.Loading -> SettingsSkeleton()
            is NotificationSettingsLoad.Failed ->
                Box(
                    Modifier.fillMaxSize().padding(horizontal = RespawnSpacing.gutter),
                    contentAlignment = Alignment.Center,
                ) {
                    LoadFailedState(
                        title = stringResource(R.string.notification_settings_failed),
                        failure = state.failure,
                        onRetry = onRetry,
                    )
                }
            is NotificationSettingsLoad.Loaded ->
                Column(
                    Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(bottom = RespawnSpacing.s6),
                ) {
                    // The Telegram and push rows are shown only when the matrix contains those
                    // channels, and always in this order above the matrix.
                    state.matrix.channel(NotificationChannelId.Telegram)?.let {
                        TelegramRow(it, link, onConnectTelegram, onOpenTelegramAgain, onDisconnectTelegram)
                    }
                    state.matrix.channel(NotificationChannelId.Push)?.let {
                        PushRow(it, system, onPushSwitch, onOpenSystemSettings)
                    }
                    ListHeader(stringResource(R.string.notification_settings_matrix))
                    Matrix(state.matrix, onToggle)
                    // The unverified email note appears only when an email channel exists and is
                    // not connected.
                    state.matrix.channel(NotificationChannelId.Email)?.let {
                        if (!it.connected) Note(stringResource(R.string.notification_settings_email_unverified))
                    }
                    // Unlike the email note, this note is shown on every loaded screen.
                    Note(stringResource(R.string.notification_settings_bell_note))
                    ListHeader(stringResource(R.string.subscriptions_section))
                    ListRow(
                        title = stringResource(R.string.subscriptions_title),
                        supportingText = stringResource(R.string.subscriptions_hint),
                        leadingIcon = RespawnIcons.users,
                        showChevron = true,
                        onClick = onOpenSubscriptions,
                    )
                }
        }
    }
}

/**
 * Shows the Telegram channel's status and the one action that fits the combination of
 * channel.connected and the current link state.
 */
@Composable
private fun TelegramRow(
    channel: NotificationChannel,
    link: TelegramLinkUi,
    onConnect: () -> Unit,
    onOpenAgain: (String) -> Unit,
    onDisconnect: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2)) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 56.dp),
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = rememberVectorPainter(NotificationIcons.telegram),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
            )
            Column(Modifier.weight(1f)) {
                Text(
                    stringResource(R.string.telegram_bot),
                    color = RespawnTheme.colors.textPrimary,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.W500,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // Three cases: not connected, connected with an account name passed into the
                // string, and connected without an account.
                Text(
                    when {
                        !channel.connected -> stringResource(R.string.telegram_not_connected)
                        channel.account != null -> stringResource(R.string.telegram_connected_to, channel.account ?: "")
                        else -> stringResource(R.string.telegram_connected)
                    },
                    color = RespawnTheme.colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Connected shows Disconnect; not connected and not waiting shows Connect; not
            // connected but waiting shows no button in this row, only the waiting block below it.
            if (channel.connected) {
                RespawnButton(
                    text = stringResource(R.string.telegram_disconnect),
                    onClick = onDisconnect,
                    variant = ButtonVariant.TextDanger,
                    size = ButtonSize.Small,
                    loading = link == TelegramLinkUi.Asking,
                )
            } else if (link !is TelegramLinkUi.Waiting) {
                RespawnButton(
                    text = stringResource(R.string.telegram_connect),
                    onClick = onConnect,
                    variant = ButtonVariant.Tonal,
                    size = ButtonSize.Small,
                    loading = link == TelegramLinkUi.Asking,
                )
            }
        }
        // Once the channel reports connected, a leftover Waiting state is ignored here as well,
        // even before the screen's effect clears the URL.
        if (!channel.connected && link is TelegramLinkUi.Waiting) {
            Text(
                stringResource(R.string.telegram_waiting),
                Modifier.padding(top = RespawnSpacing.s1),
                color = RespawnTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
            // Reopens the saved link without a new linkTelegram request.
            RespawnButton(
                text = stringResource(R.string.telegram_open_again),
                onClick = { onOpenAgain(link.url) },
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
                leadingIcon = RespawnIcons.external,
            )
        }
    }
}

/**
 * The switch follows the system permission (system.allowed), not the channel's connected flag; the
 * channel flag only picks the supporting text.
 */
@Composable
private fun PushRow(
    channel: NotificationChannel,
    system: SystemPushState,
    onToggle: (Boolean) -> Unit,
    onOpenSystemSettings: () -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2)) {
        SwitchRow(
            title = stringResource(R.string.push_device),
            checked = system.allowed,
            onCheckedChange = onToggle,
            supportingText =
                stringResource(
                    when {
                        // Not allowed gives the off text; allowed and connected gives the on text;
                        // allowed but not yet connected gives the connecting text.
                        !system.allowed -> R.string.push_device_off
                        channel.connected -> R.string.push_device_on
                        else -> R.string.push_device_connecting
                    },
                ),
        )
        // A shortcut to system settings, shown only while the system blocks notifications.
        if (!system.allowed) {
            RespawnButton(
                text = stringResource(R.string.push_device_system_settings),
                onClick = onOpenSystemSettings,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
                leadingIcon = RespawnIcons.external,
            )
        }
    }
}

/**
 * Lays out a grid with one row per notification type and one column per channel, in
 * matrix.channels order, so every row's checkboxes line up under the header row.
 */
@Composable
private fun Matrix(
    matrix: NotificationMatrix,
    onToggle: (NotificationCell, Boolean) -> Unit,
) {
    Column(Modifier.fillMaxWidth().padding(horizontal = RespawnSpacing.gutter)) {
        // Header: an empty cell above the type names, then one column per channel.
        Row(verticalAlignment = Alignment.Bottom) {
            // Flexible spacer that takes the same weight as the type label column below, leaving
            // the channel headers over the checkbox columns.
            Box(Modifier.weight(1f))
            for (channel in matrix.channels) {
                // Unconnected channels are dimmed to OFF_ALPHA in the header, matching their
                // disabled checkboxes.
                Column(
                    Modifier
                        .width(ChannelColumn)
                        .alpha(if (channel.connected) 1f else OFF_ALPHA),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(icon(channel.id), null, Modifier.size(18.dp), RespawnTheme.colors.textSecondary)
                    Text(
                        label(channel.id),
                        color = RespawnTheme.colors.textSecondary,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.W600,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                    )
                }
            }
        }
        for (type in matrix.types) {
            Row(
                Modifier.fillMaxWidth().heightIn(min = 56.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f).padding(vertical = RespawnSpacing.s2)) {
                    Text(
                        label(type),
                        color = RespawnTheme.colors.textPrimary,
                        fontWeight = FontWeight.W600,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Text(
                        hint(type),
                        color = RespawnTheme.colors.textMuted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                for (channel in matrix.channels) {
                    // The cell pairs this row's type with this column's channel id; its checked
                    // state comes from matrix.isEnabled, and a toggle sends the cell with the new
                    // value to onToggle.
                    val cell = NotificationCell(type, channel.id)
                    // Disabled while the channel is not connected, so toggles happen only for
                    // connected channels.
                    MatrixCheckbox(
                        checked = matrix.isEnabled(cell),
                        enabled = channel.connected,
                        description = stringResource(R.string.notification_cell, label(type), label(channel.id)),
                        onCheckedChange = { onToggle(cell, it) },
                    )
                }
            }
        }
    }
}

/**
 * A matrix cell: a toggleable box with a square tick inside.
 */
@Composable
private fun MatrixCheckbox(
    checked: Boolean,
    enabled: Boolean,
    description: String,
    onCheckedChange: (Boolean) -> Unit,
) {
    // The outer box spans the whole channel column with at least the touch height, so the target
    // is larger than the 20dp square; toggleable with Role.Checkbox plus the description string
    // gives accessibility services a labelled checkbox.
    Box(
        Modifier
            .width(ChannelColumn)
            .heightIn(min = RespawnSpacing.touch)
            .toggleable(value = checked, enabled = enabled, role = Role.Checkbox, onValueChange = onCheckedChange)
            .semantics { contentDescription = description },
        contentAlignment = Alignment.Center,
    ) {
        val shape = MaterialTheme.shapes.extraSmall
        // Checked draws a filled primary square with a tick; unchecked draws only an outline; a
        // disabled cell is dimmed to OFF_ALPHA.
        Box(
            Modifier
                .size(20.dp)
                .alpha(if (enabled) 1f else OFF_ALPHA)
                .then(
                    if (checked) {
                        Modifier.background(RespawnTheme.colors.primary, shape)
                    } else {
                        Modifier.border(2.dp, RespawnTheme.colors.outline, shape)
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            if (checked) {
                Icon(RespawnIcons.check, null, Modifier.size(14.dp), RespawnTheme.colors.onPrimary)
            }
        }
    }
}

@Composable
private fun Note(text: String) {
    Text(
        text,
        Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        color = RespawnTheme.colors.textMuted,
        style = MaterialTheme.typography.bodySmall,
    )
}

/** Placeholder layout shown while the settings load. */
@Composable
private fun SettingsSkeleton() {
    SkeletonContainer(
        contentDescription = stringResource(R.string.notification_settings_loading),
        modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.gutter),
    ) {
        // Three placeholder rows, each pair giving the title and subtitle width fractions; for
        // example 0.8f to 0.4f draws a title bar at 80% of the width and a subtitle bar at 40%.
        listOf(1f to 0.6f, 0.8f to 0.4f, 0.6f to 0.4f).forEach { (titleFraction, subFraction) ->
            Column(Modifier.fillMaxWidth().padding(vertical = RespawnSpacing.s2)) {
                SkeletonBlock(modifier = Modifier.fillMaxWidth(titleFraction).height(13.dp))
                SkeletonBlock(
                    modifier = Modifier.padding(top = RespawnSpacing.s2).fillMaxWidth(subFraction).height(10.dp),
                )
            }
        }
    }
}

/**
 * Throws IllegalStateException for an Unknown channel. Matrix calls it for every channel in
 * matrix.channels, so such a channel in the loaded matrix would fail the composition.
 */
@Composable
private fun label(id: NotificationChannelId): String =
    when (id) {
        NotificationChannelId.Email -> stringResource(R.string.notification_channel_email)
        NotificationChannelId.Telegram -> stringResource(R.string.notification_channel_telegram)
        NotificationChannelId.Push -> stringResource(R.string.notification_channel_push)
        is NotificationChannelId.Unknown -> error("Unknown channels are not shown: ${id.raw}")
    }

/**
 * Same rule as the channel label: an Unknown id throws, so only the three named channels may reach
 * the matrix header.
 */
private fun icon(id: NotificationChannelId): ImageVector =
    when (id) {
        NotificationChannelId.Email -> RespawnIcons.mail
        NotificationChannelId.Telegram -> RespawnIcons.send
        NotificationChannelId.Push -> RespawnIcons.smartphone
        is NotificationChannelId.Unknown -> error("Unknown channels are not shown: ${id.raw}")
    }

/**
 * PublicationConsentRequired and Unknown types throw. Matrix calls this for every entry of
 * matrix.types and for every cell description, so those types must not appear there.
 */
@Composable
private fun label(id: NotificationTypeId): String =
    stringResource(
        when (id) {
            NotificationTypeId.NewPost -> R.string.notification_type_new_post
            NotificationTypeId.Comment -> R.string.notification_type_comment
            NotificationTypeId.Reply -> R.string.notification_type_reply
            NotificationTypeId.Like -> R.string.notification_type_like
            NotificationTypeId.PublicationConsentRequired, is NotificationTypeId.Unknown ->
                error("Types without a delivery are not shown: ${id.raw}")
        },
    )

/**
 * Covers the same types as the type label and throws on the same two cases, since every matrix row
 * shows a label and a hint.
 */
@Composable
private fun hint(id: NotificationTypeId): String =
    stringResource(
        when (id) {
            NotificationTypeId.NewPost -> R.string.notification_type_new_post_hint
            NotificationTypeId.Comment -> R.string.notification_type_comment_hint
            NotificationTypeId.Reply -> R.string.notification_type_reply_hint
            NotificationTypeId.Like -> R.string.notification_type_like_hint
            NotificationTypeId.PublicationConsentRequired, is NotificationTypeId.Unknown ->
                error("Types without a delivery are not shown: ${id.raw}")
        },
    )
