/*
 * Discards the response without reading its body and returns Unit, signalling only completion.
 */
package media.respawn.shared.auth

import io.ktor.client.statement.HttpResponse

internal class RevokeAndEndSessionResult {
    suspend operator fun invoke(response: HttpResponse): Unit = Unit
}
