/*
 * Video upload used by editor previews; any call throws.
 */
package media.respawn.app.ui.editor.post

import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.shared.api.models.UploadedVideo
import media.respawn.shared.authoring.EditorVideoType
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/** Fails loudly: a preview uploads nothing. */
internal object PreviewVideoUpload : EditorVideoUpload {
    /**
     * error() throws IllegalStateException, so nothing is returned and no progress is reported.
     */
    override suspend fun upload(
        file: UploadFile<out EditorVideoType>,
        progress: UploadProgress,
    ): RawUpload<UploadedVideo> = error("A preview uploads nothing")
}
