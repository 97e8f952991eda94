/*
 * Holds a serializable poll: its question, choice mode, closed flag, vote total and option list.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class Poll(
    val id: String,
    val question: String,
    val multipleChoice: Boolean,
    val closed: Boolean,
    val totalVotes: Int,
    val options: List<PollOption>,
)
