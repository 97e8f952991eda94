package media.respawn.shared.participation

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.CommentParticipation
import media.respawn.shared.net.ApiResult

/**
 * Sets or clears the viewer's vote and reaction on one comment. The vote and the
 * reaction are independent, so each gets its own write pair; every call resolves to
 * the comment's [CommentParticipation] wrapped in an [ApiResult].
 */
interface CommentVoteSource {
    /** Casts or replaces the viewer's vote on the comment. */
    suspend fun vote(commentId: String, vote: PostVoteId.Known): ApiResult<CommentParticipation>

    /** Removes the viewer's vote from the comment. */
    suspend fun removeVote(commentId: String): ApiResult<CommentParticipation>

    /** Casts or replaces the viewer's reaction on the comment. */
    suspend fun react(commentId: String, reaction: ReactionId.CommentPickable): ApiResult<CommentParticipation>

    /** Removes the viewer's reaction from the comment. */
    suspend fun removeReaction(commentId: String): ApiResult<CommentParticipation>
}
