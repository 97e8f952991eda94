/*
 * Holds a kotlinx-serializable year and month, min and max year values, and a list of CalendarGame
 * items.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GameCalendar (
    val year: Int,
    val month: Int,
    val minYear: Int,
    val maxYear: Int,
    val items: List<CalendarGame>,
)
