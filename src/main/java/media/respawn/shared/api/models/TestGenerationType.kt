package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

/**
 * Values: quiz,personality
 */

enum class TestGenerationType(val value: kotlin.String) {

    /**
     * Wire names must match value so fromValue and serialization agree.
     */
    @SerialName(value = "quiz") QUIZ("quiz"),
    @SerialName(value = "personality") PERSONALITY("personality");

    /**
     * Returns [value] instead of the enum constant name.
     */
    override fun toString(): kotlin.String = value

    companion object {
        /**
         * Unknown or differently cased strings give null from fromValue.
         */
        private val mapping = entries.associateBy { it.value }

        /**
         * Returns the entry whose [value] matches the given string, null otherwise.
         */
        fun fromValue(value: kotlin.String): TestGenerationType? = mapping[value]
    }
}
