/*
 * Each overridden call awaits the delegate first, reports analytics only after an
 * ApiResult.Success, and hands back the delegate's result unchanged, so tracking never alters what
 * callers see.
 */
package media.respawn.shared.analytics

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.CommentParticipation
import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.CommentVoteSource

/**
 * Decorates a [CommentVoteSource] so the comment-vote / react dispatch
 * sites needn't instrument. `vote` + `react` each emit their distinct
 * success event; both "clear" calls pass through uninstrumented.
 */
internal class TrackedCommentVoteSource(
    private val delegate: CommentVoteSource,
    private val analytics: Analytics,
) : CommentVoteSource by delegate {

    override suspend fun vote(
        commentId: String,
        known: PostVoteId.Known,
    ): ApiResult<CommentParticipation> {
        val outcome = delegate.vote(commentId, known)
        // Any result other than success passes back without an event, so only votes the server
        // accepted are counted.
        if (outcome is ApiResult.Success) {
            analytics.track(AnalyticsEvent.CommentVoted(MachineCode.known(known.raw)))
        }
        return outcome
    }

    override suspend fun react(
        commentId: String,
        reaction: ReactionId.CommentPickable,
    ): ApiResult<CommentParticipation> {
        val outcome = delegate.react(commentId, reaction)
        if (outcome is ApiResult.Success) {
            // The reaction's raw id is passed as the event's code, so each pickable reaction is
            // reported under its own code.
            analytics.track(AnalyticsEvent.CommentReacted(MachineCode.known(reaction.raw)))
        }
        return outcome
    }
}
