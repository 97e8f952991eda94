package media.respawn.shared.authoring

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.encodeURLPathPart

/** Header carrying the idempotency key of a write. */
internal const val IDEMPOTENCY_KEY = "Idempotency-Key"

/**
 * Sets the `Idempotency-Key` header. A blank [key] is rejected, so a write can't go out
 * without one.
 */
internal fun HttpRequestBuilder.idempotencyKey(key: String) {
    // Blank means empty or whitespace only; either throws before any header is set.
    require(key.isNotBlank()) { "Idempotency key must not be blank" }
    header(IDEMPOTENCY_KEY, key)
}

/**
 * Percent-encoded path segment; feature URLs build their `{…}` segments through this so a
 * value can't inject extra path parts. [encodeURLPathPart] is the path-correct encoder.
 */
internal fun segment(name: String, value: String): String =
    nonBlank(name, value).encodeURLPathPart()

/**
 * Returns the value unchanged, or throws IllegalArgumentException naming the field.
 */
internal fun nonBlank(name: String, value: String): String =
    value.also { require(it.isNotBlank()) { "$name must not be blank" } }
