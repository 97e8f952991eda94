/*
 * Posts a report as JSON to the "reports" path, with the key in an Idempotency-Key header, and
 * returns whatever ApiResult the client's execute yields.
 */
package media.respawn.shared.reports

import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import media.respawn.shared.api.models.CreateReportInput
import media.respawn.shared.api.models.ReportReceipt
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.execute

class ReportsApi(private val client: ApiClient) : ReportSource {
    override suspend fun create(idempotencyKey: String, input: CreateReportInput): ApiResult<ReportReceipt> {
        // A blank key throws IllegalArgumentException before any request is sent, instead of
        // coming back as an ApiResult.
        require(idempotencyKey.isNotBlank()) { "Idempotency key must not be blank" }

        return client.execute<ReportReceipt> {
            method = HttpMethod.Post
            url("reports")
            header(IDEMPOTENCY_KEY, idempotencyKey)
            contentType(ContentType.Application.Json)
            setBody(input)
        }
    }

    private companion object {
        const val IDEMPOTENCY_KEY = "Idempotency-Key"
    }
}
