package media.respawn.shared.article

import media.respawn.shared.games.CalendarMonth
import media.respawn.shared.games.GameFacetRef

/**
 * A destination on the site that a site link can point at.
 *
 * [Page] and [Resolvable] carry an opaque href rather than a typed slug.
 */
sealed interface SiteDestination {

    data class Article(val ref: String) : CommentPage

    data class GameSimilar(
        val slug: String,
    ) : SiteDestination

    data class GameListing(
        val ref: GameFacetRef,
    ) : SiteDestination

    data class GameNews(
        val slug: String,
    ) : SiteDestination

    data class Game(
        val slug: String,
    ) : SiteDestination

    data class GameCalendar(
        val month: CalendarMonth,
    ) : SiteDestination

    data class Test(
        val slug: String,
    ) : CommentPage

    /**
     * Only Article and Test implement this, and they are SiteDestinations through it.
     */
    sealed interface CommentPage : SiteDestination

    /**
     * The page is typed as CommentPage, so a comment can only point into an Article or a Test,
     * never into a game, profile or plain page.
     */
    data class Comment(val id: String, val page: CommentPage) : SiteDestination

    data class Profile(
        val username: String,
    ) : SiteDestination

    /** A site page addressed only by its URL. */
    data class Page(
        val url: String,
    ) : SiteDestination

    /**
     * The locator for a result: its [path], its site [url], and an optional
     * [listing] for opening the same result as a game listing.
     */
    data class Resolvable(
        val path: String,
        val url: String,
        val listing: GameFacetRef? = null,
    ) : SiteDestination
}
