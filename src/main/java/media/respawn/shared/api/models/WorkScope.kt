/*
 * Defines the work scopes, each serializing and printing as the same lowercase string it stores in
 * value.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

enum class WorkScope(
    val value: String,
) {
    @SerialName("unfinished")
    UNFINISHED("unfinished"),

    @SerialName("published")
    PUBLISHED("published"),
    ;

    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy { it.value }

        /**
         * Looks up an exact, case-sensitive match and returns null for unknown strings.
         */
        fun fromValue(value: String): WorkScope? = mapping[value]
    }
}
