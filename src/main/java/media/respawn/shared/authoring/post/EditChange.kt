package media.respawn.shared.authoring.post

/**
 * The kind of change a body-text edit represents.
 */
public sealed interface EditChange {
    /** A text change confined to one block. */
    public data class Typing(val blockId: NodeId) : EditChange

    /** Any other change. */
    public data object Other : EditChange
}
