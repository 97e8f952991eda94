/*
 * Builds the article reading screen, from loading the article through drawing its header, body,
 * poll, tags, games, source, rating and afterword. ArticleScreen gets a per-screen model from the
 * reader environment and starts its loads in LaunchedEffects keyed on the model's request
 * counters. It collects bookmark, offline-copy, participation and report state as Compose State
 * and turns them into plain values and callbacks. ArticleContent and the private composables below
 * it only draw what they are given and call back up. The scroll state is shared between the top
 * bar, which shows the title after scrolling, and the list that reports shown afterword rows for
 * impressions.
 */
package media.respawn.app.ui.article

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.layoutBounds
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.rememberAsyncImagePainter
import java.util.UUID
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.ArticleImage
import media.respawn.app.ui.article.blocks.BlockEnvironment
import media.respawn.app.ui.article.blocks.LinkTarget
import media.respawn.app.ui.article.blocks.LocalBlockEnvironment
import media.respawn.app.ui.article.blocks.articleBlocks
import media.respawn.app.ui.article.blocks.imageUrlFor
import media.respawn.app.ui.article.blocks.windowWidthPx
import media.respawn.app.ui.components.AdMark
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnIconToggleButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.RespawnTag
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TagStyle
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.components.shimmerStaggered
import media.respawn.app.ui.feed.ReportShownItems
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.offline.BookmarkFailureToast
import media.respawn.app.ui.offline.BookmarkUndoTexts
import media.respawn.app.ui.offline.changeBookmark
import media.respawn.app.ui.offline.OfflineStatusLabel
import media.respawn.app.ui.offline.formatCopyDate
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.reports.ReportFlow
import media.respawn.app.ui.reports.ReportHost
import media.respawn.app.ui.reports.ReportMenuItem
import media.respawn.app.ui.reports.articleReportSubject
import media.respawn.app.ui.reports.offersReport
import media.respawn.app.ui.reports.rememberReportFlow
import media.respawn.app.ui.taxonomy.TaxonomyChip
import media.respawn.app.ui.taxonomy.TaxonomyChipFlow
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.LocalOfflineCopy
import media.respawn.app.ui.video.LocalVideoHost
import media.respawn.app.ui.video.VideoHost
import media.respawn.app.ui.video.VideoPlace
import media.respawn.app.ui.video.rememberVideoHost
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.ArticleAdvertising
import media.respawn.shared.api.models.ArticleTag
import media.respawn.shared.api.models.FeedTestCard
import media.respawn.shared.api.models.NextPost
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.PostEngagementEventSurface
import media.respawn.shared.api.models.TestSlotPlacement
import media.respawn.shared.article.ArticleTrail
import media.respawn.shared.article.ArticleUnavailable
import media.respawn.shared.article.SiteDestination
import media.respawn.shared.article.articleUnavailable
import media.respawn.shared.bookmarks.BookmarkShelf
import media.respawn.shared.feed.EngagementTracker
import media.respawn.shared.feed.TestSlotRef
import media.respawn.shared.net.ApiResult
import media.respawn.shared.offline.OfflineSource
import media.respawn.shared.offline.OfflineStatus
import media.respawn.shared.offline.ReadableArticle
import media.respawn.shared.offline.SavedArticle
import media.respawn.shared.offline.withSavedPictures
import media.respawn.shared.participation.Participation
import media.respawn.shared.participation.PollVotes
import media.respawn.shared.participation.PostVotes

/** Test tag of the article list. */
const val ARTICLE_LIST_TAG = "article"

/** Test tag of the article's tags row. */
const val ARTICLE_TAGS_TAG = "article-tags"

/** Test tag of the article's comments bar. */
const val ARTICLE_COMMENTS_TAG = "article-comments"

/** Test tag of the article's menu. */
const val ARTICLE_MENU_TAG = "article-menu"

/**
 * Width-to-height ratio of the header cover, so a 360 dp wide cover is laid out about 202.5 dp
 * tall.
 */
private const val COVER_ASPECT = 1.7777778f

/**
 * How many tags the header shows after the category chip; the full list appears in the tags row
 * lower down.
 */
private const val HEADER_TAGS = 2

/**
 * The article reading screen: loads the article, its participation part and afterword, and wires
 * bookmarks, offline copies and reports into [ArticleContent].
 */
