/*
 * Serializable holder for a game's website and reddit link strings, either of which may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameLinks(
    val website: String?,
    val reddit: String?
)
