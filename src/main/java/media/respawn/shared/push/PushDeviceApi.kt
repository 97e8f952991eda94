/*
 * Implements PushDeviceSource over ApiClient: register sends a JSON PUT and unregister sends a
 * DELETE, both to one shared relative path. Each call ignores any response body and returns only
 * the ApiResult.
 */
package media.respawn.shared.push

import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType

import media.respawn.shared.api.models.PushDeviceRegistration
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

class PushDeviceApi(private val client: ApiClient) : PushDeviceSource {
    override suspend fun register(registration: PushDeviceRegistration?): ApiResult<Unit> =
        client.execute(
            {
                method = HttpMethod.Put
                url(PATH)
                contentType(ContentType.Application.Json)
                // A null registration is still passed to setBody, since no check is made here.
                setBody(registration)
            },
            { },
        )

    override suspend fun unregister(): ApiResult<Unit> =
        client.execute(
            {
                method = HttpMethod.Delete
                url(PATH)
            },
            { },
        )

    private companion object {
        const val PATH = "me/push-device"
    }
}
