package media.respawn.shared.authoring.post

/**
 * A container's address: its parent, as a sealed interface.
 *
 * * [InItem] — inside list item [itemId] of list [listId].
 * * [InCell] — inside cell [cellId] of table [tableId].
 */
sealed interface Slot {
    /**
     * Carries no parent id. As a data object, every Root value is the same instance.
     */
    data object Root : Slot

    data class InContainer(val containerId: NodeId) : Slot

    data class InItem(val listId: NodeId, val itemId: NodeId) : Slot

    data class InCell(val tableId: NodeId, val cellId: NodeId) : Slot
}
