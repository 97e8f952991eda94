/*
 * Builds the home feed screen from state flows and turns list activity back into feed and
 * analytics calls. FeedScreen starts the feed, category and latest-comment loads and collects
 * their state. It passes plain snapshots and callbacks to FeedContent, which renders the Following
 * pane or the general FeedPane depending on the current query. FeedPane uses firstScreenOf to
 * choose between skeleton, failure, empty state and list. FeedList splits the entries at
 * insetIndex around an optional inset block, asks for more pages near the end and reports shown
 * items. Each post or test click is logged on the engagement tracker before the navigation
 * callback runs.
 */
package media.respawn.app.ui.feed

import androidx.activity.compose.ReportDrawnWhen
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.article.ReaderEnvironment
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.PostCard
import media.respawn.app.ui.components.PostCardSkeleton
import media.respawn.app.ui.components.PostHeroCard
import media.respawn.app.ui.components.PostRowCard
import media.respawn.app.ui.components.PostRowSkeleton
import media.respawn.app.ui.components.RadioRow
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnDropdownChip
import media.respawn.app.ui.components.RespawnFab
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.RespawnTabRow
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.search.SearchIcons
import media.respawn.app.ui.taxonomy.TaxonomyChip
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.WithVideoHost
import media.respawn.app.ui.works.WorksEnvironment
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.api.models.Category
import media.respawn.shared.api.models.FeedPeriod
import media.respawn.shared.api.models.FeedTestCard
import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.PostEngagementEventSurface
import media.respawn.shared.authoring.AuthorWork
import media.respawn.shared.authoring.test.TestType
import media.respawn.shared.comments.LatestCommentsLoad
import media.respawn.shared.feed.EngagementTracker
import media.respawn.shared.feed.FeedEntry
import media.respawn.shared.feed.FeedLoadStage
import media.respawn.shared.feed.FeedQuery
import media.respawn.shared.feed.FeedRepository
import media.respawn.shared.feed.FeedState
import media.respawn.shared.feed.TestSlotRef
import media.respawn.shared.net.ApiResult
import media.respawn.shared.taxonomy.CatalogLoad

/**
 * Matches the item key that FeedList gives its header row.
 */
private const val HEADER_KEY: String = "header"

/**
 * Matches the item key that FeedList gives the footer row, which is always the last item of the
 * list.
 */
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

/**
 * Cover width used for every post drawn as a row card; the first post uses CARD_SLOT_WIDTH
 * instead.
 */
private val RowCoverWidth = rowCoverWidth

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
    val feed = reader.feed
    val catalog = reader.discovery.catalog
    val latestComments = reader.latestComments
    // Whether the reader is signed in; the Following tab is gated on it.
    val isSignedIn by reader.signedIn.collectAsState()
    // The effect is keyed on isSignedIn, so signing in or out while this screen is shown runs it
    // again. A reader who signs in while held on Following therefore gets show() called without
    // switching tabs.
    LaunchedEffect(feed, isSignedIn) {
        // A signed-out reader on the Following tab holds that tab instead of loading it;
        // otherwise the feed is shown.
        val held = !isSignedIn && feed.state.value.query == FeedQuery.Following
        if (held) feed.hold(FeedQuery.Following) else feed.show()
    }
    // Keyed on the catalog instance, so categories are requested once per catalog, not on every
    // recomposition.
    LaunchedEffect(catalog) { catalog.loadCategories() }
    LaunchedEffect(latestComments) { latestComments.start() }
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
    // Any load state other than Loaded, such as loading or failed, gives an empty list. An empty
    // list hides the category chips, and under New it hides the whole chip row.
    val catalogSnapshot = (categoryLoad as? CatalogLoad.Loaded)?.value ?: emptyList()
    val latestCommentsSnapshot = commentsState

    Box(modifier = Modifier.fillMaxSize()) {
        // FeedContent only gets snapshots and lambdas, so it can be rendered without a
        // ReaderEnvironment.
        FeedContent(
            state = feedState,
            categories = catalogSnapshot,
            listState = listState,
            latestComments = latestCommentsSnapshot,
            signedIn = isSignedIn,
            onSelectQuery = { query -> onFeedQueryChange(feed, isSignedIn, query) },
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
            onShown = engagement::onShown,
            onOpenSearch = onOpenSearch,
            onOpenCategory = onOpenCategory,
            onOpenComment = onOpenComment,
            onRetryLatestComments = latestComments::refresh,
            onSignIn = onSignIn,
        )

        // The create button, bottom-end over the list.
        RespawnFab(
            text = stringResource(R.string.action_create),
            icon = RespawnIcons.pen,
            onClick = { if (isSignedIn) showCreateSheet = true else onSignIn() },
            modifier = Modifier.align(Alignment.BottomEnd).padding(RespawnSpacing.gutter),
            expanded = isAtTop,
        )
    }

    // The create sheet, with shortcuts to the writer's recent works; dismissing it is a state change.
    if (showCreateSheet) {
        // Each shortcut closes the sheet before it calls its navigation callback, so the sheet is
        // already gone when the next screen appears.
        val worksShortcuts = WorksShortcuts(
            recent = rememberRecentWorks(works),
            onContinue = { work ->
                showCreateSheet = false
                onContinueWork(work)
            },
            onWorks = {
                showCreateSheet = false
                onOpenWorks()
            },
        )
        // As with the shortcuts, every create action clears showCreateSheet first, and only then
        // hands off to the caller.
        CreateSheet(
            onPost = {
                showCreateSheet = false
                onCreatePost()
            },
            onTest = { type ->
                showCreateSheet = false
                onCreateTest(type)
            },
            shortcuts = worksShortcuts,
            onDismiss = { showCreateSheet = false },
        )
    }
}

