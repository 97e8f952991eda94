/*
 * Serializable question input that refers to an optional image by media ID and lists its option
 * inputs.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestQuestionInput(
    val key: String,
    val description: String,
    val imageMediaId: String?,
    val options: List<TestOptionInput>
)
