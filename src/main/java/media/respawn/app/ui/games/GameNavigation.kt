package media.respawn.app.ui.games

import media.respawn.shared.api.models.PostCard
import media.respawn.shared.article.SiteDestination
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter

/** Where a game's page leads. Games, similar games and news are named by the game's slug. */
class GameNavigation(
    val onBack: () -> Unit,
    val onOpenGame: (String) -> Unit,
    /** Opens the catalogue with [GameFilter]; the facet, when set, heads the screen. */
    val onOpenCatalog: (GameFilter, GameFacetRef?) -> Unit,
    val onOpenNews: (String) -> Unit,
    val onOpenPost: (PostCard) -> Unit,
    val onOpenSimilar: (String) -> Unit,
    /** A link inside the page's blocks that leads somewhere on the site. */
    val onOpenSite: (SiteDestination) -> Unit,
)
