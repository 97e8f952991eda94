package media.respawn.app.ui.editor.post

/** Maps a lazy list index to the content type of the item at that index. */
class PostBodyListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The content type may be null, unlike the key from the key lambda.
        return contentType(items[index])
    }
}
