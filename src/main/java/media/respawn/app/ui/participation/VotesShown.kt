package media.respawn.app.ui.participation

import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.PostChoice
import media.respawn.shared.participation.ReactionTally

/** What the post's votes should look like right now. */
data class VotesShown(
    val score: Int,
    val reactions: List<ReactionTally>,
    val choice: PostChoice?,
    val signedIn: Boolean,
    /** The last failure, if any, while it is still to be shown. */
    val failure: ApiResult.Failure? = null,
) {
    /** A guest can always tap; a signed-in user only once a choice is known. */
    val enabled: Boolean get() = !signedIn || choice != null
}
