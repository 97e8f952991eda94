/*
 * Turns a raw resolved-path kind string into one of a fixed set of typed kinds, keeping any
 * unmatched string in Unknown so its value is not lost.
 */
package media.respawn.shared.api

sealed interface ResolvedPathKindId {
    val raw: String

    data object Post : ResolvedPathKindId { override val raw = "post" }

    data object Test : ResolvedPathKindId { override val raw = "test" }

    data object Game : ResolvedPathKindId { override val raw = "game" }

    data object Category : ResolvedPathKindId { override val raw = "category" }

    data object Tag : ResolvedPathKindId { override val raw = "tag" }

    data object Profile : ResolvedPathKindId { override val raw = "profile" }

    data object Redirect : ResolvedPathKindId { override val raw = "redirect" }

    /**
     * Matches the literal "unknown". Unknown is different: it holds strings that match no kind.
     */
    data object UnknownPath : ResolvedPathKindId { override val raw = "unknown" }

    /** Any raw value not in [known]. */
    data class Unknown(override val raw: String) : ResolvedPathKindId

    companion object {
        val known: List<ResolvedPathKindId> = listOf(
            Post, Test, Game, Category, Tag, Profile, Redirect, UnknownPath
        )

        /**
         * The match is exact and case-sensitive: fromRaw("tag") gives Tag, but "Tag" gives
         * Unknown("Tag").
         */
        fun fromRaw(raw: String): ResolvedPathKindId {
            return known.firstOrNull { it.raw == raw } ?: Unknown(raw)
        }
    }
}
