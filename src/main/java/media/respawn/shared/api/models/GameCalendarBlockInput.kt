/*
 * Input form sharing the "gameCalendar" serial tag, carrying only year and month and no releases.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("gameCalendar")
data class GameCalendarBlockInput(
    val year: Int?,
    val month: Int?
) : BlockInput
