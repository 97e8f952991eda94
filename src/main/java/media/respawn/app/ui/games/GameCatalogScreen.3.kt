package media.respawn.app.ui.games

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.games.GameFilter
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState

private fun LazyListScope.catalogItems(
    filter: GameFilter,
    state: PagedListState<GameCard>,
    onOpenGame: (String) -> Unit,
    onRetry: () -> Unit,
) {
    // Only a first-page failure replaces the list. A later-page failure is shown by the footer,
    // below the rows already loaded.
    val failure = state.failure?.takeIf { it.stage == PagedListStage.First }?.failure
    val pad = Modifier.padding(horizontal = RespawnSpacing.gutter)
    when {
        failure != null -> item("failed") {
            Box(pad) { CatalogFailed(failure, filter, onRetry) }
        }

        // An empty list counts as truly empty only once the end is reached. Before that, the first
        // page is still loading and falls to the skeleton branch.
        state.items.isEmpty() && state.endReached -> item("empty") {
            // The body line only shows when filters are applied.
            EmptyState(
                illustration = RespawnIcons.Gamepad,
                title = stringResource(R.string.game_catalog_empty),
                modifier = pad,
                body = stringResource(R.string.game_catalog_empty_body)
                    .takeIf { filter.facets.isNotEmpty() },
            )
        }

        state.items.isEmpty() -> item("loading") {
            // Placeholder rows while the first page loads.
            SkeletonContainer(stringResource(R.string.game_catalog_loading), pad) {
                // The `last` check must stay one less than the repeat count, 8 rows giving index
                // 7.
                repeat(8) { index ->
                    GameTileRowSkeleton(
                        last = index == 7,
                        modifier = Modifier.padding(bottom = RespawnSpacing.related),
                    )
                }
            }
        }

        else -> {
            val games = state.items
            itemsIndexed(
                items = games,
                key = { _, game -> game.id },
                contentType = { _, _ -> "game" },
            ) { index, game ->
                val open = remember(onOpenGame, game) { { onOpenGame(game.id) } }
                // Every row after the first is drawn joined to the row above it.
                GameRow(card = game, onClick = open, modifier = pad, joined = index > 0)
            }
            item("footer") {
                MoreFooter(
                    loadingMore = state.loading == PagedListStage.More,
                    failure = state.failure?.failure,
                    onRetry = onRetry,
                )
            }
        }
    }
}

/**
 * The catalog's first-page failure. With filters on, a 404 means the filtered data no
 * longer exists, so retrying the same filter would fail again; that case gets its own
 * message instead of "Try again".
 */
@Composable
private fun CatalogFailed(failure: ApiResult.Failure, filter: GameFilter, onRetry: () -> Unit) {
    if (filter.facets.isNotEmpty() && failure is ApiResult.Error && failure.error.code == ApiErrorCode.NOT_FOUND) {
        EmptyState(
            illustration = RespawnIcons.Gamepad,
            title = stringResource(R.string.game_filter_gone),
            body = stringResource(R.string.game_filter_gone_body),
            centered = true,
        )
    } else {
        LoadFailedState(
            title = stringResource(R.string.game_catalog_failed),
            failure = failure,
            onRetry = onRetry,
        )
    }
}
