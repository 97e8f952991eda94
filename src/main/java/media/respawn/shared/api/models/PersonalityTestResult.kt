/*
 * Serializable outcome of a personality test, one kind of TestResult.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * "personality" is the type discriminator written when serialized polymorphically as TestResult.
 */
@SerialName("personality")
@Serializable
data class PersonalityTestResult(
    val outcome: TestOutcome,
    val totalQuestions: Int,
    val share: TestResultShare?,
    val percentage: Int,
) : TestResult
