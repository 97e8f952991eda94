/*
 * Ignores the given response entirely and returns Unit without reading its body.
 */
package media.respawn.shared.auth

import io.ktor.client.statement.HttpResponse

internal class NoContentResult {
    suspend operator fun invoke(response: HttpResponse): Unit = Unit
}
