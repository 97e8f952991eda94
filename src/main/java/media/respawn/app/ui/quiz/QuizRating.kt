package media.respawn.app.ui.quiz

import media.respawn.app.ui.participation.VoteActions
import media.respawn.app.ui.participation.VotesShown
import media.respawn.shared.net.ApiResult

/**
 * The reader's rating of the test: what is shown, the vote actions, and a
 * failure to load the part with its retry, bundled as one value.
 */
data class QuizRating(
    val shown: VotesShown,
    val actions: VoteActions,
    val partFailure: ApiResult.Failure?,
    val onRetryPart: () -> Unit,
)
