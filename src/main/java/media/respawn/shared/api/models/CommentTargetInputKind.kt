package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

@Suppress("unused")
enum class CommentTargetInputKind(val value: kotlin.String) {

    /**
     * SerialName and value must match so JSON, toString and fromValue agree.
     */
    @SerialName(value = "post") POST("post"),
    @SerialName(value = "test") TEST("test");

    /**
     * Override [toString()][toString] to return the [value] instead of the enum variable name.
     */
    override fun toString(): String = value

    companion object {
        /**
         * Keyed by wire value, so unknown strings yield null.
         */
        private val mapping = entries.associateBy { it.value }

        /**
         * Returns the [CommentTargetInputKind] whose [value] equals [value], null otherwise.
         */
        fun fromValue(value: kotlin.String): CommentTargetInputKind? = mapping[value]
    }
}
