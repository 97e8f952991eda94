package media.respawn.app.ui.editor.post.blocks

import media.respawn.app.ui.editor.common.UploadedMedia
import media.respawn.shared.authoring.post.BodyDisplayCache
import media.respawn.shared.authoring.post.EditorBlock
import media.respawn.shared.authoring.post.EditorDocument

/**
 * Puts a finished upload into [document]: [place] reads its block from that document and returns
 * the block with the upload in it, which replaces the block by id. The cache to add holds the
 * uploaded media, so the block shows it at once. Null when [place] finds no block to put it in
 * (the block left the document or changed kind meanwhile).
 */
fun withUploaded(
    document: EditorDocument,
    uploaded: UploadedMedia,
    place: (EditorDocument, UploadedMedia) -> EditorBlock?,
): Pair<EditorDocument, BodyDisplayCache>? {
    val block = place(document, uploaded) ?: return null
    // The block may have been moved or nested meanwhile; it is replaced by id wherever it stands.
    return document.updateBlock(block.id) { block } to
        BodyDisplayCache(media = mapOf(uploaded.mediaId to uploaded.media))
}
