package media.respawn.app.ui.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.video.WithVideoHost
import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.feed.FeedEntry
import media.respawn.shared.feed.FeedState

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
        derivedStateOf {
            val info = listState.layoutInfo
            // The count includes the header, inset and footer items. With 30 items, last visible
            // index 24 gives 24 >= 24, which is near the end. With no visible items this yields
            // false.
            info.visibleItemsInfo.lastOrNull()?.index?.let { it >= info.totalItemsCount - 6 }
                ?: false
        }
    }
    // Keying on state.revision relaunches this after each page arrives, so if the list is still
    // near the end, another page is requested without further scrolling.
    LaunchedEffect(nearBottom, state.revision, state.canLoadMore) {
        if (nearBottom && state.canLoadMore) onLoadMore()
    }
    // Entry key → entry, so the shown-tracker can resolve a key to its entry directly.
    val entriesByKey = remember(state.entries) { state.entries.associateBy { it.key } }
    // Keys with no entry, such as "header", "inset" and "footer", are ignored.
    val onShownTracked: (Any) -> Unit = remember(entriesByKey, onShown) {
        { key: Any ->
            entriesByKey[key]?.let { onShown(it) }
        }
    }
    // This is -1 when there are no posts.
    val firstUpcomingIndex = remember(state.entries) {
        state.entries.indexOfFirst { it is FeedEntry.Post }
    }
    // Without an inset, all entries go before the footer.
    val insetAt = if (inset != null) {
        remember(state.entries) { insetIndex(state.entries) }
    } else {
        state.entries.size
    }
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
            if (header != null) {
                item(key = "header", contentType = "header") { header() }
            }
            entryItems(
                state.entries.subList(0, insetAt),
                0,
                header != null,
                firstUpcomingIndex,
                onOpenPost,
                onOpenTest,
                testRows,
            )
            if (inset != null) {
                item(key = "inset", contentType = "inset") { inset() }
            }
            // Passing insetAt as the start offset keeps entry indices continuous across the inset
            // item.
            entryItems(
                state.entries.subList(insetAt, state.entries.size),
                insetAt,
                header != null,
                firstUpcomingIndex,
                onOpenPost,
                onOpenTest,
                testRows,
            )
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
    // Example: Post, Test, Post, Post, Post, Post, Post puts the sixth post at index 6, so this
    // returns 7.
    var posts = 0
    entries.forEachIndexed { index, entry ->
        if (entry is FeedEntry.Post && ++posts == 6) return index + 1
    }
    return entries.size
}
