/*
 * Vote directions, each holding the wire string that toString and fromValue use.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName

enum class PostVoteInputValue(val value: String) {
    @SerialName("up")
    UP("up"),
    @SerialName("down")
    DOWN("down");

    override fun toString(): String = value

    companion object {
        private val mapping = entries.associateBy { it.value }
        /**
         * Exact match; unmatched input returns null.
         */
        fun fromValue(value: String) = mapping[value]
    }
}
