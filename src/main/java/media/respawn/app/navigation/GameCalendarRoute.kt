package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import media.respawn.shared.games.CalendarMonth

/**
 * Calendar listing for a given month.
 *
 * @param month The month the calendar must display after being created.
 */
@Serializable
@SerialName("game-calendar")
data class GameCalendarRoute(
    val month: CalendarMonth
) : DetailRoute
