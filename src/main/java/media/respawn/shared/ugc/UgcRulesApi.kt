/*
 * Implements the rules source over the shared API client: status fetches me/ugc-rules, and accept
 * posts the agreed version to me/ugc-rules/accept, both decoding the response into UgcRulesStatus
 * within ApiResult.
 */
package media.respawn.shared.ugc

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import media.respawn.shared.api.models.AcceptUgcRulesRequest
import media.respawn.shared.api.models.UgcRulesStatus
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult

/** The network-backed [UgcRulesSource]. */
class UgcRulesApi(private val client: ApiClient) : UgcRulesSource {
    /**
     * No method is set, so Ktor's default GET applies.
     */
    override suspend fun status(): ApiResult<UgcRulesStatus> =
        client.execute({ url("me/ugc-rules") }) { it.body<UgcRulesStatus>() }

    override suspend fun accept(version: String): ApiResult<UgcRulesStatus> =
        client.execute({
            method = HttpMethod.Post
            url("me/ugc-rules/accept")
            // Declares the body as JSON, so the request object below is sent as JSON.
            contentType(ContentType.Application.Json)
            setBody(AcceptUgcRulesRequest(version))
        }) { it.body<UgcRulesStatus>() }
}
