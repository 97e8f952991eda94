package media.respawn.app.ui.editor.common

import media.respawn.shared.api.models.UploadedImage
import media.respawn.shared.authoring.EditorImageType
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/** Uploads images picked in the editor. */
fun interface EditorImageUpload {

  /** Uploads [file], reporting progress through [onProgress]. */
  suspend fun upload(
    file: UploadFile<out EditorImageType>,
    onProgress: UploadProgress,
  ): RawUpload<UploadedImage>
}
