package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.comments.CommentThreadState
import media.respawn.shared.paging.PagedListStage

/**
 * The comment thread, stateless. It flattens the branches into rows, shows a failure, an
 * empty thread, a skeleton or the list, and puts [composer] below it. Every tap goes out
 * through [actions].
 */
@Composable
fun CommentThreadContent(
    title: String,
    state: CommentThreadState,
    listState: LazyListState,
    actions: CommentThreadActions,
    signedIn: Boolean,
    sent: String?,
    composer: @Composable () -> Unit,
) {
    // Rows are rebuilt only when the branches or the highlighted comment change.
    val rows = remember(state.branches, state.highlighted) { commentRows(state.branches, state.highlighted) }
    val total = state.total
    // Only a failure of the first page counts as the thread failing to load.
    val failure = state.failure?.takeIf { it.stage == PagedListStage.First }?.failure

    // Scroll to a comment the user has just sent.
    ScrollToSent(listState, rows, sent)

    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        // The comment count from the API when it is known, a plain title otherwise.
        RespawnTopAppBar(
            title =
                total?.let { pluralStringResource(R.plurals.post_comments, it, it) }
                    ?: stringResource(R.string.comments_title),
            subtitle = title,
            navigation = TopBarNavigation(RespawnIcons.arrowLeft, stringResource(R.string.action_back), actions.onBack),
        )

        Column(Modifier.weight(1f)) {
            when {
                // Failure is checked before endReached, so an empty list that failed to load shows
                // the error rather than the empty thread.
                rows.isEmpty() && failure != null -> ThreadFailed(failure, actions.onRetry)
                // The thread came back with nothing in it: a genuine empty thread, which is
                // a different thing to one that failed to load.
                rows.isEmpty() && state.endReached ->
                    EmptyState(
                        icon = RespawnIcons.message,
                        title = stringResource(R.string.comments_empty),
                        description = stringResource(R.string.comments_empty_body),
                        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter),
                    )
                // Nothing to show yet, so the thread is still arriving.
                rows.isEmpty() -> {
                    // The sort bar is shown above the skeleton as well as above the list.
                    SortBar(state.sort, actions.onSort)
                    ThreadSkeleton()
                }
                else -> {
                    SortBar(state.sort, actions.onSort)
                    // Once any rows exist, a failure on a later page leaves the list in place.
                    ThreadList(rows, state, listState, signedIn, actions)
                }
            }
        }

        // The composer is hidden only when there is nothing to show and the thread is gone.
        val fatal = rows.isEmpty() && failure != null && failure.isGone()
        // The composer stays for loading, empty and retryable failures.
        if (!fatal) composer()
    }
}

/**
 * Scroll to the comment that was just sent, once. The id last scrolled to is saved, so the
 * same comment is not scrolled to again.
 */
@Composable
private fun ScrollToSent(
    listState: LazyListState,
    rows: List<CommentRow>,
    sent: String?,
) {
    // rememberSaveable keeps the id across the process being dropped.
    var scrolledTo by rememberSaveable { mutableStateOf(sent) }

    // The effect is keyed on the index alone, so it reruns only when the target row moves.
    val index =
        sent.takeIf { it != null && it != scrolledTo }
            ?.let { id -> rows.indexOfFirst { it.key == "comment:$id" } } ?: -1
    // A row that has not arrived yet gives -1, so the effect runs again once it is in the list and
    // the index changes.
    LaunchedEffect(index) {
        // scrolledTo starts as the first sent value, so an id present at first composition never
        // scrolls.
        if (index < 0) return@LaunchedEffect
        listState.animateScrollToItem(index)
        // This is set only after the scroll completes. If the index changes mid-scroll, the effect
        // is cancelled before this line and the new index is tried.
        scrolledTo = sent
    }
}
