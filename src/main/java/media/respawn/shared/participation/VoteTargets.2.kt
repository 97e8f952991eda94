package media.respawn.shared.participation

import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.net.ApiResult

/**
 * The post operation a [VoteRequest] maps to.
 */
fun VoteRequest.postOperation(): ContractOperation = when (this) {
    is VoteRequest.Vote -> ContractOperation.SET_POST_VOTE
    VoteRequest.RemoveVote -> ContractOperation.DELETE_POST_VOTE
    is VoteRequest.React -> ContractOperation.SET_POST_REACTION
    VoteRequest.RemoveReaction -> ContractOperation.DELETE_POST_REACTION
}

/** The test operation for this request. See [postOperation]. */
fun VoteRequest.testOperation(): ContractOperation = when (this) {
    is VoteRequest.Vote -> ContractOperation.SET_TEST_VOTE
    VoteRequest.RemoveVote -> ContractOperation.DELETE_TEST_VOTE
    is VoteRequest.React -> ContractOperation.SET_TEST_REACTION
    VoteRequest.RemoveReaction -> ContractOperation.DELETE_TEST_REACTION
}

/** The comment operation for this request. See [postOperation]. */
fun VoteRequest.commentOperation(): ContractOperation = when (this) {
    is VoteRequest.Vote -> ContractOperation.SET_COMMENT_VOTE
    VoteRequest.RemoveVote -> ContractOperation.DELETE_COMMENT_VOTE
    is VoteRequest.React -> ContractOperation.SET_COMMENT_REACTION
    VoteRequest.RemoveReaction -> ContractOperation.DELETE_COMMENT_REACTION
}

/**
 * Assemble a subject's displayed state from its [snapshot], the [chosen] choice, and the saving /
 * failure flags. When both a previous and a new choice exist, the score is adjusted by the difference
 * in vote weight and the reaction tally is moved from the previous reaction to the new one, never
 * dropping below zero. An unchanged reaction is left untouched. Only known reactions with a positive
 * count are listed.
 */
internal fun votesOf(
    snapshot: VoteSnapshot,
    chosen: PostChoice?,
    saving: Boolean,
    failure: ApiResult.Failure?,
): PostVotes {
    val previous = snapshot.choice
    // Works on a copy so moving tallies never alters the snapshot's own map.
    val reactions = snapshot.reactions.toMutableMap()
    var score = snapshot.score
    if (previous != null && chosen != null) {
        // Example: previous weight 1, chosen weight -1 moves the score by -2; equal weights leave
        // it unchanged.
        score += chosen.vote.scoreWeight - previous.vote.scoreWeight
        if (chosen.reaction != previous.reaction) {
            // An absent reaction counts as 0, so its decrement writes 0, which the listing below
            // skips.
            previous.reaction?.let { reactions[it] = ((reactions[it] ?: 0) - 1).coerceAtLeast(0) }
            chosen.reaction?.let { reactions[it] = (reactions[it] ?: 0) + 1 }
        }
    }
    // Tallies come out in the order of ReactionId.known; ids outside that list are dropped
    // whatever their count.
    val tallies = ReactionId.known.mapNotNull { id ->
        reactions[id]?.takeIf { it > 0 }?.let { ReactionTally(id, it) }
    }
    return PostVotes(score, tallies, chosen, saving, failure)
}

/**
 * A non-Known id weighs 0, so switching to or from one shifts the score by the other weight alone.
 */
private val PostVoteId.scoreWeight: Int
    get() = (this as? PostVoteId.Known)?.weight ?: 0