@Composable
fun ArticleScreen(
    ref: String,
    trail: ArticleTrail?,
    reader: ReaderEnvironment,
    environment: (Article) -> BlockEnvironment,
    onBack: () -> Unit,
    onShare: (Article) -> Unit,
    onOpenOnSite: (Article) -> Unit,
    onEdit: (Article) -> Unit,
    onOpenFeed: () -> Unit,
    onOpenAuthor: (String) -> Unit,
    onOpenCategory: (String) -> Unit,
    onOpenTag: (String) -> Unit,
    onOpenComments: (Article) -> Unit,
    onOpenNext: (ArticleTrail) -> Unit,
    onOpenTest: (FeedTestCard) -> Unit,
    testRows: TestRows,
    onSignIn: () -> Unit,
) {
    // A random key saved in instance state, so a recreated screen asks the reader for the same
    // model rather than a fresh one.
    val sessionKey = rememberSaveable { UUID.randomUUID().toString() }
    // The model holds the load states and request counters that the effects below key on, so it
    // must stay the same object across recompositions.
    val model = remember(reader, sessionKey) { reader.screens.obtain(sessionKey) }
    val eval = reader.participation
    // Re-runs when the screen asks for a fresh load (retry) or the ref changes.
    val request = model.articleRequest
    // Keying on request means a retry bumps the counter and restarts this effect, which cancels
    // any load still running for the old key.
    LaunchedEffect(model, ref, request) {
        // The first lambda reads the session marker at call time rather than at composition, so
        // the load is ticketed with the value current when it starts.
        model.loadArticle({ eval.validSince.value }, { reader.loadArticle(ref) })
    }
    // load is the model's state; offline is set for any Loaded state, not only offline copies, and
    // loaded and article follow from it or stay null.
    val load = model.article
    val offline = load as? ArticleLoad.Loaded
    val loaded = offline?.readable
    val article = loaded?.article
    // Collected here so the reload check below reruns when the session marker moves.
    val authed = eval.validSince.collectAsState()
    if (loaded != null) {
        // Feeds the loaded article, its ticket and whether it came from an offline copy into
        // participation, once per distinct article or ticket.
        LaunchedEffect(eval, loaded, model.articleTicket) {
            eval.learn(loaded.article, model.articleTicket, loaded is ReadableArticle.Offline)
        }
        // partRequest is a key, so a part retry also reruns this staleness check.
        LaunchedEffect(model, authed.value, model.partRequest) {
            // The session changed after this load was ticketed: load the article again.
            if (model.articleTicket < authed.value) model.reloadArticle({ eval.validSince.value }, { reader.loadArticle(ref) })
        }
    }
    // Votes and sign-in state for the article, or empty values while none is loaded.
    val part = articlePart(eval, article, model.partFailure)
    val library = reader.offline.library
    val bookmarkStore = reader.offline.bookmarks
    if (loaded != null) {
        // Tells the bookmark store about the loaded article with the same ticket participation
        // got.
        LaunchedEffect(bookmarkStore, loaded, model.articleTicket) { bookmarkStore.learn(loaded, model.articleTicket) }
    }
    // Remembered per article id so the bookmark flow is rebuilt only when the article changes;
    // with no article it stays false.
    val isBookmarked = remember(bookmarkStore, article?.id) {
        article?.let { bookmarkStore.bookmarked(it.id) } ?: flowOf(false)
    }.collectAsState(false)
    val signedIn = bookmarkStore.signedIn.collectAsState()
    // Shows bookmark write failures for the current article, if any.
    BookmarkFailureToast(bookmarkStore, article?.id)
    // Undo snackbar shown after a bookmark toggle.
    val bookmarkSnackbarHost = remember { SnackbarHostState() }
    // Scope for the bookmark write and its snack; it is cancelled when this screen leaves
    // composition.
    val bookmarkScope = rememberCoroutineScope()
    // Strings are resolved during composition because showSnackbar runs in a coroutine where
    // stringResource cannot be called.
    val bookmarkText = BookmarkUndoTexts(
        added = stringResource(R.string.snackbar_bookmarked),
        removed = stringResource(R.string.snackbar_unbookmarked),
        undo = stringResource(R.string.action_undo),
    )
    // Offline copy of the article and its stored pictures, read reactively from the library.
    val entry = remember(library, article?.id) { article?.let { library.entry(it.id) } ?: flowOf(null) }
        .collectAsState(initial = null)
    // Null until the library emits, which the loading slot below relies on.
    val pictures = remember(library, article?.id) { article?.let { library.pictures(it.id) } ?: flowOf(null) }
        .collectAsState(initial = null)
    // Set once per ref (kept across config changes): the view is recorded only the first time.
    val tallied = rememberSaveable(ref) { mutableStateOf(false) }
    // Holds the related-posts and next-post parts, each with its own load state.
    val afterword = model.afterword
    if (article != null) {
        // Without an incoming trail, a new trail starts at this article.
        val from = trail ?: ArticleTrail.startingAt(article.id)
        // Keyed by id only, so a relaunch after recomposition finds tallied already true and
        // records nothing.
        LaunchedEffect(article.id) {
            if (!tallied.value) {
                tallied.value = true
                reader.recordView(article.id)
            }
        }
        // Reruns for a new article or when a retry bumps afterwordRequest.
        LaunchedEffect(model, article.id, model.afterwordRequest) {
            model.loadAfterword({ reader.loadRelated(article.id) }, { reader.loadNext(article.id, from) })
        }
    }
    val engagement = reader.engagement
    // The next post only once that part has loaded; null while loading or failed.
    val next = (afterword.next as? AfterwordPart.Loaded<NextPost>)?.value
    val reports = reader.reports
    val report = rememberReportFlow(reports, onSignIn)
    // The viewer as seen by the report system, used to decide whether the article may be reported.
    val reporter = reports.reporter.collectAsState()
    // Keep showing the loading state until the stored pictures have been read.
    val slot = if (offline != null && pictures.value == null) ArticleLoad.Loading else load
    // The saved-copy entry, whose source and status drive the header label.
    val saved = entry.value
    // Maps picture keys to stored copies; empty when none are stored.
    val pictureMap = pictures.value ?: emptyMap()
    // A method reference remembered per model, so its identity stays the same across
    // recompositions.
    val refresh = remember(model) { model::retryArticle }
    val showBookmarkAction = isBookmarked.value
    // Only a true signed-in state bookmarks; false or null sends the viewer to sign in, and a tap
    // before load does nothing. The current state is read before the coroutine starts, so the
    // write, the snack text and the undo all follow the state at tap time. For example, a tap on a
    // bookmarked article unbookmarks it, shows the removed text, and undo bookmarks it again.
    val toggleBookmark = remember(onSignIn, loaded, signedIn, bookmarkScope, bookmarkStore, isBookmarked, bookmarkText) {
        {
            when {
                signedIn.value != true -> onSignIn()
                loaded != null -> {
                    val wasBookmarked = isBookmarked.value
                    bookmarkScope.launch {
                        if (wasBookmarked) bookmarkStore.unbookmark(loaded.article.id) else bookmarkStore.bookmark(loaded)
                        val result = bookmarkSnackbarHost.showSnackbar(
                            message = if (wasBookmarked) bookmarkText.removed else bookmarkText.added,
                            actionLabel = bookmarkText.undo,
                        )
                        if (result == SnackbarResult.ActionPerformed) {
                            if (wasBookmarked) bookmarkStore.bookmark(loaded) else bookmarkStore.unbookmark(loaded.article.id)
                        }
                    }
                }
            }
        }
    }
    // Null unless the viewer may edit, which hides the edit menu item.
    val openEdit = editAction(article, onEdit)
    // The article counts as reportable only when the current reporter is offered a report against
    // its author.
    val reportable = if (article != null && reporter.value.offersReport(article.author.id)) article else null
    // Null when not reportable, which hides the report menu item; otherwise it starts a report
    // flow with this article as subject.
    val openReport = reportable?.let { reported -> remember(report, reported) { { report.start(articleReportSubject(reported)) } } }
    val pollId = article?.poll?.id
    // Keyed by ids, so the lambdas are rebuilt for a new article or poll. Each does nothing while
    // its id is null.
    val actions = remember(eval, article?.id, pollId, model) {
        ArticlePartActions(
            { value -> article?.id?.let { eval.vote(it, value) } },
            { reaction -> article?.id?.let { eval.react(it, reaction) } },
            { option -> pollId?.let { eval.tapPollOption(it, option) } },
            onSignIn,
            model::retryPart,
            { article?.id?.let(eval::dismissPostFailure) },
            { pollId?.let(eval::dismissPollFailure) },
        )
    }
    // A click counts as next-post engagement only when the card is the current next post; every
    // click extends the trail with the card's id and opens it.
    val openPost = remember(engagement, article, onOpenNext, trail, next) {
        { card: PostCard ->
            if (next?.post?.id == card.id) engagement.postClick(card.id, PostEngagementEventSurface.ARTICLE_INFINITE)
            val from = trail ?: article?.let { ArticleTrail.startingAt(it.id) }
            if (from != null) onOpenNext(from.then(card.id))
        }
    }
    // Records the click against the slot's test id, surface and position, then opens the test.
    val onTest = remember(engagement, onOpenTest) {
        { slot: TestSlotPlacement ->
            engagement.testClick(slot.ref())
            onOpenTest(slot.test)
        }
    }
    val retryAfterword = remember(model) { model::retryAfterword }
    // Bundles the afterword callbacks and the test row renderers for the body.
    val afterwordRows = AfterwordActions(openPost, onTest, retryAfterword, testRows)
    // Impressions of the afterword's next post and test slot, keyed by the shown row.
    val onImpression = remember(next, engagement) {
        { key: Any ->
            when (key) {
                "afterword-next" -> next?.post?.let { engagement.postImpression(it.id, PostEngagementEventSurface.ARTICLE_INFINITE) }
                "afterword-test" -> next?.testSlot?.let { engagement.testImpression(it.ref()) }
            }
            // Ends with Unit so the lambda's result is Unit and not the value of the when.
            Unit
        }
    }
    // Arguments are positional, so their order must match ArticleContent's parameters exactly.
    ArticleContent(
        slot,
        saved,
        pictureMap,
        environment,
        onBack,
        refresh,
        showBookmarkAction,
        toggleBookmark,
        bookmarkSnackbarHost,
        onShare,
        onOpenOnSite,
        openEdit,
        openReport,
        onOpenFeed,
        onOpenAuthor,
        onOpenCategory,
        onOpenTag,
        onOpenComments,
        part,
        actions,
        afterword,
        afterwordRows,
        onImpression,
    )
    // Report results share the bookmark snackbar host, so only one snack is shown at a time.
    ReportHost(report, bookmarkSnackbarHost)
}

