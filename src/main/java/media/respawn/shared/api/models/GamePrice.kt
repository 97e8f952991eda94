/*
 * Serializable price record with a required free flag; the currency, amount, initial amount and
 * discount fields may each be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GamePrice(
    val isFree: Boolean,
    val currency: String?,
    val amount: Int?,
    val initialAmount: Int?,
    val discountPercent: Int?,
)
