/*
 * Names a spot in the post editor: kicker, title or a block index.
 */
package media.respawn.app.ui.editor.post

sealed interface PostEditorPlace {
    data object Kicker : PostEditorPlace

    data object Title : PostEditorPlace

    data class Block(val index: Int?) : PostEditorPlace
}
