/*
 * Renders the screen of saved articles and bookmarks. SavedArticlesScreen collects the offline
 * library entries and the bookmark shelf's list, pending count, sign-in flag and sync state as
 * Compose state. It folds them into SavedContent and ShelfState and passes them to
 * SavedArticlesContent with a SavedActions bundle whose callbacks launch library and bookmark work
 * in the screen's coroutine scope. SavedArticlesContent only draws: a top bar whose clear action
 * opens a confirm dialog, then either a blank frame, an empty state or SavedList. Rows send open,
 * retry and remove back through SavedActions by id, and one screen-owned SnackbarHostState carries
 * the undo snackbar for bookmark removal.
 */
package media.respawn.app.ui.offline

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsBottomHeight
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import kotlin.time.Instant
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnConfirmDialog
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnTag
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.TagStyle
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.bookmarks.Bookmark
import media.respawn.shared.bookmarks.BookmarkSync
import media.respawn.shared.net.ApiResult
import media.respawn.shared.offline.MissingPictures
import media.respawn.shared.offline.OfflineFailure
import media.respawn.shared.offline.OfflineQuota
import media.respawn.shared.offline.OfflineSource
import media.respawn.shared.offline.OfflineStatus
import media.respawn.shared.offline.SavedArticle

/**
 * The saved-articles screen: the account's bookmarks and the recently saved offline
 * articles, with the used space, each row's status, retry and removal, and a clear
 * action for the recent ones.
 */
@Composable
internal fun SavedArticlesScreen(
    offline: OfflineEnvironment,
    onBack: () -> Unit,
    onOpenArticle: (String) -> Unit,
) {
    // The library supplies the offline entries, the quota and the remove, retry and clear targets.
    // The bookmarks object supplies the shelf, its sync state, refresh and unbookmarking.
    val library = offline.library
    val bookmarks = offline.bookmarks

    // Refresh the bookmark shelf whenever the screen is opened.
    LaunchedEffect(bookmarks) { bookmarks.refresh() }
    // remember(library) keeps the same entries flow across recompositions, so collectAsState does
    // not restart its collection; a new flow is taken only if the library instance changes.
    // Entries and bookmarkList both start as null, and SavedContent.of receives those nulls until
    // each flow emits.
    val entries by remember(library) { library.entries }.collectAsState(initial = null)
    val bookmarkList by bookmarks.bookmarks.collectAsState(initial = null)
    // Starts at 0 until the pending flow emits. It only feeds the pending-count text in
    // SyncStatus.
    val pending by bookmarks.pending.collectAsState(initial = 0)
    // collectAsState without an initial value is the StateFlow overload, so signedIn and sync read
    // the flows' current values from the first frame.
    val signedIn by bookmarks.signedIn.collectAsState()
    val sync by bookmarks.sync.collectAsState()
    BookmarkFailureToast(bookmarks, null)

    // This scope belongs to this composition: removals, retries and undo snackbars launched in it
    // are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Owned by the screen: the undo action outlives a row recycle.
    val snackbars = remember { SnackbarHostState() }
    // The texts are resolved here because stringResource is composable and cannot be called inside
    // the coroutine that later shows the undo snackbar.
    val texts = BookmarkUndoTexts(
        added = stringResource(R.string.snackbar_bookmarked),
        removed = stringResource(R.string.snackbar_unbookmarked),
        undo = stringResource(R.string.action_undo),
    )
    // saved and shelf are rebuilt on each recomposition from the latest collected values. The
    // action lambdas capture bookmarkList as read in this composition, so onUnbookmark throws for
    // a post id missing from that list. Callers must only pass ids of rendered bookmark rows.
    SavedArticlesContent(
        saved = SavedContent.of(entries, bookmarkList, signedIn),
        shelf = ShelfState(signedIn, sync, pending),
        quota = library.quota,
        actions = SavedActions(
            onBack = onBack,
            onOpen = onOpenArticle,
            onRemove = { scope.launch { removeSavedArticle(library, it) } },
            onRetry = { scope.launch { retrySavedArticle(library, it) } },
            onRemoveRecent = { scope.launch { removeRecentArticles(library) } },
            onUnbookmark = { postId ->
                val bookmark = bookmarkList?.firstOrNull { it.postId == postId }
                    ?: error("No bookmark $postId")
                val title = bookmark.title
                val category = bookmark.category
                if (bookmark.gone || title == null || category == null) {
                    // A gone bookmark, or one lacking a title or category, is removed at once with
                    // no undo, because removeBookmarkWithUndo takes a non-null title and category.
                    // For example, a gone bookmark with title null takes this branch.
                    bookmarks.unbookmark(postId)
                } else {
                    // The removal and its undo snackbar run in the screen scope rather than a
                    // row's, so scrolling the row away does not cancel them.
                    scope.launch {
                        removeBookmarkWithUndo(bookmarks, snackbars, bookmark, title, category, texts)
                    }
                }
            },
            onSync = bookmarks::refresh,
        ),
        snackbars = snackbars,
    )
}

