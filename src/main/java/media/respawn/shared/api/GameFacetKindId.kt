package media.respawn.shared.api

/**
 * Typed view over [GameFacet.kind] with an `Unknown` fallback for any facet
 * category that is not known here.
 */
sealed interface GameFacetKindId {
    val raw: String

    data object Developer : GameFacetKindId {
        override val raw: String = "developer"
    }
    data object Genre : GameFacetKindId {
        override val raw: String = "genre"
    }
    data object Platform : GameFacetKindId {
        override val raw: String = "platform"
    }
    data object Series : GameFacetKindId {
        override val raw: String = "series"
    }
    data object Tag : GameFacetKindId {
        override val raw: String = "tag"
    }
    /**
     * Keeps the original text so raw survives the round trip.
     */
    data class Unknown(override val raw: String) : GameFacetKindId

    companion object {
        /** All known values. */
        val known: List<GameFacetKindId> = listOf(Genre, Platform, Tag, Developer, Series)

        /** Maps a raw backend value to a known id, or [Unknown] for anything unrecognized. */
        fun fromRaw(raw: String): GameFacetKindId = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
