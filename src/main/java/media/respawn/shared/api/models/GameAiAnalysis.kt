/*
 * Serializable analysis result that bundles plain fact strings with lists of suitable-entry and
 * factor models.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameAiAnalysis(
    val facts: List<String>,
    val suitable: List<GameAiSuitable>,
    val factors: List<GameAiFactor>
)