/**
 * The bookmark tap. A signed-out viewer is sent to sign in; a signed-in one
 * gets the bookmark written to the shelf with an undo snack.
 */
private fun bookmarkClick(
    readable: ReadableArticle?,
    requestSignIn: () -> Unit,
    scope: CoroutineScope,
    signedIn: State<Boolean>,
    shelf: BookmarkShelf,
    snackbarHostState: SnackbarHostState,
    undoTexts: BookmarkUndoTexts,
    bookmarked: State<Boolean>,
): () -> Unit = {
    val article = checkNotNull(readable) { "Only a loaded article is bookmarked" }
    if (!signedIn.value) {
        requestSignIn()
    } else {
        scope.launch {
            changeBookmark(shelf, snackbarHostState, article, bookmarked.value, undoTexts)
        }
    }
}

/** Starts a report about the given article. */
private fun reportClick(reportFlow: ReportFlow, article: Article): () -> Unit = {
    reportFlow.start(articleReportSubject(article))
}

/**
 * Opening the next post: records the expansion and extends the reading trail,
 * starting a new one at the current article when there is none yet.
 */
private fun nextPostClick(
    tracker: EngagementTracker,
    article: Article?,
    onOpen: (ArticleTrail) -> Unit,
    trail: ArticleTrail?,
    nextPost: NextPost?,
): (PostCard) -> Unit = { post: PostCard ->
    tracker.postExpansion(post.id)
    val current = checkNotNull(article) { "The next article is shown only under a loaded one" }
    val from = trail ?: ArticleTrail.startingAt(current.id)
    onOpen(from.then(post.id, nextPost?.testSlot?.test?.id))
}

