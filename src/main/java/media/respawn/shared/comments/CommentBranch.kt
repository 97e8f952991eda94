package media.respawn.shared.comments

import media.respawn.shared.api.models.Comment
import media.respawn.shared.net.ApiResult

/**
 * A comment in a thread, with the replies loaded for it so far.
 */
public data class CommentBranch(
    public val comment: Comment,
    public val replies: List<CommentBranch>,
    /** More replies can be fetched. */
    public val moreReplies: Boolean,
    /** A batch of replies is loading. */
    public val repliesLoading: Boolean,
    /** The failure of the last attempt to get a batch of replies, if any. */
    public val repliesFailure: ApiResult.Failure?,
) {
    /**
     * The id comes only from the comment, so a copy with other replies or load state still has the
     * same id as before.
     */
    val id: String get() = comment.id

    /** Whether more replies are available and no load is running or has failed. */
    val canLoadReplies: Boolean get() = moreReplies && !repliesLoading && repliesFailure == null
}
