/*
 * Adapts the shared raw-body uploader to comment attachments; the uploader runs the transfer and
 * calls back into the request and decode lambdas supplied here.
 */
package media.respawn.shared.comments.attachments

import io.ktor.client.call.body
import io.ktor.client.request.url
import io.ktor.http.HttpMethod

import media.respawn.shared.api.models.UploadedCommentAttachment
import media.respawn.shared.upload.RawBodyUploader
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * Uploads comment attachments as raw bodies to `comments/attachments` and returns the resulting
 * [UploadedCommentAttachment].
 */
class CommentAttachmentUploader(private val uploader: RawBodyUploader) {

    /**
     * The default progress callback ignores both values, so callers may omit it, and the type
     * bound admits only CommentAttachmentType files.
     */
    suspend fun upload(
        file: UploadFile<out CommentAttachmentType>,
        onProgress: UploadProgress = { _, _ -> },
    ): RawUpload<UploadedCommentAttachment> = uploader.upload(
        file = file,
        onProgress = onProgress,
        request = { method = HttpMethod.Post; url("comments/attachments") },
        decode = { it.call.body<UploadedCommentAttachment>() },
    )
}
