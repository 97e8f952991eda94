/*
 * Serializable wrapper holding a submitted list of TestAnswer values.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestSubmission(
    val answers: List<TestAnswer>
)
