package media.respawn.app.ui.feed

import androidx.activity.compose.ReportDrawnWhen
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.article.ReaderEnvironment
import media.respawn.app.ui.components.RespawnFab
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.works.WorksEnvironment
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.api.models.FeedTestCard
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.authoring.AuthorWork
import media.respawn.shared.authoring.test.TestType
import media.respawn.shared.feed.FeedQuery
import media.respawn.shared.taxonomy.CatalogLoad

private const val HEADER_KEY: String = "header"

private const val FOOTER_KEY: String = "footer"

/**
 * The in-feed interstitial's list key. Its slot sits right after the [INSET_AFTER_POSTS]-th
 * rendered post.
 */
private const val INSET_KEY: String = "inset"

/** Infinite-scroll lookahead: start fetching the next page once this close to the last loaded item. */
private const val LOAD_AHEAD = 5

/** The in-feed interstitial position: immediately after this many rendered posts. */
internal const val INSET_AFTER_POSTS = 6

private val RowCoverWidth = 96.dp

/** Test tag of the feed list. */
internal const val FEED_LIST_TAG = "feed"

/** Test tag of the Following tab's empty state. */
internal const val FOLLOWING_EMPTY_TAG = "following-empty"

/** Test tag of the Following tab's signed-out state. */
internal const val FOLLOWING_GUEST_TAG = "following-guest"

/**
 * Where a post opened from a feed row came from: the Following stream, or the main feed.
 */
internal fun articleSourceOf(query: FeedQuery): ArticleOpenSource =
    if (query == FeedQuery.Following) ArticleOpenSource.Following else ArticleOpenSource.Feed

/**
 * The feed screen: wires the feed, the category catalog and the latest comments from [reader]
 * into [FeedContent], and adds the [RespawnFab] create button that opens [CreateSheet].
 */
@Composable
fun FeedScreen(
    reader: ReaderEnvironment,
    onOpenPost: (PostCard, ArticleOpenSource) -> Unit,
    onOpenTest: (FeedTestCard) -> Unit,
    testRows: TestRows,
    onOpenSearch: () -> Unit,
    onOpenCategory: (String) -> Unit,
    onOpenComment: (String) -> Unit,
    onSignIn: () -> Unit,
    onCreatePost: () -> Unit,
    onCreateTest: (TestType) -> Unit,
    works: WorksEnvironment,
    onContinueWork: (AuthorWork) -> Unit,
    onOpenWorks: () -> Unit,
) {
    // The effects below key on these instances, so a new feed, catalog or comments object restarts
    // its effect.
    val feed = reader.feed
    val catalog = reader.discovery.catalog
    val latestComments = reader.latestComments
    // Whether the reader is signed in; the Following tab is gated on it.
    val isSignedIn by reader.signedIn.collectAsState()
    // Keyed on sign-in too, so signing in while held on Following reruns this and shows the feed.
    // The query is read once at launch, not collected, so a query change alone does not rerun it.
    LaunchedEffect(feed, isSignedIn) {
        // A signed-out reader on the Following tab holds that tab instead of loading it;
        // otherwise the feed is shown.
        val held = !isSignedIn && feed.state.value.query == FeedQuery.Following
        if (held) feed.hold(FeedQuery.Following) else feed.show()
    }
    // Keyed on the catalog instance, so categories load once per instance rather than on every
    // recomposition, and load again if the reader supplies a new catalog.
    LaunchedEffect(catalog) { catalog.loadCategories() }
    // Started once per latestComments instance, in the same way as the catalog load.
    LaunchedEffect(latestComments) { latestComments.start() }
    // Each emission from these flows recomposes the whole screen.
    val feedState by feed.state.collectAsState()
    val categoryLoad by catalog.categories.collectAsState()
    val commentsState by latestComments.state.collectAsState()
    // Scroll position, kept per feed list and across recreation.
    val listState = rememberSaveable(feedState.listId, saver = LazyListState.Saver) { LazyListState() }
    // Whether the create sheet is open.
    var showCreateSheet by rememberSaveable { mutableStateOf(false) }
    // The create button shows only while the list is at its top; derived so it changes only at
    // that boundary, not on every scroll frame.
    val isAtTop by remember(listState) { derivedStateOf { listState.firstVisibleItemIndex == 0 } }
    // Reports the screen as fully drawn once the feed has settled.
    ReportDrawnWhen { feedSettled(feedState, isSignedIn) }

    val engagement = reader.engagement
    // Any catalog state other than loaded, such as loading or failed, gives the list an empty
    // category list.
    val catalogSnapshot = (categoryLoad as? CatalogLoad.Loaded)?.value ?: emptyList()
    val latestCommentsSnapshot = commentsState

    // A Box lets the create button be aligned over the list instead of laid out after it.
    Box(modifier = Modifier.fillMaxSize()) {
        // onQueryChange captures the current isSignedIn, so a tab switch is decided with the
        // sign-in state of the latest composition.
        FeedContent(
            state = feedState,
            categories = catalogSnapshot,
            listState = listState,
            latestComments = latestCommentsSnapshot,
            isSignedIn = isSignedIn,
            onQueryChange = { query -> onFeedQueryChange(feed, isSignedIn, query) },
            onRefresh = {
                feed.refresh()
                // The latest comments refresh along with the feed.
                latestComments.refresh()
            },
            onLoadMore = feed::loadMore,
            onRetry = feed::retry,
            onOpenPost = { post -> onPostClick(reader, onOpenPost, feedState, post) },
            // A test row click is logged before the test opens.
            onOpenTest = { slot ->
                reader.engagement.testClick(slot.ref())
                onOpenTest(slot.test)
            },
            testRows = testRows,
            onTestShown = engagement::onShown,
            onOpenSearch = onOpenSearch,
            onOpenCategory = onOpenCategory,
            onOpenComment = onOpenComment,
            onRetryLatestComments = latestComments::refresh,
            onSignIn = onSignIn,
        )

        // The create button, bottom-end over the list.
        RespawnFab(
            label = stringResource(R.string.action_create),
            icon = RespawnIcons.pen,
            onClick = { if (isSignedIn) showCreateSheet = true else onSignIn() },
            modifier = Modifier.align(Alignment.BottomEnd).padding(RespawnSpacing.gutter),
            visible = isAtTop,
        )
    }

    // The create sheet, with shortcuts to the writer's recent works; dismissing it is a state change.
    if (showCreateSheet) {
        // Built only while the sheet is open, so rememberRecentWorks runs only then and its
        // remembered state is dropped when the sheet closes.
        val worksShortcuts = WorksShortcuts(
            entries = rememberRecentWorks(works),
            onContinue = { work ->
                showCreateSheet = false
                onContinueWork(work)
            },
            onSeeAll = {
                showCreateSheet = false
                onOpenWorks()
            },
        )
        // Each action clears showCreateSheet before delegating. The flag is saveable, so a sheet
        // left open would be restored when the reader comes back.
        CreateSheet(
            onCreatePost = {
                showCreateSheet = false
                onCreatePost()
            },
            onCreateTest = { type ->
                showCreateSheet = false
                onCreateTest(type)
            },
            works = worksShortcuts,
            onDismiss = { showCreateSheet = false },
        )
    }
}
