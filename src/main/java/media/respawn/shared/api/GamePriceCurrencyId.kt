package media.respawn.shared.api

/**
 * Known [GamePriceCurrencyId] values.
 */
sealed interface GamePriceCurrencyId {
    /**
     * Raw [GamePriceSeries.currency] value.
     */
    val raw: String

    /**
     * Rubles.
     */
    data object Rub : GamePriceCurrencyId {
        /**
         * Must match the API string exactly, because fromRaw compares case-sensitively: "rub"
         * becomes Unknown("rub").
         */
        override val raw: String = "RUB"
    }

    /**
     * United States Dollars.
     */
    data object Usd : GamePriceCurrencyId {
        override val raw: String = "USD"
    }

    /**
     * Unknown currency.
     */
    data class Unknown(
        override val raw: String,
    ) : GamePriceCurrencyId

    /**
     * A new object must also be added to known, or fromRaw returns Unknown for its raw value.
     */
    companion object {
        /**
         * Returns a list of all known [GamePriceCurrencyId] IDs.
         */
        val known: List<GamePriceCurrencyId> = listOf(
            Rub,
            Usd,
        )

        /**
         * Known ID with the given raw value, or [Unknown].
         */
        fun fromRaw(raw: String): GamePriceCurrencyId =
            known.find { it.raw == raw } ?: Unknown(raw)
    }
}
