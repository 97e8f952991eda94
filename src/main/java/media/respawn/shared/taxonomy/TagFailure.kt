/*
 * Pairs a failed API result with the load stage it interrupted.
 */
package media.respawn.shared.taxonomy

import media.respawn.shared.net.ApiResult

data class TagFailure(
    val stage: TagLoadStage,
    val failure: ApiResult.Failure,
)
