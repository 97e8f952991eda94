package media.respawn.shared.comments

/** The comment being replied to. */
public data class ReplyTarget(
    public val commentId: String,
    public val authorName: String?,
)
