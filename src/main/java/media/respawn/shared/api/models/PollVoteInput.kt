/*
 * Serializable vote payload listing the ids of the chosen poll options.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PollVoteInput(val optionIds: List<String>)
