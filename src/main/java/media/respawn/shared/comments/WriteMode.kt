package media.respawn.shared.comments

import media.respawn.shared.api.models.Comment

/**
 * The writing pane's mode: sending a new comment,
 * optionally as a reply, or editing an existing one.
 */
public sealed interface WriteMode {
    /**
     * A null replyTo sends a top-level comment rather than a reply.
     */
    public data class New(val replyTo: ReplyTarget?) : WriteMode
    public data class Edit(
        val comment: Comment,
        /** Whether the existing attachment is kept as-is. */
        val keepAttachment: Boolean,
    ) : WriteMode
}