/**
 * A query chosen from the tabs or the period sheet. A signed-out reader choosing Following is held
 * on it, which loads nothing; any other choice loads the chosen query.
 */
internal fun onFeedQueryChange(feed: FeedRepository, signedIn: Boolean, query: FeedQuery) {
    if (!signedIn && query == FeedQuery.Following) feed.hold(query) else feed.select(query)
}

/**
 * A post tapped in the feed: the click is logged before the post opens, with the source its tab
 * implies (see [articleSourceOf]).
 */
internal fun onPostClick(
    reader: ReaderEnvironment,
    onOpenPost: (PostCard, ArticleOpenSource) -> Unit,
    state: FeedState,
    post: PostCard,
) {
    reader.engagement.postClick(post.id)
    onOpenPost(post, articleSourceOf(state.query))
}

/**
 * Maps an entry that came into view to the matching impression call. Hero and Post entries both
 * report the HOME_FEED surface, whatever the current query. Test entries report their slot
 * reference, the same one used for test clicks.
 */
fun EngagementTracker.onShown(entry: FeedEntry) {
    when (entry) {
        is FeedEntry.Hero -> postImpression(entry.post.id, PostEngagementEventSurface.HOME_FEED)
        is FeedEntry.Post -> postImpression(entry.post.id, PostEngagementEventSurface.HOME_FEED)
        is FeedEntry.Test -> testImpression(entry.slot.ref())
    }
}

/**
 * Builds the reference from the test id, the slot's surface and its position. Impressions and
 * clicks therefore identify the same slot the same way.
 */
fun FeedTestSlot.ref(): TestSlotRef = TestSlotRef(test.id, surface, position)

/**
 * Decides what the pane shows before any entries exist. Only a failure at the First stage counts
 * here; Refresh failures become a banner and More failures appear in the footer.
 */
fun firstScreenOf(state: FeedState): FeedFirstScreen {
    // Only a failure of the first page decides the first screen.
    val failure = state.failure?.takeIf { it.stage == FeedLoadStage.First }
    // The order of checks matters: entries win over everything. For example, a First-stage failure
    // with 3 entries still gives Entries. With 0 entries and endReached true but no first failure,
    // the result is Empty. With 0 entries, no failure and endReached false, it stays Loading.
    return when {
        state.entries.isNotEmpty() -> FeedFirstScreen.Entries
        failure != null -> FeedFirstScreen.Failed(failure.failure)
        state.endReached -> FeedFirstScreen.Empty
        else -> FeedFirstScreen.Loading
    }
}

/**
 * True once the screen has something final to draw. A signed-out reader held on Following counts
 * as settled at once because no load will run. Otherwise it is settled as soon as firstScreenOf
 * leaves Loading. FeedScreen passes this to ReportDrawnWhen.
 */
fun feedSettled(state: FeedState, signedIn: Boolean): Boolean =
    (!signedIn && state.query == FeedQuery.Following) ||
        firstScreenOf(state) != FeedFirstScreen.Loading

// Lays out the feed content: the top bar, the query tabs, the chip row, the feed or
// following pane, and the period sheet shown over them.

