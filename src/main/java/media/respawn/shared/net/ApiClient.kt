package media.respawn.shared.net

import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpResponse
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.serializer

/**
 * Renders a decoding failure [failure] into a short diagnostic string.
 *
 * Walks the [Throwable.cause] chain (at most [MAX_DESCRIBED_CAUSES] entries) and joins the
 * `simpleName`s — `MissingFieldException <- JsonDecodingException <- ...`. For a
 * [MissingFieldException] the names of the missing fields are appended as well.
 */
fun describeDecodingFailure(failure: Throwable): String {
    // take caps the walk at four entries, so even a cause chain that loops back on itself ends.
    val chain = generateSequence(failure) { it.cause }.take(MAX_DESCRIBED_CAUSES)
    // Names run from the outermost failure inward.
    return chain.joinToString(" <- ") { cause ->
        when (cause) {
            is MissingFieldException -> "${cause::class.simpleName} ${cause.missingFields}"
            else -> cause::class.simpleName ?: "anonymous exception"
        }
    }
}

private const val MAX_DESCRIBED_CAUSES = 4

/**
 * Parses a `Retry-After` header value into a delay in seconds, or null if it isn't the
 * delta-seconds form (e.g. an HTTP-date, or empty/garbled).
 */
fun parseRetryAfterSeconds(value: String): Long? =
    value.trim().takeIf { it.isNotEmpty() && it.all(Char::isDigit) }?.toLongOrNull()

suspend inline fun <reified T> ApiClient.execute(noinline request: HttpRequestBuilder.() -> Unit): ApiResult<T> =
    execute(request) { it.body() }

/**
 * serializer<C>() can only be resolved here, where C is reified. The non-inline executeGuarded it
 * calls receives it as a plain argument.
 */
suspend inline fun <reified T, reified C> ApiClient.executeGuarded(
    noinline request: HttpRequestBuilder.() -> Unit,
): ApiResult<Guarded<T, C>> = executeGuarded(request, serializer<C>()) { it.body() }
