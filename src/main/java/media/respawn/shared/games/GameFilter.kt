package media.respawn.shared.games

import kotlinx.serialization.Serializable

/**
 * A serializable filter spec: one slug per facet kind (null = cleared) plus a [sort].
 * [cleared] resets the facets but keeps the sort.
 */
@Serializable
data class GameFilter(
    val genre: String? = null,
    val platform: String? = null,
    val tag: String? = null,
    val developer: String? = null,
    val series: String? = null,
    val sort: GameSort = GameSort.Popularity,
) {
    /** This filter's current slug for [kind], or null when that facet is cleared. */
    fun slug(kind: GameFilterKind): String? = when (kind) {
        // Exhaustive over GameFilterKind, so adding a kind fails compilation here and in with
        // until both branches map it.
        GameFilterKind.Genre -> genre
        GameFilterKind.Platform -> platform
        GameFilterKind.Tag -> tag
        GameFilterKind.Developer -> developer
        GameFilterKind.Series -> series
    }

    /** Returns a copy with [kind] set to [slug]. */
    fun with(kind: GameFilterKind, slug: String?): GameFilter = when (kind) {
        // A blank slug is stored as given here, but reading facets then throws, because
        // GameFacetRef rejects blank slugs.
        GameFilterKind.Genre -> copy(genre = slug)
        GameFilterKind.Platform -> copy(platform = slug)
        GameFilterKind.Tag -> copy(tag = slug)
        GameFilterKind.Developer -> copy(developer = slug)
        GameFilterKind.Series -> copy(series = slug)
    }

    /** The set facets as refs, in kind order. */
    val facets: List<GameFacetRef> get() = GameFilterKind.entries.mapNotNull { kind -> slug(kind)?.let { GameFacetRef(kind, it) } }

    /** Returns a copy with all facets cleared but the [sort] kept. */
    fun cleared(): GameFilter = GameFilter(sort = sort)

    /**
     * of goes through with, so the ref's slug fills exactly one field and sort stays Popularity.
     */
    companion object {
        /** A filter that selects just [ref] (its [GameFacetRef.kind] set to its [GameFacetRef.slug]). */
        fun of(ref: GameFacetRef): GameFilter = GameFilter().with(ref.kind, ref.slug)
    }
}
