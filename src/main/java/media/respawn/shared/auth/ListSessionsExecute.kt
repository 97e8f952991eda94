/*
 * Decodes an HTTP response body into a DeviceSessionList through Ktor's typed body() call,
 * suspending while it reads.
 */
package media.respawn.shared.auth

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import media.respawn.shared.api.models.DeviceSessionList

public class ListSessionsExecute {
    public suspend operator fun invoke(response: HttpResponse): DeviceSessionList =
        response.body()
}
