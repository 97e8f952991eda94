package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Discriminated union of all supported mark-input payloads.
 */
@Serializable
sealed interface MarkInput