@Composable
fun FeedContent(
    state: FeedState,
    categories: List<Category>,
    listState: LazyListState,
    latestComments: LatestCommentsLoad,
    signedIn: Boolean,
    onSelectQuery: (FeedQuery) -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onOpenPost: (PostCard) -> Unit,
    onOpenTest: (FeedTestSlot) -> Unit,
    testRows: TestRows,
    onShown: (FeedEntry) -> Unit,
    onOpenSearch: () -> Unit,
    onOpenCategory: (String) -> Unit,
    onOpenComment: (String) -> Unit,
    onRetryLatestComments: () -> Unit,
    onSignIn: () -> Unit,
) {
    // The current popular period. The Popular tab and the period sheet both reuse it, so switching
    // tabs away and back keeps the chosen period.
    val period = state.popularPeriod
    // Saved across recreation, so an open period sheet reopens after a configuration change.
    var sheetOpen by rememberSaveable { mutableStateOf(false) }
    // Picking a period always selects Popular with that period and closes the sheet. The lambda is
    // remembered per onSelectQuery so the sheet gets a stable callback.
    val selectQuery =
        remember(onSelectQuery) {
            { selectedPeriod: FeedPeriod ->
                onSelectQuery(FeedQuery.Popular(selectedPeriod))
                sheetOpen = false
            }
        }
    Column(modifier = Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        FeedTopBar(onOpenSearch = onOpenSearch)

        val tabs =
            listOf(
                stringResource(R.string.feed_tab_popular),
                stringResource(R.string.feed_tab_new),
                stringResource(R.string.feed_tab_following),
            )
        // Popular, and any query other than New or Following, maps to tab 0.
        val tabIndex =
            when (state.query) {
                FeedQuery.New -> 1
                FeedQuery.Following -> 2
                else -> 0
            }
        // Keyed on period so that tapping tab 0 reselects Popular with the period currently in
        // state, not a stale one.
        val selectTab =
            remember(onSelectQuery, period) {
                { index: Int ->
                    when (index) {
                        1 -> onSelectQuery(FeedQuery.New)
                        2 -> onSelectQuery(FeedQuery.Following)
                        else -> onSelectQuery(FeedQuery.Popular(period))
                    }
                    Unit
                }
            }
        RespawnTabRow(tabs = tabs, selectedIndex = tabIndex, onSelect = selectTab)

        // Following gets its own pane, which handles the signed-out case and has no chip row or
        // inset.
        if (state.query == FeedQuery.Following) {
            FollowingPane(
                state = state,
                listState = listState,
                signedIn = signedIn,
                onRefresh = onRefresh,
                onLoadMore = onLoadMore,
                onRetry = onRetry,
                onOpenPost = onOpenPost,
                onOpenTest = onOpenTest,
                testRows = testRows,
                onShown = onShown,
                onOpenSearch = onOpenSearch,
                onSignIn = onSignIn,
                modifier = Modifier.weight(1f),
            )
        } else {
            FeedPane(
                state = state,
                listState = listState,
                chips =
                    if (state.query is FeedQuery.Popular || categories.isNotEmpty()) {
                        {
                            FeedChipRow(
                                period =
                                    (state.query as? FeedQuery.Popular)?.period,
                                choosingPeriod = sheetOpen,
                                onChoosePeriod = remember { { sheetOpen = true } },
                                categories = categories,
                                onOpenCategory = onOpenCategory,
                            )
                        }
                    } else {
                        // With no chips and no header, FeedPane draws its list or states with
                        // nothing on top.
                        null
                    },
                emptyMessage =
                    stringResource(
                        if (state.query is FeedQuery.Popular) R.string.feed_empty_popular_body
                        else R.string.feed_empty_new_body,
                    ),
                onRefresh = onRefresh,
                onLoadMore = onLoadMore,
                onRetry = onRetry,
                onOpenPost = onOpenPost,
                onOpenTest = onOpenTest,
                testRows = testRows,
                onShown = onShown,
                modifier = Modifier.weight(1f),
                inset =
                    if (latestComments.hasLatestCommentsBlock()) {
                        {
                            // The inset is built only when the latest-comments load says it has a
                            // block to show. Otherwise inset is null and FeedList places every
                            // entry before the footer.
                            LatestCommentsBlock(
                                load = latestComments,
                                onOpenComment = onOpenComment,
                                onRetry = onRetryLatestComments,
                            )
                        }
                    } else {
                        null
                    },
            )
        }
    }

    // The sheet is drawn outside the Column so it overlays the whole content. Both dismiss and
    // select close it by clearing sheetOpen.
    if (sheetOpen) {
        PeriodSheet(selected = period, onDismiss = { sheetOpen = false }, onSelect = selectQuery)
    }
}

/**
 * One feed as a pane: the skeleton while the first page loads, the failure with a retry when it
 * failed, the empty state ([emptyBody], or the default one saying [emptyMessage]) when the feed
 * has ended with nothing, and otherwise the list with [header] (or [chips]) on top and [inset]
 * after the sixth post. Pulling down refreshes; a failed refresh shows a banner over the list.
 * [withHero] adds the hero block to the skeleton.
 */
