/*
 * Renders Compose previews of the notification center, notification settings, subscriptions list,
 * subscribe button, bottom-bar badges and a public profile, all from fixed in-memory data. Small
 * builders (actor, notification, center, matrix, subscription) turn short arguments into the
 * shared API models. Thin wrappers (PreviewCenter, PreviewSettings, PreviewSubscriptions) put the
 * real screen content in a themed surface and pass no-op callbacks. Each annotated preview changes
 * only the state it hands over, such as paging stage, failure, consent item, channel connection or
 * push permission. A fixed previewNow goes to the center content, so every render sees the same
 * current time and not the device clock.
 */
package media.respawn.app.ui.notifications

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import java.io.IOException
import kotlin.time.Instant
import media.respawn.app.push.SystemPushState
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.participation.FixedTestRows
import media.respawn.app.ui.profile.ProfileNavigation
import media.respawn.app.ui.profile.ProfileTabs
import media.respawn.app.ui.profile.PublicProfileContent
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.NotificationChannelId
import media.respawn.shared.api.NotificationTypeId
import media.respawn.shared.api.models.Notification
import media.respawn.shared.api.models.NotificationActor
import media.respawn.shared.api.models.NotificationTarget
import media.respawn.shared.api.models.Subscription
import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.api.models.UserProfileStats
import media.respawn.shared.net.ApiResult
import media.respawn.shared.notifications.NotificationCell
import media.respawn.shared.notifications.NotificationCenterState
import media.respawn.shared.notifications.NotificationChannel
import media.respawn.shared.notifications.NotificationItem
import media.respawn.shared.notifications.NotificationMatrix
import media.respawn.shared.notifications.NotificationSettingsLoad
import media.respawn.shared.paging.PagedListFailure
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.profile.ProfileLoad
import media.respawn.shared.profile.ProfileTab

/**
 * Fixed clock for NotificationCenterContent. Every fixture createdAt is earlier, from a few
 * minutes to several days, so the list shows items of different ages against one stable reference.
 */
private val previewNow = Instant.parse("2026-08-05T09:40:00Z")

// Третье уведомление показывается прочитанным, даже без readAt.
private val previewItems = listOf(
    notification(
        id = "1",
        type = "reply",
        createdAt = "2026-08-05T09:28:00Z",
        actors = listOf(actor("Pixel Fox")),
        snippet = "Он спокойно продаётся в вк плей, если пошаманить с регионом, то ещё и в стиме",
    ),
    notification(
        id = "2",
        type = "like",
        createdAt = "2026-08-05T08:40:00Z",
        actors = listOf(actor("ORBITRUNNER"), actor("ZX")),
        title = "В вк плей тоже регион нужен?",
        actorsCount = 13,
        reactions = listOf("FIRE", "LOVE"),
    ),
    notification(
        id = "3",
        type = "new_post",
        createdAt = "2026-08-05T07:30:00Z",
        actors = listOf(actor("Игорь Светлов")),
        kind = "post",
        path = "/kino/abcde-bitva",
        title = "Как снимали «Битву бастардов» в «Игре престолов» — 25 дней ради 20 минут хаоса",
    ),
    notification(
        id = "4",
        type = "comment",
        createdAt = "2026-08-04T18:14:00Z",
        actors = listOf(actor("reader4521")),
        snippet = "Всего 9 сезонов, откуда 10 взялся?",
        read = true,
    ),
    notification(
        id = "5",
        type = "like",
        createdAt = "2026-08-01T12:00:00Z",
        actors = listOf(actor("Пётр Лесной"), actor("Олег Морозов")),
        kind = "post",
        path = "/games/abcde-clair",
        title = "Clair Obscur: Expedition 33 получит порт на Nintendo Switch 2",
        actorsCount = 4,
        read = true,
    ),
    notification(
        id = "6",
        type = "digest",
        createdAt = "2026-07-28T12:00:00Z",
        actors = emptyList(),
        kind = "video",
        title = "Итоги недели",
        snippet = "Главное о играх за семь дней",
        read = true,
    ),
).mapIndexed { index, item -> NotificationItem(item, unread = item.readAt == null && index != 2) }

