/*
 * Shows a paged list of blocked users, each with an Unblock button, and removes a row once its
 * status reads unblocked. BlockedUsersScreen builds a PagedList from the blocks environment and
 * starts it. It collects the list state plus one BlockStatus per loaded user and hands both to
 * BlockedUsersContent. That content filters the rows and chooses between a first-page failure, an
 * empty state, a loading skeleton and the list itself. Unblock taps go to the block flow, which
 * BlockHost connects to the shared snackbar host. Scrolling near the end calls loadMore, and the
 * previews drive the content with fixed states.
 */
package media.respawn.app.ui.blocks

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.time.Instant
import media.respawn.app.R
import media.respawn.app.ui.account.backNavigation
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnSnackbar
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.SkeletonLine
import media.respawn.app.ui.feed.cardDate
import media.respawn.app.ui.feed.coverPainter
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.BlockedUser
import media.respawn.shared.blocks.BlockStatus
import media.respawn.shared.blocks.BlockVerb
import media.respawn.shared.paging.PagedList
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState

/** Test tags used by the Blocked Users UI tests. */
const val BLOCKED_USERS_LIST_TAG = "blocked-users"
/**
 * Builds a separate tag for each user's Unblock button so tests can find one row's action. Two
 * rows only get distinct tags when their ids differ.
 */
public fun unblockTag(userId: String): String = "blocked-unblock:$userId"

/**
 * The settings sub-page listing users you block, observed reactively so an Unblock
 * drops the row from the list live, on this screen. Cursor pages stream in via
 * [PagedList.loadMore] as the user scrolls to the end.
 *
 * @param environment The blocks environment the list and statuses come from.
 * @param onBack Navigates back.
 * @param onOpenProfile Opens a blocked user's profile by username.
 * @param onSignIn Opens sign-in when an Unblock needs an account.
 */
@Composable
public fun BlockedUsersScreen(
    environment: BlocksEnvironment,
    onBack: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onSignIn: () -> Unit,
) {
    // The scope is tied to this composition, and the list is remembered per environment and scope,
    // so a new environment builds a new list.
    val scope = rememberCoroutineScope()
    val list = remember(environment, scope) { environment.blocks.list(scope) }
    // Keyed on the list instance, so start runs once per list, and runs again only when a new list
    // replaces the old one.
    LaunchedEffect(list) { list.start() }
    val pagedState by list.state.collectAsState()
    // The flow receives onSignIn so an Unblock can send the user to sign-in.
    val blockFlow = rememberBlockFlow(environment, onSignIn)
    // Remembered so the same host survives recomposition; it is shared by the SnackbarHost below
    // and by BlockHost.
    val snackbarState = remember { SnackbarHostState() }
    // One observable per row: a relationship emptying elsewhere (an unblock from a
    // profile or a peer list) drops the row live; unknown defaults to blocked.
    val statuses = pagedState.items.associate { user ->
        user.id to key(user.id) { environment.blocks.status(user.id).collectAsState().value }
    }
    Box(Modifier.fillMaxSize()) {
        // The statuses map holds an entry only for users already loaded into pagedState. Wrapping
        // each collection in key(user.id) keeps a collector attached to its id when rows before it
        // appear or disappear.
        BlockedUsersContent(
            state = pagedState,
            statuses = statuses,
            listState = rememberLazyListState(),
            onBack = onBack,
            onRetry = list::retry,
            onLoadMore = list::loadMore,
            onOpenProfile = onOpenProfile,
            onUnblock = { blocked ->
                blockFlow.unblock(BlockSubject(blocked.id, shownName(blocked), blocked.username))
            },
        )
        // Anchored to the bottom and padded by the bottom safe-drawing inset, so snackbars sit
        // above the system bars and not under them.
        SnackbarHost(
            snackbarState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
        ) { data -> Snackbar(data) }
    }
    // Receives the same snackbarState the host above displays, so messages from the block flow
    // show on this screen.
    BlockHost(blockFlow, snackbarState)
}

