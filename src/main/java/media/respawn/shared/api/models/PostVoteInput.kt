/*
 * Serializable request body holding one up or down vote under the JSON key "value".
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PostVoteInput(
    @SerialName("value")
    val value: PostVoteInputValue
)