/**
 * The edit action for an article the viewer may edit; null when there is
 * nothing to edit.
 */
fun editAction(article: Article?, onEdit: (Article) -> Unit): (() -> Unit)? =
    article?.takeIf { it.viewer?.canEdit == true }?.let { { onEdit(it) } }

/** Collects the live votes and sign-in state that belong beside the article. */
@Composable
private fun articlePart(
    participation: Participation,
    article: Article?,
    partFailure: ApiResult.Failure?,
): ArticlePart {
    // Collected with by so the returned part always holds the latest value.
    val signedIn by participation.signedIn.collectAsState()
    // Remembered per article id so collection restarts only when the article changes; with no
    // article the flow emits one null.
    val postFlow: Flow<PostVotes?> = remember(participation, article?.id) {
        article?.id?.let { participation.post(it) } ?: flowOf(null)
    }
    // Same scheme per poll id; an article without a poll yields null votes.
    val pollFlow: Flow<PollVotes?> = remember(participation, article?.poll?.id) {
        article?.poll?.id?.let { participation.poll(it) } ?: flowOf(null)
    }
    val postVotes by postFlow.collectAsState(null)
    val pollVotes by pollFlow.collectAsState(null)
    // Snapshot of the latest values; callers rebuild it on each recomposition.
    return ArticlePart(postVotes, pollVotes, signedIn, partFailure)
}

/**
 * Converts a placement into the key the engagement tracker uses for tests.
 */
private fun TestSlotPlacement.ref(): TestSlotRef = TestSlotRef(test.id, surface, position)

/**
 * Draws the screen for whatever load state it gets, a skeleton, an error page or the article, with
 * the top bar and snackbar host always present. It holds no loading logic of its own beyond the
 * shared list state.
 */
@Composable
fun ArticleContent(
    load: ArticleLoad,
    saved: SavedArticle?,
    pictures: Map<String, String> = emptyMap(),
    environment: (Article) -> BlockEnvironment,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    bookmarked: Boolean,
    onToggleBookmark: () -> Unit,
    snackbars: SnackbarHostState,
    onShare: (Article) -> Unit,
    onOpenOnSite: (Article) -> Unit,
    onEdit: (() -> Unit)?,
    onReport: (() -> Unit)?,
    onOpenFeed: () -> Unit,
    onOpenAuthor: (String) -> Unit,
    onOpenCategory: (String) -> Unit,
    onOpenTag: (String) -> Unit,
    onOpenComments: (Article) -> Unit,
    part: ArticlePart,
    partActions: ArticlePartActions,
    afterword: ArticleAfterword,
    afterwordActions: AfterwordActions,
    onAfterwordShown: (Any) -> Unit,
) {
    // Created here even before load, so the top bar and the list share one scroll state.
    val state = rememberLazyListState()
    // Only the afterword items are reported as shown.
    val onShown = remember(onAfterwordShown) {
        { key: Any ->
            if (key == "afterword-next" || key == "afterword-test") {
                onAfterwordShown(key)
            }
            Unit
        }
    }
    // The reporter passes row keys to onShown as rows appear in the list.
    ReportShownItems(state, onShown)
    // The header is the list's first item, so this turns true once any later row is at the top,
    // for example when the first visible index is 1.
    val scrolled by remember { derivedStateOf { state.firstVisibleItemIndex > 0 } }
    // The loaded article, if any; the top bar uses it for its title and actions.
    val loadedArticle = (load as? ArticleLoad.Loaded)?.article

    // The full screen surface, with the snackbar pinned at the bottom above the
    // navigation bar.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
        contentAlignment = Alignment.TopStart,
    ) {
        // The top bar sits above the load content in a column, so the list scrolls under it, not
        // behind it.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title shows in the top bar only once the list has scrolled.
            val title = if (scrolled) {
                loadedArticle?.title.orEmpty()
            } else {
                ""
            }
            // Also drawn while loading and on error, so back stays reachable; the actions inside
            // show nothing until an article is loaded.
            RespawnTopAppBar(
                title = title,
                navigation = TopBarNavigation(
                    icon = RespawnIcons.arrowLeft,
                    contentDescription = stringResource(R.string.action_back),
                    onClick = onBack,
                ),
                lined = scrolled,
                actions = {
                    // Bookmark, share, edit, open-on-site and report actions.
                    ArticleTopBarActions(
                        article = loadedArticle,
                        bookmarked = bookmarked,
                        onToggleBookmark = onToggleBookmark,
                        onShare = onShare,
                        onEdit = onEdit,
                        onOpenOnSite = onOpenOnSite,
                        onReport = onReport,
                    )
                },
            )

            // Each load state fills the area below the top bar.
            when (load) {
                ArticleLoad.Loading -> ArticleSkeleton()
                is ArticleLoad.Failed -> ArticleError(
                    failure = load.failure,
                    onRetry = onRetry,
                    onOpenFeed = onOpenFeed,
                )
                is ArticleLoad.Loaded -> {
                    // Environment, displayed article and source are recomputed
                    // only when their inputs change.
                    val offline = load.readable as? ReadableArticle.Offline
                    // Keyed by the article, so link and image handling is built once per article.
                    val blockEnvironment = remember(load.article) { environment(load.article) }
                    // Points the article's pictures at stored copies when a map is given; an empty
                    // map leaves it as it was.
                    val displayed = remember(load.article, pictures) {
                        load.article.withSavedPictures(pictures)
                    }
                    // Combines the article's own source url with the environment's article url; a
                    // null result drops the source row.
                    val sourceUrl = remember(load.article, blockEnvironment) {
                        articleSourceOf(load.article.sourceUrl, blockEnvironment.articleUrl)
                    }
                    // One video host per loaded article, given to the blocks through a composition
                    // local and to the list for its viewport bounds.
                    val videos = rememberVideoHost()
                    CompositionLocalProvider(
                        LocalBlockEnvironment provides blockEnvironment,
                        LocalVideoHost provides videos,
                        LocalOfflineCopy provides (offline != null),
                    ) {
                        // The banner retry here is onRetry, so it reruns the article load.
                        ArticleBody(
                            host = videos,
                            state = state,
                            offline = offline,
                            onOfflineCopy = onRetry,
                            article = displayed,
                            saved = saved,
                            onAuthorClick = onOpenAuthor,
                            onSeriesClick = onOpenCategory,
                            onTagSelected = onOpenTag,
                            part = part,
                            actions = partActions,
                            load = load,
                            environment = blockEnvironment,
                            source = sourceUrl,
                            onShare = onShare,
                            onOpenComments = onOpenComments,
                            afterword = afterword,
                            authorActions = afterwordActions,
                        )
                    }
                }
            }
        }

        // Aligned to the bottom of the outer box and inset above the navigation bar, so snacks
        // float over the content.
        SnackbarHost(
            hostState = snackbars,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .windowInsetsPadding(WindowInsets.navigationBars)
                .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
            snackbar = { data -> Snackbar(data) },
        )
    }
}

