package media.respawn.shared.auth

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

import media.respawn.shared.api.models.OAuthStartResult

/** Reads the response body as a non-null [OAuthStartResult]. */
internal suspend fun readOAuthStartResult(response: HttpResponse): OAuthStartResult =
    response.body<OAuthStartResult>()
