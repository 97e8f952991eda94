package media.respawn.shared.games

import media.respawn.shared.api.models.GamePricePoint

/** A price history built for drawing as steps. */
data class PriceSteps(
    val currency: String,
    val start: String,
    val end: String,
    val points: List<GamePricePoint>,
) {
    /**
     * Throws on an empty points list, as do highest and at.
     */
    val lowest: Int get() = points.minOf { it.price }

    /**
     * Includes the regular price, so a sale at 20 from 40 gives 40.
     */
    val highest: Int get() = points.maxOf { maxOf(it.price, it.regularPrice) }

    /** Discount episodes: a run of consecutive on-sale snapshots counts once. */
    val sales: Int get() = points.indices.count { points[it].onSale && (it == 0 || !points[it - 1].onSale) }

    /** The price in effect on [date]; dates before [start] are taken as [start]. */
    fun at(date: String): GamePricePoint =
        points.last { it.date <= date.coerceAtLeast(start) }
}
