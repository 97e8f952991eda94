/*
 * Maps raw game model fields to typed values and display names, and parses a release year from a
 * date.
 */
package media.respawn.shared.games

import media.respawn.shared.api.models.CalendarGame
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.api.models.GameSystemRequirements

private const val YEAR_DIGITS = 4

val GameDetail.russianLocalization: RussianLocalization? get() = russian?.let(RussianLocalization::fromRaw)
val GameDetail.esrbRating: EsrbRating? get() = esrb?.let(EsrbRating::fromRaw)
val GameSystemRequirements.sourceId: SysReqSource? get() = source?.let(SysReqSource::fromRaw)

/**
 * Tries name, then shortName, skipping null or blank ones, before falling back to slug.
 */
val GameCard.displayName: String get() = name?.takeIf(String::isNotBlank) ?: shortName?.takeIf(String::isNotBlank) ?: slug
val CalendarGame.displayName: String get() = name?.takeIf(String::isNotBlank) ?: slug

/**
 * Reads the leading four characters, so "2023-05-01" gives 2023.
 */
fun releaseYear(date: String): Int = date.substring(0, YEAR_DIGITS).toInt()