/** Top-bar icon actions, shown only when an article is available. */
@Composable
private fun RowScope.ArticleTopBarActions(
    article: Article?,
    bookmarked: Boolean,
    onToggleBookmark: () -> Unit,
    onShare: (Article) -> Unit,
    onEdit: (() -> Unit)?,
    onOpenOnSite: (Article) -> Unit,
    onReport: (() -> Unit)?,
) {
    // Nothing is drawn while loading or on error, so no action can fire without an article.
    if (article != null) {
        // The checked state comes from the bookmark flow, so it changes only after the store
        // updates.
        RespawnIconToggleButton(
            icon = RespawnIcons.bookmark,
            contentDescription = stringResource(R.string.action_bookmark),
            checked = bookmarked,
            onCheckedChange = { onToggleBookmark() },
        )
        RespawnIconButton(
            icon = RespawnIcons.share,
            contentDescription = stringResource(R.string.article_share),
            onClick = { onShare(article) },
        )
        // Edit and report appear only when their callbacks are non-null.
        ArticleMenu(
            onEdit = onEdit,
            onOpenOnSite = { onOpenOnSite(article) },
            onReport = onReport,
        )
    }
}

/** The scrolling article body: header, blocks, poll, tags, games, source, rating, afterword and insets. */
@Suppress("LongParameterList")
@Composable
private fun ArticleBody(
    host: VideoHost,
    state: LazyListState,
    offline: ReadableArticle.Offline?,
    onOfflineCopy: () -> Unit,
    article: Article,
    saved: SavedArticle?,
    onAuthorClick: (String) -> Unit,
    onSeriesClick: (String) -> Unit,
    onTagSelected: (String) -> Unit,
    part: ArticlePart,
    actions: ArticlePartActions,
    load: ArticleLoad,
    environment: BlockEnvironment,
    source: ArticleSource?,
    onShare: (Article) -> Unit,
    onOpenComments: (Article) -> Unit,
    afterword: ArticleAfterword,
    authorActions: AfterwordActions,
) {
    // A single lazy list holds header, blocks and trailer rows; its items are added below in
    // display order.
    LazyColumn(
        // Laid out against the video host's viewport bounds.
        modifier = Modifier.fillMaxSize().layoutBounds(host.viewport).testTag("article"),
        state = state,
        contentPadding = PaddingValues(bottom = RespawnSpacing.s8),
    ) {
        // The header item has no key, unlike the later rows.
        item(contentType = "header") {
            Column {
                // Only offline copies show the banner.
                if (offline != null) OfflineCopyBanner(offline, onOfflineCopy)
                // Offline status is shown only for explicitly saved articles.
                ArticleHeader(
                    article = article,
                    offlineStatus = saved?.status.takeIf { saved?.source == OfflineSource.Explicit },
                    onOpenAuthor = onAuthorClick,
                    onOpenCategory = onSeriesClick,
                    onOpenTag = onTagSelected,
                )
            }
        }
        // Adds one or more list items per body block.
        articleBlocks(article.body.blocks)
        // The poll row shows only when the article has a poll.
        article.poll?.let { poll ->
            item(key = "article-poll", contentType = "poll") {
                ArticlePoll(
                    poll = poll,
                    votes = part.poll,
                    signedIn = part.signedIn,
                    actions = actions,
                    modifier =
                        Modifier.padding(horizontal = RespawnSpacing.gutter)
                            .padding(top = RespawnSpacing.s5),
                )
            }
        }
        // The cast holds because ArticleBody is only reached from the Loaded branch of
        // ArticleContent.
        if ((load as ArticleLoad.Loaded).article.tags.isNotEmpty()) {
            item(key = "article-tags", contentType = "tags") {
                ArticleTags(
                    load.article.tags,
                    onTagSelected,
                    Modifier.padding(horizontal = RespawnSpacing.gutter)
                        .padding(top = RespawnSpacing.s5)
                        .testTag("article-tags"),
                )
            }
        }
        // Game links go through the block environment as in-app destinations built from the game's
        // slug.
        if (article.games.isNotEmpty()) {
            item(key = "article-games", contentType = "games") {
                ArticleGames(
                    games = article.games,
                    onOpenGame = { slug ->
                        environment.onLink(LinkTarget.InApp(SiteDestination.Game(slug)))
                    },
                    modifier =
                        Modifier.padding(horizontal = RespawnSpacing.gutter)
                            .padding(top = RespawnSpacing.s5)
                            .testTag("article-games"),
                )
            }
        }
        // Null when articleSourceOf found no source to show.
        if (source != null) {
            ArticleContentSourceItem(source, environment)
        }
        // The rating row is always present for a loaded article.
        ArticleContentRatingItem(load, part, actions, onShare, onOpenComments)
        // Adds the related-post and next-post rows.
        articleAfterword(afterword, authorActions)
        // Trailing spacer that clears the navigation bar.
        item(contentType = "insets") { Spacer(Modifier.navigationBarsPadding()) }
    }
}

