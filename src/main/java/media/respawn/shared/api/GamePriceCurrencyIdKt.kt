@file:JvmName("GamePriceCurrencyIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.GamePriceSeries

/**
 * [GamePriceCurrencyId] for [GamePriceSeries].
 */
val GamePriceSeries.currencyId: GamePriceCurrencyId
    get() = GamePriceCurrencyId.fromRaw(currency)
