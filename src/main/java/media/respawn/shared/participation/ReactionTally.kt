package media.respawn.shared.participation

import media.respawn.shared.api.ReactionId

/** A live reaction count as shown to the viewer. */
public data class ReactionTally(val reaction: ReactionId.Known, val count: Int)
