package media.respawn.app.ui.participation

/** One test's row of participation: what the votes show, the vote actions, the comment count and
 *  [onOpenComments] to open the comments. */
class TestRow(
    val shown: VotesShown,
    val actions: VoteActions,
    val comments: Int,
    val onOpenComments: () -> Unit,
)
