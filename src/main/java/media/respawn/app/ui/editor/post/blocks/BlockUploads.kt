package media.respawn.app.ui.editor.post.blocks

import kotlinx.coroutines.CoroutineScope
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.editor.common.ImageUploads
import media.respawn.app.ui.editor.common.UploadWires
import media.respawn.app.ui.editor.common.UploadedMedia
import media.respawn.app.ui.editor.post.PostBlockServices
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.authoring.EditorMediaCheck
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.authoring.post.hasBlock
import media.respawn.shared.upload.UploadCheck

/**
 * The uploads of one post editor's blocks, keyed by block and slot ([UploadKey]).
 *
 * Each upload runs in [scope] and shows its state through [states]. A finished upload is handed
 * to [onUploaded] with the `place` its block editor gave when it started: `place` reads the
 * block from the document current at that moment and returns it with the upload in it.
 *
 * @param blocks the image and video upload services
 * @param clock the current time in milliseconds, for retry pauses
 * @param wires one image and one video upload at a time, shared with the cover uploads
 */
class BlockUploads(
    blocks: PostBlockServices,
    scope: CoroutineScope,
    val clock: () -> Long,
    wires: UploadWires,
    private val onUploaded: (UploadedMedia, (EditorDocument, UploadedMedia) -> EditorBlock?) -> Unit,
) {
    private val uploads = ImageUploads<UploadKey>(
        uploadImage = blocks.uploadImage,
        scope = scope,
        clock = clock,
        uploadVideo = blocks.video.upload,
        wires = wires,
    )

    // Slot 0 is each block's own upload (an image block); gallery slots count up from 1.
    private var nextSlot = 1L

    /** Every upload by its key; a finished upload leaves the map. */
    val states: Map<UploadKey, ImageUpload> get() = uploads.states

    /** Whether any upload is still on its way. */
    val uploading: Boolean get() = uploads.uploading

    /** A fresh key for one more upload into the block [blockId]. */
    fun newSlot(blockId: NodeId): UploadKey = UploadKey(blockId, nextSlot++)

    /** The uploads of the block [blockId], in the order they were started. */
    fun of(blockId: NodeId): Map<UploadKey, ImageUpload> = states.filterKeys { it.blockId == blockId }

    /** Uploads the image accepted by [check] under [key]; once stored, [place] puts it in its block. */
    fun start(
        key: UploadKey,
        check: UploadCheck<out EditorImageType>,
        place: (EditorDocument, UploadedMedia) -> EditorBlock?,
    ) {
        uploads.start(key, check) { uploaded -> onUploaded(uploaded, place) }
    }

    /** Uploads the image or video accepted by [check] under [key]; once stored, [place] puts it in its block. */
    fun start(
        key: UploadKey,
        check: EditorMediaCheck,
        place: (EditorDocument, UploadedMedia) -> EditorBlock?,
    ) {
        uploads.start(key, check) { uploaded -> onUploaded(uploaded, place) }
    }

    /** Sends a failed upload again, once its pause has run out. */
    fun retry(key: UploadKey) = uploads.retry(key)

    /** Stops the upload under [key] and forgets it. */
    fun cancel(key: UploadKey) = uploads.cancel(key)

    /** Stops and forgets the uploads whose blocks are no longer in [document]. */
    fun dropGone(document: EditorDocument) {
        for (key in states.keys) {
            if (!document.hasBlock(key.blockId)) cancel(key)
        }
    }
}
