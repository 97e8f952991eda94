package media.respawn.shared.authoring.post

/** A block's position: its slot, its index and the sibling list it sits in. */
data class Place(
    val slot: Slot,
    val index: Int,
    val siblings: List<EditorBlock>,
) {
    /**
     * Read from siblings on each access; index must lie within its bounds.
     */
    val block: EditorBlock get() = siblings[index]
}
