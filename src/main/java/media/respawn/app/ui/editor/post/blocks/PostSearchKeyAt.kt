/*
 * Maps an index to the key of its item in items.
 */
package media.respawn.app.ui.editor.post.blocks

class PostSearchKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
