package media.respawn.shared.feed

import media.respawn.shared.net.ApiResult

/** A shared-contract failure tagged with the load [stage] that produced it. */
data class FeedFailure(val stage: FeedLoadStage, val failure: ApiResult.Failure)
