/*
 * Serializable payload that carries one instance identifier string for editor presence.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class EditorPresenceInput(
    val instanceId: String,
)
