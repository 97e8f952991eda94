/*
 * Fixed set of reaction kinds, each carrying a string value identical to its constant name.
 */
package media.respawn.shared.api.models

enum class PostReactionInputReaction(val value: String) {
    LOVE("LOVE"),
    FIRE("FIRE"),
    LAUGH("LAUGH"),
    WOW("WOW"),
    THINKING("THINKING"),
    SAD("SAD"),
    ANGRY("ANGRY"),
    ;

    override fun toString(): String = value

    companion object {
        /**
         * Built once from entries, so each lookup by value is a map read.
         */
        private val mapping = entries.associateBy(PostReactionInputReaction::value)

        /**
         * Returns null for any unmatched string, such as "love", because matching is exact.
         */
        fun fromValue(value: String): PostReactionInputReaction? = mapping[value]
    }
}
