package media.respawn.shared.auth

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse

import media.respawn.shared.api.models.ReauthGrant

/** Reads the response body as a non-null [ReauthGrant]. */
internal suspend fun readReauthGrant(response: HttpResponse): ReauthGrant =
    response.body<ReauthGrant>()
