package media.respawn.app.ui.editor.common

import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.RawUpload

/**
 * Long, so a product with millisecond timestamps stays out of Int range; 5 seconds × 1_000 gives
 * 5_000 milliseconds.
 */
private const val MILLIS_IN_SECOND = 1_000L

/** True while the file is on its way or being processed. */
public val ImageUpload.onItsWay: Boolean
  get() = this is ImageUpload.Uploading || this == ImageUpload.Processing

/** Maps a successful answer's value to [UploadedMedia]; failures and unreadable sources pass through. */
private fun <T> RawUpload<out T>.asMedia(
  transform: (T) -> UploadedMedia,
): RawUpload<UploadedMedia> = when (this) {
  is RawUpload.Answered -> RawUpload.Answered(
    when (val answer = result) {
      is ApiResult.Success -> ApiResult.Success(transform(answer.value))
      is ApiResult.Failure -> answer
    }
  )
  is RawUpload.SourceUnreadable -> this
}
