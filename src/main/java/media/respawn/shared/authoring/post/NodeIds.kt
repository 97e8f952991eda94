package media.respawn.shared.authoring.post

/** Mints fresh [NodeId]s in increasing order. */
class NodeIds(private var next: Long = 1L) {

    /**
     * Returns the current value, then advances: starting at 1 yields 1, 2, 3.
     */
    fun next(): NodeId = NodeId(next++)

    companion object {
        /** An allocator that starts after the highest id on [document]. */
        fun after(document: EditorDocument): NodeIds = NodeIds(document.maxId() + 1L)
    }
}
