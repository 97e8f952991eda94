package media.respawn.app.ui.notifications

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import coil3.compose.rememberAsyncImagePainter
import kotlin.time.Clock
import kotlin.time.Instant
import media.respawn.app.R
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.Skeleton
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.reactionEmoji
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.NotificationTypeId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.typeId
import media.respawn.shared.api.models.Notification
import media.respawn.shared.api.models.NotificationActor
import media.respawn.shared.net.ApiResult
import media.respawn.shared.notifications.NotificationCenterState
import media.respawn.shared.notifications.NotificationItem
import media.respawn.shared.paging.PagedListStage

/** Test tag on the notifications list. */
const val NOTIFICATIONS_LIST_TAG = "notifications"

private const val SKELETON_ROWS = 5

/**
 * The notifications tab. Opens the environment's notification center and routes its state into
 * the pure [NotificationCenterContent]. Signed-out users get the guest pane instead.
 */
@Composable
fun NotificationCenterScreen(
    environment: NotificationsEnvironment,
    signedIn: Boolean,
    navigation: NotificationsNavigation,
) {
    if (!signedIn) {
        NotificationsGuest(onSignIn = navigation.onSignIn)
        return
    }
    val center = environment.center
    LaunchedEffect(center) { center.open() }

    val state by center.state.collectAsState()
    val context = LocalContext.current
    LaunchedEffect(state.actionFailure) {
        if (state.actionFailure != null) {
            Toast.makeText(context, R.string.notifications_read_failed, Toast.LENGTH_SHORT).show()
            center.dismissActionFailure()
        }
    }
    val listState = androidx.compose.foundation.lazy.rememberLazyListState()
    NotificationCenterContent(
        state = state,
        listState = listState,
        onReadAll = center::markAllRead,
        onOpen = { item ->
            center.markRead(item.notification.id)
            navigation.onOpenTarget(item.notification.target)
        },
        onOpenSettings = navigation.onOpenSettings,
        onRetry = center::retry,
        onLoadMore = center::loadMore,
    )
}

/** The stateless activity pane — skeleton, empty state, load failure, or the list. */
@Composable
fun NotificationCenterContent(
    state: NotificationCenterState,
    listState: LazyListState,
    onReadAll: () -> Unit,
    onOpen: (NotificationItem) -> Unit,
    onOpenSettings: () -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    now: Instant = Clock.System.now(),
) {
    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        CenterTopBar(
            showReadAll = state.hasUnread,
            onReadAll = onReadAll,
            onOpenSettings = onOpenSettings,
        )

        if (state.refreshing) {
            LinearProgressIndicator(
                modifier = Modifier.fillMaxWidth().height(2.dp),
                color = RespawnTheme.colors.primary,
                trackColor = RespawnTheme.colors.divider,
            )
        }

        val firstPageFailure = state.failure?.takeIf { it.stage == PagedListStage.First }?.failure
        when {
            firstPageFailure != null && state.items.isEmpty() -> {
                Box(
                    Modifier.fillMaxSize().padding(horizontal = RespawnSpacing.gutter),
                    contentAlignment = Alignment.Center,
                ) {
                    LoadFailedState(
                        title = stringResource(R.string.notifications_failed),
                        failure = firstPageFailure,
                        onRetry = onRetry,
                    )
                }
            }
            state.items.isEmpty() && state.endReached -> NotificationsEmpty(onOpenSettings)
            state.items.isEmpty() -> NotificationsSkeleton()
            else -> NotificationList(state, listState, onOpen, onRetry, onLoadMore, now)
        }
    }
}

@Composable
private fun CenterTopBar(showReadAll: Boolean, onReadAll: () -> Unit, onOpenSettings: () -> Unit) {
    RespawnTopAppBar(
        title = stringResource(R.string.tab_notifications),
        actions = {
            if (showReadAll) {
                RespawnButton(
                    text = stringResource(R.string.notifications_read_all),
                    onClick = onReadAll,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                )
            }
            RespawnIconButton(
                icon = NotificationIcons.settings,
                contentDescription = stringResource(R.string.notifications_settings),
                onClick = onOpenSettings,
            )
        },
    )
}

