package media.respawn.app.ui.comments

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layoutBounds
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.flow.first
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.video.rememberVideoHost
import media.respawn.app.ui.video.setVideoPlaying
import media.respawn.shared.comments.CommentThreadState

/**
 * The thread column: loads more near the end, scrolls to a highlighted comment once, and hosts
 * the video currently playing in the list.
 */
@Composable
private fun ThreadList(
    rows: List<CommentRow>,
    state: CommentThreadState,
    listState: LazyListState,
    signedIn: Boolean,
    actions: CommentThreadActions,
) {
    LoadMoreNearEnd(
        state = listState,
        scrollToken = state.revision,
        canLoadMore = state.canLoadMore,
        onLoadMore = actions.onLoadMore,
    )
    ScrollToHighlighted(listState, rows)
    val host = rememberVideoHost(1)
    val playing = host.playing
    LazyColumn(
        modifier =
            Modifier
                .fillMaxSize()
                .layoutBounds(host.viewport)
                .testTag("comment-thread")
                .semantics {
                    // When nothing is playing, no property is set.
                    if (playing != null) {
                        setVideoPlaying(playing)
                    }
                },
        state = listState,
        contentPadding = PaddingValues(bottom = RespawnSpacing.S6),
    ) {
        // Keys keep each row's state with its comment as pages are added. A row key must never be
        // "footer", because duplicate keys make LazyColumn throw.
        itemsIndexed(rows, key = { _, row -> row.key }) { _, row ->
            ThreadListRow(
                row = row,
                host = host,
                signedIn = signedIn,
                actions = actions,
            )
        }
        item(key = "footer", contentType = "footer") {
            MoreFooter(
                loading = state.loading !=
                    null,
                failure = state.failure?.failure,
                onRetry = actions.onRetry,
            )
        }
    }
}

/**
 * Scrolls once to the highlighted comment, leaving about a quarter of the viewport above it.
 * One-shot via [done], which survives recreation, so later paging or scrolling never moves it again.
 */
@Composable
private fun ScrollToHighlighted(
    listState: LazyListState,
    rows: List<CommentRow>,
) {
    // Only the first highlighted row counts.
    val highlight = rows.indexOfFirst { it is CommentRow.Item && it.highlighted }
    var done by rememberSaveable { mutableStateOf(false) }
    LaunchedEffect(highlight) {
        // Because done is saveable, the list is not scrolled again after recreation. An index of
        // -1 means no row is highlighted.
        if (done || highlight < 0) return@LaunchedEffect
        // Wait until the list has laid out the highlighted row.
        snapshotFlow { listState.layoutInfo.totalItemsCount }.first { it > highlight }
        listState.scrollToItem(highlight)
        // Takes the highlight's offset after the jump rather than assuming zero, because near the
        // end of the list the jump may stop short.
        val offset = listState.layoutInfo.visibleItemsInfo.first { it.index == highlight }.offset
        // Move the highlight down from the top edge by a fraction of the viewport height.
        listState.scrollBy(offset - listState.layoutInfo.viewportSize.height * THREAD_CONTEXT_FRACTION)
        // Set only after both scrolls finish, so an effect cancelled by a new highlight index
        // tries again.
        done = true
    }
}

/** Share of the viewport left above a highlighted comment after scrolling to it. */
private const val THREAD_CONTEXT_FRACTION: Float = 0.25f
