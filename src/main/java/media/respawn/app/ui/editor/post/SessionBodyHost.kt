package media.respawn.app.ui.editor.post

import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.EditChange
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PostEditorSession

/** The session as the body editor's host: the editable document, its edits, undo and redo. */
internal class SessionBodyHost(private val session: PostEditorSession) : PostBodyHost {
    override val document: EditorDocument
        // A body that is not editable draws no blocks, so the editor holds one blank paragraph that
        // nothing shows (a document is never empty).
        get() = (session.state.value.content.body as? OpenedBody.Editable)?.document
            ?: EditorDocument(listOf(EditorBlock.Paragraph(NodeId(1))))

    override fun edit(document: EditorDocument, change: EditChange, shown: BodyDisplayCache) {
        session.editDocument(document, change, shown)
    }

    override fun undo() = session.undo()

    override fun redo() = session.redo()
}
