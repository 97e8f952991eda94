/*
 * Image upload used by preview services. Any upload throws at once, so no progress is reported and
 * no image is returned.
 */
package media.respawn.app.ui.editor.post

import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/** Image uploads in a preview: every upload fails, since nothing backs it. */
internal object PreviewEditorImageUpload : EditorImageUpload {
    /**
     * error throws IllegalStateException before progress is used or a RawUpload is built.
     */
    override suspend fun upload(
        file: UploadFile<out EditorImageType>,
        progress: UploadProgress,
    ): RawUpload<UploadedImage> = error("A preview uploads nothing")

}
