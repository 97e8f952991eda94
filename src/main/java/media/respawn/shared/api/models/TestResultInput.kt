/*
 * Serializable input for one test result, with a required key and title, while description,
 * imageMediaId and points may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestResultInput(
    val key: String,
    val title: String,
    val description: String?,
    val imageMediaId: String?,
    val points: Int?,
)
