/*
 * Checks the games rules as plain values and through one cached catalog list. The value tests
 * cover filter building and clearing, stepping calendar months and formatting date strings,
 * grouping a month's releases by date under a platform choice, and splitting months into upcoming
 * and recent releases at a given day. The catalog test expects GameCatalog to hand out one shared
 * list for equal filters. The helpers at the bottom build games and cards whose text fields all
 * equal their id, so results map back to ids. NoGames throws on every call, so each fake source
 * overrides only the methods a test expects to be used.
 */
package media.respawn.shared.games

import android.app.Application
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import media.respawn.shared.api.models.CalendarGame
import media.respawn.shared.api.models.GameCalendar
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.GameCatalogPage
import media.respawn.shared.api.models.GameRef
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric: kotlinx.coroutines may load android.os.Build, which initialises only inside the sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GameRulesTest {

    @Test
    fun filterListsItsFacetsInKindOrderAndClearingKeepsTheSort() {
        // Facets are added platform first and genre second, so the genre-first expectation below
        // shows that facets follow kind order rather than insertion order.
        val filter = GameFilter(sort = GameSort.Rating)
            .with(GameFilterKind.Platform, "pc")
            .with(GameFilterKind.Genre, "rpg")

        assertEquals(
            listOf(GameFacetRef(GameFilterKind.Genre, "rpg"), GameFacetRef(GameFilterKind.Platform, "pc")),
            filter.facets,
        )
        // cleared() drops both facets but keeps the Rating sort.
        assertEquals(GameFilter(sort = GameSort.Rating), filter.cleared())
        // of() builds a filter holding just the given facet, in the field matching its kind.
        assertEquals(GameFilter(series = "halo"), GameFilter.of(GameFacetRef(GameFilterKind.Series, "halo")))
    }

    @Test
    fun calendarMonthsWrapAtTheYearAndDatesArePadded() {
        // Months step across the year boundary both ways: December 2024 goes forward to January
        // 2025, and January 2024 goes back to December 2023.
        assertEquals(CalendarMonth(2025, 1), CalendarMonth(2024, 12).next())
        assertEquals(CalendarMonth(2023, 12), CalendarMonth(2024, 1).previous())
        // dateOf pads the day to two digits, so 7 becomes 07, and dayOfMonth reads the date back
        // as the plain number 7.
        assertEquals("2024-03-07", dateOf(CalendarMonth(2024, 3), 7))
        assertEquals(7, dayOfMonth("2024-03-07"))
    }

    @Test
    fun releaseDaysKeepGamesOnAChosenPlatformGroupedByDate() {
        val pc = GameRef("1", "pc", "PC")
        val ps5 = GameRef("2", "ps5", "PS5")
        // Game a is on the first platform only, on the 20th. Game b is on the second platform
        // only, on the 5th. Game c is on both platforms, on the 5th.
        val calendar = calendarOf(
            game("a", "2024-03-20", pc),
            game("b", "2024-03-05", ps5),
            game("c", "2024-03-05", pc, ps5),
        )

        // Choosing only the second platform's slug keeps b and c and drops a, so the 20th never
        // forms a day and exactly one day remains.
        val days = releaseDays(calendar, setOf("ps5"))

        assertEquals(listOf("2024-03-05"), days.map { it.date })
        assertEquals(listOf("b", "c"), days.single().games.map { it.id })
        // An empty platform set filters nothing, so all three games come back; sorting the ids
        // keeps the assertion independent of day order.
        assertEquals(listOf("a", "b", "c"), releaseDays(calendar, emptySet()).flatMap { it.games }.map { it.id }.sorted())
        // calendarPlatforms lists each platform once, even though c repeats both of them.
        assertEquals(listOf("pc", "ps5"), calendarPlatforms(calendar).map { it.slug })
    }

    @Test
    fun upcomingAndRecentReleasesSplitAtToday() {
        // Game b appears in both months yet is expected only once below, so releases are merged
        // across months without duplicates.
        val months = listOf(
            calendarOf(game("a", "2024-03-01"), game("b", "2024-03-10")),
            calendarOf(game("c", "2024-04-02"), game("b", "2024-03-10")),
        )

        // With today set to 2024-03-10, b, released that very day, counts as upcoming along with
        // c; only a, from the 1st, counts as recent.
        assertEquals(listOf("b", "c"), upcomingReleases(months, "2024-03-10").map { it.id })
        assertEquals(listOf("a"), recentReleases(months, "2024-03-10").map { it.id })
    }

    @Test
    fun anEqualFilterSharesOneListWhoseTotalFollowsTheLatestPage() = runTest {
        // The first page claims a total of 3 and the last page claims 2, so the test can tell
        // which page's total the list keeps.
        val pages = mapOf(
            null to GameCatalogPage(listOf(card("a")), nextCursor = "2", total = 3),
            "2" to GameCatalogPage(listOf(card("b")), nextCursor = null, total = 2),
        )
        val asked = mutableListOf<Pair<GameFilter, String?>>()
        // Overrides only catalog and logs each filter and cursor pair it is asked for;
        // pages.getValue throws for any cursor not in the map.
        val source = object : GameSource by NoGames {
            override suspend fun catalog(filter: GameFilter, cursor: String?): ApiResult<GameCatalogPage> {
                asked += filter to cursor
                return ApiResult.Success(pages.getValue(cursor))
            }
        }
        // backgroundScope runs the catalog's work on the test scheduler and cancels it when the
        // test ends; contract violations are ignored.
        val catalog = GameCatalog(source, ContractViolations { _, _, _, _ -> }, backgroundScope)
        val filter = GameFilter(genre = "rpg")

        // start asks for the first page with a null cursor, and runCurrent runs that load so the
        // total is already 3 before more pages load.
        val list = catalog.list(filter)
        list.start()
        runCurrent()
        assertEquals(3, list.total.value)
        // A separate but equal filter object is used here; the second request below still carries
        // cursor 2, so it reaches the same list.
        catalog.list(GameFilter(genre = "rpg")).loadMore()
        runCurrent()

        // Expects the same instance for an equal filter, both pages' items in order, and the total
        // taken from the latest page.
        assertSame(list, catalog.list(filter))
        assertEquals(listOf("a", "b"), list.state.value.items.map { it.id })
        assertEquals(2, list.total.value)
        // Exactly two requests were made, so loading more did not reload the first page.
        assertEquals(listOf(filter to null, filter to "2"), asked)
    }

    /**
     * Wraps the given games in one GameCalendar; releaseDays, calendarPlatforms and the release
     * splits take their games from it.
     */
    private fun calendarOf(vararg games: CalendarGame) = GameCalendar(2024, 3, 2000, 2030, games.toList())

    /**
     * Every text field is the id, and the path and link are built from it.
     */
    private fun game(id: String, date: String, vararg platforms: GameRef) =
        CalendarGame(id, id, id, "/games/$id", "https://app.example/games/$id", null, date, null, null, false, emptyList(), platforms.toList())

    private fun card(id: String) =
        GameCard(id, id, id, null, "/games/$id", "https://app.example/games/$id", null, null, null, null, null, emptyList(), emptyList())

    /**
     * Every method calls error and throws, so any call a fake did not override fails the test.
     */
    private object NoGames : GameSource {
        override suspend fun calendar(month: CalendarMonth) = error("not asked")
        override suspend fun facet(ref: GameFacetRef) = error("not asked")
        override suspend fun facets() = error("not asked")
        override suspend fun catalog(filter: GameFilter, cursor: String?) = error("not asked")
        override suspend fun count(filter: GameFilter) = error("not asked")
        override suspend fun game(slug: String) = error("not asked")
        override suspend fun prices(slug: String) = error("not asked")
        override suspend fun similar(slug: String) = error("not asked")
    }
}
