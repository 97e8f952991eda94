package media.respawn.app.ui.editor.post

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.OpenedBody
import media.respawn.shared.authoring.post.PostEditorState

/**
 * Projects a [PostEditorState] flow down to its editable document.
 *
 * Emits null when the body is not editable.
 *
 * @property source Upstream editor state the documents are projected from.
 */
internal class MappedEditorDocuments(
    private val source: Flow<PostEditorState>,
) : Flow<EditorDocument?> {

    /**
     * Collects the upstream states and forwards only the projected document downstream.
     *
     * @param collector Downstream collector receiving the projected document.
     */
    override suspend fun collect(collector: FlowCollector<EditorDocument?>) {
        // Upstream is collected in the caller's coroutine, so cancelling downstream also stops
        // upstream.
        source.collect(
            object : FlowCollector<PostEditorState> {
                override suspend fun emit(value: PostEditorState) {
                    // Every body other than OpenedBody.Editable maps to null. Each upstream state
                    // gives exactly one emission, with no filtering of nulls or repeats.
                    collector.emit((value.content.body as? OpenedBody.Editable)?.document)
                }
            },
        )
    }
}
