/*
 * Adapts an EditorVideoUploader to the editor's EditorVideoUpload interface and adds no logic of
 * its own.
 */
package media.respawn.app.di

import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.shared.api.models.UploadedVideo
import media.respawn.shared.authoring.EditorVideoType
import media.respawn.shared.authoring.EditorVideoUploader
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

internal class AppContainerEditorVideoUpload(
    private val uploader: EditorVideoUploader,
) : EditorVideoUpload {
    /**
     * Passes the file and progress straight to the uploader and returns its RawUpload unchanged;
     * any failure propagates from the uploader.
     */
    override suspend fun upload(
        file: UploadFile<out EditorVideoType>,
        progress: UploadProgress,
    ): RawUpload<UploadedVideo> = uploader.upload(file, progress)
}
