package media.respawn.app.ui.blocks

/** Adapts a `(item) -> type` to the `(itemIndex) -> type` shape `LazyColumn` takes. */
class ItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * As in ItemKey, an index outside items throws.
     */
    override fun invoke(itemIndex: Int): Any? = contentType(items[itemIndex])
}
