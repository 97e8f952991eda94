package media.respawn.app.ui.article

import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId

/** What the controls' surfaces do, carried as callbacks to the whole subtree. */
class ArticlePartActions(
    val onVote: (PostVoteId.Known?) -> Unit,
    val onReact: (ReactionId.Pickable?) -> Unit,
    /** Taps a poll option, identified by its slug. */
    val onTapPollOption: (slug: String) -> Unit,
    val onSignIn: () -> Unit,
    val onRetryPart: () -> Unit,
    val onFailureShown: () -> Unit,
    val onPollFailureShown: () -> Unit,
)
