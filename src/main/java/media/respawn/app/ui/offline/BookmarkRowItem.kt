package media.respawn.app.ui.offline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * The content of one bookmark item in the saved list: shows the bookmark at [index] with the
 * shared [SavedActions].
 */
private class BookmarkRowItem(
    private val items: List<SavedBookmark>,
    private val actions: SavedActions,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here, before the row is composed.
        val saved = items[index]
        // Every row gets the same actions instance.
        BookmarkRow(saved, actions)
    }
}
