/*
 * Turns an HTTP response body into an AuthResult using Ktor's typed body() deserialization,
 * suspending while reading.
 */
package media.respawn.shared.auth

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import media.respawn.shared.api.models.AuthResult

public class SignInExecute {
    public suspend operator fun invoke(response: HttpResponse): AuthResult =
        response.body()
}