/** Rendering only, so it can be previewed. */
@Composable
internal fun SavedArticlesContent(
    saved: SavedContent?,
    shelf: ShelfState,
    quota: OfflineQuota,
    actions: SavedActions,
    snackbars: SnackbarHostState,
) {
    // rememberSaveable keeps the dialog open across configuration changes. Only the dialog's
    // confirm or dismiss callbacks set it back to false.
    var confirmClear by rememberSaveable { mutableStateOf(false) }

    // The Box stacks the SnackbarHost over the column, so snackbars float above the list instead
    // of taking layout space.
    Box(
        modifier = Modifier.fillMaxSize().background(RespawnTheme.colors.background),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            RespawnTopAppBar(
                title = stringResource(R.string.offline_title),
                navigation = TopBarNavigation(
                    icon = RespawnIcons.arrowLeft,
                    contentDescription = stringResource(R.string.action_back),
                    onClick = actions.onBack,
                ),
                actions = {
                    // Only the clearable (recent) bucket gives way to a clear action;
                    // nothing else sits here.
                    if (saved?.recent?.isNotEmpty() == true) {
                        // Only opens the confirm dialog; the clearing itself runs from the
                        // dialog's onConfirm.
                        RespawnIconButton(
                            icon = RespawnIcons.trash,
                            contentDescription = stringResource(R.string.offline_clear_recent),
                            onClick = { confirmClear = true },
                        )
                    }
                },
            )

            // Null is tested first so saved.empty is only read on loaded content. The else branch
            // therefore always gets loaded, non-empty content.
            when {
                // Still loading: a blank frame instead of a spinner.
                saved == null -> Spacer(Modifier.fillMaxSize())
                // Empty content still shows the sync line, so a failed sync can be retried even
                // when nothing is listed.
                saved.empty -> Column(modifier = Modifier.fillMaxSize()) {
                    SyncStatus(shelf, actions.onSync, modifier = Modifier.padding(horizontal = RespawnSpacing.gutter))
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Signed-in users get the bookmarks empty copy; guests, who have no shelf,
                        // get the offline copy with the download icon.
                        if (shelf.signedIn) {
                            EmptyState(
                                icon = RespawnIcons.bookmark,
                                title = stringResource(R.string.empty_bookmarks_title),
                                body = stringResource(R.string.empty_bookmarks_body),
                            )
                        } else {
                            EmptyState(
                                icon = RespawnIcons.download,
                                title = stringResource(R.string.offline_empty_title),
                                body = stringResource(R.string.offline_guest_empty_body),
                            )
                        }
                    }
                }
                else -> SavedList(saved, shelf, quota, actions)
            }
        }

        // Inset by the navigation bars so the snackbar sits above the system navigation rather
        // than under it.
        SnackbarHost(
            hostState = snackbars,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            snackbar = { Snackbar(it) },
        )
    }

    if (confirmClear) {
        // Confirm closes the dialog before starting the removal, so the dialog is gone while the
        // launched coroutine runs.
        RespawnConfirmDialog(
            title = stringResource(R.string.offline_clear_recent_confirm_title),
            body = stringResource(R.string.offline_clear_recent_confirm_body),
            confirmLabel = stringResource(R.string.offline_clear_confirm_action),
            onConfirm = {
                confirmClear = false
                actions.onRemoveRecent()
            },
            icon = RespawnIcons.trash,
            dismissLabel = stringResource(R.string.action_cancel),
            onDismiss = { confirmClear = false },
            destructive = true,
        )
    }
}

