/*
 * Serializable answer-check result holding a correctness flag, the correct option IDs and an
 * optional explanation.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class AnswerCheck(
    val isCorrect: Boolean, val correctOptionIds: List<String>, val explanation: String?
)
