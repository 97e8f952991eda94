/*
 * Maps a list index to the key of that bookmark.
 */
package media.respawn.app.ui.offline

private class BookmarkItemKey(
    private val key: (Any) -> Any,
    private val items: List<SavedBookmark>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
