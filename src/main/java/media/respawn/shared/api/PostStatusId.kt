package media.respawn.shared.api

/**
 * Typed wrapper for a post's lifecycle status string.
 *
 * Unrecognized values are kept as [Unknown] instead of throwing.
 */
sealed interface PostStatusId {
    /** Raw lowercase string from the server. */
    val raw: String

    data object Draft : PostStatusId {
        override val raw: String = "draft"
    }

    data object Pending : PostStatusId {
        override val raw: String = "pending"
    }

    data object Scheduled : PostStatusId {
        override val raw: String = "scheduled"
    }

    data object Published : PostStatusId {
        override val raw: String = "published"
    }

    data object Rejected : PostStatusId {
        override val raw: String = "rejected"
    }

    /** Unrecognized status string — forward-compat catch-all. */
    data class Unknown(override val raw: String) : PostStatusId

    companion object {
        /**
         * Lookup table for fromRaw. A new case that is not listed here parses as Unknown, even
         * when its raw string matches.
         */
        val known: List<PostStatusId> = listOf(Draft, Pending, Scheduled, Published, Rejected)

        /**
         * The match is exact and case-sensitive, so "Draft" yields Unknown("Draft").
         */
        fun fromRaw(raw: String): PostStatusId =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
