package media.respawn.shared.comments

import media.respawn.shared.api.models.Comment

/** The [current] state of a comment alongside the user's own [content] and [attachment], so both versions of a
 * conflicting edit can be shown. */
data class EditConflict(
    val current: Comment,
    val content: String,
    val attachment: AttachmentEdit,
)
