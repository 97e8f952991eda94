package media.respawn.shared.api.models

/**
 * Sort order for comments.
 *  - [POPULAR]: sorted by popularity
 *  - [NEW]: sorted by recency
 */
enum class CommentSort(val value: String) {
    NEW("new"),
    POPULAR("popular");

    override fun toString(): String = value

    companion object {
        private val mapping: Map<String, CommentSort> = entries.associateBy { it.value }
        /**
         * Matches value exactly and case-sensitively; unknown strings return null instead of
         * throwing.
         */
        fun fromValue(value: String): CommentSort? = mapping[value]
    }
}