@Composable
fun FeedPane(
    state: FeedState,
    listState: LazyListState,
    header: (@Composable () -> Unit)? = null,
    emptyMessage: String,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onOpenPost: (PostCard) -> Unit,
    onOpenTest: (FeedTestSlot) -> Unit,
    testRows: TestRows,
    onShown: (FeedEntry) -> Unit,
    modifier: Modifier = Modifier,
    withHero: Boolean = true,
    chips: (@Composable () -> Unit)? = null,
    inset: (@Composable () -> Unit)? = null,
    emptyBody: (@Composable () -> Unit)? = null,
) {
    // The chip row stands where a header would, so both scroll with the list.
    val top: (@Composable () -> Unit)? =
        if (header != null && chips != null) {
            { header(); chips() }
        } else {
            // With only one of header or chips supplied, that one is used; with neither, top stays
            // null.
            header ?: chips
        }
    Column(modifier = modifier.fillMaxWidth()) {
        // A Refresh-stage failure leaves the existing list in place and adds this banner above it.
        // The banner's retry calls onRefresh, not onRetry, so it repeats the refresh.
        state.failure?.takeIf { it.stage == FeedLoadStage.Refresh }?.let { refresh ->
            RefreshFailedBanner(failure = refresh.failure, onRetry = onRefresh)
        }
        val refreshState = rememberPullToRefreshState()
        // Only the Refresh stage drives the indicator; first-page and later loads show the
        // skeleton or the footer instead.
        val refreshing = state.loading == FeedLoadStage.Refresh
        // The box takes the remaining height under the banner. Its indicator reads the same
        // refreshing flag as the box, so both appear and disappear together.
        PullToRefreshBox(
            isRefreshing = refreshing,
            onRefresh = onRefresh,
            modifier = Modifier.weight(1f),
            state = refreshState,
            indicator = {
                PullToRefreshDefaults.Indicator(
                    state = refreshState,
                    isRefreshing = refreshing,
                    modifier = Modifier.align(Alignment.TopCenter),
                    containerColor = RespawnTheme.colors.card,
                    color = RespawnTheme.colors.primary,
                )
            },
        ) {
            // Every first screen gets top. The chips or header therefore stay visible while the
            // first page loads, fails or comes back empty.
            when (val first = firstScreenOf(state)) {
                FeedFirstScreen.Loading -> FeedSkeleton(top, withHero)
                is FeedFirstScreen.Failed -> FirstPageFailed(first.failure, top, onRetry)
                FeedFirstScreen.Empty -> EmptyFeed(emptyMessage, top, emptyBody)
                FeedFirstScreen.Entries -> FeedList(
                    state = state,
                    listState = listState,
                    header = top,
                    inset = inset,
                    onLoadMore = onLoadMore,
                    onRetry = onRetry,
                    onOpenPost = onOpenPost,
                    onOpenTest = onOpenTest,
                    testRows = testRows,
                    onShown = onShown,
                )
            }
        }
    }
}

/**
 * Renders the loaded entries as one lazy list: an optional header, the entries before the inset,
 * the inset, the rest of the entries and a footer. It also drives paging and impression reporting
 * for that list.
 */
