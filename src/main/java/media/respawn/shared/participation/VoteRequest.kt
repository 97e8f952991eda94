package media.respawn.shared.participation

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId

/** A choice action already shaped for the transport: the Known payload (the id carries the choice). */
sealed interface VoteRequest {
    data object RemoveVote : VoteRequest
    /**
     * Only Known ids fit here, so an unrecognised vote or reaction cannot be sent.
     */
    data class Vote(val vote: PostVoteId.Known) : VoteRequest
    data object RemoveReaction : VoteRequest
    data class React(val reaction: ReactionId.Known) : VoteRequest
}
