package media.respawn.shared.comments

import media.respawn.shared.api.CommentStateId
import media.respawn.shared.api.models.CommentAttachment
import media.respawn.shared.api.models.CommentAuthor
import media.respawn.shared.participation.ReactionTally

/** A comment's body; a published comment shows content, the other states render in its place. */
sealed interface CommentBody {
    /** A published comment with its content. */
    data class Shown(
        val author: CommentAuthor?,
        val content: String,
        val attachment: CommentAttachment?,
        val reactions: List<ReactionTally>,
    ) : CommentBody

    /** Deleted, hidden or in an unknown state; there is no content to show. */
    data class Unavailable(val state: CommentStateId) : CommentBody
}
