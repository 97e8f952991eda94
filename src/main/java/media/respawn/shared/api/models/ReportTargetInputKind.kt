/*
 * Kinds of report target, each serialized as the same lowercase string it holds.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

enum class ReportTargetInputKind(val value: String) {
    @SerialName("post")
    POST("post"),
    @SerialName("comment")
    COMMENT("comment"),
    @SerialName("user")
    USER("user");

    override fun toString(): String = value

    companion object {
        private val BY_VALUE = entries.associateBy { it.value }

        /**
         * Returns null for any string matching no entry's value.
         */
        fun fromValue(value: String): ReportTargetInputKind? = BY_VALUE[value]
    }
}
