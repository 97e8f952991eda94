package media.respawn.shared.search

/**
 * What a catalog search found for one query. [games] is null when the query found no games
 * section at all, and empty when the section is there but holds nothing.
 */
data class CatalogSearchResults(
    val games: List<SuggestedGame>?,
)
