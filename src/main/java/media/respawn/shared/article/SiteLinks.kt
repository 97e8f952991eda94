package media.respawn.shared.article

import io.ktor.http.URLBuilder
import io.ktor.http.URLDecodeException
import io.ktor.http.URLParserException
import io.ktor.http.URLProtocol
import io.ktor.http.Url
import io.ktor.http.decodeURLPart
import io.ktor.http.takeFrom
import java.util.Locale
import media.respawn.shared.games.CalendarMonth
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilterKind
import media.respawn.shared.net.ApiEnvironment

/**
 * Recognises links that point at the site's content in any anchor href and
 * resolves them to a [SiteDestination] by URL shape alone (no network, no
 * per-slug branching). Unknown shapes fall back to [SiteDestination.Page].
 */
object SiteLinks {

    /**
     * Entries must stay lowercase, because the public resolve lowercases the host before checking
     * membership. The environments' hosts are the site's own, as the app links take them.
     */
    private val siteHosts = setOf("news-site.example", "www.news-site.example") +
        ApiEnvironment.entries.map { Url(it.baseUrl).host }
    private const val COMMENT_ANCHOR = "comment-"
    /**
     * Ends with a slash. A path given to resolvePath starts with `/`, so it replaces this base's
     * path and keeps only the scheme and host.
     */
    private const val PATH_BASE = "https://news-site.example/"

    /** Resolves a relative (`/path`) or absolute [href] against [base] (the screen's own URL). */
    fun resolve(href: String, base: String): SiteDestination? =
        resolve(href, base) {
            (it.protocol == URLProtocol.HTTPS || it.protocol == URLProtocol.HTTP) &&
                it.host.lowercase(Locale.ROOT) in siteHosts
        }

    /** Resolves a universal/app-link [url], only when it targets [host] over HTTPS. */
    fun resolveAppLink(url: String, host: String): SiteDestination? =
        resolve(url, url) { it.protocol == URLProtocol.HTTPS && it.host.equals(host, ignoreCase = true) }

    /**
     * Resolves a host-relative [path] against the site's base. No content guard:
     * anything that isn't content resolves to [SiteDestination.Page] via
     * [destinationOf]. Only a protocol-relative (`//host/…`) path is rejected,
     * since it would carry a foreign host.
     */
    fun resolvePath(path: String): SiteDestination? =
        if (path.startsWith("/") && !path.startsWith("//")) resolve(path, PATH_BASE) { true }
        else null

    private fun resolve(href: String, base: String, isSiteLink: (Url) -> Boolean): SiteDestination? {
        val url = try {
            // A relative href takes the base's scheme and host, and an absolute one replaces them.
            // A malformed href or base yields null, not a fallback Page.
            URLBuilder(base).takeFrom(href).build()
        } catch (e: URLParserException) {
            return null
        } catch (e: URLDecodeException) {
            return null
        }
        return if (isSiteLink(url)) destinationOf(url) else null
    }

    /**
     * Checks run in order and the first match wins. For example, the `/games/{postId}-{postSlug}`
     * post check must precede the direct-game check, or `/games/ab12c-title` would become a Game.
     */
    private fun destinationOf(url: Url): SiteDestination {
        // encodedPath preserves percent-encoding so a slug containing `/` (encoded
        // as `%2F`) stays one segment; split first, then decode each part exactly
        // once. (Never decode the whole path — that would turn `%2F` into a real
        // `/` and split a single segment into two.)
        val encoded = url.encodedPath.split('/').filterNot { it.isEmpty() }
        val segments = encoded.map { it.decodeURLPart() }
        // toString keeps any query and fragment, unlike the segment-based fallback address.
        val page = SiteDestination.Page(url.toString())
        // The still-encoded path, used as the resolvable's address.
        val fallback = encoded.joinToString("/", prefix = "/")
        val link = SiteDestination.Resolvable(fallback, url.toString())
        // Empty segments were already dropped, so this catches segments that decode to whitespace,
        // such as `%20`.
        if (segments.any { it.isBlank() }) return page
        // A lone root segment that isn't a known section (e.g. a category).
        if (segments.size == 1 && !isSection(segments[0])) return link
        // A news tag page (`/tag/{slug}`), not a post.
        if (segments.size == 2 && segments[0] == "tag") return link
        // A genre page (`/games/genre/{slug}`); carries the facet so the link
        // lands on its list.
        if (segments.size == 3 && segments[0] == "games" && segments[1] == GameFilterKind.Genre.section) {
            // Checked before the general listing branch, and gameListingOf also skips Genre, so
            // genre routes always become a Resolvable carrying the facet.
            return link.copy(listing = GameFacetRef(GameFilterKind.Genre, segments[2]))
        }
        // A listing page (`/games/{filter-section}/{slug}`), else a game
        // sub-page (`/games/{slug}/{sub}`).
        if (segments.size == 3 && segments[0] == "games") {
            // A listing takes precedence, so `/games/{filter-section}/news` is a listing, not that
            // section's news feed.
            return gameListingOf(segments[1], segments[2])
                ?: gameSubpageOf(segments[1], segments[2])
                ?: page
        }
        // A games-calendar month page (`/games/calendar/{year}/{month}`).
        if (segments.size == 4 && segments[0] == "games") {
            // A non-numeric year or a month outside 1..12 (e.g. `13`) falls back to Page.
            return calendarOf(segments[1], segments[2], segments[3]) ?: page
        }
        // A post in the games category (`/games/{postId}-{postSlug}`).
        if (segments.size == 2 && segments[0] == "games" && postSegment.matches(segments[1])) return link
        // A direct game slug (`/games/{slug}`) that isn't a catalogue page such
        // as `games/calendar`.
        if (segments.size == 2 && segments[0] == "games" && segments[1] !in gameCatalogPages) {
            return SiteDestination.Game(segments[1])
        }
        // A test page (`/tests/{segment}/{slug}`), unless the second segment is
        // one of the test authoring pages.
        if (segments.size == 3 && segments[0] == "tests" && segments[1] !in testAuthorPages) {
            val test = SiteDestination.Test(segments[2])
            return commentOf(url, test) ?: test
        }
        // A user profile (`/profile/{username}`).
        if (segments.size == 2 && segments[0] == "profile") return SiteDestination.Profile(segments[1])
        // An article (`/{category}/{postId}-{postSlug}`) outside the known sections.
        if (segments.size == 2 && !isSection(segments[0]) && postSegment.matches(segments[1])) {
            // Only the post segment is kept. The category segment is not part of the destination.
            val article = SiteDestination.Article(segments[1])
            return commentOf(url, article) ?: article
        }
        return page
    }