/**
 * Rows of every settings matrix. matrix() pairs each of these types with all three channels, so N
 * delivered types give 3N cells.
 */
private val types = NotificationTypeId.delivered

/**
 * Builds the id, path and url from the name alone, so two actors with the same name get the same
 * id. avatarUrl is always null.
 */
private fun actor(name: String) = NotificationActor(
    id = "u-$name",
    name = name,
    avatarUrl = null,
    path = "/profile/$name",
    url = "https://media.example/profile/$name",
)

/**
 * Sets readAt equal to createdAt when read is true and null otherwise, and the unread flag in
 * previewItems tests exactly that. The default path points at a comment anchor built from the id,
 * so id "4" gives ".../abcde-bitva#comment-4". The slug is "c" plus the id, and the target url is
 * the fixed host prefix plus the path. actorsCount defaults to the list size but can be larger,
 * e.g. 13 with only two actors listed.
 */
private fun notification(
    id: String,
    type: String,
    createdAt: String,
    actors: List<NotificationActor>,
    kind: String = "comment",
    path: String = "/kino/abcde-bitva#comment-$id",
    title: String? = null,
    snippet: String? = null,
    actorsCount: Int = actors.size,
    reactions: List<String> = emptyList(),
    read: Boolean = false,
) = Notification(
    id = id,
    type = type,
    createdAt = Instant.parse(createdAt),
    readAt = if (read) Instant.parse(createdAt) else null,
    actors = actors,
    actorsCount = actorsCount,
    reactionTypes = reactions,
    title = title,
    snippet = snippet,
    target = NotificationTarget(
        kind = kind,
        slug = "c$id",
        path = path,
        url = "https://media.example$path",
    ),
)

/**
 * Defaults describe a fully loaded list: end reached, no loading stage, no failure and no refresh
 * in progress. operationFailure is always null and revision is fixed at 1, so only the listed
 * arguments differ between previews.
 */
private fun center(
    items: List<NotificationItem> = previewItems,
    endReached: Boolean = true,
    loading: PagedListStage? = null,
    failure: PagedListFailure? = null,
    refreshing: Boolean = false,
    refreshFailure: ApiResult.Failure? = null,
) = NotificationCenterState(
    items = items,
    endReached = endReached,
    loading = loading,
    failure = failure,
    refreshing = refreshing,
    refreshFailure = refreshFailure,
    operationFailure = null,
    revision = 1,
)

/**
 * Hosts NotificationCenterContent in ArticlePreviewSurface with a fresh remembered list state and
 * no-op callbacks, and passes previewNow in place of the current time.
 */
@Composable
private fun PreviewCenter(state: NotificationCenterState) = ArticlePreviewSurface {
    NotificationCenterContent(
        state = state,
        listState = rememberLazyListState(),
        onRetry = {},
        onItemClick = {},
        onReadAll = {},
        onLoadMore = {},
        onDismissRefreshFailure = {},
        now = previewNow,
    )
}

/**
 * Full fixture list: items "1" and "2" are unread, item "3" is read by the index rule, and items
 * "4" to "6" carry readAt, so exactly two items render as unread.
 */
@ScreenPreviews
@Composable
private fun NotificationCenterPreview() = PreviewCenter(center())

/**
 * Marks every item read through copy and keeps endReached false with the More stage loading. It
 * then adds a network refresh failure, so the error shows on top of a populated list and not in
 * place of it.
 */
@ScreenPreviews
@Composable
private fun NotificationCenterRefreshFailedPreview() = PreviewCenter(
    center(
        items = previewItems.map { it.copy(unread = false) },
        endReached = false,
        loading = PagedListStage.More,
        refreshFailure = ApiResult.NetworkFailure(IOException("offline")),
    ),
)

/**
 * One unread item whose target kind and path lead to account settings and not to an article, with
 * no actors and no reactions.
 */
