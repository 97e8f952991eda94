package media.respawn.shared.games

import media.respawn.shared.api.models.CalendarGame

/**
 * One bucket of the release calendar: all the [games] that land on a single [date].
 */
data class ReleaseDay(
    val date: String,
    val games: List<CalendarGame>,
)
