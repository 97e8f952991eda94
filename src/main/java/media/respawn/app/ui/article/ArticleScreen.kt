package media.respawn.app.ui.article

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.datetime.TimeZone
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.BlockEnvironment
import media.respawn.app.ui.offline.BookmarkFailureToast
import media.respawn.app.ui.offline.BookmarkUndoTexts
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.reports.ReportHost
import media.respawn.app.ui.reports.offersReport
import media.respawn.app.ui.reports.rememberReportFlow
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.FeedTestCard
import media.respawn.shared.api.models.NextPost
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.PostEngagementEventSurface
import media.respawn.shared.api.models.TestSlotPlacement
import media.respawn.shared.article.ArticleTrail
import media.respawn.shared.offline.ReadableArticle
import java.util.UUID

/** Test tag of the article list. */
const val ARTICLE_LIST_TAG = "article"

/** Test tag of the article's tags row. */
const val ARTICLE_TAGS_TAG = "article-tags"

/** Test tag of the article's comments bar. */
const val ARTICLE_COMMENTS_TAG = "article-comments"

/** Test tag of the article's menu. */
const val ARTICLE_MENU_TAG = "article-menu"

/**
 * 16:9, that is 16 / 9 ≈ 1.7777778.
 */
private const val COVER_ASPECT = 1.7777778f

private const val HEADER_TAGS = 2

private val DISCLAIMER_BAR = 4.dp

/**
 * A fixed zone, independent of the device's own zone setting.
 */
