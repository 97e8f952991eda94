/*
 * Pairs each search category with a string value that toString returns and fromValue maps back.
 */
package media.respawn.shared.api.models

enum class SearchType(val value: String) {
    ALL("all"),
    POSTS("posts"),
    GAMES("games"),
    TESTS("tests"),
    AUTHORS("authors");

    override fun toString(): String {
        return value
    }

    companion object {
        private val mapping = entries.associateBy { it.value }
        /**
         * Lookup is an exact match, so unknown or differently cased strings give null.
         */
        fun fromValue(value: String): SearchType? = mapping[value]
    }
}
