/*
 * Serializable history pairing an optional current GamePrice and primary currency with a required
 * GamePriceSeries list.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GamePriceHistory(
    val current: GamePrice?,
    val primaryCurrency: String?,
    val series: List<GamePriceSeries>,
)
