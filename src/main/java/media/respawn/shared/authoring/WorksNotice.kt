package media.respawn.shared.authoring

import media.respawn.shared.net.ApiResult

/** A message shown once on the works screen. */
sealed interface WorksNotice {
    /** A delete failed. */
    data class DeleteFailed(val failure: ApiResult.Failure?) : WorksNotice
}
