package media.respawn.app.ui.editor.common

import kotlinx.coroutines.sync.Semaphore

/**
 * Limits concurrent uploads: one image and one video at a time.
 */
public class UploadWires {
  /** One image upload at a time. */
  internal val image = Semaphore(1)

  /** Videos likewise. */
  internal val video = Semaphore(1)
}
