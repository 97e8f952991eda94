/*
 * Exposes the app-config endpoint as a single suspend call over ApiClient that returns an
 * ApiResult.
 */
package media.respawn.shared.api

import io.ktor.client.call.body
import io.ktor.client.request.url
import media.respawn.shared.api.models.AppConfig
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/**
 * Holds no state beyond the client, so each fetch call issues a new request.
 */
class AppConfigApi(private val client: ApiClient) {
    /** Requests `app-config` and decodes the body as [AppConfig]. */
    suspend fun fetch(): ApiResult<AppConfig> =
        client.execute({ url("app-config") }) { it.body<AppConfig>() }
}
