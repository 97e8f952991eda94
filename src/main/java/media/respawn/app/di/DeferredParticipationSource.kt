/*
 * Implements ParticipationSource by forwarding every vote and reaction call, for posts, polls and
 * tests, to the ParticipationApi that the api factory returns at call time. Arguments and results
 * pass through unchanged. The factory is invoked on each call, so no client is needed when this
 * object is built.
 */
package media.respawn.app.di

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.PollParticipation
import media.respawn.shared.api.models.PostParticipation
import media.respawn.shared.api.models.TestParticipation
import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.ParticipationApi
import media.respawn.shared.participation.ParticipationSource

/** Keeps the participation source lazy, matching every other deferred route. */
internal class DeferredParticipationSource(private val api: () -> ParticipationApi) : ParticipationSource {
    /**
     * The parameter type PostVoteId.Known narrows what callers may pass, and nothing is checked at
     * run time here.
     */
    override suspend fun vote(postId: String, vote: PostVoteId.Known): ApiResult<PostParticipation> =
        api().vote(postId, vote)

    override suspend fun removeVote(postId: String): ApiResult<PostParticipation> =
        api().removeVote(postId)

    /**
     * ReactionId.Pickable likewise limits the reaction at compile time, and the value goes to the
     * client untouched.
     */
    override suspend fun react(postId: String, reaction: ReactionId.Pickable): ApiResult<PostParticipation> =
        api().react(postId, reaction)

    override suspend fun removeReaction(postId: String): ApiResult<PostParticipation> =
        api().removeReaction(postId)

    /**
     * optionIds is passed through as given, so any handling of an empty or repeated list is left
     * to the client.
     */
    override suspend fun votePoll(pollId: String, optionIds: List<String>): ApiResult<PollParticipation> =
        api().votePoll(pollId, optionIds)

    override suspend fun removePollVote(pollId: String): ApiResult<PollParticipation> =
        api().removePollVote(pollId)

    override suspend fun voteTest(testId: String, vote: PostVoteId.Known): ApiResult<TestParticipation> =
        api().voteTest(testId, vote)

    override suspend fun removeTestVote(testId: String): ApiResult<TestParticipation> =
        api().removeTestVote(testId)

    override suspend fun reactTest(testId: String, reaction: ReactionId.Pickable): ApiResult<TestParticipation> =
        api().reactTest(testId, reaction)

    override suspend fun removeTestReaction(testId: String): ApiResult<TestParticipation> =
        api().removeTestReaction(testId)
}
