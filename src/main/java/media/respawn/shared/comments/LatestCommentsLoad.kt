/*
 * Models the latest comments feed as loading, loaded with its items, or failed carrying the API
 * failure that caused it.
 */
package media.respawn.shared.comments

import media.respawn.shared.api.models.LatestComment
import media.respawn.shared.net.ApiResult

/** Load state of the latest comments feed. */
sealed interface LatestCommentsLoad {
    data object Loading : LatestCommentsLoad
    data class Loaded(val items: List<LatestComment>) : LatestCommentsLoad
    data class Failed(val failure: ApiResult.Failure) : LatestCommentsLoad
}
