package media.respawn.shared.comments

/**
 * The result of looking up the pending comment.
 *
 * [lost] marks that a pending comment could not be recovered.
 */
public data class PendingLookup(
    public val comment: PendingComment?,
    public val lost: Boolean,
)
