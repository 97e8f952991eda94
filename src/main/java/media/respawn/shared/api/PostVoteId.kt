package media.respawn.shared.api

import media.respawn.shared.api.models.CommentVoteInputValue
import media.respawn.shared.api.models.PostVoteInputValue

/**
 * Typed wrapper for the `vote` field on a [PostViewer].
 *
 * A `null` `vote` field means the viewer has not voted; map that
 * to "no vote" at the call site rather than adding a synthetic
 * case here.
 *
 * Unknown values are preserved verbatim instead of throwing.
 *
 * Mapping helpers on [Known]:
 * - [Known.weight]: `+1` for Up, `-1` for Down.
 * - [Known.input]: schema-typed [PostVoteInputValue].
 * - [Known.commentInput]: schema-typed [CommentVoteInputValue].
 */
sealed interface PostVoteId {
    /** Raw lowercase string from the server. */
    val raw: String

    /** Known votes share `+1` / `-1` arithmetic. */
    sealed interface Known : PostVoteId {
        /**
         * Unknown carries no weight or input, so callers must narrow to Known before scoring or
         * sending a vote.
         */
        val weight: Int
        val input: PostVoteInputValue
        val commentInput: CommentVoteInputValue
    }

    /** Up-vote. `weight = +1`. */
    data object Up : Known {
        override val raw: String = "up"
        /**
         * Swapping Down for Up moves a total by 1 - (-1) = 2.
         */
        override val weight: Int = 1
        override val input: PostVoteInputValue = PostVoteInputValue.UP
        override val commentInput: CommentVoteInputValue = CommentVoteInputValue.UP
    }

    /** Down-vote. `weight = -1`. */
    data object Down : Known {
        override val raw: String = "down"
        override val weight: Int = -1
        override val input: PostVoteInputValue = PostVoteInputValue.DOWN
        override val commentInput: CommentVoteInputValue = CommentVoteInputValue.DOWN
    }

    /** Unrecognized server value — forward-compat catch-all. */
    data class Unknown(override val raw: String) : PostVoteId

    companion object {
        /**
         * Lookup table for fromRaw. Only Up and Down are listed, so any other string parses as
         * Unknown.
         */
        val known: List<Known> = listOf(Up, Down)

        /**
         * The match is exact and case-sensitive, so "UP" yields Unknown("UP").
         */
        fun fromRaw(raw: String): PostVoteId =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
