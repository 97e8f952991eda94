/*
 * Serializable request body that holds one required scheduledAt kotlin.time.Instant value.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

@Serializable
data class PostScheduleInput(val scheduledAt: Instant)
