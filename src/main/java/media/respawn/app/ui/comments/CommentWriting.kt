/*
 * Bundles the write-side dependencies for comments into one value, so they can be passed around as
 * a unit. CommentsEnvironment reads votes from it and copies each field into every CommentWriter
 * it builds.
 */
package media.respawn.app.ui.comments

import media.respawn.shared.api.models.UploadedCommentAttachment
import media.respawn.shared.comments.CommentWriteSource
import media.respawn.shared.comments.PendingComments
import media.respawn.shared.comments.attachments.CommentAttachmentType
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.participation.CommentVotes
import media.respawn.shared.ugc.UgcRules
import media.respawn.shared.upload.RawUpload
import media.respawn.shared.upload.UploadFile
import media.respawn.shared.upload.UploadProgress

/**
 * upload suspends until it returns a raw upload result for one attachment file. The progress
 * argument may be null. newKey is invoked by the writer to obtain string keys.
 */
class CommentWriting(
    val source: CommentWriteSource,
    val contractViolations: ContractViolations,
    val votes: CommentVotes,
    val rules: UgcRules,
    val pending: PendingComments,
    val upload: suspend (UploadFile<out CommentAttachmentType>, UploadProgress?) -> RawUpload<UploadedCommentAttachment>,
    val newKey: () -> String,
)
