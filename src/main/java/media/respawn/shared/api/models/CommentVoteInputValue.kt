/*
 * Two vote directions, each serialized and printed as its lowercase string.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

enum class CommentVoteInputValue(val value: String) {
    @SerialName("up")
    UP("up"),

    @SerialName("down")
    DOWN("down");

    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy { it.value }
        /**
         * Unknown strings yield null rather than throwing.
         */
        fun fromValue(value: String) = mapping[value]
    }
}
