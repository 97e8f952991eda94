package media.respawn.shared.games

import media.respawn.shared.api.models.CalendarGame
import media.respawn.shared.api.models.GameCalendar
import media.respawn.shared.api.models.GameRef

/** Offset of the day in an ISO `yyyy-MM-dd` date. */
private const val DAY_START = 8

/** Calendar entries dated today or later, soonest first. */
fun upcomingReleases(months: List<GameCalendar>, today: String): List<CalendarGame> =
    months.flatMap { it.items }.filter { it.releaseDate >= today }.distinctBy { it.id }.sortedBy { it.releaseDate }

/** Calendar entries dated before today, most recent first. */
fun recentReleases(months: List<GameCalendar>, today: String): List<CalendarGame> =
    months.flatMap { it.items }.filter { it.releaseDate < today }.distinctBy { it.id }.sortedByDescending { it.releaseDate }

/** Calendar entries grouped by day, in date order. [platforms] empty means all platforms. */
fun releaseDays(calendar: GameCalendar, platforms: Set<String>): List<ReleaseDay> {
    // A game matches when any one of its platforms is selected; an empty set keeps every item.
    val games = calendar.items.filter { platforms.isEmpty() || it.platforms.any { platform -> platform.slug in platforms } }
    // ISO dates order correctly as strings, so sorting by the raw key gives day order; games
    // within a day keep calendar order.
    return games.groupBy { it.releaseDate }.entries.sortedBy { it.key }.map { (date, day) -> ReleaseDay(date, day) }
}

/** Platforms present in [calendar], the most common first. */
fun calendarPlatforms(calendar: GameCalendar): List<GameRef> =
    calendar.items.flatMap { it.platforms }
        .groupBy { it.slug }
        .values
        .sortedWith(compareByDescending<List<GameRef>> { it.size }.thenBy { it.first().name })
        .map { it.first() }

/** The day of month in an ISO `yyyy-MM-dd` date. */
fun dayOfMonth(date: String): Int = date.substring(DAY_START).toInt()

/**
 * Zero-pads every part so the result sorts and compares as ISO text: year 2024, month 3, day 7
 * gives "2024-03-07".
 */
fun dateOf(month: CalendarMonth, day: Int): String =
    "${month.year.toString().padStart(4, '0')}-${month.month.two()}-${day.two()}"

/**
 * Pads to at least two digits: 7 becomes "07", 12 stays "12".
 */
private fun Int.two() = toString().padStart(2, '0')