@ScreenPreviews
@Composable
private fun NotificationCenterConsentRequiredPreview() = PreviewCenter(
    center(
        listOf(
            NotificationItem(
                notification(
                    id = "7",
                    type = "publication_consent_required",
                    createdAt = "2026-08-05T09:00:00Z",
                    actors = emptyList(),
                    kind = "personal_data_consent",
                    path = "/settings/account",
                    title = "Как я прошёл Clair Obscur за выходные",
                    snippet = "Без согласия на обработку персональных данных пост не выйдет: " +
                        "заявка ждёт согласия, через 14 дней без него она будет отклонена.",
                ),
                unread = true,
            ),
        ),
    ),
)

/**
 * An empty list with endReached true, so the screen shows its empty state and not a loader.
 */
@ScreenPreviews
@Composable
private fun NotificationCenterEmptyPreview() = PreviewCenter(center(items = emptyList()))

/**
 * No items, end not reached and First stage loading: the initial-load state before any page
 * arrives.
 */
@ScreenPreviews
@Composable
private fun NotificationCenterLoadingPreview() = PreviewCenter(
    center(items = emptyList(), endReached = false, loading = PagedListStage.First),
)

/**
 * The first page failed with a network error and nothing is loaded. The failure carries the First
 * stage, which separates it from a failed next-page load.
 */
@ScreenPreviews
@Composable
private fun NotificationCenterFailedPreview() = PreviewCenter(
    center(
        items = emptyList(),
        endReached = false,
        failure = PagedListFailure(PagedListStage.First, ApiResult.NetworkFailure(IOException("offline"))),
    ),
)

/**
 * The guest view takes no center state at all, only the account callback, so it is wrapped in
 * RespawnTheme directly.
 */
@ScreenPreviews
@Composable
private fun NotificationCenterGuestPreview() = RespawnTheme {
    NotificationGuestCenter(onOpenAccount = {})
}

private fun matrix(
    telegram: NotificationChannel,
    emailConnected: Boolean = true,
    pushConnected: Boolean = true,
): NotificationMatrix {
    // Channel order is Email, the given telegram channel, then Push. Email and Push never carry an
    // account here, only the connected flag set by the caller.
    val channels = listOf(
        NotificationChannel(NotificationChannelId.Email, connected = emailConnected, account = null),
        telegram,
        NotificationChannel(NotificationChannelId.Push, connected = pushConnected, account = null),
    )
    // Лайки выключены во всех каналах, Telegram — пока он не подключён.
    val cells = types
        .flatMap { type -> channels.map { channel -> NotificationCell(type, channel.id) } }
        .associateWith { cell ->
            val frozen = cell.type == NotificationTypeId.Like ||
                (!telegram.connected && cell.channel == NotificationChannelId.Telegram)
            // The map value is true for an enabled cell. For example (Like, Push) maps to false.
            // (any other type, Telegram) maps to true only when telegram.connected is true, and
            // every other cell maps to true.
            !frozen
        }
    return NotificationMatrix(channels, types, cells)
}

/**
 * Defaults are an idle link UI and a system push state that is authorized and not denied. Previews
 * override only the part they show. onCell takes two arguments, both ignored.
 */
@Composable
private fun PreviewSettings(
    load: NotificationSettingsLoad,
    ui: TelegramLinkUi = TelegramLinkUi.Idle,
    state: SystemPushState = SystemPushState(authorized = true, denied = false),
) = RespawnTheme {
    NotificationSettingsContent(
        load = load,
        telegram = ui,
        system = state,
        onDigest = {},
        onCell = { _, _ -> },
        onLinkTelegram = {},
        onConnectEmail = {},
        onUnlinkTelegram = {},
        onUnlinkPush = {},
        onToggleUnlink = {},
        onBack = {},
        onRetry = {},
    )
}

/**
 * Baseline settings: telegram is not connected, so its whole column is off, with digest disabled
 * and no pending change.
 */
@ScreenPreviews
@Composable
private fun NotificationSettingsPreview() = PreviewSettings(
    load = NotificationSettingsLoad.Loaded(
        matrix = matrix(NotificationChannel(NotificationChannelId.Telegram, false, null)),
        digestEnabled = false,
        pending = null,
    ),
)

