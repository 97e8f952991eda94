/*
 * Checks the pure rules an article body relies on, each against fixed inputs: linkTargetOf,
 * postLinkTargetOf, calendarRows and EmbedPolicy.navigation.
 */
package media.respawn.app.ui.article.blocks

import kotlin.time.Instant
import media.respawn.shared.api.models.CalendarRelease
import media.respawn.shared.api.models.PostLink
import media.respawn.shared.article.SiteDestination
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules an article body's links, post links, calendars and embeds rest on. */
class ArticleLinkRulesTest {
    /**
     * The article's own URL, passed as the base that each link target is judged against.
     */
    private val article = "https://news-site.example/pc/abc12-review"

    @Test
    fun aForeignWebLinkOpensInTheBrowserMailInAnAppAndOtherSchemesAreRefused() {
        assertEquals(LinkTarget.Browser("https://elsewhere.example/x"), linkTargetOf("https://elsewhere.example/x", article))
        assertEquals(LinkTarget.ExternalApp("mailto:team@elsewhere.example"), linkTargetOf("mailto:team@elsewhere.example", article))
        // A javascript: scheme gives null, so the link is not opened at all.
        assertNull(linkTargetOf("javascript:alert(1)", article))
    }

    @Test
    fun aPostLinkWithAPostIdOpensThatArticleWhateverItsUrl() {
        val link = PostLink("Обзор", "https://elsewhere.example/x", postId = "xyz34")
        // The postId wins over the link's URL, even though that URL points off-site.
        assertEquals(LinkTarget.InApp(SiteDestination.Article("xyz34")), postLinkTargetOf(link, article))
    }

    @Test
    fun aCalendarListsTheAnticipatedFirstThenTheMonthByDateUpToFour() {
        // The releases are given out of date order, with one hyped. The limit of four counts the
        // hyped row too, so of five releases the latest by date, fifth, is dropped.
        val releases = listOf(
            release("late", "2026-10-20T10:00:00Z"),
            release("early", "2026-10-02T10:00:00Z"),
            release("hyped", "2026-10-25T10:00:00Z", hype = true),
            release("middle", "2026-10-09T10:00:00Z"),
            release("fifth", "2026-10-30T10:00:00Z"),
        )
        // calendarRows splits the hyped rows from the rest and sorts the rest by date: 2, 9 and 20
        // October.
        val (hype, others) = calendarRows(releases)
        assertEquals(listOf("hyped"), hype.map { it.slug })
        assertEquals(listOf("early", "middle", "late"), others.map { it.slug })
    }

    @Test
    fun anEmbedLeavesForANavigationTheReaderStartedAndBlocksOthers() {
        // Only https pages on player.example under /embed/ count as the embed's own pages.
        val policy = EmbedPolicy(listOf(EmbedPage.https("player.example", "/embed/")))
        assertEquals(EmbedNavigation.Load, policy.navigation("https://player.example/embed/1", hasGesture = false))
        // With a reader's gesture, a foreign URL leaves the embed. Without one the same URL is
        // blocked, while the embed's own page loads without any gesture.
        assertEquals(EmbedNavigation.Leave("https://elsewhere.example/"), policy.navigation("https://elsewhere.example/", hasGesture = true))
        assertEquals(EmbedNavigation.Block, policy.navigation("https://elsewhere.example/", hasGesture = false))
    }

    /**
     * Builds a release whose id, slug and name are all the slug. Only the date and the hype flag
     * vary.
     */
    private fun release(slug: String, at: String, hype: Boolean = false) = CalendarRelease(
        gameId = slug,
        slug = slug,
        name = slug,
        logo = null,
        releasedAt = Instant.parse(at),
        rawgAdded = null,
        metacriticScore = null,
        hype = hype,
        genres = emptyList(),
        platforms = emptyList(),
    )
}