/**
 * The offline-copy banner: states when the copy was saved and offers a retry
 * action.
 */
@Composable
private fun OfflineCopyBanner(
    offline: ReadableArticle.Offline,
    onRetry: () -> Unit,
) {
    // The date shown is when the copy was made, formatted by formatCopyDate.
    RespawnBanner(
        text = stringResource(R.string.article_offline_copy, formatCopyDate(offline.copiedAt)),
        icon = RespawnIcons.download,
        modifier = Modifier.padding(
            start = RespawnSpacing.gutter,
            top = RespawnSpacing.s2,
            end = RespawnSpacing.gutter,
        ),
        actions = listOf(
            StateAction(label = stringResource(R.string.action_retry), onClick = onRetry, variant = ButtonVariant.Text),
        ),
    )
}

/**
 * The article's source row. Tapping it opens the source's target link.
 */
private fun LazyListScope.ArticleContentSourceItem(
    source: ArticleSource,
    environment: BlockEnvironment,
) = item(key = "article-source", contentType = "source") {
    // The open action is remembered per environment and source, so the row gets a stable callback.
    ArticleSourceRow(
        source = source,
        onOpen = remember(environment, source) { { environment.onLink(source.target) } },
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter)
            .padding(top = RespawnSpacing.s5)
            .testTag("article-source"),
    )
}

/**
 * The rating block of a loaded article.
 */
private fun LazyListScope.ArticleContentRatingItem(
    load: ArticleLoad,
    part: ArticlePart,
    actions: ArticlePartActions,
    onShare: (Article) -> Unit,
    onOpenComments: (Article) -> Unit,
) = item(key = "article-rating", contentType = "rating") {
    // Share and comment callbacks are remembered per load and fixed to that load's article.
    ArticleRating(
        article = (load as ArticleLoad.Loaded).article,
        part = part,
        actions = actions,
        onShare = remember(onShare, load) { { onShare(load.article) } },
        onOpenComments = remember(onOpenComments, load) { { onOpenComments(load.article) } },
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter)
            .padding(top = RespawnSpacing.s5),
    )
}

/**
 * The top-bar overflow menu. "Edit" and "Report" appear only when their
 * callbacks are given; every item closes the menu before running its action.
 */
@Composable
private fun ArticleMenu(
    onEdit: (() -> Unit)?,
    onOpenOnSite: () -> Unit,
    onReport: (() -> Unit)?,
) {
    // Local menu state, reset to closed whenever this menu leaves composition.
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        RespawnIconButton(
            icon = RespawnIcons.more,
            contentDescription = stringResource(R.string.action_more),
            onClick = { expanded = true },
            modifier = Modifier.testTag("article-menu"),
        )
        // Tapping outside closes the menu without running any action.
        RespawnDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            if (onEdit != null) {
                RespawnMenuItem(
                    text = stringResource(R.string.article_edit),
                    icon = RespawnIcons.pen,
                    onClick = remember(onEdit) {
                        {
                            // Closes before the action, so the menu is already shut if the action
                            // opens another screen.
                            expanded = false
                            onEdit()
                        }
                    },
                )
            }
            // Open on site is always listed.
            RespawnMenuItem(
                text = stringResource(R.string.article_open_on_site),
                icon = RespawnIcons.external,
                onClick = remember(onOpenOnSite) {
                    {
                        expanded = false
                        onOpenOnSite()
                    }
                },
            )
            if (onReport != null) {
                // The divider appears only together with the report item.
                RespawnDivider(modifier = Modifier.padding(vertical = 6.dp))
                ReportMenuItem(
                    onClick = remember(onReport) {
                        {
                            expanded = false
                            onReport()
                        }
                    },
                )
            }
        }
    }
}

/** The community-authorship disclaimer's colored side stripe. */
private val DISCLAIMER_BAR = 4.dp

// --- the hero ----------------------------------------------------------------------------------

