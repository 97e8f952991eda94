/*
 * Enumerates reaction kinds, each carrying its string value; fromValue resolves strings through a
 * map built once from all entries.
 */
package media.respawn.shared.api.models

enum class CommentReactionInputReaction(val value: String) {
    LOVE("LOVE"),
    FIRE("FIRE"),
    LAUGH("LAUGH"),
    THINKING("THINKING"),
    MOAI("MOAI"),
    CLOWN("CLOWN"),
    HUNDRED("HUNDRED"),
    POOP("POOP"),
    ;

    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy { it.value }

        /**
         * Unknown or differently cased strings yield null rather than throwing.
         */
        fun fromValue(value: String): CommentReactionInputReaction? = mapping[value]
    }
}
