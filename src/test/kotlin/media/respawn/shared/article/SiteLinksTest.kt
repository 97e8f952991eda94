/*
 * Checks SiteLinks.resolve, which turns a link found on a page into a destination inside the app.
 * Relative paths are read against the base page, a comment anchor wraps the article destination,
 * genre pages carry a listing, other hosts give null, and percent escapes are handled strictly.
 */
package media.respawn.shared.article

import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilterKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SiteLinksTest {
    /**
     * The page the link appears on; relative links and the host comparison are taken from it.
     */
    private val base = "https://news-site.example/pc/abc12-review"

    @Test
    fun anArticleLinkWithACommentAnchorOpensThatComment() {
        // The section segment is not part of the slug, and the comment-c9 anchor wraps the article
        // destination in a Comment.
        assertEquals(
            SiteDestination.Comment("c9", SiteDestination.Article("xyz34-news")),
            SiteLinks.resolve("/consoles/xyz34-news#comment-c9", base),
        )
    }

    @Test
    fun aGenrePageIsResolvedWithItsListing() {
        val genre = SiteLinks.resolve("https://www.news-site.example/games/genres/rpg", base) as SiteDestination.Resolvable
        assertEquals(GameFacetRef(GameFilterKind.Genre, "rpg"), genre.listing)
        // The path keeps only the part after the host.
        assertEquals("/games/genres/rpg", genre.path)
    }

    @Test
    fun aLinkToAnotherHostIsNotASiteLink() {
        assertNull(SiteLinks.resolve("https://elsewhere.example/pc/abc12-review", base))
    }

    @Test
    fun aStrayPercentGivesNoLinkAndACommentAnchorIsDecodedOnce() {
        // A percent sign that starts no valid escape makes the whole link unresolvable rather than
        // partly decoded.
        assertNull(SiteLinks.resolve("/consoles/xyz34-news?off=100%", base))
        // The anchor is decoded exactly once: %25 becomes a percent sign, and the resulting c%41
        // is kept as it is.
        assertEquals(
            SiteDestination.Comment("c%41", SiteDestination.Article("xyz34-news")),
            SiteLinks.resolve("/consoles/xyz34-news#comment-c%2541", base),
        )
    }
}
