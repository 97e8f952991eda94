package media.respawn.shared.authoring.post

/**
 * A caret position within the document.
 */
public sealed interface Caret {
    /** The block the caret sits in. */
    public val blockId: NodeId

    /**
     * At [offset] into that block's text.
     */
    public data class InText(override val blockId: NodeId, public val offset: Int) : Caret

    /**
     * On the block as a whole, without a text offset.
     */
    public data class OnBlock(override val blockId: NodeId) : Caret
}
