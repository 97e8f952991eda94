package media.respawn.app.ui.components

import media.respawn.shared.participation.ReactionTally

/** The meta-row counters of a post. */
data class PostCounters(
    val votes: Int? = null,
    val comments: Int? = null,
    val views: Int? = null,
    /** Spoken as one description; must not be blank. */
    val contentDescription: String,
    /** The reader's own vote. */
    val ownVote: VoteState = VoteState.None,
    /**
     * Reaction tallies of the post.
     */
    val reactions: List<ReactionTally> = emptyList(),
) {
    /**
     * This check also runs on copy(), so a blank description always throws
     * IllegalArgumentException.
     */
    init {
        require(contentDescription.isNotBlank()) { "Counters need a spoken description" }
    }
}
