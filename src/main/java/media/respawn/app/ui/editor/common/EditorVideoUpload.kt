package media.respawn.app.ui.editor.common

import media.respawn.shared.api.models.UploadedVideo
import media.respawn.shared.authoring.EditorVideoType
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/** Uploads [file] as an editor video, reporting progress to [onProgress]. */
fun interface EditorVideoUpload {
    /**
     * Suspends until the upload ends; onProgress receives progress reports while it runs.
     */
    suspend fun upload(file: UploadFile<out EditorVideoType>, onProgress: UploadProgress): RawUpload<UploadedVideo>
}