@Composable
private fun NotificationList(
    state: NotificationCenterState,
    listState: LazyListState,
    onOpen: (NotificationItem) -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    now: Instant,
) {
    LoadMoreNearEnd(
        listState = listState,
        revision = state.revision,
        canLoadMore = state.canLoadMore,
        onLoadMore = onLoadMore,
    )

    // Splitting keeps the list's own order within each group — two sections, never a re-sort.
    val unread = state.items.filter { it.notification.readAt == null }
    val read = state.items.filter { it.notification.readAt != null }

    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag(NOTIFICATIONS_LIST_TAG),
        state = listState,
        contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
    ) {
        state.refreshFailure?.let { failure ->
            item(key = "refresh-failed") {
                RefreshFailedBanner(failure, onRetry)
            }
        }

        section(R.string.notifications_section_new, unread, onOpen, now)
        section(R.string.notifications_section_earlier, read, onOpen, now)

        item(key = "footer") {
            MoreFooter(
                loading = state.loading == PagedListStage.More,
                failure = state.failure?.takeIf { it.stage == PagedListStage.More }?.failure,
                onRetry = onRetry,
            )
        }
    }
}

/** A titled run of rows, or nothing at all when the section is empty. */
private fun LazyListScope.section(
    titleRes: Int,
    notifications: List<NotificationItem>,
    onOpen: (NotificationItem) -> Unit,
    now: Instant,
) {
    if (notifications.isEmpty()) return
    item(key = "header:$titleRes", contentType = "header") {
        ListHeader(stringResource(titleRes))
    }
    // Keyed by notification id so rows keep their identity across updates.
    items(
        items = notifications,
        key = { it.notification.id },
        contentType = { "notification" },
    ) { item ->
        NotificationRow(item, onClick = { onOpen(item) }, now = now)
    }
}

/**
 * A background refresh failed over a list that still renders, so it shows as a banner above the
 * rows rather than the full-screen failure.
 */
@Composable
private fun RefreshFailedBanner(failure: ApiResult.Failure, onRetry: () -> Unit) {
    val offline = failure is ApiResult.NetworkFailure
    RespawnBanner(
        text = stringResource(
            if (offline) R.string.error_check_connection else R.string.error_server_body,
        ),
        icon = if (offline) RespawnIcons.wifiOff else RespawnIcons.alert,
        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        title = stringResource(R.string.notifications_refresh_failed),
        tone = StateTone.Warning,
        actions = listOf(
            StateAction(
                label = stringResource(R.string.action_retry),
                onClick = onRetry,
                variant = ButtonVariant.Text,
            ),
        ),
    )
}

/** The small uppercase caption that opens a group of rows. */
@Composable
fun ListHeader(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text.uppercase(),
        modifier = modifier.padding(
            start = RespawnSpacing.gutter,
            end = RespawnSpacing.gutter,
            top = 20.dp,
            bottom = 8.dp,
        ),
        color = RespawnTheme.colors.textMuted,
        fontSize = 11.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.12.em,
    )
}

/**
 * One notification row: a 40dp avatar carrying a small reason mark, the headline, the optional
 * snippet, a relative timestamp beneath, and a primary dot for unread rows.
 */
@Composable
fun NotificationRow(item: NotificationItem, onClick: () -> Unit, now: Instant) {
    val colors = RespawnTheme.colors
    val notification = item.notification
    val words = notificationWords(notification)
    val unreadLabel = stringResource(R.string.notifications_unread)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (item.unread) colors.toneWeak else colors.background)
            .clickable(onClick = onClick)
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        NotificationAvatar(notification, unread = item.unread)

        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(
                text = words.headline,
                color = colors.textPrimary,
                fontSize = 14.sp,
                lineHeight = 19.6.sp,
            )
            words.snippet?.let { snippet ->
                Text(
                    text = snippet,
                    color = colors.textSecondary,
                    fontSize = 13.sp,
                    lineHeight = 18.2.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Text(
                text = notificationTime(notification.createdAt, now),
                color = colors.textMuted,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )
        }

        if (item.unread) {
            Box(
                modifier = Modifier
                    .padding(top = 6.dp)
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(colors.primary)
                    .semantics { contentDescription = unreadLabel },
            )
        }
    }
    HorizontalDivider(thickness = 1.dp, color = colors.divider)
}

