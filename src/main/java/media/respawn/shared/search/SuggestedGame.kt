package media.respawn.shared.search

/** One game offered by a catalog search. */
data class SuggestedGame(
    val slug: String,
    val name: String,
    /** The release date as the API writes it ("YYYY-MM-DD"), or null when not announced. */
    val releaseDate: String?,
    val coverUrl: String?,
)
