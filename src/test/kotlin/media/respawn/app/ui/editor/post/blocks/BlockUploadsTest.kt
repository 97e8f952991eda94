/*
 * Exercises BlockUploads with a scripted EditorImageUpload. Uploads are keyed by block and started
 * with a function that rebuilds the block from the current document and the stored upload. The
 * result is handed to a landing callback. The first test checks landing, and dropping when a block
 * is gone, on a real scope. The second uses runTest's virtual scheduler to order a late progress
 * report against a replacing upload.
 */
package media.respawn.app.ui.editor.post.blocks

import android.app.Application
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.withTimeout
import kotlinx.io.Buffer
import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.editor.common.UploadWires
import media.respawn.app.ui.editor.post.PostBlockServices
import media.respawn.app.ui.editor.post.PostVideoUploads
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument
import media.respawn.shared.authoring.post.ImageWidth
import media.respawn.shared.authoring.post.NodeId
import media.respawn.shared.net.ApiResult
import media.respawn.shared.search.SearchSource
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadCheck
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * An image picked for an image block is uploaded and lands in that block, with its media in the
 * display cache; an upload whose block left the document is dropped.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BlockUploadsTest {

    /**
     * Default dispatcher, so uploads run on real threads while the test blocks in runBlocking.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The media the scripted upload returns, later expected in the display cache under id m1.
     */
    private val media = ResolvedMedia("https://storage.apphost.example/m1.jpg", 1200, 800, null, emptyList(), null)

    @After
    fun stop() = scope.cancel()

    @Test
    fun anUploadedImageLandsInItsBlockAndAGoneBlockDropsItsUpload() = runBlocking {
        val image = EditorBlock.Image(NodeId(1), null, null, "", ImageWidth.Default)
        val gallery = EditorBlock.Gallery(NodeId(2), emptyList(), "")
        val document = EditorDocument(listOf(image, gallery, EditorBlock.Paragraph(NodeId(3))))
        // Never completed, so an upload that waits on it stays running until it is dropped.
        val held = CompletableDeferred<Unit>()
        // File size tells the two uploads apart. The 2-byte gallery file waits on held; any other
        // answers at once with m1.
        val upload = EditorImageUpload { file, _ ->
            // The gallery's upload never ends on its own.
            if (file.sizeBytes == 2L) held.await()
            RawUpload.Answered(ApiResult.Success(UploadedImage("m1", media)))
        }
        // Completed by the first landing only, because later complete calls on a
        // CompletableDeferred have no effect.
        val landed = CompletableDeferred<Pair<EditorDocument, BodyDisplayCache>?>()
        // The clock is fixed at 0. Each landing applies withUploaded to the original document.
        val uploads = BlockUploads(services(upload), scope, { 0L }, UploadWires()) { uploaded, place ->
            landed.complete(withUploaded(document, uploaded, place))
        }

        // As the image block starts it: the block, read from the document at landing, takes the media id.
        uploads.start(UploadKey(image.id), jpeg(1)) { current, stored ->
            (current.block(image.id) as? EditorBlock.Image)?.copy(mediaId = stored.mediaId)
        }
        // Fails if nothing lands within 10 seconds or the landing result is null.
        val (changed, cache) = checkNotNull(withTimeout(10_000) { landed.await() })

        assertEquals("m1", (changed.block(image.id) as EditorBlock.Image).mediaId)
        assertEquals(media, cache.media["m1"])
        // Once its upload has landed, the image block has no uploads left.
        assertTrue(uploads.of(image.id).isEmpty())

        // Gallery uploads use a slot from newSlot instead of the plain block key.
        val slot = uploads.newSlot(gallery.id)
        uploads.start(slot, jpeg(2)) { current, _ -> current.block(gallery.id) }
        assertEquals(setOf(slot), uploads.of(gallery.id).keys)
        // The new document lacks the gallery, so its pending upload is dropped and no state is
        // left for any block.
        uploads.dropGone(EditorDocument(listOf(image, EditorBlock.Paragraph(NodeId(3)))))
        assertTrue(uploads.states.isEmpty())
    }

    /**
     * Builds a checked JPEG upload of the given size with an empty buffer as its body. Only the
     * size matters to the scripted upload.
     */
    private fun jpeg(size: Long): UploadCheck<EditorImageType> =
        UploadFile.check(EditorImageType.entries, "image/jpeg", size) { Buffer() }

    /**
     * Video and search call error, so the test fails if either is used.
     */
    private fun services(upload: EditorImageUpload) = PostBlockServices(
        uploadImage = upload,
        video = PostVideoUploads({ _, _ -> error("no videos here") }, MutableStateFlow(false)),
        searchPosts = object : SearchSource {
            override suspend fun search(query: String, scope: media.respawn.shared.search.SearchScope) = error("no search here")
        },
    )

    @Test
    fun aLateReadingOfAReplacedUploadLeavesTheNewUploadAlone() = runTest {
        // Captures the progress sink of the first upload, so the test can report on it later.
        var first: UploadProgress? = null
        val upload = EditorImageUpload { file, progress ->
            // Neither upload ends on its own; the first one's progress is reported by the test.
            if (file.sizeBytes == 1L) first = progress
            // Suspends until cancelled, so only the test's own calls move progress.
            awaitCancellation()
        }
        // runTest cancels backgroundScope when the test ends, so the never-ending uploads do not
        // keep the test running.
        val uploads = BlockUploads(services(upload), backgroundScope, { 0L }, UploadWires()) { _, _ -> }
        val key = UploadKey(NodeId(1))
        uploads.start(key, jpeg(1)) { current, _ -> current.block(key.blockId) }
        // Runs the first upload far enough to capture its progress sink.
        runCurrent()
        // Half of the first file is reported, and the image is replaced before that reading is applied.
        checkNotNull(first).onProgress(1, 2)
        // Starting again under the same key replaces the first upload.
        uploads.start(key, jpeg(2)) { current, _ -> current.block(key.blockId) }
        runCurrent()

        // The state is a fresh Uploading(null, false), not one carrying the 1-of-2 reading from
        // the replaced upload.
        assertEquals(ImageUpload.Uploading(null, false), uploads.states[key])
    }
}
