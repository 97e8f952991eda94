package media.respawn.app.ui.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.RespawnTabRow
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.Category
import media.respawn.shared.api.models.FeedPeriod
import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.comments.LatestCommentsLoad
import media.respawn.shared.feed.FeedEntry
import media.respawn.shared.feed.FeedQuery
import media.respawn.shared.feed.FeedState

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
    // Read from state rather than the current query, so the last chosen period is still known
    // while New or Following is shown, and the sheet can mark it.
    val period = state.popularPeriod
    // Saveable, so an open sheet stays open after a configuration change.
    var sheetOpen by rememberSaveable { mutableStateOf(false) }
    // Choosing a period always switches to Popular with that period and closes the sheet in the
    // same step.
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
        // Must follow the order of tabs above. Any query other than New or Following maps to index
        // 0 (Popular).
        val tabIndex =
            when (state.query) {
                FeedQuery.New -> 1
                FeedQuery.Following -> 2
                else -> 0
            }
        // Keyed on period so the Popular tab reopens with the last chosen period. Without the key,
        // the lambda would keep the period from its first composition.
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
                                sheetOpen = sheetOpen,
                                onOpen = remember { { sheetOpen = true } },
                                categories = categories,
                                onOpenCategory = onOpenCategory,
                            )
                        }
                    } else {
                        null
                    },
                emptyText =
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
                latest =
                    if (latestComments.hasLatestCommentsBlock()) {
                        {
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

    // Placed after the Column so the sheet draws over the feed.
    if (sheetOpen) {
        PeriodSheet(selected = period, onDismiss = { sheetOpen = false }, onSelect = selectQuery)
    }
}
