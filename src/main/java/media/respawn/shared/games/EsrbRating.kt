package media.respawn.shared.games

/**
 * A game's ESRB rating. [raw] is the rating's string identifier; a value this client
 * doesn't know surfaces as [Unknown] with the raw value passed through.
 */
public sealed interface EsrbRating {
    public val raw: String

    public data object Everyone : EsrbRating {
        override val raw: String = "EVERYONE"
    }
    public data object Everyone10 : EsrbRating {
        override val raw: String = "EVERYONE_10"
    }
    public data object Teen : EsrbRating {
        override val raw: String = "TEEN"
    }
    public data object Mature : EsrbRating {
        override val raw: String = "MATURE"
    }
    public data object AdultsOnly : EsrbRating {
        override val raw: String = "ADULTS_ONLY"
    }
    public data object RatingPending : EsrbRating {
        override val raw: String = "RATING_PENDING"
    }

    /** A rating whose [raw] value isn't one of [known]. */
    public data class Unknown(override val raw: String) : EsrbRating

    public companion object {
        /**
         * fromRaw searches only this list; a new rating object left out here parses as Unknown.
         */
        public val known: List<EsrbRating> = listOf(Everyone, Everyone10, Teen, Mature, AdultsOnly, RatingPending)
        /**
         * Matching is exact and case-sensitive; unrecognized strings become Unknown rather than
         * failing, so new ratings never break parsing.
         */
        public fun fromRaw(raw: String): EsrbRating = known.find { it.raw == raw } ?: Unknown(raw)
    }
}