/**
 * Used both for the row label and for the BlockSubject sent on Unblock. A null or blank name such
 * as "  " falls back to the username.
 */
private fun shownName(user: BlockedUser): String =
    user.name?.takeIf(String::isNotBlank) ?: user.username

/**
 * The content column: a top bar with back navigation above the scrolling list.
 *
 * Optimistic unblock: a row whose status reads unblocked leaves the visible list on
 * the spot. State branches: first-page error, empty, loading skeleton (first page),
 * then the list itself.
 */
@Composable
internal fun BlockedUsersContent(
    state: PagedListState<BlockedUser>,
    statuses: Map<String, BlockStatus>,
    listState: LazyListState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onLoadMore: () -> Unit,
    onOpenProfile: (String) -> Unit,
    onUnblock: (BlockedUser) -> Unit,
) {
    // Optimistic removal: a row that reads unblocked leaves the visible list now;
    // a row with no known status stays.
    val visible = state.items.filter { statuses[it.id]?.blocked != false }

    // The top bar stays fixed above whichever state branch fills the rest of the column.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.blocked_users_title),
            navigation = backNavigation(onBack),
        )
        // Only a failure at the First stage counts here; a failure while loading more pages leaves
        // the list visible and surfaces in the footer.
        val firstFailure = state.failure?.takeIf { it.stage == PagedListStage.First }?.failure
        // Branch order matters. Take 3 loaded items that all read unblocked with endReached false:
        // visible is empty but items is not, so the else branch shows only the header and footer
        // while paging goes on.
        when {
            firstFailure != null -> Box(
                Modifier.fillMaxSize().padding(horizontal = RespawnSpacing.gutter),
                contentAlignment = Alignment.Center,
            ) { LoadFailedState(stringResource(R.string.blocked_users_failed), firstFailure, onRetry) }
            // This requires endReached so a page that is still loading never shows as empty. With
            // 3 loaded items that all read unblocked and endReached true, the empty state replaces
            // the list.
            visible.isEmpty() && state.endReached -> Box(
                Modifier.fillMaxSize().padding(horizontal = RespawnSpacing.gutter),
                contentAlignment = Alignment.Center,
            ) {
                EmptyState(
                    icon = BlockIcons.userX,
                    title = stringResource(R.string.blocked_users_empty_title),
                    body = stringResource(R.string.blocked_users_empty_body),
                )
            }
            // Reached only when nothing is loaded yet and there is no first-page failure.
            state.items.isEmpty() -> SkeletonContainer(
                contentDescription = stringResource(R.string.blocked_users_loading),
                modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.gutter),
            ) {
                // Six placeholder rows at 70% width, each ROW_HEIGHT tall, roughly match the real
                // rows.
                repeat(SKELETON_ROWS) {
                    Box(
                        Modifier
                            .fillMaxWidth(SKELETON_WIDTH)
                            .height(ROW_HEIGHT),
                    )
                }
            }
            else -> {
                // Near-end paging: key the scroll to the mirror's revision so a fresh
                // page lets a still-near-end scroll position request the next one.
                LoadMoreNearEnd(
                    listState = listState,
                    onLoadMore = onLoadMore,
                    revision = state.revision,
                    canLoadMore = state.canLoadMore,
                )
                // Uses the same listState handed to LoadMoreNearEnd, so the paging trigger reads
                // this list's scroll position.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .testTag(BLOCKED_USERS_LIST_TAG),
                    state = listState,
                    contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
                ) {
                    // The header and footer use fixed string keys next to the user-id keys;
                    // LazyColumn keys must be unique, so these must never equal a user id.
                    item(key = "lede") {
                        // Page header: section kicker, heading and lede.
                        val colors = RespawnTheme.colors
                        Column(
                            modifier = Modifier.padding(
                                start = RespawnSpacing.gutter,
                                top = RespawnSpacing.s6,
                                end = RespawnSpacing.gutter,
                                bottom = RespawnSpacing.s2,
                            ),
                            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
                        ) {
                            // The section kicker is uppercased at runtime using the default
                            // locale.
                            Text(
                                text = stringResource(R.string.account_section_privacy).uppercase(),
                                color = colors.textMuted,
                                style = MaterialTheme.typography.labelSmall,
                            )
                            Text(
                                text = stringResource(R.string.blocked_users_heading),
                                color = colors.textPrimary,
                                style = MaterialTheme.typography.headlineMedium,
                            )
                            Text(
                                text = stringResource(R.string.blocked_users_lede),
                                color = colors.textMuted,
                                style = MaterialTheme.typography.bodyMedium,
                            )
                        }
                    }
                    // Keyed by user id so a removed row takes its own item state with it and
                    // leaves the remaining rows' state in place.
                    items(visible, key = { it.id }) { user ->
                        val rowStatus = statuses[user.id]
                        // A missing status (null) counts as blocked, matching the visible filter
                        // above.
                        if (rowStatus?.blocked != false) {
                            // The button spins only while the pending write is an Unblock; any
                            // other verb, or no write, leaves it idle.
                            val unblocking = rowStatus?.writing == BlockVerb.Unblock
                            BlockedUserRow(
                                user = user,
                                unblocking = unblocking,
                                onOpen = { onOpenProfile(user.username) },
                                onUnblock = { onUnblock(user) },
                            )
                        }
                    }
                    // The footer is always the last item. The First-stage failure branch above
                    // catches first-page failures, so this footer only shows failures from later
                    // pages, plus a spinner while loading is at the More stage.
                    item(key = "footer") {
                        MoreFooter(
                            loading = state.loading == PagedListStage.More,
                            failure = state.failure?.failure,
                            onRetry = onRetry,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One blocked-user row: avatar, name (falling back to the username when blank) and
 * the block date, with a trailing Unblock action. Tapping the row opens the profile;
 * only the action unblocks.
 */
@Composable
internal fun BlockedUserRow(
    user: BlockedUser,
    unblocking: Boolean,
    onOpen: () -> Unit,
    onUnblock: () -> Unit,
) {
    val colors = RespawnTheme.colors
    val name = shownName(user)
    // The outer row pads only its end. The start padding sits on the inner clickable row so its
    // touch area reaches the screen edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = ROW_HEIGHT)
            .padding(end = RespawnSpacing.gutter),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the profile area all the width the button leaves free. Tapping it opens
        // the profile; only the button unblocks.
        Row(
            modifier = Modifier
                .weight(1f)
                .clickable(
                    onClickLabel = stringResource(R.string.blocked_users_open),
                    role = Role.Button,
                    onClick = onOpen,
                )
                .padding(start = RespawnSpacing.gutter, top = RespawnSpacing.s2, bottom = RespawnSpacing.s2),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A photo is requested only when the user has an avatar, sized to the medium avatar;
            // without one, RespawnAvatar gets a null photo.
            RespawnAvatar(
                name = name,
                size = AvatarSize.Medium,
                photo = user.avatar?.let { resolved -> coverPainter(resolved, AvatarSize.Medium.size) },
            )
            Column(
                verticalArrangement = Arrangement.spacedBy(1.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Long names stay on one line and end in an ellipsis, so the row keeps its height.
                Text(
                    text = name,
                    color = colors.textPrimary,
                    fontSize = 15.sp,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.W500,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The block instant is formatted by cardDate and placed into the "since" string.
                Text(
                    text = stringResource(R.string.blocked_users_since, cardDate(user.blockedAt)),
                    color = colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // loading mirrors the row's pending Unblock, so the button shows progress until the status
        // changes.
        RespawnButton(
            text = stringResource(R.string.unblock_action),
            onClick = onUnblock,
            modifier = Modifier.testTag(unblockTag(user.id)),
            variant = ButtonVariant.Outlined,
            size = ButtonSize.Small,
            loading = unblocking,
        )
    }
}

/**
 * This is the minimum row height and also the height of each skeleton placeholder.
 */
private val ROW_HEIGHT = 64.dp

/**
 * This is the number of placeholder rows in the loading skeleton.
 */
private const val SKELETON_ROWS = 6
/**
 * This fraction of the available width is used for each skeleton placeholder.
 */
private const val SKELETON_WIDTH = 0.7f

/**
 * Builds a preview user with no avatar and a path and URL derived from the username. Instant.parse
 * requires an ISO-8601 string and throws on anything else.
 */
private fun previewUser(id: String, username: String, name: String?, blockedAt: String): BlockedUser =
    BlockedUser(
        id = id,
        username = username,
        name = name,
        avatar = null,
        path = "/profile/$username",
        url = "https://site.example/profile/$username",
        blockedAt = Instant.parse(blockedAt),
    )

/**
 * Wraps the content in the theme with fresh list state and no-op callbacks, so a preview only
 * needs a state and optional statuses.
 */
@Composable
private fun PreviewBlockedUsers(
    state: PagedListState<BlockedUser>,
    statuses: Map<String, BlockStatus> = emptyMap(),
) {
    RespawnTheme {
        BlockedUsersContent(
            state = state,
            statuses = statuses,
            listState = rememberLazyListState(),
            onBack = {},
            onRetry = {},
            onLoadMore = {},
            onOpenProfile = {},
            onUnblock = {},
        )
    }
}

/**
 * u1 has no status entry, so it is kept as blocked. u2 and u3 get explicit BlockStatus values,
 * which BlockedUsersContent filters on their blocked flag.
 */
@ScreenPreviews
@Composable
private fun BlockedUsersPreview() {
    val users = listOf(
        previewUser("u1", "quiet-lynx", "Quiet Lynx GM", "2026-08-12T10:00:00Z"),
        previewUser("u2", "mbrook", "Mara Brook", "2026-06-03T10:00:00Z"),
        previewUser("u3", "petrov", "Иван Петров", "2025-11-20T10:00:00Z"),
    )
    PreviewBlockedUsers(
        PagedListState(users, endReached = true, loading = null, failure = null, revision = 1L),
        statuses = mapOf("u2" to BlockStatus(true, true, null), "u3" to BlockStatus(false, false, null)),
    )
}

/**
 * No items with endReached true and no failure selects the empty-state branch.
 */
@ScreenPreviews
@Composable
private fun BlockedUsersEmptyPreview() {
    PreviewBlockedUsers(
        PagedListState(emptyList(), endReached = true, loading = null, failure = null, revision = 1L),
    )
}

/**
 * Renders one snackbar's data through RespawnSnackbar.
 */
@Composable
private fun BlockedUsersSnackbar(data: SnackbarData) {
    RespawnSnackbar(data)
}

/**
 * Draws SKELETON_ROWS skeleton lines, each SKELETON_WIDTH of the column's width with s3 vertical
 * padding.
 */
@Composable
private fun ColumnScope.SkeletonLines() {
    repeat(SKELETON_ROWS) {
        SkeletonLine(
            modifier = Modifier
                .fillMaxWidth(SKELETON_WIDTH)
                .padding(vertical = RespawnSpacing.s3),
        )
    }
}

/**
 * Renders the lede text at 13sp with gutter side padding and small top and bottom spacing, as an
 * item in a lazy list.
 */
@Composable
private fun LazyItemScope.BlockedUsersLede() {
    Text(
        text = stringResource(R.string.blocked_users_lede),
        color = RespawnTheme.colors.textMuted,
        fontSize = 13.sp,
        lineHeight = 19.sp,
        modifier = Modifier.padding(
            start = RespawnSpacing.gutter,
            end = RespawnSpacing.gutter,
            top = RespawnSpacing.s1,
            bottom = RespawnSpacing.s2,
        ),
    )
}
