/*
 * Serializable model of a game's per-platform system requirements, with nullable source, supported
 * languages and legacy HTML.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameSystemRequirements(
    val source: String?,
    val platforms: List<GameSysReqPlatform>,
    val supportedLanguages: GameSupportedLanguages?,
    val legacyHtml: String?
)
