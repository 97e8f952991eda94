package media.respawn.shared.authoring.test

import media.respawn.shared.api.models.TestFieldsInput
import media.respawn.shared.api.models.TestQuestionInput
import media.respawn.shared.api.models.TestResultInput

/** The wire body of a write: the test's fields, results and questions. */
private class Writable(
    val fields: TestFieldsInput,
    val results: List<TestResultInput>,
    val questions: List<TestQuestionInput>,
)
