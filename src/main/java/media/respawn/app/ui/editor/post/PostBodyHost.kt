package media.respawn.app.ui.editor.post

import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.EditChange
import media.respawn.shared.authoring.post.EditorDocument

/**
 * What the body editor writes through: the current [document], an [edit] that replaces it (with
 * the kind of change, for undo grouping, and the display cache [shown] with it), and undo/redo.
 * The post editor session implements it; previews use a host that only shows a document.
 */
interface PostBodyHost {
    val document: EditorDocument

    fun edit(document: EditorDocument, change: EditChange, shown: BodyDisplayCache)

    fun undo()

    fun redo()
}