@Composable
private fun FeedList(
    state: FeedState,
    listState: LazyListState,
    header: (@Composable () -> Unit)?,
    inset: (@Composable () -> Unit)?,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onOpenPost: (PostCard) -> Unit,
    onOpenTest: (FeedTestSlot) -> Unit,
    testRows: TestRows,
    onShown: (FeedEntry) -> Unit,
) {
    // Near the end once the last visible item is within six items of the list's end.
    val nearBottom by remember(listState) {
        // Derived so that only a change of the boolean itself recomposes readers, not every layout
        // pass. An empty layout with no visible items counts as not near the bottom.
        derivedStateOf {
            val info = listState.layoutInfo
            // Worked case: with 20 items in total (header, entries, inset and footer all count), a
            // last visible index of 14 gives 14 >= 14, which is true.
            info.visibleItemsInfo.lastOrNull()?.index?.let { it >= info.totalItemsCount - 6 }
                ?: false
        }
    }
    // revision is in the keys so that after a page arrives while the list is still near the
    // bottom, the effect runs again and requests the next page. Pages keep chaining until the
    // reader is no longer near the end or canLoadMore turns false.
    LaunchedEffect(nearBottom, state.revision, state.canLoadMore) {
        if (nearBottom && state.canLoadMore) onLoadMore()
    }
    // Entry key → entry, so the shown-tracker can resolve a key to its entry directly.
    val entriesByKey = remember(state.entries) { state.entries.associateBy { it.key } }
    // Keys that are not found among the entries are dropped, so only real feed entries reach
    // onShown.
    val onShownTracked: (Any) -> Unit = remember(entriesByKey, onShown) {
        { key: Any ->
            entriesByKey[key]?.let { onShown(it) }
        }
    }
    // Index of the first Post in the whole entry list, or -1 when there is none. entryItems
    // compares it against offset plus the local index, so the match works on either side of the
    // inset. For example, with entries [Hero, Post, Post] the value is 1.
    val firstUpcomingIndex = remember(state.entries) {
        state.entries.indexOfFirst { it is FeedEntry.Post }
    }
    // Without an inset, all entries go before the footer.
    val insetAt = if (inset != null) {
        // Recomputed only when the entries change. The inset then moves as posts are added, until
        // six posts exist.
        remember(state.entries) { insetIndex(state.entries) }
    } else {
        // Using the full size puts every entry in the first sublist and leaves the second sublist
        // empty.
        state.entries.size
    }
    // Reports shown items of this list state through onShownTracked, which turns keys back into
    // entries.
    ReportShownItems(listState, onShownTracked)
    WithVideoHost { videoModifier ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .then(videoModifier)
                .testTag("feed"),
            state = listState,
            contentPadding = PaddingValues(
                start = RespawnSpacing.gutter,
                top = 0.dp,
                end = RespawnSpacing.gutter,
                bottom = RespawnSpacing.s6,
            ),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        ) {
            // The header is a list item, so it scrolls away together with the feed.
            if (header != null) {
                item(key = "header", contentType = "header") { header() }
            }
            // The first half runs from 0 up to but not including insetAt, with offset 0.
            entryItems(
                state.entries.subList(0, insetAt),
                0,
                header != null,
                firstUpcomingIndex,
                onOpenPost,
                onOpenTest,
                testRows,
            )
            // The inset row sits between the two entry halves. It has its own fixed key, so it
            // keeps its place when pages are appended.
            if (inset != null) {
                item(key = "inset", contentType = "inset") { inset() }
            }
            // The second half starts at insetAt, and its offset is insetAt so that global indices
            // stay correct for the first-post check.
            entryItems(
                state.entries.subList(insetAt, state.entries.size),
                insetAt,
                header != null,
                firstUpcomingIndex,
                onOpenPost,
                onOpenTest,
                testRows,
            )
            // The footer is always present; FeedFooter decides whether it shows a spinner, a retry
            // prompt or nothing.
            item(key = "footer", contentType = "footer") {
                FeedFooter(state, onRetry)
            }
        }
    }
}

/**
 * Index just after the sixth post in [entries], where the inset goes; the size of [entries]
 * if there are fewer than six posts.
 */
fun insetIndex(entries: List<FeedEntry>): Int {
    // Counts only Post entries; heroes and tests are skipped. Example: [Hero, Post, Test, Post,
    // Post, Post, Post, Post] reaches the sixth post at index 7 and returns 8. Three posts in ten
    // entries return 10.
    var posts = 0
    entries.forEachIndexed { index, entry ->
        if (entry is FeedEntry.Post && ++posts == INSET_AFTER_POSTS) return index + 1
    }
    return entries.size
}

// Adds feed entries to a lazy list as hero, post, row and test cards; only the entry at
// firstPostIndex (counted from offset) is shown as a full post card.
private fun LazyListScope.entryItems(
    items: List<FeedEntry>,
    offset: Int,
    withHeader: Boolean,
    firstPostIndex: Int,
    onOpenPost: (media.respawn.shared.api.models.PostCard) -> Unit,
    onOpenTest: (FeedTestSlot) -> Unit,
    testRows: TestRows,
) {
    // Items are keyed by entry key so that scroll position and item state follow the entry.
    // contentType is the entry class, so compositions are reused only between entries of the same
    // kind.
    itemsIndexed(
        items = items,
        key = { _, it -> it.key },
        contentType = { _, it -> it::class },
    ) { index, entry ->
        when (entry) {
            is FeedEntry.Hero -> PostHeroCard(
                post = postCardUi(entry.post, true),
                onClick = { onOpenPost(entry.post) },
                cover = cardCover(entry.post.cover, CARD_SLOT_WIDTH),
                modifier = Modifier.padding(top = if (withHeader) 0.dp else RespawnSpacing.s3),
            )
            is FeedEntry.Post -> {
                // offset turns the local index into an index into the full list. Example: in the
                // second half with insetAt 8, local index 0 is global index 8.
                val isFirstPost = offset + index == firstPostIndex
                val ui = postCardUi(entry.post)
                // The first post is drawn as a full card and needs the full slot width; every
                // other post is a row with the narrower row cover.
                val cover = cardCover(entry.post.cover, if (isFirstPost) CARD_SLOT_WIDTH else RowCoverWidth)
                if (isFirstPost) {
                    PostCard(
                        post = ui,
                        onClick = { onOpenPost(entry.post) },
                        cover = cover,
                    )
                } else {
                    PostRowCard(
                        post = ui,
                        onClick = { onOpenPost(entry.post) },
                        cover = cover,
                    )
                }
            }
            is FeedEntry.Test -> TestSlotCard(
                test = entry.slot.test,
                row = testRows.row(entry.slot.test.id, entry.slot.test.title, entry.slot.test.stats),
                onClick = { onOpenTest(entry.slot) },
            )
        }
    }
}

