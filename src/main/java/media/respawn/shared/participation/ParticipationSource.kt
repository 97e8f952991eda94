/*
 * Declares the suspending server calls that cast or clear a viewer's vote and reaction on a post
 * or a test, and set or clear a poll's chosen options. Each call returns an ApiResult wrapping the
 * updated participation for that kind of item, so callers can take the new state from the reply.
 */
package media.respawn.shared.participation

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.PollParticipation
import media.respawn.shared.api.models.PostParticipation
import media.respawn.shared.api.models.TestParticipation
import media.respawn.shared.net.ApiResult

/**
 * Server calls for votes and reactions on posts, polls and tests.
 */
public interface ParticipationSource {
  public suspend fun vote(postId: String, vote: PostVoteId.Known): ApiResult<PostParticipation>
  public suspend fun removeVote(postId: String): ApiResult<PostParticipation>
  public suspend fun react(postId: String, reaction: ReactionId.Pickable): ApiResult<PostParticipation>
  public suspend fun removeReaction(postId: String): ApiResult<PostParticipation>
  /**
   * Options go as a list of ids, while the poll state elsewhere keeps the chosen ids as a set.
   */
  public suspend fun votePoll(pollId: String, optionIds: List<String>): ApiResult<PollParticipation>
  public suspend fun removePollVote(pollId: String): ApiResult<PollParticipation>
  public suspend fun voteTest(testId: String, vote: PostVoteId.Known): ApiResult<TestParticipation>
  public suspend fun removeTestVote(testId: String): ApiResult<TestParticipation>
  public suspend fun reactTest(testId: String, reaction: ReactionId.Pickable): ApiResult<TestParticipation>
  public suspend fun removeTestReaction(testId: String): ApiResult<TestParticipation>
}
