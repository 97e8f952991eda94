/*
 * Image upload used by editor previews; any call throws.
 */
package media.respawn.app.ui.editor.post

import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/** Fails loudly: a preview uploads nothing. */
internal object PreviewImageUpload : EditorImageUpload {
    /**
     * error() throws IllegalStateException, so nothing is returned and no progress is reported.
     */
    override suspend fun upload(
        file: UploadFile<out EditorImageType>,
        progress: UploadProgress,
    ): RawUpload<UploadedImage> = error("A preview uploads nothing")
}
