package media.respawn.shared.comments

import media.respawn.shared.api.models.CommentContext

/**
 * A comment context to bring into view. [ticket] tells apart two requests for the same context.
 */
public data class CommentFocus(
    val context: CommentContext,
    val ticket: Long,
)
