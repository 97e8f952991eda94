package media.respawn.shared.comments

import kotlinx.serialization.Serializable

import media.respawn.shared.api.models.CommentTargetInput
import media.respawn.shared.api.models.CreateCommentInput

/**
 * A comment not yet posted, with its target, optional parent and optional attachment.
 */
@Serializable
public data class CommentDraft(
    val target: PendingTarget,
    val parentId: String?,
    /** The author of the parent comment. */
    val parentAuthor: String?,
    val content: String,
    val attachment: DraftAttachment?,
) {
    /** Builds the creation input, putting the attachment's id in the field matching its kind. */
    fun input(): CreateCommentInput = CreateCommentInput(
        target = CommentTargetInput(kind = target.kind, id = target.ref),
        parentId = parentId,
        content = content,
        attachmentId = (attachment as? DraftAttachment.Upload)?.id,
        gifId = (attachment as? DraftAttachment.Gif)?.id,
    )
}
