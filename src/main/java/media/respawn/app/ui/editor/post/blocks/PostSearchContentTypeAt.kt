package media.respawn.app.ui.editor.post.blocks

/** Тип содержимого элемента по индексу — результат [contentType] для этого элемента. */
class PostSearchContentTypeAt(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * An out-of-range index throws; contentType may return null for any item.
     */
    override fun invoke(index: Int) = contentType(items[index])
}