/** The bookmark sync line: a banner with a retry when sync failed, otherwise a "syncing" note. */
@Composable
private fun SyncStatus(
    shelf: ShelfState,
    onSync: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Copied into a local val so the `is BookmarkSync.Failed` check below can smart-cast it and
    // read failure.
    val sync = shelf.sync
    // When syncShown is false nothing renders at all. SavedList also checks it to skip its sync
    // item, while the empty-state branch relies on this return.
    if (!shelf.syncShown) return
    if (sync is BookmarkSync.Failed) {
        // Only ApiResult.NetworkFailure counts as offline. Any other failure gets the danger tone
        // and alert icon instead of the neutral wifi-off look.
        val offline = sync.failure is ApiResult.NetworkFailure
        // Worked cases: a network failure with 3 pending changes uses the pending plural with 3 as
        // both count and argument. A network failure with 0 pending shows the plain offline text.
        // A non-network failure shows the generic failure text whatever the pending count.
        val text = when {
            !offline -> stringResource(R.string.bookmarks_sync_failed)
            shelf.pending > 0 -> pluralStringResource(R.plurals.bookmarks_pending, shelf.pending, shelf.pending)
            else -> stringResource(R.string.bookmarks_sync_offline)
        }
        // The retry action calls onSync, which is wired to the same refresh that runs when the
        // screen opens.
        RespawnBanner(
            text = text,
            icon = if (offline) RespawnIcons.wifiOff else RespawnIcons.alert,
            modifier = modifier.padding(top = RespawnSpacing.s2),
            tone = if (offline) StateTone.Neutral else StateTone.Danger,
            actions = listOf(
                StateAction(
                    stringResource(R.string.action_retry),
                    onSync,
                    ButtonVariant.Text,
                ),
            ),
        )
    } else {
        // Any shown state that is not Failed reads as syncing; which states are shown at all is up
        // to syncShown.
        Text(
            text = stringResource(R.string.bookmarks_syncing),
            modifier = modifier.padding(top = RespawnSpacing.s2),
            color = RespawnTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Builds the lazy list in this order: the usage line, the optional sync line, the bookmarks
 * section for signed-in users, the recent section, then a bottom inset spacer. Keys carry a
 * per-section prefix, so a post that is both bookmarked and recent gets two distinct keys.
 * LazyColumn rejects duplicate keys.
 */
@Composable
private fun SavedList(
    saved: SavedContent,
    shelf: ShelfState,
    quota: OfflineQuota,
    actions: SavedActions,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            horizontal = RespawnSpacing.gutter,
            vertical = RespawnSpacing.s2,
        ),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // Shows the used space of the loaded content against the quota's maximum, both passed
        // through formatSize.
        item(key = "usage", contentType = "usage") {
            Text(
                text = stringResource(
                    R.string.offline_usage,
                    formatSize(saved.sizeBytes),
                    formatSize(quota.maxBytes),
                ),
                color = RespawnTheme.colors.textSecondary,
                style = MaterialTheme.typography.bodySmall,
            )
        }

        if (shelf.syncShown) {
            item(key = "sync", contentType = "sync") {
                SyncStatus(shelf, actions.onSync)
            }
        }

        // Bookmark rows are keyed by post id, so saved.bookmarks must not hold the same post twice
        // or the lazy list fails on the duplicate key.
        if (shelf.signedIn) {
            val bookmarked = saved.bookmarks
            if (bookmarked.isNotEmpty()) {
                item(key = "bookmarks-header", contentType = "header") {
                    SectionHeader(stringResource(R.string.bookmarks_saved))
                }
                items(
                    items = bookmarked,
                    key = { "bookmark-${it.bookmark.postId}" },
                    contentType = { "article" },
                ) { item ->
                    BookmarkRow(item, actions)
                }
            }
        } else {
            item(key = "guest", contentType = "hint") {}
        }

        // The recent bucket is the only one the top bar's clear action targets; its header and
        // rows appear only when it has entries.
        val recent = saved.recent
        if (recent.isNotEmpty()) {
            item(key = "recent-header", contentType = "header") {
                SectionHeader(stringResource(R.string.offline_recent))
            }
            // Recent rows remove through onRemove with the article id, which deletes the offline
            // package; bookmark rows go through onUnbookmark instead.
            items(
                items = recent,
                key = { "recent-${it.id}" },
                contentType = { "article" },
            ) { item ->
                SavedArticleRow(
                    id = item.id,
                    title = item.title,
                    category = item.category,
                    article = item,
                    removeLabel = stringResource(R.string.offline_remove, item.title),
                    onRemove = { actions.onRemove(item.id) },
                    actions = actions,
                )
            }
        }
        // The trailing spacer is the height of the navigation bar, so the last row can scroll
        // above the system bar. contentPadding only adds the gutter and s2.
        item(contentType = "insets") { Spacer(Modifier.windowInsetsBottomHeight(WindowInsets.navigationBars)) }
    }
}

/**
 * One bookmark row: a gone post gets its own row; a live one shows its saved offline
 * package when there is one, otherwise the bookmark's own title and category.
 */
@Composable
internal fun BookmarkRow(saved: SavedBookmark, actions: SavedActions) {
    val bookmark = saved.bookmark
    if (bookmark.gone) {
        GoneBookmarkRow(bookmark, actions.onUnbookmark)
        return
    }
    // A saved offline package's title and category take precedence over the bookmark's.
    val article = saved.article
    // The saved package's title wins, then the bookmark's own title. A live bookmark with neither
    // throws, so a live bookmark must carry a title when it has no package.
    val title = article?.title ?: bookmark.title
        ?: error("Bookmark ${bookmark.postId} of a live post has no title")
    // Same fallback for the category. checkNotNull throws IllegalStateException when a live
    // bookmark without a package has a null category.
    val category = article?.category ?: checkNotNull(bookmark.category)
    // Bookmark rows open and retry by post id. Removal goes through onUnbookmark, so on the screen
    // it may show the undo snackbar.
    SavedArticleRow(
        id = bookmark.postId,
        title = title,
        category = category,
        article = article,
        removeLabel = stringResource(R.string.bookmark_remove, title),
        onRemove = actions.onUnbookmark,
        actions = actions,
    )
}

/**
 * Shows the text uppercased and marks it as a semantic heading, so accessibility services can move
 * between sections by heading.
 */
@Composable
internal fun SectionHeader(text: String) {
    Text(
        text = text.uppercase(),
        modifier = Modifier
            .padding(top = RespawnSpacing.s3)
            .semantics { heading() },
        color = RespawnTheme.colors.textMuted,
        fontWeight = FontWeight.W700,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * A shared row for bookmarks and recent articles. id is what open, retry and remove receive, and
 * article, when present, supplies status, size and cover. For example, Ready shows its size
 * without retry; Failed stays openable and shows retry; NeedsNetwork is dimmed, not clickable, and
 * offers only removal.
 */
@Composable
internal fun SavedArticleRow(
    id: String,
    title: String,
    category: String,
    article: SavedArticle?,
    removeLabel: String,
    onRemove: (String) -> Unit,
    actions: SavedActions,
) {
    val colors = RespawnTheme.colors
    val status = article?.status
    // Only NeedsNetwork disables opening; Failed and Partial rows stay clickable.
    val waiting = status == OfflineStatus.NeedsNetwork
    val shape = MaterialTheme.shapes.medium
    // Clipping comes before the background so the fill follows the rounded shape. The clickable
    // comes before padding, so the whole card, padding included, is the touch target.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card)
            .border(1.dp, colors.divider, shape)
            .then(
                // Not downloaded yet — there is nothing on disk to open, so the row is
                // dimmed and not a button.
                if (waiting) {
                    Modifier.alpha(WAITING_ALPHA)
                } else {
                    Modifier.clickable(
                        onClickLabel = stringResource(R.string.offline_open),
                        role = Role.Button,
                    ) { actions.onOpen(id) }
                },
            )
            .padding(start = RespawnSpacing.s3, top = RespawnSpacing.s3, end = RespawnSpacing.s1),
    ) {
        // The weighted text column takes the width left after the fixed cover frame, so long
        // titles wrap instead of pushing the cover out.
        Row(horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3)) {
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                RespawnTag(label = category)
                Text(
                    text = title,
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
            // The frame and its contrast background are drawn whether or not a cover exists, so
            // every row keeps the same layout.
            Box(
                modifier = Modifier
                    .padding(end = RespawnSpacing.s2)
                    .size(width = RowCoverWidth, height = RowCoverHeight)
                    .clip(MaterialTheme.shapes.small)
                    .background(RespawnTheme.colors.contrast),
                contentAlignment = Alignment.TopStart,
            ) {
                // The locally saved cover, when the package has one.
                val coverPath = article?.coverPath
                if (coverPath != null) {
                    // The local path is turned into a file URI for the image loader. It has no
                    // content description because the row's title already labels it, and Crop
                    // fills the fixed frame.
                    AsyncImage(
                        model = "file://$coverPath",
                        contentDescription = null,
                        modifier = Modifier.matchParentSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
        }
        // The status line takes the remaining width; the retry and remove buttons sit at its end.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                // A bookmark without an offline package has no status: no status line
                // and no retry.
                if (status != null) {
                    OfflineStatusLabel(status, modifier = Modifier.weight(1f))
                    // Size is appended only for Ready and Partial. Failed and NeedsNetwork show
                    // the status label alone.
                    if (status == OfflineStatus.Ready || status is OfflineStatus.Partial) {
                        Text(
                            text = " · ${formatSize(article.sizeBytes)}",
                            color = colors.textMuted,
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
            }
            // retriable() decides this: Failed always, Partial only when its pictures failed or
            // wait for the network, and no other status.
            if (status != null && status.retriable()) {
                RespawnIconButton(
                    icon = RespawnIcons.refresh,
                    contentDescription = stringResource(R.string.offline_retry, title),
                    onClick = { actions.onRetry(id) },
                )
            }
            // Removal is offered on every row, waiting ones included; its label and callback come
            // from the caller, so the same button unbookmarks or deletes.
            RespawnIconButton(
                icon = RespawnIcons.trash,
                contentDescription = removeLabel,
                onClick = { onRemove(id) },
            )
        }
    }
}

/**
 * A bookmark whose post is gone: the saved title (or a fallback when it is missing),
 * dimmed, with nothing to open — only removal.
 */
@Composable
private fun GoneBookmarkRow(bookmark: Bookmark, onUnbookmark: (String) -> Unit) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // Falls back to a fixed string when the bookmark saved no title, as in the preview's gone
    // entry with title null.
    val title = bookmark.title ?: stringResource(R.string.bookmark_gone_title)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card)
            .border(1.dp, colors.divider, shape)
            .padding(
                start = RespawnSpacing.s3,
                top = RespawnSpacing.s3,
                end = RespawnSpacing.s1,
                bottom = RespawnSpacing.s3,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the text column is dimmed. The remove button stays at full opacity and remains the
        // row's one action.
        Column(
            modifier = Modifier.weight(1f).alpha(WAITING_ALPHA),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            RespawnTag(
                label = stringResource(R.string.bookmark_gone),
                style = TagStyle.Neutral,
            )
            Text(
                text = title,
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleSmall,
            )
        }
        // Passes the post id to onUnbookmark. On the screen that path unbookmarks immediately with
        // no undo, because bookmark.gone is true.
        RespawnIconButton(
            icon = RespawnIcons.trash,
            contentDescription = stringResource(R.string.bookmark_remove, title),
            onClick = { onUnbookmark(bookmark.postId) },
        )
    }
}

/** A failed download, or a partial one whose pictures failed or wait for the network, can be retried. */
private fun OfflineStatus.retriable(): Boolean = when (this) {
    is OfflineStatus.Failed -> true
    is OfflineStatus.Partial -> pictures is MissingPictures.Failed || pictures == MissingPictures.NeedsNetwork
    else -> false
}

/** Cover inside a row — a fixed frame. */
private val RowCoverWidth = 96.dp
/**
 * 96 by 72 dp gives a 4:3 frame; covers are cropped to fill it.
 */
private val RowCoverHeight = 72.dp

/** Waiting rows dim rather than grey out — still readable, clearly not a live button. */
private const val WAITING_ALPHA = 0.6f

/**
 * A single fixed instant, so every preview article and bookmark shares the same timestamps and
 * previews render identically.
 */
private val previewTime = Instant.parse("2026-09-29T07:12:00Z")

/**
 * Builds a SavedArticle with no cover and previewTime for all three timestamps, so previews differ
 * only in the passed fields.
 */
internal fun previewArticle(
    id: String,
    title: String,
    category: String,
    status: OfflineStatus,
    source: OfflineSource,
    size: Long,
): SavedArticle = SavedArticle(
    id = id,
    title = title,
    category = category,
    coverPath = null,
    source = source,
    status = status,
    sizeBytes = size,
    savedAt = previewTime,
    lastReadAt = previewTime,
    copiedAt = previewTime,
)

/** A null `title` previews the gone-title fallback; without an article the category falls back too. */
internal fun previewBookmark(
    article: SavedArticle?,
    postId: String = checkNotNull(article).id,
    title: String? = article?.title,
    gone: Boolean = false,
): SavedBookmark = SavedBookmark(
    bookmark = Bookmark(
        postId,
        title,
        article?.category ?: "Кино и сериалы",
        gone,
        false,
        previewTime,
    ),
    article = article,
)

// One no-op bundle instead of seven lambdas at every call site — previews read the state,
// not the wiring.
internal val previewActions = SavedActions(
    onBack = {},
    onOpen = {},
    onRemove = {},
    onRetry = {},
    onRemoveRecent = {},
    onUnbookmark = {},
    onSync = {},
)

/**
 * Covers a signed-in shelf with two package-less bookmarks, which use their own titles and the
 * fallback category, and a gone bookmark with no title that takes the fallback title. It also
 * shows three articles: Ready with a size, Failed with retry, and NeedsNetwork dimmed. sizeBytes
 * equals the one Ready article's size.
 */
@ScreenPreviews
@Composable
private fun SavedArticlesPreview() {
    RespawnTheme {
        SavedArticlesContent(
            saved = SavedContent(
                listOf(
                    previewBookmark(
                        article = null,
                        postId = "bm-1",
                        title = "Половина гитариста Nirvana — ребёнок миллионера с ранними проблемами",
                    ),
                    previewBookmark(
                        article = null,
                        postId = "bm-2",
                        title = "Гильермо дель Торо создаёт анимационный проект",
                    ),
                    previewBookmark(
                        article = null,
                        postId = "77",
                        title = null,
                        gone = true,
                    ),
                ),
                listOf(
                    previewArticle(
                        id = "a-1",
                        title = "«Будь-что-нибудь моложе Today»: Трамп пошутил о выборах 2026 года",
                        category = "Новости",
                        status = OfflineStatus.Ready,
                        source = OfflineSource.Recent,
                        size = 1_400_000,
                    ),
                    previewArticle(
                        id = "a-2",
                        title = "Эти принты на одежде помогут похудеть",
                        category = "Лайфхаки",
                        status = OfflineStatus.Failed(reason = OfflineFailure.Server),
                        source = OfflineSource.Explicit,
                        size = 0,
                    ),
                    previewArticle(
                        id = "a-3",
                        title = "Мощный ядерный взрыв в подземной лаборатории под Хайдарабадом",
                        category = "Спорт",
                        status = OfflineStatus.NeedsNetwork,
                        source = OfflineSource.Explicit,
                        size = 0,
                    ),
                ),
                sizeBytes = 1_400_000,
            ),
            shelf = ShelfState(signedIn = true, sync = BookmarkSync.Idle, pending = 0),
            quota = OfflineQuota(maxBytes = 1_073_741_824),
            actions = previewActions,
            snackbars = remember { SnackbarHostState() },
        )
    }
}

/** Bookmarks whose offline packages still wait for the network. */
@ScreenPreviews
@Composable
private fun SavedArticlesWaitingPreview() {
    // Both bookmarks carry NeedsNetwork packages, so their rows are dimmed, not clickable, and
    // show neither size nor retry. The empty article list also hides the top bar's clear action.
    RespawnTheme {
        SavedArticlesContent(
            saved = SavedContent(
                listOf(
                    previewBookmark(
                        previewArticle(
                            id = "bm-1",
                            title = "Половина гитариста Nirvana — ребёнок миллионера с ранними проблемами",
                            category = "Музыка",
                            status = OfflineStatus.NeedsNetwork,
                            source = OfflineSource.Explicit,
                            size = 0,
                        ),
                    ),
                    previewBookmark(
                        previewArticle(
                            id = "bm-2",
                            title = "Гильермо дель Торо создаёт анимационный проект",
                            category = "Кино и сериалы",
                            status = OfflineStatus.NeedsNetwork,
                            source = OfflineSource.Explicit,
                            size = 0,
                        ),
                    ),
                ),
                emptyList(),
                sizeBytes = 0,
            ),
            shelf = ShelfState(signedIn = true, sync = BookmarkSync.Idle, pending = 0),
            quota = OfflineQuota(maxBytes = 1_073_741_824),
            actions = previewActions,
            snackbars = remember { SnackbarHostState() },
        )
    }
}

@ScreenPreviews
@Composable
private fun SavedArticlesEmptyPreview() {
    // Empty lists for a signed-in user. Whether a sync line appears above the empty state depends
    // on syncShown for the Idle state.
    RespawnTheme {
        SavedArticlesContent(
            saved = SavedContent(emptyList(), emptyList(), sizeBytes = 0),
            shelf = ShelfState(signedIn = true, sync = BookmarkSync.Idle, pending = 0),
            quota = OfflineQuota(maxBytes = 1_073_741_824),
            actions = previewActions,
            snackbars = remember { SnackbarHostState() },
        )
    }
}

/** A guest has no bookmark shelf — the offline copy is the whole empty space. */
@ScreenPreviews
@Composable
private fun SavedArticlesGuestPreview() {
    // Same empty lists with signedIn false, which selects the offline copy and download icon
    // instead of the bookmarks copy.
    RespawnTheme {
        SavedArticlesContent(
            saved = SavedContent(emptyList(), emptyList(), sizeBytes = 0),
            shelf = ShelfState(signedIn = false, sync = BookmarkSync.Idle, pending = 0),
            quota = OfflineQuota(maxBytes = 1_073_741_824),
            actions = previewActions,
            snackbars = remember { SnackbarHostState() },
        )
    }
}

/** The removal undo snackbar shown over the list. */
@ScreenPreviews
@Composable
private fun SavedArticlesUndoPreview() {
    // The snackbars state is created inside the theme so the effect and the content share it.
    RespawnTheme {
        val snackbars = remember { SnackbarHostState() }
        // The message carries no action label, so no undo button is rendered; the text only
        // imitates one. The effect runs once per preview composition.
        LaunchedEffect(Unit) { snackbars.showSnackbar("Убрано из избранного · Отменить") }
        SavedArticlesContent(
            saved = SavedContent(
                listOf(
                    previewBookmark(
                        article = null,
                        postId = "bm-1",
                        title = "Половина гитариста Nirvana — ребёнок миллионера с ранними проблемами",
                    ),
                    previewBookmark(
                        article = null,
                        postId = "bm-2",
                        title = "Гильермо дель Торо создаёт анимационный проект",
                    ),
                ),
                emptyList(),
                sizeBytes = 0,
            ),
            shelf = ShelfState(signedIn = true, sync = BookmarkSync.Idle, pending = 0),
            quota = OfflineQuota(maxBytes = 1_073_741_824),
            actions = previewActions,
            snackbars = snackbars,
        )
    }
}
