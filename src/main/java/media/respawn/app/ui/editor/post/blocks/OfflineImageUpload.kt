/*
 * Simulates an image upload that fails at once with a network error, so callers see an offline
 * outcome without any request being made.
 */
package media.respawn.app.ui.editor.post.blocks

import java.io.IOException

import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * [EditorImageUpload] для превью: всегда отвечает
 * [ApiResult.NetworkFailure] — воспроизводит offline без обращения к сети.
 */
internal object OfflineImageUpload : EditorImageUpload {
    /**
     * Never calls progress and never reads file; the IOException is only constructed, not thrown,
     * and is returned inside the Answered result.
     */
    override suspend fun upload(
        file: UploadFile<out EditorImageType>,
        progress: UploadProgress,
    ): RawUpload<UploadedImage> =
        RawUpload.Answered(ApiResult.NetworkFailure(IOException("offline")))
}
