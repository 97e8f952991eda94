package media.respawn.app.ui.editor.post

/** Maps a lazy list index to the key of the item at that index. */
class PostBodyListItemKey(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    /**
     * Index must lie within items; otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