private val SiteZone = TimeZone.of("Europe/Moscow")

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
    // Saved across configuration changes and process restore, so the same screen model is obtained
    // again instead of a fresh one; each new screen instance gets its own key.
    val sessionKey = rememberSaveable { UUID.randomUUID().toString() }
    val model = remember(reader, sessionKey) { reader.screens.obtain(sessionKey) }
    val eval = reader.participation
    // Re-runs when the screen asks for a fresh load (retry) or the ref changes.
    val request = model.articleRequest
    LaunchedEffect(model, ref, request) {
        // The session marker is passed as a lambda, so it is read when the load actually runs
        // rather than when this effect starts.
        model.loadArticle({ eval.validSince.value }, { reader.fetchArticle(ref) })
    }
    val load = model.article
    val offline = load as? ArticleLoad.Loaded
    val loaded = offline?.readable
    val article = loaded?.article
    val authed = eval.validSince.collectAsState()
    if (loaded != null) {
        // Re-runs for each new ticket, telling the participation part whether the article came
        // from the offline copy.
        LaunchedEffect(eval, loaded, model.articleTicket) {
            eval.learn(loaded.article, model.articleTicket, loaded is ReadableArticle.Offline)
        }
        // Keyed on the collected session value, so a sign-in or sign-out while the article is
        // shown re-checks the ticket below.
        LaunchedEffect(model, authed.value, model.partRequest) {
            // The session changed after this load was ticketed: load the article again.
            if (model.articleTicket < authed.value) model.reloadArticle({ eval.validSince.value }, { reader.fetchArticle(ref) })
        }
    }
    val part = articlePart(eval, article, model.partFailure)
    val library = reader.offline.library
    val bookmarkStore = reader.offline.bookmarks
    if (loaded != null) {
        LaunchedEffect(bookmarkStore, loaded, model.articleTicket) { bookmarkStore.learn(loaded, model.articleTicket) }
    }
    val isBookmarked = remember(bookmarkStore, article?.id) {
        article?.let { bookmarkStore.bookmarked(it.id) } ?: flowOf(false)
    }.collectAsState(false)
    val signedIn = bookmarkStore.signedIn.collectAsState()
    BookmarkFailureToast(bookmarkStore, article?.id)
    // Undo snackbar shown after a bookmark toggle.
    val bookmarkSnackbarHost = remember { SnackbarHostState() }
    val bookmarkScope = rememberCoroutineScope()
    val bookmarkText = BookmarkUndoTexts(
        saved = stringResource(R.string.snackbar_bookmarked),
        removed = stringResource(R.string.snackbar_unbookmarked),
        undo = stringResource(R.string.action_undo),
    )
    // Offline copy of the article and its stored pictures, read reactively from the library.
    val entry = remember(library, article?.id) { article?.let { library.entry(it.id) } ?: flowOf(null) }
        .collectAsState(initial = null)
    val pictures = remember(library, article?.id) { article?.let { library.pictures(it.id) } ?: flowOf(null) }
        .collectAsState(initial = null)
    // Set once per ref (kept across config changes): the view is recorded only the first time.
    val tallied = rememberSaveable(ref) { mutableStateOf(false) }
    val afterword = model.afterword
    if (article != null) {
        // Without a trail, the trail begins at this article so the afterword can still extend it.
        val from = trail ?: ArticleTrail.startingAt(article.id)
        // Keyed on the id only, and guarded by the saved flag, so recomposition or rotation never
        // records the same view twice.
        LaunchedEffect(article.id) {
            if (!tallied.value) {
                tallied.value = true
                reader.recordView(article.id)
            }
        }
        LaunchedEffect(model, article.id, model.afterwordRequest) {
            model.loadAfterword({ reader.fetchAfterword(article) }, { reader.fetchAfterwordFailed(article, from) })
        }
    }
    val engagement = reader.engagement
    // Null until the afterword's next part has loaded, so no click or impression is attributed
    // before then.
    val next = (afterword.next as? AfterwordPart.Loaded<NextPost>)?.value
    val reports = reader.reports
    val report = rememberReportFlow(reports, onSignIn)
    val reporter = reports.reporter.collectAsState()
    // Keep showing the loading state until the stored pictures have been read.
    val slot = if (offline != null && pictures.value == null) ArticleLoad.Loading else load
    val saved = entry.value
    val pictureMap = pictures.value ?: emptyMap()
    // Remembered per model so the callback keeps one identity across recompositions.
    val refresh = remember(model) { model::retryArticle }
    val showBookmarkAction = isBookmarked.value
    // A null sign-in state counts as signed out and goes to sign-in rather than toggling.
    val toggleBookmark = remember(onSignIn, loaded, signedIn, bookmarkScope, bookmarkStore, isBookmarked, bookmarkText) {
        {
            when {
                signedIn.value != true -> onSignIn()
                loaded != null -> {
                    // Captured before launching, so undo restores exactly the state the user saw
                    // even if the bookmark flow updates before the snackbar finishes.
                    val wasBookmarked = isBookmarked.value
                    bookmarkScope.launch {
                        bookmarkStore.setBookmarked(loaded, !wasBookmarked)
                        val result = bookmarkSnackbarHost.showSnackbar(
                            message = if (wasBookmarked) bookmarkText.removed else bookmarkText.saved,
                            actionLabel = bookmarkText.undo,
                        )
                        // Undo writes the captured earlier state back, not a second toggle.
                        if (result == SnackbarResult.ActionPerformed) bookmarkStore.setBookmarked(loaded, wasBookmarked)
                    }
                }
            }
        }
    }
    val openEdit = editAction(article, onEdit)
    // Reporting is offered only when the reporter allows it for this author; otherwise the menu
    // gets no report action.
    val reportable = if (article != null && reporter.value.offersReport(article.author.id)) article else null
    val openReport = reportable?.let { reported -> remember(report, reported) { { report.open(reported) } } }
    val pollId = article?.poll?.id
    // Rebuilt when the article or poll id changes, so votes and poll taps never go to a previously
    // shown article.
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
    val openPost = remember(engagement, article, onOpenNext, trail, next) {
        { card: PostCard ->
            if (next?.post?.id == card.id) engagement.postClick(card.id, PostEngagementEventSurface.ARTICLE_INFINITE)
            val from = trail ?: article?.let { ArticleTrail.startingAt(it.id) }
            // The trail is null only while no article is loaded, and then nothing opens.
            if (from != null) onOpenNext(from.then(card.id))
        }
    }
    val onTest = remember(engagement, onOpenTest) {
        { slot: TestSlotPlacement ->
            engagement.testClick(slot.ref())
            onOpenTest(slot.test)
        }
    }
    val retryAfterword = remember(model) { model::retryAfterword }
    val afterwordRows = AfterwordActions(openPost, onTest, retryAfterword, testRows)
    // Impressions of the afterword's next post and test slot, keyed by the shown row.
    val onImpression = remember(next, engagement) {
        { key: Any ->
            when (key) {
                "afterword-next" -> next?.post?.let { engagement.postImpression(it.id, PostEngagementEventSurface.ARTICLE_INFINITE) }
                "afterword-test" -> next?.testSlot?.let { engagement.testImpression(it.ref()) }
            }
            // Makes the lambda return Unit whichever branch ran, including unknown keys.
            Unit
        }
    }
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
    // Shares the bookmark snackbar host, so report and bookmark messages queue on one host.
    ReportHost(report, bookmarkSnackbarHost)
}
