package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The type name "personality" identifies this subtype when encoded as TestResult.
 */
@SerialName("personality")
@Serializable
data class PersonalityTestResult(
    override val outcome: TestOutcome,
    override val totalQuestions: Int,
    override val share: TestResultShare?,
    val percentage: Int,
) : TestResult
