package media.respawn.shared.games

import kotlinx.coroutines.CoroutineScope
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.api.models.GamePriceHistory
import media.respawn.shared.api.models.SimilarGames
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.RateLimitGate

/**
 * The resources of one game's page (detail, prices, similar), keyed by slug.
 *
 * [start] launches detail and prices; similar is only fired by [retry].
 *
 * @param slug the game whose page this holds
 * @param source the source the game data is loaded from
 * @param violations the contract watch the prices response is checked against
 * @param scope the coroutine scope the resources run in
 * @param gate the rate limiter applied to every resource
 */
class GamePage(
    val slug: String,
    source: GameSource,
    violations: ContractViolations,
    scope: CoroutineScope,
    gate: RateLimitGate,
) {
    /**
     * All three resources share one scope and rate limit gate, and each captures the slug.
     */
    val detail: GameResource<GameDetail> = GameResource(scope, gate) { source.game(slug) }

    // Prices are checked for a primary-currency series with points.
    val prices: GameResource<GamePriceHistory> =
        GameResource(scope, gate) { checkedPrices(source.prices(slug), violations) }

    /**
     * start never launches this; its first request goes out only through retry.
     */
    val similar: GameResource<SimilarGames> = GameResource(scope, gate) { source.similar(slug) }

    /** Launches page's detail and prices requests in order. */
    fun start() {
        detail.start()
        prices.start()
    }

    /** Re-fires all three resources. */
    fun retry() {
        // Retry is the only path that fires similar, so it also serves as its first launch.
        detail.retry()
        prices.retry()
        similar.retry()
    }
}
