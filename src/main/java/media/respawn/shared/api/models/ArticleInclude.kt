/*
 * Enum of include options whose toString gives the wire string, so HTML prints "html".
 */
package media.respawn.shared.api.models

public enum class ArticleInclude(
    public val value: String
) {
    HTML("html");

    override fun toString(): String = value

    public companion object {
        private val mapping = entries.associateBy { it.value }
        /**
         * Lookup is case-sensitive, so "HTML" returns null.
         */
        public fun fromValue(value: String): ArticleInclude? = mapping[value]
    }
}
