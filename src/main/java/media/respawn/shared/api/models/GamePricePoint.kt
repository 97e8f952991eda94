/*
 * Serializable record of a game's price and regular price on one date.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GamePricePoint(
    val date: String,
    val price: Int,
    val regularPrice: Int
)
