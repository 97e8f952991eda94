package media.respawn.app.ui.editor.post.blocks

import media.respawn.app.ui.editor.post.PostBodyHost
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.EditChange
import media.respawn.shared.authoring.post.EditorDocument

/**
 * A view-only host for preview bodies, where only the document is rendered.
 */
internal class PreviewHost(override val document: EditorDocument) : PostBodyHost {
    // Deliberate no-ops: this host backs a read-only preview.
    override fun edit(document: EditorDocument, change: EditChange, shown: BodyDisplayCache) {}

    /**
     * Undo and redo also do nothing, so the preview document never changes through this host.
     */
    override fun undo() {}

    override fun redo() {}
}
