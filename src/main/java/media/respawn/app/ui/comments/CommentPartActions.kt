package media.respawn.app.ui.comments

import media.respawn.app.ui.blocks.BlockSubject
import media.respawn.app.ui.reports.ReportSubject
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.participation.PostVotes
import kotlinx.coroutines.flow.StateFlow

/**
 * The callbacks for the parts of a comment row - votes, reactions, the vote failure notice,
 * replying to a specific comment, editing and deleting.
 *
 * Row code never imports a holder type - it sees a [StateFlow] and functions.
 */
class CommentPartActions(
    /** The vote state of a post. */
    val votes: (postId: String) -> StateFlow<PostVotes?>,
    /** Casts [PostVoteId.Known] on a post. */
    val onVote: (postId: String, vote: PostVoteId.Known?) -> Unit,
    /** Reacts to a comment. */
    val onReact: (commentId: String, reaction: ReactionId.CommentPickable?) -> Unit,
    /** Called once a vote failure for the post has been shown. */
    val onFailureShown: (postId: String) -> Unit,
    val onReply: (Comment) -> Unit,
    val onEdit: (Comment) -> Unit,
    val onDelete: (Comment) -> Unit,
    val onSignIn: () -> Unit,
    /** Whether the Report item is offered at all for the given kind. */
    val offersReport: (ownerId: String?) -> Boolean,
    val onReport: (ReportSubject) -> Unit,
    val onBlock: (BlockSubject) -> Unit,
)
