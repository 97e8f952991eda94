/*
 * Serializable entry for one present editor user; the avatar may be null, and since is an Instant.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

@Serializable
data class EditorPresenceEditor(
    val userId: String,
    val name: String,
    val avatar: ResolvedMedia?,
    val since: Instant
)
