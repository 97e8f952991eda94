package media.respawn.shared.ugc

import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.net.ApiResult

/**
 * Where the content-rules agreement lives: `GET /me/ugc-rules` and
 * `POST /me/ugc-rules/accept`.
 */
interface UgcRulesSource {
    /**
     * Fetches the current and agreed rule versions; see accepted for how they compare.
     */
    suspend fun status(): ApiResult<UgcRulesStatus>

    /** Record agreement to [version]. */
    suspend fun accept(version: String): ApiResult<UgcRulesStatus>
}
