package media.respawn.app.ui.article

import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.PollVotes
import media.respawn.shared.participation.PostVotes

/**
 * The engagement controls' fetchable parts. A null [votes] or [poll] means the part is absent;
 * [partFailure] holds the failure of fetching them, if any.
 */
data class ArticlePart internal constructor(
    val votes: PostVotes?,
    val poll: PollVotes?,
    val signedIn: Boolean,
    val partFailure: ApiResult.Failure?,
)
