/*
 * Computes a list item key from an index and the row stored there.
 */
package media.respawn.app.ui.comments

private class ThreadListItemKey(
    private val key: (Int, CommentRow) -> Any,
    private val items: List<CommentRow>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
