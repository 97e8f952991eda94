package media.respawn.app.ui.editor.post.blocks

import kotlinx.coroutines.awaitCancellation
import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.shared.api.models.UploadedVideo
import media.respawn.shared.authoring.EditorVideoType
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * [EditorVideoUpload] для превью: эмитит 100% и ждёт вечно — воспроизводит
 * состояние «загрузка завершена, ответа ещё нет».
 * [awaitCancellation] возвращает `Nothing`, поэтому результата у функции нет.
 */
internal object VideoProcessingUpload : EditorVideoUpload {
    override suspend fun upload(
        file: UploadFile<out EditorVideoType>,
        progress: UploadProgress,
    ): RawUpload<UploadedVideo> {
        // 100 of 100 marks the transfer complete while the result is still withheld.
        progress.onProgress(100L, 100L)
        // Ends only when the calling coroutine is cancelled, by throwing CancellationException.
        awaitCancellation()
    }
}
