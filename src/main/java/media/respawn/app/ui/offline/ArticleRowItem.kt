/*
 * Renders the saved article at a list index as a row, passing its localized remove label and the
 * shared actions.
 */
package media.respawn.app.ui.offline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import media.respawn.app.R
import media.respawn.shared.offline.SavedArticle

/** As [BookmarkRowItem]: the content of one saved article item, with its remove label and action. */
private class ArticleRowItem(
    private val items: List<SavedArticle>,
    private val actions: SavedActions,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val item = items[index]
        // The remove label formats the article title into the offline_remove_one string resource.
        SavedArticleRow(
            item.id,
            item.title,
            item.category,
            item,
            stringResource(R.string.offline_remove_one, item.title),
            actions.onRemove,
            actions,
        )
    }
}
