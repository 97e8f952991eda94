/*
 * Carries a topic and test type, plus an optional question count, result count and refresh flag,
 * serializable with kotlinx.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * The three nullable fields default to null, so callers may omit them.
 */
@Serializable
data class TestGenerationInput(
    val topic: kotlin.String,
    val type: TestGenerationType,
    val questionCount: kotlin.Int? = null,
    val resultCount: kotlin.Int? = null,
    val refresh: kotlin.Boolean? = null
) {

}
