package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.search.SearchIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.comments.GifPickerState
import media.respawn.shared.paging.PagedListStage

/**
 * Minimum column width; the grid fits as many columns of at least this width as the row allows.
 */
private val GifCell = 96.dp

/**
 * The GIF picker grid plus its loading / error / empty states.
 */
@Composable
private fun GifGrid(
    state: GifPickerState,
    actions: GifPickerActions,
) {
    val list = state.list
    // Resolved here because the semantics block is not composable and cannot call stringResource.
    val loadingDescription = stringResource(R.string.comment_gif_loading)
    // Only a failure on the first page replaces the grid; a failed later page leaves the items
    // already loaded on screen.
    val firstPageFailure = (list.failure?.takeIf { it.stage == PagedListStage.First }?.failure)

    when {
        // Branch order matters: a first-page failure wins over an empty end, and an empty list
        // that has neither failed nor ended is treated as still loading.
        list.items.isEmpty() && firstPageFailure != null -> EmptyState(
            illustration = RespawnIcons.alert,
            headline = stringResource(R.string.comment_gif_failed),
            supporting = rateLimitText(LocalResources.current, firstPageFailure)
                ?: stringResource(R.string.error_check_connection),
            action = StateAction(
                label = stringResource(R.string.action_retry),
                onClick = actions.onRetry,
                variant = ButtonVariant.Primary,
                leadingIcon = RespawnIcons.refresh,
            ),
            modifier = Modifier.padding(RespawnSpacing.gutter),
        )

        list.items.isEmpty() && list.endReached -> EmptyState(
            illustration = SearchIcons.search,
            headline = stringResource(R.string.comment_gif_empty),
            supporting = stringResource(R.string.comment_gif_empty_body),
            modifier = Modifier.padding(RespawnSpacing.gutter),
        )

        list.items.isEmpty() -> Box(
            modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.s8),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(
                modifier = Modifier.semantics { contentDescription = loadingDescription },
                color = RespawnTheme.colors.primary,
            )
        }

        else -> {
            val gridState = rememberLazyGridState()
            // Infinite scroll: asks for more once the last visible cell is
            // within six of the end. Keyed on revision + canLoadMore so it
            // re-arms when either changes.
            LaunchedEffect(gridState, list.revision, list.canLoadMore) {
                // The flow emits only when the flag changes, so a load is requested once per
                // approach to the end rather than on every scroll frame.
                snapshotFlow {
                    val lastVisible =
                        gridState.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1
                    // With 40 items and the last visible index at 34, 34 >= 40 - 6 counts as near
                    // the end. A list shorter than six cells is always near the end, so it keeps
                    // asking while more can load.
                    lastVisible >= gridState.layoutInfo.totalItemsCount - 6
                }.collect { nearEnd ->
                    if (nearEnd && list.canLoadMore) actions.onLoadMore()
                }
            }
            LazyVerticalGrid(
                columns = GridCells.Adaptive(GifCell),
                state = gridState,
                modifier = Modifier.fillMaxWidth().testTag("comment-gif-grid"),
                contentPadding = PaddingValues(
                    horizontal = RespawnSpacing.gutter,
                    vertical = RespawnSpacing.s2,
                ),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            ) {
                items(
                    list.items,
                    key = { it.id },
                ) { gif ->
                    GifGridItem(
                        gif,
                        actions,
                    )
                }
            }
        }
    }
}
