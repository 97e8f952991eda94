package media.respawn.app.ui.editor.test

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.app.ui.editor.common.ImageUploads
import media.respawn.app.ui.editor.common.UploadedMedia
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.authoring.test.TestDisplay
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestEditOutcome
import media.respawn.shared.authoring.test.TestEditorState
import media.respawn.shared.upload.UploadCheck

/**
 * The live authoring session for a test document.
 *
 * Every edit is applied to the local document at once and queued to the store, one at a time.
 * An edit the store does not save is kept in [refused] rather than thrown, and once no edit is
 * in flight the editor follows the store's state again.
 *
 * An edit that attaches an image is only made once the image has uploaded.
 */
class TestDocumentEditor(
    private val state: StateFlow<TestEditorState>,
    private val store: suspend (
        shown: Map<String, ResolvedMedia>,
        change: (TestDocument) -> TestDocument,
    ) -> TestEditOutcome,
    uploader: EditorImageUpload,
    clock: () -> Long,
    private val scope: CoroutineScope,
) {

    var document: TestDocument by mutableStateOf(state.value.document)
        private set

    var display: TestDisplay by mutableStateOf(state.value.display)
        private set

    val uploads: ImageUploads<TestImageSlot> = ImageUploads(uploader, scope, clock)

    /**
     * The last edit the store refused, or null. Kept until dismissed.
     */
    var refused: TestEditOutcome? by mutableStateOf(null)
        private set

    private val queue = Channel<Edit>(capacity = Channel.UNLIMITED)

    private val pending = MutableStateFlow(0)

    val uploading get() = uploads.uploading

    init {
        scope.launch {
            for (edit in queue) {
                // The store call runs to its end even if the scope is cancelled, so an edit
                // already taken from the queue is not cut off partway.
                val outcome = withContext(NonCancellable) { store(edit.shown, edit.change) }
                // Only the latest refusal is kept.
                if (outcome != TestEditOutcome.Saved) refused = outcome
                pending.value = pending.value - 1
                // While edits were in flight the collector below skipped the store's updates, so
                // the last answer catches up with the store's current state.
                if (pending.value == 0) follow(state.value)
            }
        }
        // Follow the store's state only while no edit is in flight.
        scope.launch {
            state.collect { if (pending.value == 0) follow(it) }
        }
    }

    /** Apply [change] to the document now and queue it for the store. */
    fun edit(change: (TestDocument) -> TestDocument) = edit(emptyMap(), change)

    private fun edit(
        shown: Map<String, ResolvedMedia>,
        change: (TestDocument) -> TestDocument,
    ) {
        // An edit made while editing is not allowed is dropped, not queued.
        if (!state.value.canEdit) return
        document = change(document)
        // The uploaded media is shown at once, before the store answers.
        display = TestDisplay(display.images + shown)
        // Counted before queuing, so the collector stops following before the store can report
        // this edit.
        pending.value = pending.value + 1
        // The channel is unlimited, so this fails only once the channel is closed.
        queue.trySend(Edit(shown, change)).getOrThrow()
    }

    /**
     * Upload [check] for [slot], placing it in the document once it has uploaded.
     */
    fun upload(slot: TestImageSlot, check: UploadCheck<out EditorImageType>) =
        uploads.start(slot, check) { placed(slot, it) }

    fun removeImage(slot: TestImageSlot) {
        uploads.cancel(slot)
        if (!slot.existsIn(document)) return
        // The store applies the change to its own document, where the slot may already be gone;
        // the change then leaves it as it is.
        edit { if (slot.existsIn(it)) slot.set(it, null) else it }
    }

    fun dismissRefused() {
        refused = null
    }

    /** Wait for every edit made so far to have been sent and answered. */
    suspend fun flush() {
        pending.first { it == 0 }
    }

    private fun placed(slot: TestImageSlot, image: UploadedMedia) {
        // An upload that finishes after its slot was removed places nothing.
        if (!slot.existsIn(document)) return
        edit(mapOf(image.mediaId to image.media)) {
            if (slot.existsIn(it)) slot.set(it, image.mediaId) else it
        }
    }

    private fun follow(session: TestEditorState) {
        document = session.document
        display = session.display
    }

    private class Edit(
        val shown: Map<String, ResolvedMedia>,
        val change: (TestDocument) -> TestDocument,
    )
}
