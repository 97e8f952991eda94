package media.respawn.shared.authoring.post

/**
 * What a forward cut continues into: either a run of blocks or the items of a list.
 */
internal sealed interface ForwardCut {

    /** A cut over blocks, placed before [before]. */
    public data class Blocks(val before: Place) : ForwardCut

    /** A cut over the items of the list [listId], starting at [itemId]. */
    public data class Items(
        val listId: NodeId,
        val itemId: NodeId,
        val own: Boolean,
    ) : ForwardCut
}
