package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

/** A calendar month within a year. */
@Serializable
public data class CalendarMonth(public val year: Int, public val month: Int)
