/*
 * Serializable list of dated price points sharing one currency string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GamePriceSeries(
    val currency: String,
    val points: List<GamePricePoint>
)
