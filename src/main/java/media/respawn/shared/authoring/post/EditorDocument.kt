package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

/** The editor's document: a tree of blocks. */
@Serializable
public data class EditorDocument(val blocks: List<EditorBlock>) {

    /**
     * This runs on every construction, including updateBlock's result. An empty list fails, and so
     * does a transform that turns the last paragraph into another block type.
     */
    init {
        // The document always ends with a paragraph.
        require(blocks.lastOrNull() is EditorBlock.Paragraph) {
            "A document ends with a paragraph"
        }
    }

    public fun block(id: NodeId): EditorBlock? {
        var found: EditorBlock? = null
        // There is no early exit, so with repeated ids the last block visited wins.
        blocks.forEachBlock { if (it.id == id) found = it }
        return found
    }

    /** Replaces the block with [id] anywhere in the document. */
    public fun updateBlock(id: NodeId, transform: (EditorBlock) -> EditorBlock): EditorDocument =
        EditorDocument(requireNotNull(blocks.replaceIn(id, transform)) { "No block $id in the document" })

    /** The highest id in the document, or 0 when there is none above it. */
    public fun maxId(): Long {
        var max = 0L
        blocks.forEachNodeId { max = maxOf(max, it.value) }
        return max
    }
}
