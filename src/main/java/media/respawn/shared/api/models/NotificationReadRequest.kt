/*
 * Serializable payload with optional notification ids and an optional Instant, both null by
 * default.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class NotificationReadRequest(
    val ids: List<String>? = null,
    val before: Instant? = null
)