/**
 * Shows a spinner while the next page is loading, or a retry prompt when loading it failed.
 */
@Composable
private fun FeedFooter(
    state: FeedState,
    onRetry: () -> Unit,
) {
    // Only a failure at the More stage matters here; other stages are shown elsewhere in the pane.
    val moreFailure = state.failure?.takeIf { it.stage == FeedLoadStage.More }?.failure
    when {
        // An ongoing More load takes precedence over an older More failure. When neither applies,
        // the when has no branch and the footer draws nothing.
        state.loading == FeedLoadStage.More ->
            Box(
                modifier = Modifier.fillMaxWidth().padding(vertical = RespawnSpacing.s4),
                contentAlignment = Alignment.Center,
            ) {
                val loadingMore = stringResource(R.string.feed_loading_more)
                CircularProgressIndicator(
                    color = RespawnTheme.colors.primary,
                    strokeWidth = 3.dp,
                    modifier =
                        Modifier.size(28.dp).semantics {
                            // The spinner gets a spoken description because it has no visible
                            // text.
                            contentDescription = loadingMore
                        },
                )
            }
        // The retry calls onRetry, the same action the first-page failure uses.
        moreFailure != null ->
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = RespawnSpacing.s3),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // A NetworkFailure tells the reader they are offline; any other failure gets the
                // generic message.
                Text(
                    text =
                        stringResource(
                            if (moreFailure is ApiResult.NetworkFailure) {
                                R.string.feed_more_offline
                            } else {
                                R.string.feed_more_failed
                            },
                        ),
                    style = MaterialTheme.typography.bodySmall,
                    color = RespawnTheme.colors.textMuted,
                )
                RespawnButton(
                    text = stringResource(R.string.action_retry),
                    onClick = onRetry,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                    leadingIcon = RespawnIcons.refresh,
                )
            }
    }
}

/**
 * The period selector plus the scrollable categories row, in one horizontal strip.
 */
@Composable
private fun FeedChipRow(
    period: FeedPeriod?,
    choosingPeriod: Boolean,
    onChoosePeriod: () -> Unit,
    categories: List<Category>,
    onOpenCategory: (String) -> Unit,
) {
    // The whole strip scrolls horizontally, so a long category list never wraps.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(top = RespawnSpacing.s3),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null period means the query is not Popular, so only category chips are shown.
        if (period != null) {
            RespawnDropdownChip(
                label = periodLabel(period),
                onClick = onChoosePeriod,
                selected = choosingPeriod,
            )
            // The divider is drawn only when there is both a period chip and at least one
            // category.
            if (categories.isNotEmpty()) {
                // A thin rule between the period chip and the category chips.
                Box(
                    Modifier
                        .size(width = 1.dp, height = 20.dp)
                        .background(RespawnTheme.colors.dividerStrong),
                )
            }
        }
        // The callback gets the category slug, which the category route takes.
        categories.forEach { child ->
            TaxonomyChip(
                label = child.name,
                onClick = { onOpenCategory(child.slug) },
            )
        }
    }
}

/**
 * The when is exhaustive over the four periods, so adding a FeedPeriod value will not compile
 * until it has a label here.
 */
@Composable
private fun periodLabel(period: FeedPeriod): String = stringResource(
    when (period) {
        FeedPeriod.TODAY -> R.string.feed_period_today
        FeedPeriod.WEEK -> R.string.feed_period_week
        FeedPeriod.MONTH -> R.string.feed_period_month
        FeedPeriod.ALL -> R.string.feed_period_all
    },
)

/**
 * Bottom sheet with a radio group for choosing the feed period.
 */
