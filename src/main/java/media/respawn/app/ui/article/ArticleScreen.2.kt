package media.respawn.app.ui.article

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import media.respawn.app.ui.offline.BookmarkUndoTexts
import media.respawn.app.ui.reports.ReportFlow
import media.respawn.app.ui.reports.articleReportSubject
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.NextPost
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.TestSlotPlacement
import media.respawn.shared.article.ArticleTrail
import media.respawn.shared.bookmarks.BookmarkShelf
import media.respawn.shared.feed.EngagementTracker
import media.respawn.shared.feed.TestSlotRef
import media.respawn.shared.net.ApiResult
import media.respawn.shared.offline.ReadableArticle
import media.respawn.shared.participation.Participation
import media.respawn.shared.participation.PollVotes
import media.respawn.shared.participation.PostVotes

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
        // Signed out, nothing is written; the tap only asks for sign-in.
        requestSignIn()
    } else {
        // The shelf write and undo snack run on the given scope, so the click returns at once.
        scope.launch {
            toggleBookmark(shelf, snackbarHostState, article, undoTexts, bookmarked)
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
    val signedIn by participation.signedIn.collectAsState()
    // Keyed on the article id so the vote flow is built once per article, not on every
    // recomposition, which would restart its collection; without an article, a single null stands
    // in.
    val postFlow: Flow<PostVotes?> = remember(participation, article?.id) {
        article?.id?.let { participation.post(it) } ?: flowOf(null)
    }
    // Keyed on the poll id alone, so an article with no poll gets null poll votes and a changed
    // poll swaps the flow.
    val pollFlow: Flow<PollVotes?> = remember(participation, article?.poll?.id) {
        article?.poll?.id?.let { participation.poll(it) } ?: flowOf(null)
    }
    // Both read null until their flow first emits, so ArticlePart must accept missing votes.
    val postVotes by postFlow.collectAsState(null)
    val pollVotes by pollFlow.collectAsState(null)
    return ArticlePart(postVotes, pollVotes, signedIn, partFailure)
}

/**
 * Keeps only the test id, surface and position.
 */
private fun TestSlotPlacement.ref(): TestSlotRef = TestSlotRef(test.id, surface, position)