/**
 * Telegram is connected with an account label while email is disconnected, showing both channel
 * states at once.
 */
@ScreenPreviews
@Composable
private fun NotificationSettingsConnectedPreview() = PreviewSettings(
    load = NotificationSettingsLoad.Loaded(
        matrix = matrix(
            NotificationChannel(NotificationChannelId.Telegram, true, "@example_reader"),
            emailConnected = false,
        ),
        digestEnabled = false,
        pending = null,
    ),
)

/**
 * Same data as the baseline. Only the link UI differs: it is in the Waiting state with a bot link,
 * so the screen shows the pending-link step.
 */
@ScreenPreviews
@Composable
private fun NotificationSettingsWaitingPreview() = PreviewSettings(
    load = NotificationSettingsLoad.Loaded(
        matrix = matrix(NotificationChannel(NotificationChannelId.Telegram, false, null)),
        digestEnabled = false,
        pending = null,
    ),
    ui = TelegramLinkUi.Waiting("https://t.me/example_bot?start=abc"),
)

/**
 * The push channel is off in the matrix and the system state is denied and not authorized, so both
 * sources agree push is unavailable.
 */
@ScreenPreviews
@Composable
private fun NotificationSettingsPushOffPreview() = PreviewSettings(
    load = NotificationSettingsLoad.Loaded(
        matrix = matrix(
            NotificationChannel(NotificationChannelId.Telegram, false, null),
            pushConnected = false,
        ),
        digestEnabled = false,
        pending = null,
    ),
    state = SystemPushState(authorized = false, denied = true),
)

/**
 * The matrix says push is not connected while the system state keeps its default, authorized and
 * not denied. This mismatch is the case the preview name calls connecting.
 */
@ScreenPreviews
@Composable
private fun NotificationSettingsPushConnectingPreview() = PreviewSettings(
    load = NotificationSettingsLoad.Loaded(
        matrix = matrix(
            NotificationChannel(NotificationChannelId.Telegram, true, "@example_reader"),
            pushConnected = false,
        ),
        digestEnabled = false,
        pending = null,
    ),
)

/**
 * Loading has no matrix, so only the loading branch of the settings content is rendered.
 */
@ScreenPreviews
@Composable
private fun NotificationSettingsLoadingPreview() =
    PreviewSettings(load = NotificationSettingsLoad.Loading)

/**
 * The slug equals the id and the path is "/" plus the id, so "hades-2" gives path "/hades-2".
 * Every subscription shares the same createdAt.
 */
private fun subscription(type: String, id: String, title: String) = Subscription(
    type = type,
    id = id,
    slug = id,
    title = title,
    path = "/$id",
    url = "https://media.example/$id",
    createdAt = Instant.parse("2026-07-01T10:00:00Z"),
)

/**
 * Five entries, each of a different subscription type, so the list shows every row variant once.
 */
private val previewSubscriptions = listOf(
    subscription("author", "igor-svetlov", "Игорь Светлов"),
    subscription("game", "hades-2", "Hades II"),
    subscription("tag", "news", "Новости"),
    subscription("category", "gaming", "Видеоигры"),
    subscription("studio", "supergiant", "Supergiant Games"),
)

/**
 * footer always returns null, so no subscription row gets a footer in these previews.
 */
@Composable
private fun PreviewSubscriptions(state: PagedListState<Subscription>) = RespawnTheme {
    SubscriptionsContent(
        state = state,
        listState = rememberLazyListState(),
        onLoadMore = {},
        onRetry = {},
        onOpen = {},
        footer = { null },
    )
}

/**
 * Same positional paging arguments as the empty preview. Only the item list differs, so the two
 * previews compare filled and empty rendering.
 */
@ScreenPreviews
@Composable
private fun SubscriptionsPreview() =
    PreviewSubscriptions(PagedListState(previewSubscriptions, true, null, null, 1))

@ScreenPreviews
@Composable
private fun SubscriptionsEmptyPreview() =
    PreviewSubscriptions(PagedListState(emptyList(), true, null, null, 1))

