package media.respawn.shared.games

/**
 * Months per calendar year, matching CalendarMonth's 1–12 month range.
 */
private const val MONTHS = 12
