package media.respawn.shared.participation

import media.respawn.shared.api.ReactionId

/** A post's score, reaction tallies and current choice, compared as a whole. */
data class VoteSnapshot(
    val score: Int,
    val reactions: Map<ReactionId, Int>,
    val choice: PostChoice?,
)
