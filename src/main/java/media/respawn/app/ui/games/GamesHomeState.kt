package media.respawn.app.ui.games

import media.respawn.shared.api.models.GameCalendar
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.GameRef
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.taxonomy.CatalogLoad

/**
 * What the Games home shows: [today] as "YYYY-MM-DD", the genre strip, the three calendar months
 * around today, the popular games and the catalogue's total.
 */
data class GamesHomeState(
    val today: String,
    val genres: CatalogLoad<List<GameRef>>,
    val months: CatalogLoad<List<GameCalendar>>,
    val popular: PagedListState<GameCard>,
    /** Null until the catalogue has told its total. */
    val total: Int?,
)