/**
 * A collapsed, unsubscribed button for a signed-in user with no stage in progress.
 */
@ComponentPreviews
@Composable
private fun SubscribeButtonPreview() = PreviewSurface {
    SubscribeButton(subscribed = false, expanded = false, authorized = true, stage = null, onClick = {})
}

@ComponentPreviews
@Composable
private fun BottomBarBadgePreview() = RespawnTheme {
    // Two stacked bars. The first compares UnifiedBadge with a numeric Badge on the same
    // notifications icon. The second puts a three-digit count on all three items to show how wide
    // badges sit next to labels of different lengths.
    Column(Modifier.padding(RespawnSpacing.md), verticalArrangement = Arrangement.spacedBy(RespawnSpacing.sm)) {
        NavigationBar {
            NavigationBarItem(
                selected = true,
                onClick = {},
                icon = { Icon(Icons.Rounded.Home, contentDescription = "Главная") },
                label = { Text("Главная") },
            )
            NavigationBarItem(
                selected = false,
                onClick = {},
                icon = { BadgedBox(badge = { UnifiedBadge() }) { Icon(Icons.Rounded.Notifications, contentDescription = "Уведомления") } },
                label = { Text("Уведомления") },
            )
            NavigationBarItem(
                selected = false,
                onClick = {},
                icon = { BadgedBox(badge = { Badge { Text("12") } }) { Icon(Icons.Rounded.Notifications, contentDescription = "Уведомления") } },
                label = { Text("Уведомления") },
            )
        }
        NavigationBar {
            NavigationBarItem(
                selected = false,
                onClick = {},
                icon = { BadgedBox(badge = { Badge { Text("120") } }) { Icon(Icons.Rounded.Home, contentDescription = "Главная") } },
                label = { Text("Новости") },
            )
            NavigationBarItem(
                selected = false,
                onClick = {},
                icon = { BadgedBox(badge = { Badge { Text("120") } }) { Icon(Icons.Rounded.Home, contentDescription = "Главная") } },
                label = { Text("Статьи") },
            )
            NavigationBarItem(
                selected = true,
                onClick = {},
                icon = { BadgedBox(badge = { Badge { Text("120") } }) { Icon(Icons.Rounded.Home, contentDescription = "Главная") } },
                label = { Text("Комментарии") },
            )
        }
    }
}

@ScreenPreviews
@Composable
private fun ProfileSubscribePreview() {
    val profile = UserProfile(
        id = "u1",
        slug = "igor-svetlov",
        name = "Игорь Светлов",
        path = "/profile/igor-svetlov",
        url = "https://media.example/profile/igor-svetlov",
        null,
        null,
        null,
        role = "EDITOR",
        roleLabel = "Редактор",
        registeredAt = Instant.parse("2022-11-14T10:00:00Z"),
        stats = UserProfileStats(postsCount = 1676, videosCount = 9, gamesCount = 4, commentsCount = 124),
        emptyList(),
        null,
    )
    // One empty state is shared by all three profile tabs, so the profile renders with empty lists
    // and no paging in progress.
    val state = PagedListState<Nothing>(emptyList(), true, null, null, 1)
    ArticlePreviewSurface {
        // ownProfile is false and the subscribe slot ignores its argument, so the public header
        // always shows the same unsubscribed button. All five navigation actions and every other
        // callback do nothing.
        PublicProfileContent(
            load = ProfileLoad.Loaded(profile),
            subscribeButton = { _ ->
                SubscribeButton(subscribed = false, expanded = false, authorized = true, stage = null, onClick = {})
            },
            tabs = ProfileTabs(state, state, state),
            selectedTab = ProfileTab.Posts,
            listState = rememberLazyListState(),
            navigation = ProfileNavigation({}, {}, {}, {}, {}),
            testRows = FixedTestRows(false),
            onTab = {},
            onRetry = {},
            onBack = {},
            ownProfile = false,
            onOpenPrivacy = {},
            nickname = null,
            snackbar = remember { SnackbarHostState() },
            onAuthorSubscription = {},
            onGameSubscription = {},
        )
    }
}
