package media.respawn.app.ui.editor.post.blocks

import kotlinx.coroutines.awaitCancellation
import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.shared.api.models.UploadedVideo
import media.respawn.shared.authoring.EditorVideoType
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * [EditorVideoUpload] для превью: эмитит прогресс 64% и ждёт, никогда не заканчивая —
 * воспроизводит состояние «закачка на полпути».
 * [awaitCancellation] возвращает `Nothing`, поэтому результата у функции нет.
 */
internal object VideoHalfwayUpload : EditorVideoUpload {
    override suspend fun upload(
        file: UploadFile<out EditorVideoType>,
        progress: UploadProgress,
    ): RawUpload<UploadedVideo> {
        // 64 of 100 gives 64%; this call must precede awaitCancellation, since no line after it
        // runs.
        progress.onProgress(64L, 100L)
        // Suspends until cancelled, so no RawUpload is ever returned.
        awaitCancellation()
    }
}
