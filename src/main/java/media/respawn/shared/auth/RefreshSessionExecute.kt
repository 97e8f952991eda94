/*
 * Decodes an HTTP response body into a CurrentSession through Ktor's typed body() call, suspending
 * while it reads.
 */
package media.respawn.shared.auth

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import media.respawn.shared.api.models.CurrentSession

public class RefreshSessionExecute {
    public suspend operator fun invoke(response: HttpResponse): CurrentSession =
        response.body()
}