@Composable
private fun ArticleHeader(
    article: Article,
    offlineStatus: OfflineStatus?,
    onOpenAuthor: (String) -> Unit,
    onOpenCategory: (String) -> Unit,
    onOpenTag: (String) -> Unit,
) {
    // Read once here and also captured by the disclaimer stripe's draw lambda.
    val colors = RespawnTheme.colors
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier.padding(
            start = RespawnSpacing.gutter,
            top = RespawnSpacing.s1,
            end = RespawnSpacing.gutter,
        ),
    ) {
        // Wraps the category and tag chips onto new lines when they do not fit.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Spoken labels for the chips' click actions.
            val openCategoryLabel = stringResource(R.string.article_open_category)
            val openTagLabel = stringResource(R.string.article_open_tag)
            RespawnTag(
                label = article.category.name,
                modifier = Modifier.clickable(onClickLabel = openCategoryLabel, role = Role.Button) {
                    onOpenCategory(article.category.slug)
                },
            )
            // For example, an article with five tags shows only its first two here.
            article.tags.take(HEADER_TAGS).forEach { tag ->
                RespawnTag(
                    label = tag.name,
                    style = TagStyle.Outlined,
                    modifier = Modifier.clickable(onClickLabel = openTagLabel, role = Role.Button) {
                        onOpenTag(tag.slug)
                    },
                )
            }
        }

        // Marked as a heading for accessibility services.
        Text(
            text = article.title,
            color = colors.textPrimary,
            style = MaterialTheme.typography.headlineLarge,
            modifier = Modifier
                .padding(top = RespawnSpacing.s3, bottom = 14.dp)
                .semantics { heading() },
        )

        // A null or blank kicker shows nothing.
        article.kicker?.takeIf { it.isNotBlank() }?.let {
            Text(
                text = it,
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.W500),
                modifier = Modifier.padding(bottom = 14.dp),
            )
        }

        // Shown only for articles that carry advertising data.
        article.advertising?.let { AdvertisingMark(it, Modifier.padding(bottom = RespawnSpacing.s3)) }

        // The byline opens the author by username.
        Byline(article, onOpenAuthor = { onOpenAuthor(article.author.username) })

        // Shown only when the status passed in is non-null.
        offlineStatus?.let { OfflineStatusLabel(it, Modifier.padding(top = RespawnSpacing.s2)) }

        // The cover width is the window width in pixels, so the image request matches the full
        // screen width.
        article.cover?.let { cover ->
            val place = VideoPlace.Cover
            ArticleImage(
                media = cover,
                slotWidthPx = windowWidthPx(),
                contentDescription = cover.alt ?: article.title,
                videoPlace = place,
                modifier = Modifier
                    .padding(top = RespawnSpacing.s4, bottom = RespawnSpacing.s1)
                    .fillMaxWidth()
                    .aspectRatio(COVER_ASPECT)
                    .clip(MaterialTheme.shapes.medium),
            )
        }

        // The disclaimer's colored leading stripe is drawn behind the text rather than bordered.
        if (article.communityAuthored) {
            // Only community-authored articles show this notice.
            Text(
                text = stringResource(R.string.article_community_disclaimer),
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
                modifier = Modifier
                    .padding(top = RespawnSpacing.s4)
                    .fillMaxWidth()
                    .background(
                        colors.warningContainer,
                        RoundedCornerShape(
                            topEnd = RespawnRadius.sm, bottomEnd = RespawnRadius.sm,
                        ),
                    )
                    .drawBehind {
                        // Draws the stripe at the start edge over the whole height, under the
                        // text.
                        drawRect(colors.warning, size = Size(DISCLAIMER_BAR.toPx(), size.height))
                    }
                    .padding(
                        start = DISCLAIMER_BAR + RespawnSpacing.s4,
                        top = RespawnSpacing.s3,
                        end = RespawnSpacing.s4,
                        bottom = RespawnSpacing.s3,
                    ),
            )
        }
    }
}

private fun articleHeaderCategoryClick(onOpenCategory: (String) -> Unit, article: Article) {
    onOpenCategory(article.category.slug)
}

private fun articleHeaderTagClick(onOpenTag: (String) -> Unit, tag: ArticleTag) {
    onOpenTag(tag.slug)
}

private fun articleHeaderAuthorClick(onOpenAuthorProfile: (String) -> Unit, article: Article) {
    onOpenAuthorProfile(article.author.username)
}

/** Tag chips; tapping one opens that tag by its slug. */
@Composable
private fun ArticleTags(
    tags: List<ArticleTag>,
    onOpenTag: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Unlike the header, this row lists every tag.
    TaxonomyChipFlow(modifier) {
        tags.forEach { tag ->
            TaxonomyChip(
                label = tag.name,
                hash = true,
                onClick = { onOpenTag(tag.slug) },
            )
        }
    }
}

/** The advertising mark: label plus advertiser and erid, display-only. */
@Composable
private fun AdvertisingMark(
    advertising: ArticleAdvertising,
    modifier: Modifier = Modifier,
) {
    // Joins the parts that are present with a middle dot, for example advertiser A and erid 7 give
    // "A · erid: 7".
    val detail = listOfNotNull(advertising.advertiser, advertising.erid?.let { "erid: $it" })
        .joinToString(separator = " · ")
    // With both parts absent the joined text is empty, so no source line is passed.
    AdMark(
        label = advertising.label,
        modifier = modifier,
        source = detail.takeIf { it.isNotEmpty() },
    )
}

