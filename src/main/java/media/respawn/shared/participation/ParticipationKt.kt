@file:JvmName("ParticipationKt")

package media.respawn.shared.participation

import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.reactionId
import media.respawn.shared.api.voteId
import media.respawn.shared.api.models.FeedTestCard
import media.respawn.shared.api.models.PostReactionCount
import media.respawn.shared.api.models.TestCard
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.net.ApiResult

/** The test's current state, read off the server's [TestCard]. The choice is null when there is no viewer. */
val TestCard.part: TestPart
  get() = testPart(id, stats.score, stats.reactions, viewer?.let { PostChoice(it.voteId, it.reactionId) })

/** The test's current state, read off the server's [FeedTestCard]. */
val FeedTestCard.part: TestPart
  get() = testPart(id, stats.score, stats.reactions, viewer?.let { PostChoice(it.voteId, it.reactionId) })

/** The test's current state, read off the server's [TestDetail]. */
val TestDetail.part: TestPart
  get() = testPart(id, stats.score, stats.reactions, viewer?.let { PostChoice(it.voteId, it.reactionId) })

private fun testPart(
  id: String,
  score: Int,
  reactions: List<PostReactionCount>,
  choice: PostChoice?,
): TestPart = TestPart(id, VoteSnapshot(score, countsOf(reactions), choice))

/** Per-reaction totals keyed by id. */
internal fun countsOf(reactions: List<PostReactionCount>): Map<ReactionId, Int> =
  reactions.associate { it.reactionId to it.count }

/**
 * The poll to render for the viewer's [chosen] set.
 *
 * When [chosen] differs from the snapshot's confirmed set, the difference is folded into the
 * total and per-option counts, never below zero; otherwise the snapshot's poll is used as is.
 */
internal fun pollVotesOf(
  snapshot: PollSnapshot,
  chosen: Set<String>?,
  saving: Boolean,
  failure: ApiResult.Failure?,
): PollVotes {
  val confirmedChosen = snapshot.chosen
  // Folds only when both sets are known and differ; if either is null there is no baseline to diff
  // against, so the snapshot's counts stand. Example: confirmed {a}, chosen {a, b} gives a total
  // of +1 and option b +1.
  val poll = if (confirmedChosen != null && chosen != null && confirmedChosen != chosen) {
    snapshot.poll.copy(
      totalVotes = (snapshot.poll.totalVotes + chosen.size - confirmedChosen.size).coerceAtLeast(0),
      options = snapshot.poll.options.map { option ->
        val delta = (if (option.id in chosen) 1 else 0) - (if (option.id in confirmedChosen) 1 else 0)
        // Delta is +1 for a newly chosen option, -1 for a dropped one, 0 otherwise; the clamp
        // keeps counts from going negative.
        option.copy(votes = (option.votes + delta).coerceAtLeast(0))
      },
    )
  } else {
    snapshot.poll
  }
  return PollVotes(poll, chosen, saving, failure)
}
