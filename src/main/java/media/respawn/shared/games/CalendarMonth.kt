/*
 * Value type for one year-month pair; the init check confines month to 1..12, and stepping rolls
 * the year at the ends.
 */
package media.respawn.shared.games

import kotlinx.serialization.Serializable

/** A calendar month. Ordered chronologically; [previous]/[next] step one month. */
@Serializable
public data class CalendarMonth(val year: Int, val month: Int) : Comparable<CalendarMonth> {
    init {
        require(month in 1..12) { "Month must be 1–12: $month" }
    }

    /**
     * Month 12 of year Y steps to month 1 of Y+1.
     */
    public fun next(): CalendarMonth = if (month == 12) CalendarMonth(year + 1, 1) else CalendarMonth(year, month + 1)

    public fun previous(): CalendarMonth = if (month == 1) CalendarMonth(year - 1, 12) else CalendarMonth(year, month - 1)

    /**
     * Orders by year, then by month only on ties.
     */
    override fun compareTo(other: CalendarMonth): Int = compareValuesBy(this, other, { it.year }, { it.month })
}