/** The author line — avatar, name, date and read time. Tapping opens the author. */
@Composable
private fun Byline(article: Article, onOpenAuthor: () -> Unit) {
    val colors = RespawnTheme.colors
    val author = article.author
    // Falls back to the username when the name is null or blank.
    val displayName = author.name?.takeIf(String::isNotBlank) ?: author.username
    // Asks for the avatar at its pixel size; for example, a 32 dp avatar at density 2 asks for 64
    // px.
    val avatarUrl = author.avatar?.let {
        imageUrlFor(it, with(LocalDensity.current) { AvatarSize.Small.size.roundToPx() })
    }
    // Null without an avatar url, which leaves the avatar without a photo.
    val avatarPainter = avatarUrl?.let { rememberAsyncImagePainter(it) }
    // At least 48 dp tall so the whole byline is a full touch target.
    Row(
        modifier = Modifier
            .heightIn(min = 48.dp)
            .clickable(
                role = Role.Button,
                onClickLabel = stringResource(R.string.article_open_author),
                onClick = onOpenAuthor,
            ),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RespawnAvatar(
            name = displayName,
            photo = avatarPainter,
        )
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = displayName,
                color = colors.textPrimary,
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.W600),
            )
            // The plural form and the number inserted both come from the reading time.
            Text(
                text = stringResource(
                    R.string.article_byline_meta,
                    publicationDate(article.publishedAt),
                    pluralStringResource(
                        R.plurals.article_reading_minutes,
                        article.readingTimeMinutes,
                        article.readingTimeMinutes,
                    ),
                ),
                color = colors.textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

// Publication dates are always shown in the site's time zone.
private val SiteZone = TimeZone.of("Europe/Moscow")

@Composable
private fun publicationDate(instant: Instant): String {
    // Indexed by month ordinal, so the array must list twelve names starting with January.
    val months = stringArrayResource(R.array.month_genitive_names)
    val localDateTime = instant.toLocalDateTime(SiteZone)
    // The current year is taken in the same zone as the date, so both sides of the check agree on
    // the year.
    val currentYear = Clock.System.now().toLocalDateTime(SiteZone).year
    val month = months[localDateTime.month.ordinal]
    // This year's dates show the time, others show the year; for example 9:05 formats as "09:05".
    return if (localDateTime.year == currentYear) {
        val time = "%02d:%02d".format(localDateTime.hour, localDateTime.minute)
        stringResource(R.string.article_date_this_year, localDateTime.day, month, time)
    } else {
        stringResource(R.string.article_date_other_year, localDateTime.day, month, localDateTime.year)
    }
}

@Composable
private fun ArticleSkeleton() {
    // The description lets accessibility services announce loading instead of reading the
    // placeholder rows.
    SkeletonContainer(
        contentDescription = stringResource(R.string.article_loading),
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s1),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
            // Nine placeholder rows; the first is 0.72 of the width, then 0.88, 0.80 and 0.96
            // repeat by row mod 3.
            repeat(9) { row ->
                val width = if (row == 0) 0.72f else 0.96f - (row % 3) * 0.08f
                // The row index staggers the shimmer so rows do not pulse together.
                Box(
                    Modifier
                        .fillMaxWidth(width)
                        .height(RespawnSpacing.s3)
                        .clip(RoundedCornerShape(RespawnRadius.xs))
                        .shimmerStaggered(animated = true, index = row),
                )
            }
        }
    }
}

@Composable
private fun ArticleError(failure: ApiResult.Failure, onRetry: () -> Unit, onOpenFeed: () -> Unit) {
    // The same retry action serves the network, server and protocol cases.
    val retry = StateAction(stringResource(R.string.action_retry), onRetry, icon = RespawnIcons.refresh)
    val scrollState = rememberScrollState()
    // Scrollable so a tall empty state stays reachable on short screens; padded for the bottom
    // safe area.
    Box(
        Modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The first matching branch wins, so a failure classed as not found or gone gets those
        // pages even when it is also an Error.
        when {
            // Not found offers the feed instead of retry.
            failure.articleUnavailable() == ArticleUnavailable.NotFound -> EmptyState(
                icon = RespawnIcons.news,
                title = stringResource(R.string.article_not_found_title),
                body = stringResource(R.string.article_not_found_body),
                primaryAction = StateAction(stringResource(R.string.action_open_feed), onOpenFeed),
                code = stringResource(R.string.error_code, 404),
                modifier = Modifier.align(Alignment.Center),
            )
            // Gone also offers the feed and no retry.
            failure.articleUnavailable() == ArticleUnavailable.Gone -> EmptyState(
                icon = RespawnIcons.news,
                title = stringResource(R.string.article_gone_title),
                body = stringResource(R.string.article_gone_body),
                primaryAction = StateAction(stringResource(R.string.action_open_feed), onOpenFeed),
                code = stringResource(R.string.error_code, 410),
                modifier = Modifier.align(Alignment.Center),
            )
            // Connection failures show a muted state with retry and no code.
            failure is ApiResult.NetworkFailure -> EmptyState(
                icon = RespawnIcons.wifiOff,
                title = stringResource(R.string.article_load_failed),
                body = stringResource(R.string.error_check_connection),
                tone = StateTone.Muted,
                primaryAction = retry,
                modifier = Modifier.align(Alignment.Center),
            )
            // Server errors show the HTTP status carried in the error body.
            failure is ApiResult.Error -> EmptyState(
                icon = RespawnIcons.alert,
                title = stringResource(R.string.article_load_failed),
                body = stringResource(R.string.error_server_body),
                tone = StateTone.Danger,
                primaryAction = retry,
                code = stringResource(R.string.error_code, failure.error.status),
                modifier = Modifier.align(Alignment.Center),
            )
            // Protocol violations show their own status through a separate code string.
            failure is ApiResult.ProtocolViolation -> EmptyState(
                icon = RespawnIcons.alert,
                title = stringResource(R.string.article_load_failed),
                body = stringResource(R.string.error_server_body),
                tone = StateTone.Danger,
                primaryAction = retry,
                code = stringResource(R.string.error_code_protocol, failure.status),
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}
