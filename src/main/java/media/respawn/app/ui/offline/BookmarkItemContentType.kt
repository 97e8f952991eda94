/*
 * Maps a list index to the content type of the bookmark there.
 */
package media.respawn.app.ui.offline

private class BookmarkItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<SavedBookmark>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
