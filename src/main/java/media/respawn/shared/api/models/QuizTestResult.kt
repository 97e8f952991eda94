package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Result for a quiz. */
@Serializable
@SerialName("quiz")
data class QuizTestResult(
    val outcome: TestOutcome,
    val totalQuestions: Int,
    /** May be null, but the field itself is required. */
    val share: TestResultShare?,
    val correctCount: Int,
    val percentage: Int,
) : TestResult
