package media.respawn.app.ui.participation

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId

/** The callbacks a post's vote row hands back to its owner. */
class VoteActions(
    val onVote: (PostVoteId.Known?) -> Unit,
    val onReact: (ReactionId.Pickable?) -> Unit,
    val onSignIn: () -> Unit,
    val onFailureShown: () -> Unit,
)
