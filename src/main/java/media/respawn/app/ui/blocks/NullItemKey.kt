package media.respawn.app.ui.blocks

/** Maps every item to null. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Returns null whatever the item, so every item shares one value.
     */
    override fun invoke(item: Any?): Any? = null
}
