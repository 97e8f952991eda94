package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

/**
 * One item in a list: a leading paragraph plus any block children.
 */
@Serializable
data class ListItem(
    val id: NodeId,
    val blocks: List<EditorBlock>,
) {
    init {
        // An empty block list fails too, since firstOrNull() then returns null.
        require(blocks.firstOrNull() is EditorBlock.Paragraph) { "A list item starts with a paragraph" }
    }
}
