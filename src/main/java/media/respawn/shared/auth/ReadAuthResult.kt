package media.respawn.shared.auth

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

import media.respawn.shared.api.models.AuthResult

/** Reads the response body as a non-null [AuthResult]. */
internal suspend fun readAuthResult(response: HttpResponse): AuthResult =
    response.body<AuthResult>()
