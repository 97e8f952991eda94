/*
 * Decodes an HTTP response body into a SignUpResult through Ktor's typed body() call, suspending
 * while it reads.
 */
package media.respawn.shared.auth

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import media.respawn.shared.api.models.SignUpResult

public class SignUpExecute {
    public suspend operator fun invoke(response: HttpResponse): SignUpResult =
        response.body()
}
