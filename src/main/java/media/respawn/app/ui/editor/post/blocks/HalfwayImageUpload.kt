package media.respawn.app.ui.editor.post.blocks

import kotlinx.coroutines.awaitCancellation
import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * [EditorImageUpload] для превью: эмитит прогресс 64% и ждёт, никогда не
 * заканчивая — воспроизводит состояние «закачка на полпути».
 * [awaitCancellation] возвращает `Nothing`, поэтому результата у функции нет.
 */
internal object HalfwayImageUpload : EditorImageUpload {
    override suspend fun upload(
        file: UploadFile<out EditorImageType>,
        progress: UploadProgress,
    ): RawUpload<UploadedImage> {
        // 64 of 100 gives 64%; this call must come before awaitCancellation, since no line after
        // it runs.
        progress.onProgress(64L, 100L)
        // Suspends until the calling coroutine is cancelled.
        awaitCancellation()
    }
}
