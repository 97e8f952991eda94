/*
 * Scrolls the list to the given index with animation, suspending until it finishes.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.lazy.LazyListState

suspend fun scrollToItem(listState: LazyListState, index: Int) {
    listState.animateScrollToItem(index)
}