    /**
     * Resolves a `#comment-{commentId}` fragment on [url] to that comment on
     * [page]. Returns null so the caller keeps [page] when the fragment isn't a
     * comment anchor or its id is blank.
     */
    private fun commentOf(url: Url, page: SiteDestination.CommentPage): SiteDestination.Comment? {
        // Decoded once, so `comment-` may itself be percent-encoded.
        val fragment = url.encodedFragment.decodeURLPart()
        if (!fragment.startsWith(COMMENT_ANCHOR)) return null
        // A bare `comment-` or a whitespace-only id leaves the caller with the plain page.
        val commentId = fragment.removePrefix(COMMENT_ANCHOR).takeIf { it.isNotBlank() } ?: return null
        return SiteDestination.Comment(commentId, page)
    }

    /** Native listing for a `/games/{filter-section}/{slug}` route, when the section names a filter other than the genre exception. */
    private fun gameListingOf(section: String, slug: String): SiteDestination.GameListing? =
        GameFilterKind.entries
            .firstOrNull { it.section == section && it != GameFilterKind.Genre }
            ?.let { SiteDestination.GameListing(GameFacetRef(it, slug)) }

    /**
     * Native game sub-pages for a `/games/{slug}/{sub}` route:
     * the game's news feed and the similar-games grid.
     */
    private fun gameSubpageOf(slug: String, subpage: String): SiteDestination? {
        // A catalogue segment such as `calendar` is never a game slug, so `/games/calendar/news`
        // becomes Page.
        if (slug in gameCatalogPages) return null
        return when (subpage) {
            GAME_NEWS -> SiteDestination.GameNews(slug)
            GAME_SIMILAR -> SiteDestination.GameSimilar(slug)
            else -> null
        }
    }

    /**
     * Years are unbounded, and negative or zero values pass, while months must fall in 1..MONTHS.
     */
    private fun calendarOf(section: String, year: String, month: String): SiteDestination.GameCalendar? =
        if (section != CALENDAR) null
        else year.toIntOrNull()
            ?.let { y -> month.toIntOrNull()?.takeIf { it in 1..MONTHS }?.let { SiteDestination.GameCalendar(CalendarMonth(y, it)) } }

    // Top-level routes that are not categories.
    private val sections = setOf(
        ".well-known", "about", "account-deletion", "admin", "advertising", "api", "app", "blogs",
        "bookmarks", "categories", "contact", "digital-store", "dzen.xml", "editorial-policy", "games",
        "indexnow-key.txt", "login", "notifications", "personal-data-consent", "privacy", "profile",
        "recommendations", "register", "reset-password", "rss.xml", "rules", "search", "settings",
        "sitemap-authors.xml", "sitemap-games.xml", "sitemap-static.xml",
        "sitemap-tests.xml", "sitemap.xml", "tag", "tags", "team",
        "terms", "tests", "top", "verify-email", "write",
    )

    /**
     * Treats paged post sitemaps such as `sitemap-posts-3.xml` as sections, not categories.
     */
    private val sitemapPosts = Regex("^sitemap-posts-.+\\.xml$")

    // Top-level segments under games/ that aren't games: taken from the filter
    // kinds so the exclusion can't drift from them, plus the calendar route.
    // A direct `/games/{slug}` must not match these.
    private val gameCatalogPages: Set<String> =
        setOf(CALENDAR) + GameFilterKind.entries.map(GameFilterKind::section)

    // Second segments under tests/ that aren't slugs.
    private val testAuthorPages = setOf("edit", "new")

    /**
     * Five lowercase letters or digits, a hyphen, then at least one character. `ab12c-title`
     * matches, while `AB12C-title` and `ab12-title` do not.
     */
    private val postSegment = Regex("^[a-z0-9]{5}-.+$")

    private const val MONTHS = 12
    private const val CALENDAR = "calendar"
    private const val GAME_NEWS = "news"
    private const val GAME_SIMILAR = "similar"

    private fun isSection(segment: String): Boolean =
        segment in sections || sitemapPosts.matches(segment)
}
