/*
 * Serializable model of editor presence: an availability flag, an optional editor list and a TTL
 * in seconds.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * The editor list may be null, so readers must handle its absence.
 */
@Serializable
data class EditorPresence(
    val available: Boolean,
    val editors: List<EditorPresenceEditor>?,
    val ttlSeconds: Int,
)
