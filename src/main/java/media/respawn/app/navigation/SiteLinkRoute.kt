package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.games.GameFacetRef

/**
 * A link to a page of the site, pushed before it is resolved; [SiteLinkResolver]
 * decides whether a screen replaces it or the browser opens it.
 */
@Serializable
@SerialName("site-link")
data class SiteLinkRoute(
    /** A path of the site, starting with a single slash. */
    val path: String,
    /** The full address, opened in the browser when no screen fits. */
    val url: String,
    val source: ArticleOpenSource,
    /** A game listing the link stands for, used when the resolver does not know the path. */
    val listing: GameFacetRef? = null,
) : DetailRoute {
    init {
        // A leading "//" names a host, not a path, so it is refused. The check throws
        // IllegalArgumentException, also when a saved route is decoded.
        require(path.startsWith("/") && !path.startsWith("//")) { "Not a path of the site: $path" }
    }
}
