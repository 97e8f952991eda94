package media.respawn.app.ui.editor.publish

import androidx.compose.runtime.Stable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import media.respawn.app.ui.editor.common.EditorImageUpload
import media.respawn.app.ui.editor.common.EditorVideoUpload
import media.respawn.app.ui.editor.common.ImageUpload
import media.respawn.app.ui.editor.common.ImageUploads
import media.respawn.app.ui.editor.common.UploadWires
import media.respawn.app.ui.editor.common.UploadedMedia
import media.respawn.shared.authoring.EditorMediaCheck

/**
 * Загрузки обложки: обложка одна, поэтому набор загрузок здесь
 * вырожден в синглтон с ключом [Unit].  Загруженный файл уходит в [commit].
 */
@Stable
class CoverUploads(
  uploadImage: EditorImageUpload,
  uploadVideo: EditorVideoUpload,
  scope: CoroutineScope,
  clock: () -> Long,
  wires: UploadWires,
  val videoAllowed: StateFlow<Boolean>,
  private val commit: (UploadedMedia) -> Unit,
) {
  /**
   * Every call uses the key Unit, so all of them act on the single cover entry.
   */
  private val uploads = ImageUploads<Unit>(uploadImage, scope, clock, uploadVideo, wires)

  /** Состояние загрузки обложки или null, если её нет. */
  val upload: ImageUpload? get() = uploads.states[Unit]

  /** Грузится ли обложка. */
  val uploading: Boolean get() = uploads.uploading

  /** Часы, которыми загрузка меряет время. */
  val clock: () -> Long get() = uploads.clock

  fun start(check: EditorMediaCheck) {
    // The same commit goes with every start, so each finished upload is handed to it.
    uploads.start(Unit, check, commit)
  }

  /**
   * Retry and cancel also target the Unit key, the same entry start created.
   */
  fun retry() {
    uploads.retry(Unit)
  }

  fun cancel() {
    uploads.cancel(Unit)
  }
}
