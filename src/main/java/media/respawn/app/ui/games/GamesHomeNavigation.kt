package media.respawn.app.ui.games

import media.respawn.shared.games.CalendarMonth
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter

/** Where the Games home leads: a game's page, the catalogue, the calendar, search. */
class GamesHomeNavigation(
    /** Opens a game by its slug. */
    val onOpenGame: (String) -> Unit,
    /** Opens the catalogue with [GameFilter]; the facet, when set, heads the screen. */
    val onOpenCatalog: (GameFilter, GameFacetRef?) -> Unit,
    val onOpenCalendar: (CalendarMonth) -> Unit,
    val onOpenSearch: () -> Unit,
)
