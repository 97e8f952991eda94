package media.respawn.shared.participation

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId

/** The viewer's own choice: how they voted, and which reaction they picked. */
public data class PostChoice(val vote: PostVoteId?, val reaction: ReactionId?) {
  /**
   * Distinct from a null choice, which means there is no viewer.
   */
  public companion object {
    /** No vote cast and no reaction picked. */
    public val None: PostChoice = PostChoice(vote = null, reaction = null)
  }
}
