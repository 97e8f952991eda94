/*
 * Serializable question with its text, an optional resolved image, and its answer options.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestQuestion(
    val id: String,
    val text: String,
    val image: ResolvedMedia?,
    val options: List<TestOption>
)
