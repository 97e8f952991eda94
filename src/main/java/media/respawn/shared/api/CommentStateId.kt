/*
 * Turns raw comment state strings into typed values: fromRaw returns one of three known objects on
 * an exact match, or wraps any other string in Unknown so its text is kept.
 */
package media.respawn.shared.api

sealed interface CommentStateId {
    val raw: String

    data object Published : CommentStateId {
        override val raw: String = "published"
    }

    data object Deleted : CommentStateId {
        override val raw: String = "deleted"
    }

    data object Hidden : CommentStateId {
        override val raw: String = "hidden"
    }

    data class Unknown(override val raw: String) : CommentStateId

    companion object {
        val known: List<CommentStateId> = listOf(Published, Deleted, Hidden)

        /**
         * Matching is exact and case-sensitive, so "Hidden" gives Unknown("Hidden") rather than
         * Hidden.
         */
        fun fromRaw(raw: String): CommentStateId = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
