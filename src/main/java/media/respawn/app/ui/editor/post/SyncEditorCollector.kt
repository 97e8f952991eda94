package media.respawn.app.ui.editor.post

import kotlinx.coroutines.flow.FlowCollector
import media.respawn.shared.authoring.post.EditorDocument

/**
 * Relays each collected editor document into the live body editor.
 *
 * @property editor Live editor the documents are delivered to.
 */
internal class SyncEditorCollector(
    private val editor: PostBodyEditor,
) : FlowCollector<EditorDocument> {

    /** Relays [value] into the editor. */
    override suspend fun emit(value: EditorDocument) = editor.sync(value)
}
