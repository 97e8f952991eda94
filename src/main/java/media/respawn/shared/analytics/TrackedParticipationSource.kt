/*
 * Wraps a ParticipationSource so that every call goes to the delegate and the delegate's ApiResult
 * is handed back unchanged through `also`. Five adding calls record an event after the suspended
 * delegate call returns: poll vote, post vote, post reaction, test vote and test reaction. An
 * event is recorded only when the result is ApiResult.Success, so a failed call leaves no
 * analytics trace. The class holds no state beyond its two constructor dependencies.
 */
package media.respawn.shared.analytics

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.PollParticipation
import media.respawn.shared.api.models.PostParticipation
import media.respawn.shared.api.models.TestParticipation
import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.ParticipationSource

/** Fires [AnalyticsEvent]s on successful votes and reactions made through the delegate. */
class TrackedParticipationSource(
    private val delegate: ParticipationSource,
    private val analytics: Analytics,
) : ParticipationSource {

    /**
     * The chosen option ids are not sent; PollVoted records only that a vote went through.
     */
    override suspend fun votePoll(pollId: String, optionIds: List<String>): ApiResult<PollParticipation> =
        delegate.votePoll(pollId, optionIds).also {
            if (it is ApiResult.Success) analytics.track(AnalyticsEvent.PollVoted)
        }

    /**
     * Removals pass straight through and fire no event, whether they succeed or fail.
     */
    override suspend fun removePollVote(pollId: String): ApiResult<PollParticipation> =
        delegate.removePollVote(pollId)

    override suspend fun vote(postId: String, known: PostVoteId.Known): ApiResult<PostParticipation> =
        delegate.vote(postId, known).also {
            // The event carries the vote id from known.raw through MachineCode.known, and the
            // postId is not sent.
            if (it is ApiResult.Success) analytics.track(AnalyticsEvent.PostVoted(MachineCode.known(known.raw)))
        }

    override suspend fun removeVote(postId: String): ApiResult<PostParticipation> =
        delegate.removeVote(postId)

    override suspend fun react(postId: String, reaction: ReactionId.Pickable): ApiResult<PostParticipation> =
        delegate.react(postId, reaction).also {
            // The reaction's raw id is the only payload, so which post was reacted to stays out of
            // analytics.
            if (it is ApiResult.Success) analytics.track(AnalyticsEvent.PostReacted(MachineCode.known(reaction.raw)))
        }

    override suspend fun removeReaction(postId: String): ApiResult<PostParticipation> =
        delegate.removeReaction(postId)

    override suspend fun voteTest(testId: String, known: PostVoteId.Known): ApiResult<TestParticipation> =
        delegate.voteTest(testId, known).also {
            if (it is ApiResult.Success) analytics.track(AnalyticsEvent.TestVoted(MachineCode.known(known.raw)))
        }

    override suspend fun removeTestVote(testId: String): ApiResult<TestParticipation> =
        delegate.removeTestVote(testId)

    override suspend fun reactTest(testId: String, reaction: ReactionId.Pickable): ApiResult<TestParticipation> =
        delegate.reactTest(testId, reaction).also {
            // TestReacted is a separate event from PostReacted, so reactions on tests and on posts
            // are counted apart.
            if (it is ApiResult.Success) analytics.track(AnalyticsEvent.TestReacted(MachineCode.known(reaction.raw)))
        }

    override suspend fun removeTestReaction(testId: String): ApiResult<TestParticipation> =
        delegate.removeTestReaction(testId)
}
