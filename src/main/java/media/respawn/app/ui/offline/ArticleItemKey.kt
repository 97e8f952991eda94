/*
 * Turns a per-item key function into an index lookup over the given saved articles.
 */
package media.respawn.app.ui.offline

import media.respawn.shared.offline.SavedArticle

private class ArticleItemKey(
    private val key: (Any) -> Any,
    private val items: List<SavedArticle>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
