package media.respawn.app.ui.games

import kotlinx.coroutines.CoroutineScope
import media.respawn.shared.feed.FeedRepository
import media.respawn.shared.feed.FeedSource
import media.respawn.shared.games.GameCatalog
import media.respawn.shared.games.GameSource
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.screen.ScreenStates

/**
 * The games half of the app's DI boundary: the catalogue (lists, counts, facet headers, game
 * pages, calendar months) and the news feeds of the game pages.
 */
class GamesEnvironment(
    source: GameSource,
    sections: FeedSource,
    contractViolations: ContractViolations,
    private val applicationScope: CoroutineScope,
) {
    /** Every catalogue primitive, shared by the home, catalogue, calendar and game screens. */
    val catalog: GameCatalog = GameCatalog(source, contractViolations, applicationScope)

    /** A game's news: the site feed narrowed to that game, one repository per game slug. */
    val news: ScreenStates<String, FeedRepository> = ScreenStates(applicationScope, NEWS_SCREENS) { _, newsScope ->
        FeedRepository(sections, newsScope)
    }

    /** The network is back: the catalogue and every held news feed may resume their loads. */
    fun onNetworkAvailable() {
        catalog.onNetworkAvailable()
        news.values.forEach { it.onNetworkAvailable() }
    }

    /** The block list changed: the news feeds refresh without the blocked authors. */
    fun onBlocksChanged() {
        news.values.forEach { it.refresh() }
    }

    /** The reader changed: the news feeds reload for the new reader. */
    fun onReaderChanged(signedIn: Boolean) {
        news.values.forEach { it.reloadForReader(signedIn) }
    }

    private companion object {
        /** How many game news screens may hold their feed at once. */
        const val NEWS_SCREENS = 4
    }
}