/** The row's avatar with its small reason mark bottom-right. Two or more actors stack. */
@Composable
private fun NotificationAvatar(notification: Notification, unread: Boolean) {
    val colors = RespawnTheme.colors
    // The ring matches the row surface it sits on, so the mark reads as clipped into the avatar
    // rather than floating over it — surface on read rows, toneWeak on unread ones.
    val ring = if (unread) colors.toneWeak else colors.background

    Box(modifier = Modifier.size(40.dp), contentAlignment = Alignment.TopStart) {
        val actors = notification.actors
        when {
            actors.size >= 2 -> {
                ActorAvatar(actors[0], AvatarSize.Small, Modifier.align(Alignment.TopStart))
                ActorAvatar(
                    actors[1],
                    AvatarSize.Small,
                    Modifier
                        .align(Alignment.BottomEnd)
                        .clip(CircleShape)
                        .background(ring)
                        .padding(2.dp),
                )
            }
            actors.size == 1 -> ActorAvatar(actors[0], AvatarSize.Medium, Modifier)
            else -> Box(
                modifier = Modifier.size(40.dp).clip(CircleShape).background(colors.subtle),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = RespawnIcons.bell,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = colors.textMuted,
                )
            }
        }

        KindMark(
            notification = notification,
            ring = ring,
            modifier = Modifier.align(Alignment.BottomEnd).offset(x = 4.dp, y = 4.dp),
        )
    }
}

@Composable
private fun ActorAvatar(actor: NotificationActor, size: AvatarSize, modifier: Modifier) {
    // Previews load no photo; the avatar falls back to the name there.
    val avatarModel = actor.avatarUrl?.takeUnless { LocalInspectionMode.current }
    RespawnAvatar(
        name = actor.username,
        modifier = modifier,
        size = size,
        photo = avatarModel?.let { rememberAsyncImagePainter(model = it) },
    )
}

/**
 * The reason mark clipped into the avatar's corner. A reaction's own glyph is the subject for a
 * known kind; every other reason gets a primary round badge with a line icon, or the bell
 * for a kind this build has no copy for.
 */
@Composable
private fun KindMark(notification: Notification, ring: Color, modifier: Modifier) {
    val colors = RespawnTheme.colors
    val reaction = notification.reactions.map(ReactionId.Companion::fromRaw).filterIsInstance<ReactionId.Known>().firstOrNull()

    val markModifier = modifier
        .size(24.dp)
        .clip(CircleShape)
        .background(ring)
        .padding(2.dp)
        .clip(CircleShape)

    if (notification.typeId == NotificationTypeId.Like && reaction != null) {
        Box(markModifier.background(colors.card), contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(reactionEmoji(reaction)),
                fontSize = 12.sp,
                lineHeight = 12.sp,
            )
        }
    } else {
        val icon = when (notification.typeId) {
            NotificationTypeId.Reply -> RespawnIcons.reply
            NotificationTypeId.Comment -> RespawnIcons.message
            NotificationTypeId.NewPost -> RespawnIcons.pen
            NotificationTypeId.Like -> RespawnIcons.chevronUp // a like that named no reaction
            NotificationTypeId.PublicationConsentRequired -> RespawnIcons.alert
            is NotificationTypeId.Unknown -> RespawnIcons.bell
        }
        Box(markModifier.background(colors.primary), contentAlignment = Alignment.Center) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(12.dp),
                tint = colors.onPrimary,
            )
        }
    }
}

@Composable
private fun NotificationsEmpty(onOpenSettings: () -> Unit) {
    Box(
        Modifier.fillMaxSize().padding(horizontal = RespawnSpacing.gutter),
        contentAlignment = Alignment.Center,
    ) {
        EmptyState(
            icon = RespawnIcons.bell,
            title = stringResource(R.string.notifications_empty_title),
            body = stringResource(R.string.notifications_empty_body),
            // Points the user at the notification settings.
            primaryAction = StateAction(
                label = stringResource(R.string.notifications_empty_action),
                onClick = onOpenSettings,
                variant = ButtonVariant.Outlined,
                icon = NotificationIcons.settings,
            ),
        )
    }
}

@Composable
fun NotificationsGuest(onSignIn: () -> Unit) {
    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        RespawnTopAppBar(title = stringResource(R.string.tab_notifications))
        Box(
            Modifier.fillMaxSize().padding(horizontal = RespawnSpacing.gutter),
            contentAlignment = Alignment.Center,
        ) {
            EmptyState(
                icon = RespawnIcons.bell,
                title = stringResource(R.string.notifications_guest_title),
                body = stringResource(R.string.notifications_guest_body),
                primaryAction = StateAction(
                    label = stringResource(R.string.action_sign_in),
                    onClick = onSignIn,
                    variant = ButtonVariant.Primary,
                ),
            )
        }
    }
}

@Composable
private fun NotificationsSkeleton() {
    SkeletonContainer(
        contentDescription = stringResource(R.string.notifications_loading),
        modifier = Modifier.fillMaxWidth().padding(top = RespawnSpacing.s2),
    ) {
        Skeleton(height = 70.dp, count = SKELETON_ROWS)
    }
}
