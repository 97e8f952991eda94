/*
 * Decodes an HTTP response body into a VerifyEmailResult through Ktor's typed body() call,
 * suspending while it reads.
 */
package media.respawn.shared.auth

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import media.respawn.shared.api.models.VerifyEmailResult

public class VerifyEmailExecute {
    public suspend operator fun invoke(response: HttpResponse): VerifyEmailResult =
        response.body()
}