@Composable
fun PeriodSheet(
    selected: FeedPeriod,
    onSelect: (FeedPeriod) -> Unit,
    onDismiss: () -> Unit,
) {
    // Title row, explanatory text and radio group, all inside one modal sheet. Dismissing the
    // sheet by close button or gesture calls onDismiss.
    val colors = RespawnTheme.colors
    RespawnModalBottomSheet(onDismissRequest = onDismiss) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = RespawnSpacing.gutter, end = RespawnSpacing.s1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The sheet title reuses the Popular tab name, since periods apply only to that tab.
            Text(
                stringResource(R.string.feed_tab_popular),
                modifier = Modifier.weight(1f).semantics { heading() },
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            RespawnIconButton(
                icon = RespawnIcons.close,
                contentDescription = stringResource(R.string.action_close),
                onClick = onDismiss,
            )
        }
        Text(
            stringResource(R.string.feed_period_sheet_body),
            modifier = Modifier
                .padding(horizontal = RespawnSpacing.gutter)
                .padding(bottom = RespawnSpacing.s2),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        // selectableGroup lets accessibility services treat the rows as one single-choice group.
        // The bottom safe-drawing inset keeps the last row clear of the navigation bar.
        Column(
            modifier = Modifier
                .padding(horizontal = RespawnSpacing.gutter)
                .padding(bottom = RespawnSpacing.s2)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                .selectableGroup(),
        ) {
            // Lists every FeedPeriod in declaration order. The row equal to selected is checked,
            // and a tap reports that period without closing the sheet here.
            FeedPeriod.entries.forEach { period ->
                RadioRow(
                    label = periodLabel(period),
                    selected = period == selected,
                    onClick = { onSelect(period) },
                )
            }
        }
    }
}

/** Banner shown when refreshing the feed fails, with a retry action. */
@Composable
private fun RefreshFailedBanner(
    failure: ApiResult.Failure,
    onRetry: () -> Unit,
) {
    // A NetworkFailure asks the reader to check the connection; every other failure gets the
    // server-error body.
    RespawnBanner(
        title = stringResource(R.string.feed_refresh_failed),
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        tone = StateTone.Danger,
        icon = RespawnIcons.alert,
        text = stringResource(
            if (failure is ApiResult.NetworkFailure) R.string.error_check_connection
            else R.string.error_server_body,
        ),
        actions = listOf(
            StateAction(
                label = stringResource(R.string.action_retry),
                icon = RespawnIcons.refresh,
                variant = ButtonVariant.Text,
                onClick = onRetry,
            ),
        ),
    )
}

/**
 * Placeholder shown while the first page loads: the optional top content, then an optional hero
 * block, one post card skeleton and two row skeletons.
 */
@Composable
private fun FeedSkeleton(header: (@Composable () -> Unit)?, withHero: Boolean) {
    // clipToBounds cuts off any skeleton content that runs past the pane instead of letting it
    // draw over other UI.
    Column(
        Modifier.fillMaxSize().clipToBounds()
            .padding(horizontal = RespawnSpacing.gutter),
        verticalArrangement = Arrangement.Top,
    ) {
        header?.invoke()
        // unbounded wrapContentHeight lets the skeleton measure taller than the space available,
        // so the blocks keep their sizes and are clipped rather than squeezed.
        SkeletonContainer(
            stringResource(R.string.loading_feed),
            Modifier.padding(top = RespawnSpacing.s3)
                .wrapContentHeight(Alignment.Top, unbounded = true),
        ) {
            // FollowingPane passes false, so its skeleton has no hero block.
            if (withHero) {
                SkeletonBlock(
                    Modifier
                        .fillMaxWidth()
                        .height(300.dp),
                    MaterialTheme.shapes.large,
                )
            }
            PostCardSkeleton()
            PostRowSkeleton()
            PostRowSkeleton()
        }
    }
}

/** Load failed with nothing to show: icon, title, body, status code and retry.
 *  NetworkFailure asks to check the connection; Error and ProtocolViolation report
 *  a server problem together with their status code. */
@Composable
private fun FirstPageFailed(
    failure: ApiResult.Failure,
    header: (@Composable () -> Unit)?,
    onRetry: () -> Unit,
) {
    // All three failure kinds share this retry action.
    val retry = StateAction(
        label = stringResource(R.string.action_retry),
        onClick = onRetry,
        variant = ButtonVariant.Primary,
        icon = RespawnIcons.refresh,
    )
    // The column scrolls so that the pull-to-refresh box around it still gets nested scroll events
    // when the content is short.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        header?.invoke()
        // The three branches cover the failure kinds this code handles. Error takes its status
        // from failure.error, while ProtocolViolation carries status directly.
        when (failure) {
            is ApiResult.NetworkFailure -> EmptyState(
                icon = RespawnIcons.wifiOff,
                title = stringResource(R.string.error_feed_title),
                body = stringResource(R.string.error_check_connection),
                tone = StateTone.Muted,
                primaryAction = retry,
                announce = true,
            )

            is ApiResult.Error -> EmptyState(
                icon = RespawnIcons.alert,
                title = stringResource(R.string.error_feed_title),
                body = stringResource(R.string.error_server_body),
                tone = StateTone.Danger,
                primaryAction = retry,
                code = stringResource(R.string.error_code, failure.error.status),
                announce = true,
            )

            is ApiResult.ProtocolViolation -> EmptyState(
                icon = RespawnIcons.alert,
                title = stringResource(R.string.error_feed_title),
                body = stringResource(R.string.error_server_body),
                tone = StateTone.Danger,
                primaryAction = retry,
                code = stringResource(R.string.error_code_protocol, failure.status),
                announce = true,
            )
        }
    }
}

