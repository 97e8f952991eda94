/*
 * Serializable write request pairing test fields, results and questions with the base revision.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class TestWriteInput(
    val baseRevision: String,
    val overwrite: Boolean? = null,
    val fields: TestFieldsInput,
    val results: List<TestResultInput>,
    val questions: List<TestQuestionInput>,
)
