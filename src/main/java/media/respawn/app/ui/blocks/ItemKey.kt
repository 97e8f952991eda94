package media.respawn.app.ui.blocks

/** Adapts a `(item) -> key` to the `(itemIndex) -> key` shape `LazyColumn` takes. */
class ItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items makes List.get throw IndexOutOfBoundsException.
     */
    override fun invoke(itemIndex: Int): Any = key(items[itemIndex])
}
