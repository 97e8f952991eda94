/*
 * Carries one poll as a question string plus its answer option strings.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PostAiPollSuggestion(
    val question: String,
    val options: List<String>
)
