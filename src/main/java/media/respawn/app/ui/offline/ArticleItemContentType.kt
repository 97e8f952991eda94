/*
 * Turns a per-item content-type function into an index lookup over the given saved articles.
 */
package media.respawn.app.ui.offline

import media.respawn.shared.offline.SavedArticle

private class ArticleItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<SavedArticle>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
