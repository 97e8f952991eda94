/*
 * Serializable input for defining one test option, with nullable description, image media id and
 * result key, plus a correctness flag.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestOptionInput(
    val key: String,
    val title: String,
    val description: String?,
    val imageMediaId: String?,
    val isCorrect: Boolean,
    val resultKey: String?,
)
