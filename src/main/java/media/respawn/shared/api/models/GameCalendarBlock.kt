/*
 * Serializable calendar Block with nullable year and month; releases may be omitted from input and
 * then default to null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("gameCalendar")
data class GameCalendarBlock(
    val year: Int?,
    val month: Int?,
    val releases: List<CalendarRelease>? = null
) : Block
