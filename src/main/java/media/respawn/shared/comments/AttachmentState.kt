package media.respawn.shared.comments

import java.io.IOException

import media.respawn.shared.comments.attachments.CommentAttachmentType
import media.respawn.shared.net.ApiResult
import media.respawn.shared.upload.UploadCheck

/** One attachment surface's state, in user-intent terms. */
sealed interface AttachmentState {
    /** The attachment is ready to send. */
    data class Ready(val attachment: DraftAttachment) : AttachmentState

    /** A transfer is in flight. */
    data class Uploading(
        val upload: Long,
        val type: CommentAttachmentType,
        val sentBytes: Long,
        val totalBytes: Long,
    ) : AttachmentState

    /** The upload [check] refused the attachment. */
    data class Refused(val check: UploadCheck<CommentAttachmentType>) : AttachmentState

    /** The picked bytes could not be read. */
    data class Unreadable(val cause: IOException) : AttachmentState

    /** The upload failed. */
    data class Failed(val failure: ApiResult.Failure) : AttachmentState
}
