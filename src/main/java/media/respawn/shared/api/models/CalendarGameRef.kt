package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Slim game identity used by calendar entries.
 */
@Serializable
data class CalendarGameRef(
    val id: String,
    val slug: String,
    val name: String,
)
