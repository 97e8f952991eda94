/*
 * Serializable model holding voice and subtitle languages as two separate string lists.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameSupportedLanguages(
    val voice: List<String>,
    val subtitles: List<String>,
)
