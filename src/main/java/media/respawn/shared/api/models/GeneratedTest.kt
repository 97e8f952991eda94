/*
 * Serializable generated test that groups its fields with a list of results and a list of
 * questions.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class GeneratedTest(
    val fields: TestFields,
    val results: List<GeneratedTestResult>,
    val questions: List<GeneratedTestQuestion>,
)
