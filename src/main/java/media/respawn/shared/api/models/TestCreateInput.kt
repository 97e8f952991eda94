/*
 * Serializable payload that bundles the fields, results and questions needed to create a test.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
public data class TestCreateInput(
    public val fields: TestFieldsInput,
    public val results: List<TestResultInput>,
    public val questions: List<TestQuestionInput>
)
