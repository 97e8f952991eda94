/*
 * Serializable poll data holding an id, a revision string, the question and its options.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class EditorPoll(
    val id: String,
    val revision: String,
    val question: String,
    val options: List<EditorPollOption>
)
