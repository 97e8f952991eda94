/*
 * Implements EditorImageUpload by handing each upload to the container's editorImages uploader.
 */
package media.respawn.app.di

import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

internal class EditorImageUploadAdapter(
    private val container: AppContainer,
) : EditorImageUpload {
    /**
     * The container's editorImages is read when upload is called, not when the adapter is built.
     * The file and progress pass through untouched, and the RawUpload comes back unchanged.
     */
    override suspend fun upload(
        file: UploadFile<EditorImageType>,
        progress: UploadProgress,
    ): RawUpload<UploadedImage> = container.editorImages.upload(file, progress)
}
