/*
 * Implements CommentVoteSource over a CommentVoteApi factory, forwarding votes, reactions and
 * their removal unchanged. The container wraps it in TrackedCommentVoteSource, so calls pass
 * through tracking before they reach here, and the lazy commentVoteApi is built at the first such
 * call.
 */
package media.respawn.app.di

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.participation.CommentVoteApi
import media.respawn.shared.participation.CommentVoteSource

// Resolves the API lazily on every call.
internal class DeferredCommentVoteSource(private val api: () -> CommentVoteApi) : CommentVoteSource {
    override suspend fun vote(
        commentId: String,
        vote: PostVoteId.Known,
    ) = api().vote(commentId, vote)

    override suspend fun removeVote(commentId: String) = api().removeVote(commentId)

    override suspend fun react(
        commentId: String,
        reaction: ReactionId.CommentPickable,
    ) = api().react(commentId, reaction)

    override suspend fun removeReaction(commentId: String) = api().removeReaction(commentId)
}
