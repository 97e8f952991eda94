/*
 * Holds one notification as a serializable data class, with its timestamps, actors, reactions and
 * target.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * Nothing ties actorsCount to actors.size, so the two values can differ.
 */
@Serializable
data class Notification(
    val id: String,
    val type: String,
    val createdAt: Instant,
    val readAt: Instant?,
    val actors: List<NotificationActor>,
    val actorsCount: Int,
    val reactions: List<String>,
    val title: String?,
    val snippet: String?,
    val target: NotificationTarget,
)
