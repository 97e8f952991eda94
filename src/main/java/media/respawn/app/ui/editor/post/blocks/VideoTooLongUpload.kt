/*
 * Simulates a server rejecting an overly long video: the upload returns an answered validation
 * error with status 400 at once, without using the network or reporting progress.
 */
package media.respawn.app.ui.editor.post.blocks

import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.shared.api.models.UploadedVideo
import media.respawn.shared.authoring.EditorVideoType
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * [EditorVideoUpload] для превью: отвечает серверным `400 VALIDATION_FAILED` без
 * эмиссии прогресса — воспроизводит превышение лимита длины видео без обращения к сети.
 */
internal object VideoTooLongUpload : EditorVideoUpload {
    /**
     * The file is never read, so every call returns this same error whatever the video's real
     * length. Issues is empty and retryAfterSeconds is null, so only the code and message carry
     * information.
     */
    override suspend fun upload(
        file: UploadFile<out EditorVideoType>,
        progress: UploadProgress,
    ): RawUpload<UploadedVideo> =
        RawUpload.Answered(
            ApiResult.Error(
                ApiError(
                    status = 400,
                    code = ApiErrorCode.VALIDATION_FAILED,
                    rawCode = "VALIDATION_FAILED",
                    message = "Видео слишком длинное. Максимум 3 минуты — длинное лучше вставить ссылкой на YouTube, RuTube или VK",
                    issues = emptyList(),
                    retryAfterSeconds = null,
                ),
            ),
        )
}
