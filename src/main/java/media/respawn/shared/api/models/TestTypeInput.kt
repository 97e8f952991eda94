/*
 * Enum of test types, each paired with the lowercase string that toString returns and fromValue
 * looks up.
 */
package media.respawn.shared.api.models

enum class TestTypeInput(val value: String) {
    QUIZ("quiz"),
    PERSONALITY("personality");

    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy { it.value }

        /**
         * Exact-match lookup: unknown or differently cased input such as "Quiz" returns null.
         */
        fun fromValue(value: String): TestTypeInput? {
            return mapping[value]
        }
    }
}
