package media.respawn.app.startup

import media.respawn.shared.api.models.AppConfig
import media.respawn.shared.net.ApiResult

/**
 * Fetches the app config from the server.
 */
internal fun interface AppConfigSource {
    /**
     * Fetches once, never throwing: every wire-level outcome is one of [ApiResult]'s cases.
     */
    suspend fun fetch(): ApiResult<AppConfig>
}
