package media.respawn.shared.games

import kotlinx.serialization.Serializable

/**
 * A reference to one selectable facet: a [kind] plus its [slug], the current value of a [GameFilterKind].
 */
@Serializable
data class GameFacetRef(val kind: GameFilterKind, val slug: String) {
    init {
        // Throws IllegalArgumentException for an empty or whitespace-only slug.
        require(slug.isNotBlank()) { "Facet slug must not be blank" }
    }
}