// Scrollable empty-feed placeholder: an optional header, then either the custom
// content or the default "empty feed" state with the given body text.
@Composable
private fun EmptyFeed(
    body: String,
    header: (@Composable () -> Unit)?,
    content: (@Composable () -> Unit)?,
) {
    // Scrollable for the same reason as the failure screen: it keeps pull-to-refresh working on a
    // short, empty pane.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        header?.invoke()
        // Custom content replaces the default state entirely, so body is shown only when no
        // content is given.
        if (content != null) {
            content()
        } else {
            EmptyState(
                icon = RespawnIcons.news, title = stringResource(R.string.feed_empty_title),
                body = body,
            )
        }
    }
}

/**
 * Following tab pane: a sign-in prompt for guests, or the regular FeedPane with no hero skeleton
 * and a follow-suggestion empty state for signed-in readers.
 */
@Composable
private fun FollowingPane(
    state: FeedState, listState: LazyListState, signedIn: Boolean,
    onRefresh: () -> Unit, onLoadMore: () -> Unit, onRetry: () -> Unit,
    onOpenPost: (PostCard) -> Unit, onOpenTest: (FeedTestSlot) -> Unit, testRows: TestRows,
    onShown: (FeedEntry) -> Unit, onOpenSearch: () -> Unit, onSignIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Signed out: there is no personal feed to show, so point the user at sign-in.
    if (!signedIn) {
        Column(
            modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = RespawnSpacing.gutter),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            EmptyState(
                icon = RespawnIcons.users,
                title = stringResource(R.string.feed_following_guest_title),
                modifier = Modifier.testTag("following-guest"),
                body = stringResource(R.string.feed_following_guest_body),
                primaryAction = StateAction(stringResource(R.string.action_sign_in), onSignIn, ButtonVariant.Primary),
            )
        }
        // The early return keeps guests from reaching FeedPane. No list, refresh or paging is
        // composed for them, which matches the hold that FeedScreen and onFeedQueryChange put on
        // Following.
        return
    }
    // Signed in: the regular feed pane, with a "find people" empty state when
    // nothing is followed yet.
    FeedPane(
        state, listState, null,
        stringResource(R.string.feed_following_empty_body),
        onRefresh, onLoadMore, onRetry,
        onOpenPost, onOpenTest, testRows,
        onShown, modifier, false,
        emptyBody = {
            EmptyState(
                icon = RespawnIcons.users,
                title = stringResource(R.string.feed_following_empty_title),
                modifier = Modifier.testTag("following-empty"),
                body = stringResource(R.string.feed_following_empty_body),
                primaryAction = StateAction(
                    stringResource(R.string.feed_following_find), onOpenSearch, icon = SearchIcons.Search,
                ),
            )
        },
    )
}

// Top bar of the feed screen: the app logo and title, plus a search button.
@Composable
private fun FeedTopBar(onOpenSearch: () -> Unit) {
    // Bar row: the safe-drawing insets on top and sides keep it under the status bar and cutouts,
    // and heightIn gives it at least 56dp.
    val c = RespawnTheme.colors
    val title = stringResource(R.string.tab_feed)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(c.background)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal))
            .heightIn(min = 56.dp)
            .padding(start = RespawnSpacing.gutter, end = RespawnSpacing.s1),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // clearAndSetSemantics replaces the children's semantics. The logo and app name are
        // therefore not read separately, and the row is announced as one heading with the feed tab
        // name.
        Row(
            modifier = Modifier
                .weight(1f)
                // Read as a single heading carrying the feed tab name
                .clearAndSetSemantics {
                    heading()
                    text = AnnotatedString(title)
                },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            // The logo has no content description because the parent row's semantics already name
            // the bar.
            Icon(
                imageVector = RespawnIcons.logo,
                contentDescription = null,
                modifier = Modifier.size(width = 20.dp, height = 23.dp),
                tint = c.primary,
            )
            Text(
                text = stringResource(R.string.app_name),
                color = c.textPrimary,
                fontSize = 19.sp,
                fontWeight = FontWeight.W800,
                letterSpacing = (-0.01).em,
            )
        }
        // Search sits outside the heading row, so it keeps its own label and click action for
        // accessibility.
        RespawnIconButton(
            icon = SearchIcons.Search,
            contentDescription = stringResource(R.string.search_open),
            onClick = onOpenSearch,
        )
    }
}
