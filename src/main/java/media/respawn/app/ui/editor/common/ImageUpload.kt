package media.respawn.app.ui.editor.common

import media.respawn.shared.authoring.EditorMediaCheck
import media.respawn.shared.net.ApiResult

/**
 * The state of an image or video upload.
 */
sealed interface ImageUpload {
    /** The picked file is being processed. */
    data object Processing : ImageUpload

    /** The upload is in flight; [progress] may be null. */
    data class Uploading(val progress: Float?, val video: Boolean) : ImageUpload

    /** The upload failed, with an optional [retryAtMillis]. */
    data class Failed(
        val failure: ApiResult.Failure,
        val retryAtMillis: Long?,
        val video: Boolean,
    ) : ImageUpload

    /** The file couldn't be read. */
    data object Unreadable : ImageUpload

    /** The picked media was refused, with the [check] that refused it. */
    data class Refused(val check: EditorMediaCheck) : ImageUpload
}
